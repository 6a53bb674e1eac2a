package obbetra.filexpert.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;

/**
 * What the newer screens may do with a data source (a model id) and with an item.
 * <p>
 * Model ids: below 0x2000 the local storage (256 root, 512 storages, 768 folder lists); 0x2100 to
 * 0x27FF the media categories (8448 pictures, 8704 music, 8960 videos, 9216 documents, 9472 apps,
 * 9728 recent, 9984 downloads); 0x3000 to 0x3FFF network accounts (12544 Dropbox, 12800 FTP,
 * 13056 SMB, 13312 Google Drive, 13568 OneDrive, 13824 GCloud, 14080 Box, 14336 Yandex, 14592
 * WebDAV, 14593 SugarSync, 14594 private cloud); from 0x4000 the tools (16640 recent files, 16896
 * recycle bin, 17152 labels, 17408 search index, 18176 SMB accounts, 18432 storage roots).
 * <p>
 * An item's "operation_permission" is three flags, '1' or '0': it may be selected and operated on,
 * things may be pasted into it, it may be deleted or changed. "111" is full permission.
 */
public class PermissionUtils {

	public static final int FTP = 12800, SMB = 13056, GDRIVE = 13312, ONEDRIVE = 13568, GCLOUD = 13824,
			BOX = 14080, YANDEX = 14336, WEBDAV = 14592, SUGARSYNC = 14593, PRIVATE_CLOUD = 14594, DROPBOX = 12544;

	private static final int[] ACCOUNT_IDS = { GCLOUD, DROPBOX, GDRIVE, ONEDRIVE, BOX, YANDEX, SUGARSYNC, WEBDAV,
			FTP, SMB };

