/*
 * Answers music queries against MediaDatabase: buildQueryParameter turns each request URI into a
 * projection, selection and sort order, returned as a SqlParameter aimed at
 * MediaDatabase.CONTENT_URI. The bare /music, /album and /artist URIs list songs, albums and
 * artists. Each album or artist row's uri is its prefix plus one member's _data. Opening such a
 * row comes back here with that path: getStringColumn reads the album or artist from the path's
 * table row, and all songs sharing it are selected. onCreate must succeed first, as it sets
 * dataTable.
 */
package obbetra.filexpert.contentprovider.meida.music;

import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.data.media.table.MediaDatabase;
import obbetra.filexpert.contentprovider.meida.FeMediaContentProvider;
import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.utils.MimeUtils;

public class MusicContentProvider extends FeMediaContentProvider {
	
	@Override
	public boolean onCreate() {
		try {
			dataTable = new MediaDatabase(super.getContext(), true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return null;
	}

	@Override
	public Uri getDefaultUri() {
		return MediaDatabase.CONTENT_URI;
	}

	@Override
	public FeV7ContentProvider.SqlParameter buildQueryParameter(Uri uri,
			String[] projectionIn, String selectionIn, String[] selectionArgsIn, String sortOrderIn, ActionType actionType) {
		// Sort order is rewritten step by step: "is_file ," is dropped, suffix becomes mime_type,
		// and title sorts case-insensitively. For example, "is_file ,title ASC" becomes "title
		// ASC" and then "title COLLATE NOCASE  ASC".
		String sortOrder = null;
		if (null != sortOrderIn) {
			sortOrder = sortOrderIn.replace("is_file ,", "");
			if(sortOrder.contains("suffix")){
				sortOrder = sortOrder.replace("suffix", "mime_type");
			}
			sortOrder = sortOrder.replace("title", "title COLLATE NOCASE ");
		}
		String selection;
		String[] selectionArgs;
		String projection[];
		String uriString = uri.toString();
		// Navigation URIs are tested with contains before the exact and prefix checks, so their
		// fragment decides the branch. The clock value is divided by 1000 to match the scale that
		// buildFileProjection undoes with * 1000.
		if(uriString.contains("?navigationuri#other")){
			projection = null;
	        selectionArgs = selectionArgsIn;
	        long time = NavigationClock.getRecentTime()/1000;
	        selection = "date_modified" + ">'" + time + "'";//最近修改过的音乐
		}else if(uriString.contains("?navigationuri#musicrec")){//推荐音乐
			projection = null;
	        long time = NavigationClock.getRecentTime()/1000;
	        selection = "date_modified" + ">'" + time + "'" + " and " + "mime_type" + " = ?";//最近修改过的音乐
	        selectionArgs = new String[] { "application/ogg" };//ogg格式的音乐
		}else if ("content://obbetra.filexpertcore.contentprovider.media.music/music".equals(uriString)) {
	        projection = buildFileProjection("content://obbetra.filexpertcore.contentprovider.media.music/music");
	        selectionArgs = selectionArgsIn;
	        selection = null;
		}else if("content://obbetra.filexpertcore.contentprovider.media.music/album".equals(uriString)){
			 projection = buildAggregateProjection("album","content://obbetra.filexpertcore.contentprovider.media.music/album");
		     selectionArgs = selectionArgsIn;
		     // The selection closes a parenthesis and opens one, so it only yields valid SQL
		     // inside parentheses, giving WHERE ( 1 ) GROUP BY ( album ). The aggregate projection
		     // then gives one row per album.
		     selection = " 1 ) GROUP BY ( "
		     				+ "album"; 
		}else if("content://obbetra.filexpertcore.contentprovider.media.music/artist".equals(uriString)){
			 projection = buildAggregateProjection("artist","content://obbetra.filexpertcore.contentprovider.media.music/artist");
		     selectionArgs = selectionArgsIn;
		     selection = " 1"
						+ ") GROUP BY (" 
						+ "artist"; 
		}else if(!"content://obbetra.filexpertcore.contentprovider.media.music/album".equals(uriString)&&uriString.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/album")
				&&!isSearchUri(uri)){
			projection = buildFileProjection("content://obbetra.filexpertcore.contentprovider.media.music/music");
			String tempAlbum = getStringColumn(uri, "album");
		    selectionArgs = new String[]{(tempAlbum==null&&selectionArgsIn!=null&&selectionArgsIn[0]!=null)?selectionArgsIn[0]:tempAlbum};
			selection = "album" + "= ?";
		}else if(!"content://obbetra.filexpertcore.contentprovider.media.music/artist".equals(uriString)&&uriString.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/artist")
				&&!isSearchUri(uri)){
			projection = buildFileProjection("content://obbetra.filexpertcore.contentprovider.media.music/music");
			String tempArtist = getStringColumn(uri, "artist");
			selectionArgs = new String[]{(tempArtist==null&&selectionArgsIn!=null&&selectionArgsIn[0]!=null)?selectionArgsIn[0]:tempArtist};
			selection = "artist" + "= ?";
		}else if(isSearchUri(uri)){//在局部额外添加搜索功能
			projection = buildFileProjection("content://obbetra.filexpertcore.contentprovider.media.music/music");
			// Needs the search text in selectionArgsIn[0]; it is matched as a substring of _display_name.
			selectionArgs = new String[] { "%" + selectionArgsIn[0] + "%" };
			selection = "_display_name" + " like ? ";
		} else {
			projection = buildFileProjection("content://obbetra.filexpertcore.contentprovider.media.music/music");
			selectionArgs = new String[]{buildPath(uri)};
	        selection = selectionData;
		}
		return new FeV7ContentProvider.SqlParameter(this, MediaDatabase.CONTENT_URI, projection, selection, selectionArgs, sortOrder, null, actionType);
	}
	
	private final String selectionData = "_data= ?";
	
	private final String selectionAlbum = "album= ?";
	
	private final String selectionArtist = "artist= ?";
	
	/**
	 * Reads one column of the row whose _data equals the URI's path, taking the first row if
	 * several match and returning null if none do. The cursor is closed whether or not a row was
	 * found.
	 */
	private String getStringColumn(Uri uri,String columnName){
		String result = null;
		String path = buildPath(uri);
		Cursor cursor = dataTable.query(null, selectionData, new String[]{path}, null);
		if(null != cursor&&cursor.getCount()>0){
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(columnName));
		}
		if(null != cursor){
			cursor.close();
		}
		return result;
	}

	@Override
	public String buildPath(Uri uri) {
		String uriString = uri.toString();
		if(uriString.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/album")){
			return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.media.music/album");
		}else if(uriString.startsWith("content://obbetra.filexpertcore.contentprovider.media.music/artist")){
			return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.media.music/artist");
		}else {
			return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.media.music/music");
		}
	}
	
	/**
	 * fieldText is the grouped column shown as title, _size counts the group's rows, and is_file
	 * is 0 where song rows have 1.
	 */
	private String[] buildAggregateProjection(String fieldText,String prefix) {
        return new String[]{
    		fieldText + " as title",
             "COUNT("+fieldText+") as _size",
            "'" + prefix + "' || _data as uri",
            "mime_type",
            "_data",
            "0 as is_file"
        };
    }
	
    @Override
    public String[] buildFileProjection(String prefix) {
        return new String[]{
             "_display_name as title",//名称
             "'" + prefix + "' || _data as uri",//标识
             "_size",//大小
             "date_modified * 1000 as date_modified",//修改日期
            "mime_type",
            "_data",//路径
            "1 as is_file",
            "'0' as parent",
            "'-1' as _count",
            "album",
            "artist",
            "duration"
        };
    }
	
	@Override
	public String buildUri(String path) {
		// path is appended as is, so it should begin with "/".
		return "content://obbetra.filexpertcore.contentprovider.media.music/music" + path;
	}

	@Override
	public int getContentProviderId() {
		return 2;
	}
}
