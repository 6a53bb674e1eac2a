/*
 * Maps file-manager requests onto media rows grouped by bucket (folder) name. Query, delete and
 * update each pass through sqlParameterProcess, which rewrites the uri, projection, selection and
 * sort order into one SqlParameter. Query and delete then run that parameter against dataTable.
 * Update first renames or moves the file on disk, then reports the new path. Uris under the weixin
 * prefix go to separate hooks instead of dataTable. Path and uri resolution come from buildPath,
 * getDefaultUri, getCameraUriPrefix and resolveUriPath, which all return null in this class.
 */
package obbetra.filexpert.contentprovider.meida;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import valvolio.Gfile.GFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;
import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;

public abstract class FeMediaContentProvider extends LocalContentProviderBase{
	/**
	 * The three selection templates below compare this column case-insensitively and need exactly
	 * 1, 4 and 7 arguments. The four camera bucket names and the seven excluded names are always
	 * passed in the same fixed order.
	 */
	private final String bucketDisplayNameColumn = "bucket_display_name";
	
	// 匹配一个bucketDisplayName and 底下传入的property应该为一个string
	private final String selectionForBucket = bucketDisplayNameColumn +" =? COLLATE NOCASE ";

	// 匹配四个bucketDisplayName and 底下传入的property应该为四个string
	private final String selectionForFourBuckets = bucketDisplayNameColumn +"= ? COLLATE NOCASE"+
			" or "+ bucketDisplayNameColumn+"= ? COLLATE NOCASE"+
			" or "+ bucketDisplayNameColumn+"= ? COLLATE NOCASE"+
			" or "+ bucketDisplayNameColumn+"= ? COLLATE NOCASE ";

	// 传入的property应该为七个string
	private final String selectionExcludingSevenBuckets = bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			" "+bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			bucketDisplayNameColumn +" <> ? COLLATE NOCASE and "+
			bucketDisplayNameColumn +" <> ? COLLATE NOCASE ";
	
	@Override
	public boolean onCreate()
	{
		return super.onCreate();
	}

