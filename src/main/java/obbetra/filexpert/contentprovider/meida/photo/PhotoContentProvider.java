/*
 * Serves photo entries from a PhotoDataTable on top of the shared media provider behaviour,
 * answering with fixed image and camera URI prefixes. buildPath turns a photo URI into a path by
 * stripping whichever of the other, weixin or image prefixes applies. Weixin queries are forwarded
 * to the search provider through a client made in onCreate, deletes go to the local provider, and
 * updates rename the file on disk through FileOperations.
 */
package obbetra.filexpert.contentprovider.meida.photo;

import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.data.db.table.PhotoDataTable;
import obbetra.filexpert.contentprovider.meida.FeMediaContentProvider;
import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.utils.MimeUtils;

public class PhotoContentProvider extends FeMediaContentProvider {

	private FeContentProviderClient searchClient;

	/**
	 * Both the table and the search client are built here, and queryWeixinFiles depends on the
	 * client; any exception during setup makes the provider report failure.
	 */
	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			dataTable = new PhotoDataTable(super.getContext(), true);
			searchClient = new FeContentProviderClient(getContext(),
					"obbetra.filexpertcore.contentprovider.search");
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

		return "content://obbetra.filexpertcore.contentprovider.media.photo/image";
	}

	@Override
	public String getCameraUriPrefix() {
		return "content://obbetra.filexpertcore.contentprovider.media.photo/camera";
	}

	@Override
	public Uri getDefaultUri() {
		return PhotoDataTable.CONTENT_URI;
	}

	@Override
	public int getContentProviderId() {
		return 3;
	}

	/**
	 * The other and weixin prefixes are tested first; any other URI, even one with neither prefix,
	 * falls back to stripping the image prefix.
	 */
	@Override
	public String buildPath(Uri uri) {
		String uriString = uri.toString();
		if (uriString
				.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/other")) {
			return MimeUtils.stripUriPrefix(uri,
					"content://obbetra.filexpertcore.contentprovider.media.photo/other");
		} else if (uriString
				.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")) {
			return MimeUtils.stripUriPrefix(uri,
					"content://obbetra.filexpertcore.contentprovider.media.photo/weixin");
		}

		return MimeUtils.stripUriPrefix(uri,
				"content://obbetra.filexpertcore.contentprovider.media.photo/image");
	}

	@Override
	public Cursor queryWeixinFiles(SqlParameter sqlParameter) {
		return searchClient.query(sqlParameter.uri, sqlParameter.projection,
				sqlParameter.selection, sqlParameter.selectionArgs,
				sqlParameter.sortOrder);
	}

	/**
	 * Each call opens a new local-provider client; the first selection argument is appended to the
	 * local path URI, so an argument of /sdcard/a.jpg yields .../local/path/sdcard/a.jpg, and
	 * selectionArgs must hold at least one entry.
	 */
	@Override
	public int deleteWeixinFiles(SqlParameter sqlParameter) {
		FeContentProviderClient localClient = new FeContentProviderClient(
				getContext(), "obbetra.filexpertcore.contentprovider.local");
		Uri uri = Uri.parse("content://obbetra.filexpertcore.contentprovider.local/local/path"
				+ sqlParameter.selectionArgs[0]);
		return localClient.delete(uri, sqlParameter.selection,
				sqlParameter.selectionArgs);
	}

	/**
	 * Renames the file named by the _data value in contentValues to the first selection argument;
	 * the returned count is fixed at 1.
	 */
	@Override
	public int updateWeixinFiles(SqlParameter sqlParameter) {
		String pathOld = String.valueOf(sqlParameter.contentValues
				.get("_data"));
		FileOperations.getInstance().rename(pathOld, sqlParameter.selectionArgs[0]);
		return 1;
	}
}
