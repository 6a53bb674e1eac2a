/*
 * Records which files carry which label, as rows keyed by labelId and the file's _data path,
 * exposed under URIs made of the labelfile prefix, "/", the labelId and the path. Inserting copies
 * a file's metadata fetched from the local provider; queries list a label's files, search titles,
 * or pass a lookup inside a labelled folder to the local provider. Delete picks one of three modes
 * from a marker in the URI: drop all rows of a label, drop one row, or delete the real file and
 * then its row. Paths are cut out of URIs by fixed prefix lengths, so URIs must keep that exact
 * layout.
 */
package obbetra.filexpert.contentprovider.label;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import obbetra.filexpert.data.db.table.LabelDataTable;
import obbetra.filexpert.data.db.table.LabelFileDataTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.local.LocalContentProviderContract;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;

public class LabelFileContentProvider extends LocalContentProvider {

	/**
	 * Client for the local provider; query rebuilds it if onCreate left it null.
	 */
	private FeContentProviderClient client;
	private Context providerContext;

	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			providerContext = super.getContext();
			dataTable = new LabelFileDataTable(providerContext);
			client = new FeContentProviderClient(providerContext,
					"content://obbetra.filexpertcore.contentprovider.local/local/");
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getContentProviderId() {
		return 17;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return "content://obbetra.filexpertcore.contentprovider.labelfile/labelfile";
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			ContentValues values, ActionType type) {
		SqlParameter sqlParameter = new SqlParameter(this, uri, projection,
				selection, selectionArgs, sortOrder, values, type);
		int labelId;

		// For QUERY, "parent" lists every row of the label with a computed uri column, and "_data"
		// picks the row matching path and label and adds a labelType column; selection must be
		// non-null here because equals is called on it.
		if (type == ActionType.QUERY) {
			labelId = getIdFromUri(uri);
			String path = buildPath(uri);
			if (selection.equals("parent")) {

				sqlParameter.selection = "labelId"
						+ " = ?";
				sqlParameter.selectionArgs = new String[] { String
						.valueOf(labelId) };
				sqlParameter.sortOrder = sortOrder;
				sqlParameter.projection = getAllProjection(uri);
			} else if (selection.equals("_data")) {
				sqlParameter.selection = "_data"
						+ " = ? and " + "labelId"
						+ " = ?";

				sqlParameter.selectionArgs = new String[] { path,
						String.valueOf(labelId) };
				sqlParameter.sortOrder = sortOrder;
				sqlParameter.projection = buildProjectionWithType(uri,
						getLabelType(labelId));
			}
		} else if (type == ActionType.DELETE) {
			// The ?remove_label_and_file form, which LabelContentProvider sends when a label is
			// deleted, matches every row of the label. Otherwise a single row is matched: for
			// .../labelfile/7/sdcard/a.txt the arguments are "/sdcard/a.txt" and "7".
			if (uri.toString().contains("?remove_label_and_file")) {
				labelId = getIdFromUri(uri);
				sqlParameter.selection = "labelId"
						+ " = ?";

				sqlParameter.selectionArgs = new String[] {//这个只是批量删除，将标签下的所有文件都删除
						String.valueOf(labelId) };
			} else {
				labelId = getIdFromUri(uri);

				String path = stripLabelUriPrefix(uri, labelId);

				sqlParameter.selection = "_data"
						+ " = ? and " + "labelId"
						+ " = ?";

				sqlParameter.selectionArgs = new String[] { path,
						String.valueOf(labelId) };
			}
		}
		return sqlParameter;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SqlParameter sqlParameter = null;
		// The order of checks matters: the id probe, then the ?search marker, then parent
		// forwarding, then a table query through sqlParameterProcess.
		if ((cursor = QueryContentProviderId(selection)) != null) {
			return cursor;
		}

		else if (isRootUri(uri)) {
			cursor = searchLabelFiles(uri, selectionArgs);
		} else {
			// A parent query whose text after the prefix does not end in "/" names a folder inside
			// a label and is answered by the local provider: .../labelfile/7/sdcard/dir becomes a
			// local query on /sdcard/dir. A URI like .../labelfile/7/ falls through and lists
			// label 7's rows; any parse exception is swallowed and that table query runs instead.
			if(selection.equals("parent")){
				projection = getAllProjection(uri);
				if (client == null) {
					client = new FeContentProviderClient(providerContext,
							"content://obbetra.filexpertcore.contentprovider.local/local/");
				}
				
				try{
					int i = "content://obbetra.filexpertcore.contentprovider.labelfile/labelfile".length() + 1;
					String s = uri.toString();
					String tmp = s.substring(i, s.length());
					if (!tmp.endsWith("/")) {
						// if labelId is last character, uri end with it , it's
						// not end with "/"
						Uri localFileUri = LocalContentProviderContract
								.buildLocalFileUri(buildPath(uri));
						cursor = client.query(localFileUri, projection, selection,
								null, null);
						return cursor;
					}
				}catch(Exception e){
				}
			}
			sqlParameter = sqlParameterProcess(uri, projection, selection,
					selectionArgs, sortOrder, null, ActionType.QUERY);
			cursor = dataTable.query(sqlParameter.projection,
					sqlParameter.selection, sqlParameter.selectionArgs,
					sqlParameter.sortOrder);

		}

		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlParameter sqlParameter = sqlParameterProcess(uri, null, selection,
				selectionArgs, null, null, ActionType.DELETE);
		int affectRow = 0;

		// The two marker forms only remove label rows; the unmarked form deletes the real file
		// first.
		if (uri.toString().contains("?remove_label_and_file")) {

			affectRow = dataTable.delete(sqlParameter.selection,
					sqlParameter.selectionArgs);
			affectRow = affectRow > 0 ? 1 : 0;

		} else if (uri.toString().contains("?remove_file")) {

			affectRow = dataTable.delete(sqlParameter.selection,
					sqlParameter.selectionArgs);
			affectRow = affectRow > 0 ? 1 : 0;

		} else {
			int labelId = getIdFromUri(uri);
			String path = stripLabelUriPrefix(uri, labelId);

			// With selection "delete_task_id", the first argument is parsed as the task id and a
			// false flag is stored for it in deleteCancelFlags; otherwise task id 0 is forwarded.
			// A non-numeric argument throws NumberFormatException.
			int cancelDeleteTaskId = 0;
			if ((selection != null) && selection.equals("delete_task_id")) {
				cancelDeleteTaskId = Integer.parseInt(selectionArgs[0]);
				deleteCancelFlags.put(cancelDeleteTaskId, false);
			}
			if (shredderUri(uri)) {
				affectRow = clearFileShrreder(path) ? 1 : 0;
			} else {
				Uri localFileUri = buildLocalFileUri(uri);
				FeContentProviderClient fileClient = new FeContentProviderClient(
						providerContext, "obbetra.filexpertcore.contentprovider.local");
				affectRow = fileClient.delete(localFileUri, "delete_task_id",
						new String[] { String.valueOf(cancelDeleteTaskId) });
			}

			// Cleanup and removal of the label row run only when the file delete reported exactly
			// 1, so a failed file delete leaves the label row in place.
			if (affectRow == 1) {
				CommonUtils.handleDeletedFile(getContext(), path, null);
				DialogUtils.removeRecord(getContext(), path);
				FileOperations.getInstance().removePath(path);

				affectRow = dataTable.delete(sqlParameter.selection,
						sqlParameter.selectionArgs);
				affectRow = affectRow > 0 ? 1 : 0;
			}

		}

		return affectRow;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affectRow = 0;
		// The caller's selection goes straight to the table; the URI is not used.
		return affectRow = dataTable
				.update(values, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// values must carry "uri", the file's URI in its own provider, and "_id", the label id; a
		// missing _id throws on unboxing outside the try. The file URI is returned on success, and
		// null if the file is already labelled or addLabelFile throws.
		Uri localUri = Uri.parse(values
				.getAsString("uri"));
		Uri returnLocalUri = localUri;
		int labelId = values.getAsInteger("_id");

		if (!hasLabelFile(localUri, labelId)) {
			try {
				addLabelFile(localUri, labelId);
			} catch (Exception e) {
				e.printStackTrace();
				returnLocalUri = null;
			}
		}else{
			returnLocalUri = null;
		}

		return returnLocalUri;
	}

	private boolean hasLabelFile(Uri uri, int labelId) {
		boolean found = false;

		String[] projection = null;

		String selection = "_data" + " = ? and "
				+ "labelId" + " = ?";
		// The stored _data is compared with the path taken from the file's own URI, not with a
		// labelfile path.
		String[] selectionArgs = new String[] { extractLocalPath(uri),
				String.valueOf(labelId) };

		Cursor cursor = dataTable.query(projection, selection,
				selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			found = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return found;
	}

	protected boolean isRootUri(Uri uri) {
		return uri.toString().contains("?search");
	}

	/**
	 * Only the first caller argument is used, wrapped as %text% for a substring LIKE on title
	 * within the URI's label, so "doc" matches "my_doc.txt"; a null or empty argument array
	 * throws.
	 */
	public Cursor searchLabelFiles(Uri uri, String[] selectionArgs) {

		String[] projection = getAllProjection(uri);

		int labelId = getIdFromUri(uri);

		String selection = "title" + " like ? and "
				+ "labelId" + " = ?";
		selectionArgs = new String[] { "%" + selectionArgs[0] + "%",
				String.valueOf(labelId) };

		return dataTable.query(projection, selection,
				selectionArgs, null);
	}

	/**
	 * Reads the label table directly by opening its own LabelDataTable; returns null for an id
	 * with no row.
	 */
	private String getLabelType(int labelId) {

		LabelDataTable labelDataTable = new LabelDataTable(providerContext);
		Cursor cursor = labelDataTable.query(null,
				"_id" + " = ?",
				new String[] { String.valueOf(labelId) }, null);

		String labelType = cursor.moveToFirst() ? cursor.getString(cursor
				.getColumnIndex("labelType")) : null;
		cursor.close();
		return labelType;
	}

	@Override
	public String[] getAllProjection(Uri uri) {
		// The uri column is the prefix, "/", the labelId, then _data; stored paths begin with "/",
		// so label 7 and /sdcard/a.txt give .../labelfile/7/sdcard/a.txt, the shape that buildPath
		// and stripLabelUriPrefix take apart.
		return new String[] {
				"*",
				"'" + getUriPrefix(uri) + File.separator + "' || "
						+ "labelId" + " || "
						+ "_data" + " as "
						+ "uri" };
	}

	private String[] buildProjectionWithType(Uri uri, String labelType) {
		// quotes in the label name are doubled so it stays one SQL literal
		String escapedType = labelType == null ? null : labelType.replace("'", "''");
		return new String[] {
				"*",
				"'" + getUriPrefix(uri) + File.separator + "' || "
						+ "labelId" + " || "
						+ "_data" + " as "
						+ "uri" + "," + "'" + escapedType
						+ "' as " + "labelType" };
	}

	@Override
	public Bundle getProviderCapList(String methodName, Bundle arg) {
		Bundle capListBundle = new Bundle();
		capListBundle.putBoolean("isDelayLoading", false);
		capListBundle.putBoolean("isSupportTab",
				true);
		capListBundle.putBoolean(
				"isSupportSearch", true);
		return capListBundle;
	}

	/**
	 * Asks the source provider for the row with selection "_data" and copies parent, _data, title,
	 * size, date, mime type and is_file from its first row, adding labelId and a _count of -1. An
	 * empty or null result throws, and insert turns that into a null return.
	 */
	private void addLabelFile(Uri uri, int labelId) {
		FeContentProviderClient fileClient = new FeContentProviderClient(super
				.getContext(), "obbetra.filexpertcore.contentprovider.local");
		ContentValues values = new ContentValues();
		Cursor cursor;
		cursor = fileClient.query(uri, null, "_data", null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			// The flag passed to getFileSuffix is true when is_file is 0.
			boolean isFile = cursor.getInt(cursor
					.getColumnIndex("is_file")) == 0;
			values = new ContentValues();
			values.put("parent", cursor.getString(cursor
					.getColumnIndex("parent")));
			values.put("_data", cursor.getString(cursor
					.getColumnIndex("_data")));
			values.put("_count", -1);
			values.put("title", title);

			values.put("_size", cursor.getLong(cursor
					.getColumnIndex("_size")));
			values.put("date_modified", cursor.getString(cursor
					.getColumnIndex("date_modified")));
			values.put("mime_type", cursor.getString(cursor
					.getColumnIndex("mime_type")));
			values.put("is_file", cursor.getInt(cursor
					.getColumnIndex("is_file")));
			values.put("labelId", labelId);

			values.put("suffix", getFileSuffix(title,
					isFile));
		}
		cursor.close();
		if (values.size() == 0) {
			throw new IllegalStateException("no local file row for " + uri);
		}
		dataTable.insert(values);
	}

	/**
	 * For a local URI the path is everything after the .../local/path prefix. For photo, music and
	 * video URIs the prefix and one more character are skipped, and the path then starts at the
	 * next "/": .../media.photo/12/sdcard/p.jpg gives /sdcard/p.jpg.
	 */
	private String extractLocalPath(Uri uri) {

		String input = uri.toString();
		String rawKey = null;
		int start = 0;

		if (input
				.startsWith("content://obbetra.filexpertcore.contentprovider.local/local/path")) {
			rawKey = input
					.substring("content://obbetra.filexpertcore.contentprovider.local/local/path"
							.length());
		} else {
			if (input
					.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo")) {
				start = "content://obbetra.filexpertcore.contentprovider.media.photo"
						.length() + 1;
			} else if (input
					.startsWith("content://obbetra.filexpertcore.contentprovider.media.music")) {
				start = "content://obbetra.filexpertcore.contentprovider.media.music"
						.length() + 1;
			} else if (input
					.startsWith("content://obbetra.filexpertcore.contentprovider.media.video")) {
				start = "content://obbetra.filexpertcore.contentprovider.media.video"
						.length() + 1;
			}
			rawKey = input.substring(start);
			rawKey = rawKey.substring(rawKey.indexOf("/"), rawKey.length());
		}

		return rawKey;
	}

	@Override
	public String buildPath(Uri uri) {
		// Drops the prefix and its "/", then keeps everything from the first "/" after the label
		// id, and for the two remove markers cuts at "?": .../labelfile/7/sdcard/a.txt?remove_file
		// gives /sdcard/a.txt. A tail with no "/" makes substring throw, which query catches.
		String path = uri.toString();
		int i = "content://obbetra.filexpertcore.contentprovider.labelfile/labelfile".length() + 1;
		String s = path.substring(i, path.length());
		int j = s.indexOf("/");

		String r = null;
		if (uri.toString().contains("?remove_label_and_file")
				|| uri.toString().contains("?remove_file")) {
			int k = s.indexOf("?");
			r = s.substring(j, k);

		} else {
			r = s.substring(j, s.length());
		}
		return r;
	}

	/**
	 * Skips the prefix, the "/" and as many characters as labelId has digits, leaving the path
	 * with its leading "/"; for label 12 that is the prefix length plus 3, so labelId must be the
	 * id written in the URI. The three markers, including ?shrreder, are cut off at the "?".
	 */
	private String stripLabelUriPrefix(Uri uri, int labelId) {// here 1 means
																// "/"
		String s = uri.toString();
		int i = "content://obbetra.filexpertcore.contentprovider.labelfile/labelfile".length()
				+ String.valueOf(labelId).length() + 1;
		if (s.contains("?remove_label_and_file")
				|| s.contains("?remove_file") || s.contains("?shrreder")) {
			int j = s.indexOf("?");

			return s.substring(i, j);
		} else {
			return s.substring(i, s.length());
		}
	}

	/**
	 * 根据Uri,返回去除前缀的Uri
	 */
	private Uri buildLocalFileUri(Uri uri) {
		int id = getIdFromUri(uri);
		String rawpath = stripLabelUriPrefix(uri, id);
		return FeContentProviderContractBase.buildLocalFileUri(rawpath);
	}

}
