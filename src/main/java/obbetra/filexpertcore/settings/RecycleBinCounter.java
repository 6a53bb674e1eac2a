package obbetra.filexpertcore.settings;

/** The counts the lists showed last (recycle bin, favourites, apps, labels), for the navigation. */
public class RecycleBinCounter {
	public static long count;
	public static long appCount;
	public static long tagCount;
}
