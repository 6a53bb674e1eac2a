package obbetra.filexpertcore.contentprovider.network;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;

/**
 * Base of the providers over a network service's accounts: the rows of the account table, read
 * and changed as the caller's selection names them; deleting accounts first drops their files
 * (deleteFileByAccountId).
 */
public abstract class NetAccountContentProviderBase extends FeV7ContentProvider {

	/** Drops the files kept for the accounts the delete's arguments name. */
	public abstract void deleteFileByAccountId(String[] accountSelectionArgs);

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		deleteFileByAccountId(selectionArgs);
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, ContentValues values, ActionType actionType) {
		return new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, actionType);
	}

	@Override
	public int getId(Uri uri) {
		return getIdFromUri(uri);
	}

	@Override
	public ContentValues getFileValues(Uri uri, Object object, int id, boolean isDir) {
		return null;
	}

	@Override
	public String buildUri(String path) {
		return path;
	}

	@Override
	public String buildPath(Uri uri) {
		return uri.getPath();
	}

	@Override
	public int getContentProviderId() {
		return -1;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return "content://" + uri.getAuthority();
	}

	@Override
	public Bundle getThumbRemoteView(String uri, Bundle extra) {
		return null;
	}

	@Override
	public Bundle getProviderCapList(String method, Bundle data) {
		return new Bundle();
	}
}
