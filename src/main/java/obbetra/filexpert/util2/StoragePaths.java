package obbetra.filexpert.util2;

/**
 * Clears what is known of the mounted storages (util.StoragePaths finds them again on demand).
 */
public class StoragePaths {

	public static void clearPaths() {
		obbetra.filexpert.util.StoragePaths.reset();
	}

	public static void resetPaths() {
		obbetra.filexpert.util.StoragePaths.reset();
	}
}
