/*
 * Manages label rows, each a labelType name and a labelColor, seeding three built-in labels at
 * startup and refusing to delete them. Queries dispatch on the selection text: "parent" lists
 * every label with a file count from label_file, and "_data" fetches the one label whose id is in
 * the URI. Each successful insert or delete moves the stored "tagCount" setting and
 * RecycleBinCounter.tagCount up or down by one. Deleting a label also asks the labelfile provider
 * to drop every file row tagged with it.
 */
package obbetra.filexpert.contentprovider.label;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import obbetra.filexpert.data.db.table.LabelDataTable;
import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.settings.RecycleBinCounter;
import obbetra.filexpertcore.settings.SettingsStore;

public class LabelContentProvider extends FeV7ContentProvider {

	/**
	 * Captured in onCreate; deleteLabel needs it to build the client for the labelfile provider.
	 */
	private Context context;
	
	
	@Override
	public boolean onCreate() {
		boolean result = false;
		try {
			context = super.getContext();
			dataTable = new LabelDataTable(context);
			if (dataTable != null) {
				// Seeding runs on every create; the labelTypeExists check inside addDefaultLabels
				// keeps a built-in label from being added twice.
				addDefaultLabels();
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor idCursor = null;
		Cursor cursor = null;
		SqlParameter sqlParameter = null;

		// The inherited provider-id probe is tried first; after it only "parent" and "_data" are
		// recognised, and any other selection returns a null cursor.
		if ((idCursor = QueryContentProviderId(selection)) != null) {
			cursor = idCursor;
		} else if ("parent".equals(selection)) {
			cursor = queryLabels(uri);
		} else if ("_data".equals(selection)) {
			// sqlParameterProcess discards the caller's selection and arguments here and selects
			// by the id parsed from the URI.
			sqlParameter = sqlParameterProcess(uri, projection, selection,
					selectionArgs, sortOrder, null, ActionType.QUERY);
			cursor = dataTable.query(sqlParameter.projection,
					sqlParameter.selection, sqlParameter.selectionArgs,
					sqlParameter.sortOrder);
		}
		return cursor;
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			ContentValues values, ActionType type) {
		// For QUERY and DELETE the selection becomes "_id = ?" bound to the URI's id, so caller
		// filters are ignored; QUERY also swaps in the computed projection. Other action types
		// keep the values passed in.
		SqlParameter sqlParameter = new SqlParameter(this, uri, projection,
				selection, selectionArgs, sortOrder, values, type);

		if (type == ActionType.QUERY) {
			sqlParameter.selection = "_id = ?";
			sqlParameter.selectionArgs = new String[] { String
					.valueOf(getIdFromUri(uri)) };
			sqlParameter.sortOrder = sortOrder;
			sqlParameter.projection = getAllProjection(uri);
		} else if (type == ActionType.DELETE) {
			sqlParameter.selection = "_id = ?";
			sqlParameter.selectionArgs = new String[] { String
					.valueOf(getIdFromUri(uri)) };
			sqlParameter.sortOrder = sortOrder;
		}

		return sqlParameter;
	}

	@Override
	public String[] getAllProjection(Uri uri) {
		// Adds two computed columns: uri is the label prefix, "/", the id and "/", and _data is
		// the labelfile URI for the same id. For id 4 these are .../label/4/ and
		// .../labelfile/labelfile/4/.
		return new String[] {
				"*",
				"'"
						+ getUriPrefix(uri)
						+ File.separator
						+ "' || "
						+ "_id"
						+ " || '"
						+ File.separator
						+ "' as "
						+ "uri"
						+ ","
						+ "'content://obbetra.filexpertcore.contentprovider.labelfile/labelfile"
						+ File.separator + "' || " + "_id"
						+ " || '" + File.separator + "' as "
						+ "_data" };
	}

	public Cursor queryLabels(Uri uri) {
		Cursor cursor = null;
		String selection = null;
		String sql = null;
		// The navigation "other" view returns only labels whose date_modified is later than
		// NavigationClock's timestamp, compared as a quoted literal; insertLabel stamps that
		// column in milliseconds.
		if (uri.toString().contains("?navigationuri#other")) {
			selection = "date_modified"
					+ " > '"
					+ NavigationClock.getTimestamp()
					+ "'";
			cursor = dataTable.query(null, selection, null, null);
		} else {
			// Builds the same uri and _data columns as getAllProjection, then left-joins per-label
			// counts from label_file, so a label with no files still appears, with a null _count.
			sql = "select" + " '" + getUriPrefix(uri) + File.separator
					+ "' || a._id  || '"
					+ File.separator + "'" + "as uri"
					+ ", "
					+ "'content://obbetra.filexpertcore.contentprovider.labelfile/labelfile"
					+ File.separator + "' || " + "a."
					+ "_id || '" + File.separator
					+ "' as _data,"

					+ "a._id , "

					+ "a.labeltype , "

					+ "a.labelcolor , "

					+ "b._count from label a"
					+ " left join" + " ("
					+ "select"

					+ " labelid , count(*)" + " as _count " + " from "
					+ "label_file group by labelid"
					+ ") as b on a.[_id]" + " = " + "b.labelid";

			cursor = dataTable.rawQuery(sql, null);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnUri = uri;
		// The counter defaults to 3 when unset, so the first successful insert stores 4; the same
		// value is mirrored into RecycleBinCounter.tagCount.
		if (insertLabel(values)) {
			SettingsStore mSettings = SettingsStore.getInstance();
			long tagCount = mSettings.getLong("tagCount", 3) + 1;
			mSettings.putLong("tagCount", tagCount);
			RecycleBinCounter.tagCount = tagCount;
	}else{
			// Null signals that the type already existed or the table refused the row.
			returnUri = null;
		}
		return returnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectRows = 0;
		SqlParameter sqlParameter = sqlParameterProcess(uri, null, selection,
				selectionArgs, null, null, ActionType.DELETE);
		if (deleteLabel(uri, sqlParameter)) {
			SettingsStore mSettings = SettingsStore.getInstance();
			long tagCount = mSettings.getLong("tagCount", 3) - 1;
			mSettings.putLong("tagCount", tagCount);
			RecycleBinCounter.tagCount = tagCount;
			// At most one row is reported, since the URI names a single id.
			affectRows = 1;
		}
		return affectRows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affectRows = 0;
		if (updateLabel(uri, values)) {
			affectRows = 1;
		}
		return affectRows;
	}

	/**
	 * Writes only if no label already has this exact type and color pair; otherwise it returns
	 * false and update reports 0 rows. Clearing values first drops any other keys the caller sent,
	 * so only the two label columns are written to the row whose id is in the URI.
	 */
	private boolean updateLabel(Uri uri, ContentValues values) {
		boolean updated = false;
		String labelType = values.getAsString("labelType");
		String labelColor = values.getAsString("labelColor");
		if (!labelExists(labelType, labelColor)) {
			values.clear();
			values.put("labelType", labelType);
			values.put("labelColor", labelColor);
			String where = "_id = ?";
			String[] selectionArgs = new String[] { String
					.valueOf(getIdFromUri(uri)) };
			int affect = dataTable.update(values, where, selectionArgs);
			updated = affect > 0;
		}
		return updated;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return "content://obbetra.filexpertcore.contentprovider.label";
	}

	/**
	 * This and the following overrides up to getType return fixed values: 0, null, or the provider
	 * id 16.
	 */
	@Override
	public int getId(Uri uri) {
		return 0;
	}

	@Override
	public ContentValues getFileValues(Uri fileUri, Object connection,
			int fileId, boolean generateDataColumn) {
		return null;
	}

	@Override
	public String buildUri(String path) {
		return null;
	}

	@Override
	public String buildPath(Uri uri) {
		return null;
	}

	@Override
	public int getContentProviderId() {
		return 16;
	}

	@Override
	public Bundle getThumbRemoteView(String methodName, Bundle arg) {
		return null;
	}

	@Override
	public Bundle getProviderCapList(String methodName, Bundle arg) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	/**
	 * Seeds the types fe_social_contact_name, fe_family_name and fe_work_name with colors 2, 3 and
	 * 5, the same three that deleteLabel refuses to remove. One values object is reused, which
	 * works because each pass overwrites both keys before adding.
	 */
	private void addDefaultLabels() {
		int labelColor = 0;
		String labelType = null;
		ContentValues values = new ContentValues();
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				labelColor = 2;
				labelType = "fe_social_contact_name";
			} else if (i == 1) {
				labelColor = 3;
				labelType = "fe_family_name";
			} else if (i == 2) {
				labelColor = 5;
				labelType = "fe_work_name";
			}

			if (!labelTypeExists(labelType)) {
				values.put("labelType", labelType);
				values.put("labelColor", labelColor);
				((LabelDataTable) dataTable).addDefaultLabel(values);
			}
		}
	}
	
	/**
	 * Rejects a type that already exists, whatever its color. Otherwise values is rebuilt with
	 * only date_modified, labelType and labelColor; a missing labelColor makes the unboxing of
	 * getAsInteger throw.
	 */
	private boolean insertLabel(ContentValues values) {
		String labelType = values
				.getAsString("labelType");
		boolean added = false;
		if (labelTypeExists(labelType)) {
			added = false;
		} else {
			int labelColor = values.getAsInteger("labelColor");
			values.clear();
			values.put("date_modified", System.currentTimeMillis() );
			values.put("labelType", labelType);
			values.put("labelColor", labelColor);
			added = ((LabelDataTable) dataTable).addLabel(labelType, values);
		}
		return added;
	}

	private boolean labelTypeExists(String labelType) {
		Cursor cursor = null;
		String[] projection = null;
		String selection = "labelType = ? ";
		String[] selectionArgs = new String[] { labelType };
		String sortOrder = null;
		cursor = dataTable.query(projection, selection,
				selectionArgs, sortOrder);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	/**
	 * Both values are bound as strings, so labelColor arrives as text, as updateLabel reads it.
	 */
	private boolean labelExists(String labelType, String labelColor) {
		Cursor cursor = null;
		String[] projection = null;
		String selection = "labelType = ? and "
				+ "labelColor = ?";
		String[] selectionArgs = new String[] { labelType, labelColor };
		String sortOrder = null;
		cursor = dataTable.query(projection, selection,
				selectionArgs, sortOrder);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	/**
	 * An id with no row gives a null type and is refused as well. Once the row is deleted, a URI
	 * ending in ?remove_label_and_file is sent to the labelfile provider, whose delete removes
	 * every file row with that labelId; for label 7 it is
	 * .../labelfile/labelfile/7/?remove_label_and_file. If the row delete fails, this step is
	 * skipped.
	 */
	private boolean deleteLabel(Uri uri, SqlParameter sqlParameter) {//删除标签，唯独不能删除内置标签
		int labelId = getIdFromUri(uri);
		String labelType = getLabelType(labelId);
		if (labelType == null || labelType.equals("fe_family_name")
				|| labelType.equals("fe_social_contact_name")
				|| labelType.equals("fe_work_name")) {
			return false;
		}
		
		boolean deleted = false;
		int affect = dataTable.delete(sqlParameter.selection,
				sqlParameter.selectionArgs);
		deleted = affect > 0;
		if (deleted) {
			Uri labelUri = Uri
					.parse("content://obbetra.filexpertcore.contentprovider.labelfile/labelfile"
							+ File.separator + labelId + File.separator + "?remove_label_and_file");
			FeContentProviderClient fileClient = new FeContentProviderClient(
					context, "obbetra.filexpertcore.contentprovider.labelfile");
			String where = "labelId = ?";
			String[] selectionArgs = new String[] { String.valueOf(labelId) };
			fileClient.delete(labelUri, where, selectionArgs);
		}
		return deleted;
	}
	
	private String getLabelType(int labelId) {
		String selection = "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(labelId) };

		Cursor cursor = dataTable.query(null,
				selection, selectionArgs, null);
		String labelType = null;
		if (cursor != null && cursor.moveToFirst()) {
			labelType = cursor.getString(cursor.getColumnIndex("labelType"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return labelType;
	}

}
