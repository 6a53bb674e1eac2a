package obbetra.filexpert.pagertab.pagedata.picture;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.util.FileOperator;

public class PictureUtil {

	/**
	 * Reads the file-system path stored in the DATA column of the first row the query returns for
	 * this content URI.
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity context) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor pictureCursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		pictureCursor.moveToFirst();
		String path = pictureCursor.getString(pictureCursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		pictureCursor.close();
		return path;
	}

	/**
	 * traversal directory, get all picture name and it's path, add to string array
	 * @param pathName use for finding picture's parent directory
	 * @return each list is a string include picture's name and it's path
	 */
	public static String[] getImageFileList(String pathName){
		// Trailing slashes are dropped first so the last slash separates the parent directory,
		// e.g. "/sdcard/DCIM/a.jpg/" gives "/sdcard/DCIM".
		pathName = pathName.replaceFirst("/+$", "");
		int lastSlashPosition = pathName.lastIndexOf("/");
		String parentFile = pathName.substring(0, lastSlashPosition);

		File file = new File(parentFile);
		List<String> fileList = getImageFileList(file);
		String[] imageFilelist = new String[fileList.size()];
		return getImageFileList(file).toArray(imageFilelist);
	}

	private static List<String> getImageFileList(File file) {
		List<String> list = null;
		// A plain file yields null rather than a list; only a directory is scanned.
		if (file.isFile()) {
			return null;
		} else {
			File[] files = file.listFiles();
			list = new ArrayList<String>();
			for (File subFile : files) {
				if(FileOperator.isImageFile(subFile.getPath().replaceFirst("/+$", ""))){
					String listItem = "file://" + subFile.getPath();
					list.add(listItem);
				}
			}
		}
		return list;
	}
}
