package obbetra.filexpert.pagertab.pagedata.picture;

import java.util.Arrays;

/**
 * The images in the folder of a path, as plain paths in name order: PictureUtil's folder list
 * without its "file://" prefix, which the gallery's path handling does not expect.
 */
public class ImageFolderScanner {
	public static String[] listImagePaths(String path) {
		String[] list = PictureUtil.getImageFileList(path);
		if (list == null) {
			return new String[] { path };
		}
		for (int i = 0; i < list.length; i++) {
			list[i] = list[i].replaceFirst("^file://", "");
		}
		Arrays.sort(list);
		return list;
	}
}
