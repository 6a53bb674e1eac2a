/*
 * Serves video entries from a VideoDataTable through the shared media provider behaviour, with
 * fixed video and camera URI prefixes.
 */
package obbetra.filexpert.contentprovider.meida.video;

import android.net.Uri;

import obbetra.filexpert.data.db.table.VideoDataTable;
import obbetra.filexpert.contentprovider.meida.FeMediaContentProvider;

public class VideoContentProvider extends FeMediaContentProvider {

	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			dataTable = new VideoDataTable(super.getContext(), true);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return null;
	}

	@Override
	public String resolveUriPath(String uriString) {
		return "content://obbetra.filexpertcore.contentprovider.media.video/video";
	}

	@Override
	public String getCameraUriPrefix() {
		return "content://obbetra.filexpertcore.contentprovider.media.video/camera";
	}

	@Override
	public int getContentProviderId() {
		return 4;
	}

	@Override
	public Uri getDefaultUri() {
		return VideoDataTable.CONTENT_URI;

	}

	/**
	 * Cuts off as many characters as the video prefix has, without comparing them, so the URI must
	 * start with that prefix: .../media.video/video/clip.mp4 becomes /clip.mp4.
	 */
	@Override
	public String buildPath(Uri uri) {
		String uriString = uri.toString();
		String uriPattern = "content://obbetra.filexpertcore.contentprovider.media.video/video";
		return uriString.substring(uriPattern.length());
	}

}