	public static final Set<String> imageExtensions = set("jpg", "jpeg", "png", "gif", "bmp", "webp");
	public static final Set<String> videoExtensions = set("mp4", "3gp", "avi", "mkv", "wmv", "flv", "mov", "rmvb",
			"rm", "mpg", "mpeg", "m4v", "webm", "ts");
	public static final Set<String> audioExtensions = set("mp3", "wav", "ogg", "wma", "aac", "m4a", "amr", "flac",
			"mid", "midi", "ape");
	public static final Set<String> documentExtensions = set("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
			"rtf", "wps", "et", "dps");
	public static final Set<String> archiveExtensions = set("zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
	public static final Set<String> apkExtensions = set("apk");
	public static final Set<String> textExtensions = set("txt", "log", "xml", "html", "htm", "csv", "ini", "json");

	public static final List<String> documentMimeTypes = Collections.unmodifiableList(Arrays.asList(
			"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/pdf",
			"application/rtf", "text/plain"));
	public static final List<String> archiveMimeTypes = Collections.unmodifiableList(Arrays.asList(
			"application/zip", "application/x-rar-compressed", "application/x-7z-compressed", "application/x-tar",
			"application/x-gzip", "application/x-bzip2"));
	/**
	 * The document types of one category of the document page: "wordType", "excelType",
	 * "powerPointType", "pdfType", "otherTextType", or "allTextType" for all of them.
	 */
	public static List<String> getDocumentMimeTypes(String category) {
		switch (category) {
			case "wordType": return documentMimeTypes.subList(0, 2);
			case "excelType": return documentMimeTypes.subList(2, 4);
			case "powerPointType": return documentMimeTypes.subList(4, 6);
			case "pdfType": return documentMimeTypes.subList(6, 7);
			case "otherTextType": return documentMimeTypes.subList(7, 9);
			default: return documentMimeTypes;
		}
	}

	/** The types the recent list shows. */
	public static final List<String> recentMimeTypes;
	/** Types a viewer opens from a local copy kept in the cache. */
	public static final Set<String> cachedMimeTypes = set("application/pdf", "text/plain", "application/zip",
			"application/x-rar-compressed", "application/x-7z-compressed");
	/** Folders (under the primary storage) the recent list looks into. */
	public static final Set<String> permittedDirs = set("DCIM", "Pictures", "Download", "Movies", "Music",
			"Documents");

	static {
		List<String> recent = new ArrayList<String>(documentMimeTypes);
		recent.addAll(archiveMimeTypes);
		recent.addAll(Arrays.asList("image/jpeg", "image/png", "image/gif", "video/mp4", "audio/mpeg",
				"application/vnd.android.package-archive"));
		recentMimeTypes = Collections.unmodifiableList(recent);
	}

	private static Set<String> set(String... items) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(items)));
	}

	// ---- model ids ----

	public static boolean isLocalType(int id) {
		return id > 0 && id < 0x2000;
	}

	/** The media categories. */
	public static boolean isSpecialDataId(int id) {
		return id >= 0x2100 && id < 0x2800;
	}

	public static boolean isSpecialType(int id) {
		return isSpecialDataId(id);
	}

	public static boolean isNetworkType(int id) {
		return id >= 0x3000 && id < 0x4000;
	}

	public static boolean isNetType(int id) {
		return isNetworkType(id);
	}

	public static boolean isAccountType(int id) {
		return isNetworkType(id);
	}

	public static boolean isServiceType(int id) {
		return isNetworkType(id);
	}

	/** Network storages that are online drives (not FTP, SMB or WebDAV servers). */
	public static boolean isCloudType(int id) {
		return isNetworkType(id) && id != FTP && id != SMB && id != WEBDAV;
	}

	/** Sources whose files are remote, so an operation on them moves data over the network. */
	public static boolean isRestrictedType(int id) {
		return isNetworkType(id);
	}

	public static boolean isRestricted(int id) {
		return isRestrictedType(id);
	}

	/** Drives that address files by id rather than by path. */
	public static boolean usesFileId(int id) {
		return id == GDRIVE || id == SUGARSYNC || id == GCLOUD;
	}

	/** Accounts whose folders may be kept in sync with local ones. */
	public static boolean isSyncable(int id) {
		return isCloudType(id) && id != PRIVATE_CLOUD;
	}

	/** Sources whose pictures are on this device, so their thumbnails are decoded here. */
	public static boolean canDecodeDataId(int id) {
		return isLocalType(id) || isSpecialDataId(id);
	}

	/** Sources that list from their own index and need no network (media and tools). */
	public static boolean isExempt(int id) {
		return !isNetworkType(id);
	}

	public static boolean isSupportedType(int id) {
		return isLocalType(id) || isSpecialDataId(id) || isNetworkType(id) || id >= 0x4000;
	}

	/** Whether the source shows folder paths (a copy target asks for one). */
	public static boolean needsPath(int id) {
		return isLocalType(id) || isNetworkType(id);
	}

	/** Sources on the device's storage, which need the storage permission. */
	public static boolean needsPermission(int id) {
		return isLocalType(id) || isSpecialDataId(id) || id == 16640 || id == 16896 || id == 17408;
	}

	public static boolean isFolderType(int id) {
		return isLocalType(id) || isNetworkType(id);
	}

	/** Accounts, listed in the drawer's account group under their type's title and account name. */
	public static boolean isCountable(int id) {
		return isNetworkType(id);
	}

	/** Network sources: the menu gives their items rename and the folder labels (the account cloud, 13824, no rename). */
	public static boolean isProtectedType(int id) {
		return isNetworkType(id);
	}

	private static boolean storageGranted() {
		return ContextCompat.checkSelfPermission(FeApp.getInstance(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Network accounts, which the drawer opens by account and a copy between two of them refuses. */
	public static boolean isGranted(int id) {
		return isNetworkType(id);
	}

	public static boolean isSyncGranted(int id) {
		return isSyncable(id) && storageGranted();
	}

	/** Whether the app may reach the source now: the storage permission for device sources. */
	public static boolean checkPermission(int id) {
		return !needsPermission(id) || storageGranted();
	}

	/** Whether files of the source may be changed as root (the local root browser with root on). */
	public static boolean hasAccess(int id) {
		return id == 256 && RootShell.isRootEnabled();
	}

	/** Folders outside the storages (the system's), which only root may change. */
	public static boolean isProtectedPath(String path) {
		String root = Environment.getExternalStorageDirectory().getPath();
		return path != null && !path.startsWith(root) && !path.startsWith("/storage/") && !path.startsWith("/mnt/");
	}

	public static boolean isEditablePath(String path) {
		return !isProtectedPath(path) || RootShell.isRootEnabled();
	}

	/** Thumbnail keys of items whose content is encrypted (safe box entries). */
	public static boolean isEncryptedType(String key) {
		return key != null && key.startsWith("encrypted");
	}

	// ---- operation permissions ----

	/** operate, paste, change: "1"/"0" each. */
	public static String buildPermission(boolean operate, boolean paste, boolean change) {
		return (operate ? "1" : "0") + (paste ? "1" : "0") + (change ? "1" : "0");
	}

	/** With two flags, the second marks a read-only item: nothing may be pasted into or changed in it. */
	public static String buildPermission(boolean operate, boolean readOnly) {
		return buildPermission(operate, !readOnly, !readOnly);
	}

	public static String buildOperationPermission(boolean operate, boolean write) {
		return buildPermission(operate, write);
	}

	public static String buildOperationPermission(boolean operate, boolean paste, boolean change) {
		return buildPermission(operate, paste, change);
	}

	public static String getOperationPermission(boolean operate, boolean write) {
		return buildPermission(operate, write);
	}

	public static String getOperationPermission(boolean operate, boolean paste, boolean change) {
		return buildPermission(operate, paste, change);
	}

	public static String getPermission(boolean operate, boolean write) {
		return buildPermission(operate, write);
	}

	public static String getPermission(boolean operate, boolean paste, boolean change) {
		return buildPermission(operate, paste, change);
	}

	public static String toPermissionString(boolean operate, boolean write) {
		return buildPermission(operate, write);
	}

	private static boolean flag(String permission, int i) {
		return permission != null && permission.length() > i && permission.charAt(i) == '1';
	}

	/** The item may be selected and operated on. */
	public static boolean isOperationAllowed(String permission) {
		return flag(permission, 0);
	}

	public static boolean isPermissionGranted(String permission) {
		return flag(permission, 0);
	}

	/** Things may be pasted (written) into the item. */
	public static boolean hasPermission(String permission) {
		return flag(permission, 1);
	}

	public static boolean hasFullPermission(String permission) {
		return flag(permission, 0) && flag(permission, 1) && flag(permission, 2);
	}

	// ---- tables ----

	/** The account types the account list offers, in its order; SMB's row opens the SMB accounts page (18176). */
	public static ArrayList<Integer> getDataIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int id : ACCOUNT_IDS) {
			ids.add(id == SMB ? 18176 : id);
		}
		return ids;
	}

	/** Each source's icon. */
	public static SparseIntArray getIconMap() {
		SparseIntArray m = new SparseIntArray();
		m.put(256, R.drawable.img_folder_icon);
		m.put(512, R.drawable.img_folder_icon);
		m.put(768, R.drawable.img_folder_icon);
		m.put(8448, R.drawable.class_image);
		m.put(8704, R.drawable.class_music);
		m.put(8960, R.drawable.class_video);
		m.put(9216, R.drawable.class_doc);
		m.put(9472, R.drawable.class_apk);
		m.put(9728, R.drawable.img_file_empty);
		m.put(9984, R.drawable.img_file_empty);
		m.put(DROPBOX, R.drawable.img_cloud_dropbox);
		m.put(FTP, R.drawable.img_network_ftp_icon);
		m.put(SMB, R.drawable.img_network_ftp_icon);
		m.put(18176, R.drawable.img_network_ftp_icon);
		m.put(GDRIVE, R.drawable.img_cloud_gdrive);
		m.put(ONEDRIVE, R.drawable.img_cloud_skydrive);
		m.put(GCLOUD, R.drawable.img_class_cloud_icon);
		m.put(BOX, R.drawable.img_cloud_boxnet);
		m.put(YANDEX, R.drawable.cloud_storage_icon);
		m.put(WEBDAV, R.drawable.img_network_webdav_icon);
		m.put(SUGARSYNC, R.drawable.img_cloud_sugarsync);
		m.put(PRIVATE_CLOUD, R.drawable.cloud_storage_icon);
		return m;
	}

	public static SparseIntArray getIconResIds() {
		return getIconMap();
	}

	public static SparseIntArray getDrawableMap() {
		return getIconMap();
	}

	public static SparseIntArray getIconResources() {
		return getIconMap();
	}

	/** Each source's name. */
	public static SparseIntArray getLabelMap() {
		SparseIntArray m = new SparseIntArray();
		m.put(512, R.string.g3);
		m.put(8448, R.string.ks);
		m.put(9728, R.string.cx);
		m.put(8704, R.string.music);
		m.put(8960, R.string.video);
		m.put(9216, R.string.document);
		m.put(9472, R.string.app);
		m.put(9984, R.string.download);
		m.put(DROPBOX, R.string.dropbox);
		m.put(FTP, R.string.ftp);
		m.put(SMB, R.string.smb);
		m.put(18176, R.string.smb);
		m.put(GDRIVE, R.string.gdrive);
		m.put(ONEDRIVE, R.string.skydrive);
		m.put(GCLOUD, R.string.gcloud);
		m.put(BOX, R.string.boxnet);
		m.put(YANDEX, R.string.yandex);
		m.put(WEBDAV, R.string.webdav_client);
		m.put(SUGARSYNC, R.string.sugarsync);
		return m;
	}

	public static SparseIntArray getTitleResIds() {
		return getLabelMap();
	}

	/** Sources whose operations run in the background (they go over the network). */
	public static SparseBooleanArray getBackgroundTypes() {
		SparseBooleanArray m = new SparseBooleanArray();
		for (int id : ACCOUNT_IDS) {
			m.put(id, true);
		}
		m.put(PRIVATE_CLOUD, true);
		return m;
	}

	/** Sources whose deletions go to the recycle bin first (files on this device). */
	public static SparseBooleanArray getDeleteTypeFlags() {
		SparseBooleanArray m = new SparseBooleanArray();
		for (int id : new int[] { 256, 512, 768, 8448, 8704, 8960, 9216, 9984 }) {
			m.put(id, true);
		}
		return m;
	}
}