	@Override
	public FeV7ContentProvider.SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType type)
	{
		FeV7ContentProvider.SqlParameter parameter = null;

		// Any other action type leaves the parameter null, which delete turns into -1 and update
		// into 0.
		switch (type){
			case QUERY:
				parameter = buildQueryParameter(uri, projection, selection, selectionArgs, sortOrder, type);
				break;
			case DELETE:
				parameter = buildDeleteParameter(uri, projection, selection, selectionArgs, sortOrder, type);
				break;
			case UPDATE:
				parameter = buildUpdateParameter(uri, projection, selection, selectionArgs, sortOrder, type, values);
				break;
			default:
				break;
		}

		return parameter;
	}

	public FeV7ContentProvider.SqlParameter buildUpdateParameter(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ActionType type, ContentValues values)
	{
		FeV7ContentProvider.SqlParameter parameter = null;
		// values must carry "isrename", because unboxing a missing key throws. When it is true,
		// "title" holds the new name; when it is false, "uri" holds the move destination.
		boolean isRename = values.getAsBoolean("isrename");
		ContentValues cv = null;
		// This current path is both the file that gets renamed and the DATA value the generated
		// update matches.
		String path = buildPath(uri);

		if (isRename){
			String title = values.getAsString("title");

			//重命名
			int rtn = renameFile(title, path);

			// renameFile result 1 means the rename succeeded; for example, path /sdcard/DCIM/a.jpg
			// with title b.jpg gives the new path /sdcard/DCIM/b.jpg.
			if (1 == rtn){
				String newPath = path.substring(0, path.lastIndexOf("/")) + File.separator + title;

				cv = new ContentValues();
				cv.put(MediaStore.MediaColumns.DATA, newPath);
				cv.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
				String[] selectionArg = {path};
				//注册事件
				FileOperations.getInstance().onFileRenamed(newPath, path);
				// The update targets the row whose DATA equals the old path and writes the new
				// path and display name; the file-operation listeners have already been told.
				parameter = new FeV7ContentProvider.SqlParameter(this, getDefaultUri(), projection, MediaStore.MediaColumns.DATA + " = ?", selectionArg, sortOrder, cv, type);
			}
			else if (rtn == 2){
				return null;
			}
			else {
				// The physical rename failed: this calls delete on the sibling uri ending in
				// title, swallowing any exception. The parameter stays null, so update still
				// returns 0.
				try
				{
					String newPath = path.substring(0, path.lastIndexOf("/")) + File.separator + title;

					//重命名物理文件失败，先要删除同名同路径的原文件
					delete(Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf("/") + 1) + title), MediaStore.MediaColumns.DATA, new String[]{newPath});

				}
				catch (Exception ex){}
			}
		}else{
			//移动
			Uri dbUri = Uri.parse(values.getAsString("uri"));

			// renameTo(dbUri, uri) moves the file at uri's path to dbUri's path; only result 1
			// produces an update.
			if (1 == renameTo(dbUri, uri)){
				String temp = buildPath(dbUri);

				cv = new ContentValues();
				// A leading slash is prepended to the destination path from buildPath, and the
				// same slashed value is sent to the rename listeners.
				cv.put(MediaStore.MediaColumns.DATA, "/" + temp);
				String[] selectionArg = {path};
				//注册事件
				FileOperations.getInstance().onFileRenamed("/"+temp, path);
				parameter = new FeV7ContentProvider.SqlParameter(this, getDefaultUri(), projection, MediaStore.MediaColumns.DATA + " = ?", selectionArg, sortOrder, cv, type);
			}
		}
		return parameter;
	}

	public FeV7ContentProvider.SqlParameter buildDeleteParameter(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ActionType type)
	{
		// The caller's selection is ignored; a delete always matches a single row by its exact
		// DATA path.
		String[] selection_names = {buildPath(uri)};
		return new FeV7ContentProvider.SqlParameter(this, getDefaultUri(), projection, MediaStore.MediaColumns.DATA + " = ?", selection_names, sortOrder, null, type);
	}

	public FeV7ContentProvider.SqlParameter buildQueryParameter(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ActionType type)
	{
		// Sort rewrite example: "is_file ,title ASC" loses the is_file key and becomes "title
		// COLLATE NOCASE  ASC". A "suffix" key is sorted by mime type instead.
		if (null != sortOrder){
			sortOrder = sortOrder.replace("is_file ,", "");
			if (sortOrder.contains("suffix"))
			{
				sortOrder = sortOrder.replace("suffix", MediaStore.MediaColumns.MIME_TYPE);
			}

			sortOrder = sortOrder.replace("title", "title" + " COLLATE NOCASE ");

		}

		String url = uri.toString();

		String rootUri = resolveUriPath(uri.toString());

		String cameraUri = getCameraUriPrefix();

		Uri parameterUri = getDefaultUri();

		// Weixin uris get the basic projection without the extension column, because their first
		// two entries are overwritten below.
		if (!url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")){
			projection = buildFileProjection(rootUri);
		}
		else {
			projection = buildBasicProjection(rootUri);
		}

		// The home page camera view lists all columns from the four camera buckets, newest first.
		if (url.contains("?homePageManager#camera")){
			selection = selectionForFourBuckets;
			selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera"};
			sortOrder = "date_modified DESC";
			projection = null;
		}
		else if (url.contains("?navigationuri#camera") || url.contains("?navigationuri#videotaken")){
			// NavigationClock's base time is divided by 1000 to compare against date_modified,
			// which MediaStore stores in seconds, so only items changed since that moment match.
			selection = "date_modified>'" + (NavigationClock.getBaseTime() / 1000) + "' and (" + selectionForFourBuckets+")";
			selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera"};
			projection = null;
		}
		else if (url.contains("?navigationuri#download")){
			selection = "date_modified>'" + (NavigationClock.getBaseTime() / 1000) + "' and ("+selectionForBucket+")";
			selectionArgs = new String[]{"download"};
			projection = null;
		}
		else if (url.contains("?navigationuri#videoadd")){
			selection = "date_modified>'" + (NavigationClock.getBaseTime() / 1000) + "'";
			selectionArgs = null;
			projection = null;
		}
		else {
			// The root uri itself gets no filter, so every media row is listed.
			if (rootUri.equals(url)){
				selection = null;
			}
			else if (cameraUri.equals(url)){
				// The camera folder lists the four camera buckets with file columns.
				selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera"};
				selection = selectionForFourBuckets;
				projection = buildFileProjection(rootUri);
			}
			else if ("content://obbetra.filexpertcore.contentprovider.media.photo/download".equals(url)){
				// Fixed folders such as download, receivedfiles and screenshots each match one
				// bucket name.
				selection = selectionForBucket;
				selectionArgs = new String[]{"download"};
			}
			else if ("content://obbetra.filexpertcore.contentprovider.media.photo/receivedfiles".equals(url)){
				selection = selectionForBucket;
				selectionArgs = new String[]{"receivedfiles"};
			}
			else if ("content://obbetra.filexpertcore.contentprovider.media.photo/screenshots".equals(url)){
				selection = selectionForBucket;
				selectionArgs = new String[]{"screenshots"};
			}
			else if ("content://obbetra.filexpertcore.contentprovider.media.photo/other".equals(url)){
				// "other" lists folders rather than files. The unbalanced ") GROUP BY (" closes a
				// WHERE clause wrapped in parentheses and groups rows by bucket, so each row is
				// one bucket not among the seven named ones, with its file count as _size.
				projection = buildAggregateProjection(bucketDisplayNameColumn, "content://obbetra.filexpertcore.contentprovider.media.photo/other");
				selection = selectionExcludingSevenBuckets+") GROUP BY ( " + bucketDisplayNameColumn;
				selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera", "download", "screenshots", "receivedfiles"};
			}
			else if ("content://obbetra.filexpertcore.contentprovider.media.photo/weixin".equals(url)){
				// The weixin root queries the search provider's weixin_files table, reusing the
				// first two projection slots for title and uri.
				projection[0] = "title";
				projection[1] = "'content://obbetra.filexpertcore.contentprovider.media.photo/weixin' || " + MediaStore.MediaColumns.DATA + " as uri";
				parameterUri = Uri.parse("content://obbetra.filexpertcore.contentprovider.search/weixin_files");
			}
			else if (!isSearchUri(uri)){
				// A path below "other" is filtered to one bucket. The bucket name comes from the
				// stored row for this path when one exists.
				if (url.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/other")){
					String tempS = getStringColumn(uri, bucketDisplayNameColumn);

					if (null == tempS){
						// If no row is found, the bucket is the second-to-last uri segment:
						// ".../other/MyAlbum/x.jpg" gives "MyAlbum".
						tempS = url.substring(0, url.lastIndexOf("/"));

						tempS = tempS.substring(tempS.lastIndexOf("/") + 1);
					}

					selection = bucketDisplayNameColumn +" =? COLLATE NOCASE ";
					selectionArgs = new String[]{tempS};
				}
				else {
					if (url.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")){
						projection[0] = "title";
						projection[1] = "'content://obbetra.filexpertcore.contentprovider.media.photo/weixin' || " + MediaStore.MediaColumns.DATA + " as uri";
						// For weixin file info, the selection carries only the DATA column name,
						// and the path goes in selectionArgs.
						selection = MediaStore.MediaColumns.DATA;
						parameterUri = Uri.parse("content://obbetra.filexpertcore.contentprovider.search/weixin_file_info");
					}
					else {
						// Any other non-search uri selects the single row whose DATA equals the
						// uri's path.
						selection = MediaStore.MediaColumns.DATA + " = ?";
					}

					selectionArgs = new String[]{buildPath(uri)};
				}
			}
			else {
				//搜索专用
				if (url.contains(rootUri)){
					// Search branches are tested in order, and the first uri fragment found wins.
					// Each search needs the caller's selectionArgs[0] as the term, which is
					// wrapped in % for a substring LIKE on the display name.
					selection = MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";

					selectionArgs = new String[]{"%" + selectionArgs[0] + "%"};
				}
				else if (url.contains(cameraUri)){
					selection = "(" + selectionForFourBuckets+") and "+ MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";

					selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera", "%" + selectionArgs[0] + "%"};


				}
				else if (url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/download")){
					selection = "("+selectionForBucket+") and " + MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";
					selectionArgs = new String[]{"download", "%" + selectionArgs[0] + "%"};
				}
				else if (url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/receivedfiles")){
					selection = "("+selectionForBucket+") and " + MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";
					selectionArgs = new String[]{"receivedfiles", "%" + selectionArgs[0] + "%"};
				}
				else if (url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/screenshots")){
					selection = "("+selectionForBucket+") and " + MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";
					selectionArgs = new String[]{"screenshots", "%" + selectionArgs[0] + "%"};
				}
				else if (url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/other")){
					selection = "(" +selectionExcludingSevenBuckets+") and " + MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";
					selectionArgs = new String[]{"DCIM", "100MEDIA", "100ANDRO", "Camera", "download", "screenshots", "receivedfiles", "%" + selectionArgs[0] + "%"};
				}
				else if (url.contains("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")){
					projection[0] = "title";
					projection[1] = "'content://obbetra.filexpertcore.contentprovider.media.photo/weixin' || " + MediaStore.MediaColumns.DATA + " as uri";
					// The weixin search passes the raw term without % wrapping, followed by the
					// weixin directory path.
					selectionArgs = new String[]{selectionArgs[0], CommonUtils.getWeixinPath()};
					parameterUri = Uri.parse("content://obbetra.filexpertcore.contentprovider.search/weixin_file");
				}
			}
		}

		// parameterUri stays getDefaultUri() except in the weixin branches, which point it at the
		// search provider.
		return new FeV7ContentProvider.SqlParameter(this, parameterUri, projection, selection, selectionArgs, sortOrder, null, type);
	}

	public boolean isSearchUri(Uri uri){
		// Search requests are recognised by the "?.search" marker anywhere in the uri.
		return uri.toString().contains("?.search");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// An id lookup keyed on the selection takes precedence; the media rewrite runs only when
		// it returns null.
		Cursor c = QueryContentProviderId(selection);

		if (c == null){
			FeV7ContentProvider.SqlParameter parameter = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);

			if (null != parameter){
				String url = uri.toString();

				if (url.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin"))
				{
					// Weixin uris bypass dataTable; queryWeixinFiles returns null in this class.
					c = queryWeixinFiles(parameter);
				}
				else {
					// Only the projection, selection, args and sort order are used here; the
					// parameter's uri plays no part in the dataTable query.
					c = dataTable.query(parameter.projection, parameter.selection, parameter.selectionArgs, parameter.sortOrder);
				}
			}
		}

		return c;
	}

	public Cursor queryWeixinFiles(FeV7ContentProvider.SqlParameter parameter){
		return null;
	}
	
	private String getStringColumn(Uri uri, String column){
		String rtnColumn = null;
		String where = buildPath(uri);
		
		// Looks up the stored row by exact DATA path. The method returns null when no row matches,
		// and the cursor is closed in every case.
		Cursor c = dataTable.query(null, MediaStore.MediaColumns.DATA + " = ?", new String[]{where}, null);
		
		if (null != c && c.getCount() > 0){
			c.moveToFirst();
			rtnColumn = c.getString(c.getColumnIndex(column));
		}
		
		if (null != c){
			c.close();
		}
		
		return rtnColumn;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		FeV7ContentProvider.SqlParameter parameter = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);

		if (null == parameter){
			return -1;
		}

		// For a shredder uri, the path's "?..." suffix is cut off before the file is cleared.
		// Listeners and the media path update run only on success, returning 1; otherwise the
		// result is 0.
		if (shredderUri(uri)){
			String delPath = buildPath(uri);

			delPath = delPath.substring(0, delPath.lastIndexOf("?"));

			if (clearFileShrreder(delPath)){
				DialogUtils.onFileDeleted(getContext(), delPath);

				FileOperations.getInstance().onFileDeleted(delPath);
				CommonUtils.updateMediaPath(getContext(), delPath, null);

				return 1;
			}

			return 0;
		}

		String url = uri.toString();

		if (url.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin"))
		{
			return deleteWeixinFiles(parameter);
		}

		if (null != parameter){
			String authority = uri.getAuthority();

			// For any authority other than music, only the database row is removed and 1 is
			// returned; the file on disk is left alone.
			if (!authority.equals("obbetra.filexpertcore.contentprovider.media.music")){
				dataTable.delete(parameter.selection, parameter.selectionArgs);

				return 1;
			}

			// selectionArgs[0] is the path that buildDeleteParameter placed there.
			String path = parameter.selectionArgs[0];

			// The music file is deleted from disk first; its row is removed only if that succeeds,
			// otherwise the result is -1.
			if (GFile.fromPath(path).delete()){
				DialogUtils.onFileDeleted(getContext(), path);

				FileOperations.getInstance().onFileDeleted(path);
				CommonUtils.updateMediaPath(getContext(), path, null);

				dataTable.delete(parameter.selection, parameter.selectionArgs);

				return 1;
			}
		}

		return -1;
	}

	public int deleteWeixinFiles(FeV7ContentProvider.SqlParameter parameter){
		return -1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String path = buildPath(uri);
		// The rename or move happens inside this call, so by the time the parameter returns, the
		// file is already at its new path.
		FeV7ContentProvider.SqlParameter parameter = sqlParameterProcess(uri, null, selection, selectionArgs, null, values, ActionType.UPDATE);

		if (null == parameter){
			return 0;
		}

		String url = uri.toString();

		if (url.startsWith("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")){

			// Weixin updates are rebuilt as DATA plus a title taken from the display name, then
			// handed to updateWeixinFiles, which returns 0 in this class.
			ContentValues cv = new ContentValues();

			cv.put(MediaStore.MediaColumns.DATA, String.valueOf(parameter.contentValues.get(MediaStore.MediaColumns.DATA)));

			if (parameter.contentValues.get(MediaStore.MediaColumns.DISPLAY_NAME) != null){
				cv.put("title", String.valueOf(parameter.contentValues.get(MediaStore.MediaColumns.DISPLAY_NAME)));
			}

			parameter.contentValues = cv;

			return updateWeixinFiles(parameter);
		}

		Object displayName = parameter.contentValues.get(MediaStore.MediaColumns.DISPLAY_NAME);

		if (null != displayName){
			String title = String.valueOf(displayName);
			// The title drops the last extension: "b.jpg" becomes "b", "README" stays whole (dot
			// is -1), and ".hidden" becomes empty (dot is 0).
			int dot = title.lastIndexOf(".");
			parameter.contentValues.put("title", dot >= 0 ? title.substring(0, dot) : title);
		}

		String newPath = parameter.contentValues.getAsString(MediaStore.MediaColumns.DATA);

		if (null != newPath){
			// The media path is moved from the pre-update path to the new DATA value; no SQL
			// update runs against dataTable here.
			CommonUtils.updateMediaPath(getContext(), path, newPath);

			return 1;
		}

		return 0;
	}

	public int updateWeixinFiles(FeV7ContentProvider.SqlParameter parameter){
		return 0;
	}

	private String[] buildAggregateProjection(String bucketDisplayNameColumn, String uri){
		// Aggregate folder row: title is the bucket name, _size is its COUNT, uri is the prefix
		// followed by DATA, and is_file 0 marks it as a folder.
		return new String[]{bucketDisplayNameColumn + " as title",
				"COUNT(" + bucketDisplayNameColumn + ") as _size",
				"'" + uri + "' || " + MediaStore.MediaColumns.DATA + " as uri",
				MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA,
				"0 as is_file"};
	}

	public String[] buildFileProjection(String rootPath){
		// The uri column is rootPath followed by the file path, and date_modified is scaled from
		// seconds to milliseconds. The last column extracts the extension under the mime_type
		// alias. For "photo.jpg", replace removes the dot, giving "photojpg"; rtrim strips those
		// characters back to "photo."; its length 6 makes substr return ".jpg".
		return new String[]{MediaStore.MediaColumns.DISPLAY_NAME + " as title",
				"'" + rootPath + "' || " + MediaStore.MediaColumns.DATA + " as uri",
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DATE_MODIFIED + " * 1000 as date_modified",
				MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA,
				"1 as is_file",
				"'0' as parent",
				"'-1' as _count",
				"substr(" + MediaStore.MediaColumns.DISPLAY_NAME + ", length(rtrim(" + MediaStore.MediaColumns.DISPLAY_NAME + ", replace(" + MediaStore.MediaColumns.DISPLAY_NAME + ", '.', '')))) as " + MediaStore.MediaColumns.MIME_TYPE};
	}

	//微信目录使用
	public String[] buildBasicProjection(String rootPath){
		// Same columns as buildFileProjection minus the extension column. The weixin branches
		// overwrite its first two slots.
		return new String[]{MediaStore.MediaColumns.DISPLAY_NAME + " as title",
				"'" + rootPath + "' || " + MediaStore.MediaColumns.DATA + " as uri",
				MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DATE_MODIFIED + " * 1000 as date_modified",
				MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA,
				"1 as is_file",
				"'0' as parent",
				"'-1' as _count"};
	}

	public Uri getDefaultUri(){
		return null;
	}

	public String getCameraUriPrefix(){
		return null;
	}

	public String resolveUriPath(String rootUri){
		return null;
	}

	@Override
	public Bundle getProviderCapList(String query, Bundle args)
	{
		Bundle bundle = new Bundle();
		// Capability flags: streaming, tabs and search are supported, and loading is not delayed.
		bundle.putBoolean("isSupportStream", true);
		bundle.putBoolean("isDelayLoading", false);
		bundle.putBoolean("isSupportTab", true);
		bundle.putBoolean("isSupportSearch", true);

		return bundle;
	}

	public int renameFile(String newName, String path)
	{
		// Returns 1 when renamed, 2 when a file with the new name already exists in the same
		// directory, and 0 when File.renameTo fails.
		int rtn = 1;
		File oldFile = GFile.fromPath(path);
		File newFile = GFile.fromPath(path.substring(0, path.lastIndexOf("/")) + File.separator + newName);

		if (newFile.exists()){
			rtn = 2;
		}
		else if (!oldFile.renameTo(newFile)){
			rtn = 0;
		}

		return rtn;
	}

	@Override
	public int renameTo(Uri uri, Uri dstUri)
	{
		// The first uri is the destination and the second the source: the file at dstUri's path is
		// renamed onto uri's path.
		File dstFile = GFile.fromPath(buildPath(dstUri));
		File srcFile = GFile.fromPath(buildPath(uri));
		String oldUri = uri.toString();
		String newUri = dstUri.toString();

		// Returns 2 if the destination already exists. Returns 3 if the destination uri contains
		// the source uri, e.g. moving ".../a" to ".../a/b".
		if (srcFile.exists()){
			return 2;
		}
		else if (oldUri.contains(newUri)){
			return 3;
		}

		// Returns 0 when the rename fails and 1 on success.
		if (!dstFile.renameTo(srcFile)){
			return 0;
		}

		return 1;
	}

	@Override
	public int makeDir(Uri uri, String name)
	{
		return 0;
	}

	@Override
	public int renameTo(String name, Uri uri)
	{
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException{
		// Creates an empty file when none exists, prints and ignores any IOException, then
		// delegates to the base implementation.
		File file = GFile.fromPath(buildPath(uri));

		if (!file.exists()){
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return super.openAssetFile(uri, mode);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = GFile.fromPath(buildPath(uri));

		if (!file.exists()){
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// The file is opened read-write whatever mode is passed.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}
	
	@Override
	public Object getFile(Uri uri)
	{
		// The file-object accessors from here down return fixed empty values (null, 0 or false) in
		// this class.
		return null;
	}

	@Override
	public List<Object> getFiles(Uri uri)
	{
		return null;
	}

	@Override
	public int getChildrenCount(Object file)
	{
		return 0;
	}

	@Override
	public String getFileName(Object file)
	{
		return null;
	}

	@Override
	public String getMimeType(Object file)
	{
		return null;
	}

	@Override
	public long getFileLength(Object file)
	{
		return 0;
	}

	@Override
	public boolean isFile(Object file)
	{
		return false;
	}

	@Override
	public long getLastModifiedDate(Object file)
	{
		return 0;
	}

	@Override
	public int deleteFiles(String path)
	{
		return 0;
	}

	@Override
	public boolean deleteFile(String path)
	{
		return false;
	}

	@Override
	public boolean isExist(Uri uri)
	{
		return false;
	}

	@Override
	public String getFileOwner(Object file)
	{
		return null;
	}

	@Override
	public String hasPermission(Object file)
	{
		return null;
	}

	@Override
	public int createNewFile(Uri uri, String fileName)
	{
		return 0;
	}

	@Override
	public int getId(Uri uri)
	{
		return 0;
	}

	@Override
	public String buildUri(String path)
	{
		return null;
	}

	/**
	 * buildPath is the single uri-to-path conversion used by rename, move, delete, open and path
	 * matching in queries; it returns null in this class.
	 */
	@Override
	public String buildPath(Uri uri)
	{
		return null;
	}	
}
