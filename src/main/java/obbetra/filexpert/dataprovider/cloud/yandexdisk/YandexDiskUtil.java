package obbetra.filexpert.dataprovider.cloud.yandexdisk;

/** Yandex.Disk sign-in state shared by its screens: the login read from the sign-in page. */
public class YandexDiskUtil {
	public static String userName = "";
}
