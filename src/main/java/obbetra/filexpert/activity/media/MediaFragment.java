/*
 * One media tab whose behavior is chosen from its tab URI string: the adapter class, the path
 * tracker's layout mode and which saved sort setting applies. Before each load, startLoader may
 * replace the selection arguments. The photo weixin URI gets a fixed extension and directory pair.
 * An album or artist URI with a sub path gets the album or artist name read from the first row of
 * the matching music query. The resulting arguments then go to the inherited loader.
 */
package obbetra.filexpert.activity.media;

import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.ContentAdapter;
import obbetra.filexpert.adapter.MusicGroupAdapter;
import obbetra.filexpert.adapter.PhotoOtherAdapter;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

public class MediaFragment extends FeFragmentBase {

    /**
     * Two columns; setupGridLayout passes this to both the constructor and setSpanCount.
     */
    public final int spanCount = 2;
    /**
     * Reset to null before each album lookup in startLoader, then filled from the first matching
     * music row.
     */
    private String albumName;
    private String artistName;

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public void setupGridLayout() {
        VerticalGridView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            gridLayoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            gridLayoutManager.setSpanCount(spanCount);
            // Drops views built for the previous layout manager so they are not reused with the
            // new grid.
            recyclerView.getRecycledViewPool().clear();
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        String tabUri = this.getTabUri();
        int loaderId = this.getLoaderId();
        setCountNameText(getActivity().getResources().getString(R.string.count_num));
        ContentAdapter adapter;
        // Matches are on exact strings: album and artist use MusicGroupAdapter, photo other uses
        // PhotoOtherAdapter, and any other URI gets a plain ContentAdapter. tabUri must be
        // non-null, since a switch on a null String throws.
        switch (tabUri) {
            case "content://obbetra.filexpertcore.contentprovider.media.music/album":
                adapter = new MusicGroupAdapter(activity2, loaderId, this);
                break;
            case "content://obbetra.filexpertcore.contentprovider.media.music/artist":
                adapter = new MusicGroupAdapter(activity2, loaderId, this);
                break;
            default:
                adapter = new ContentAdapter(activity2, loaderId, this);
                if (tabUri.equals("content://obbetra.filexpertcore.contentprovider.media.photo/other")) {
                    adapter = new PhotoOtherAdapter(activity2, loaderId, this);
                }
                break;
        }
        return adapter;
    }

    @Override
    public void startLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Equality is on the whole URI, so a weixin URI with any sub path keeps the caller's
        // arguments. Here the arguments become ".jpg" and the local path URI prefix joined with
        // the directory from CommonUtils.getWeixinDirectory.
        if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.photo/weixin")) {
            selectionArgs = new String[]{".jpg", "content://obbetra.filexpertcore.contentprovider.local/local/path" + CommonUtils.getWeixinDirectory()};
        }

        // Only album URIs with something after /album qualify; the bare album list keeps its
        // arguments. The data manager's sub path is appended to the music URI, so sub path /5
        // queries .../media.music/music/5. The album column of that query's first row becomes the
        // only selection argument.
        if (uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.media.music/album") && !uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.music/album")) {
            Cursor cursor;
            FeContentProviderClient client = new FeContentProviderClient(activity2, "obbetra.filexpertcore.contentprovider.media.music");
            albumName = null;
            String musicUriString = "content://obbetra.filexpertcore.contentprovider.media.music/music" + getDataManager().getSubPath();
            Uri musicUri = Uri.parse(musicUriString);
            cursor = client.query(musicUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int albumColumnIndex = cursor.getColumnIndex("album");
                albumName = cursor.getString(albumColumnIndex);
            }
            // albumName is cleared before each lookup, so if the lookup finds no row or the name
            // is empty, the caller's selectionArgs are kept.
            if (!TextUtils.isEmpty(albumName)) {
                selectionArgs = new String[]{albumName};
            }
            if (cursor != null) {
                // Closed after the name is copied out, since the string does not depend on the
                // open cursor.
                cursor.close();
            }
        }

        // Same lookup as for albums, but on the artist column, for artist URIs that carry a sub
        // path.
        if (uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.media.music/artist") && !uri.toString().equals("content://obbetra.filexpertcore.contentprovider.media.music/artist")) {
            Cursor cursor;
            FeContentProviderClient client = new FeContentProviderClient(getActivity(), "obbetra.filexpertcore.contentprovider.media.music");
            String musicUriString = "content://obbetra.filexpertcore.contentprovider.media.music/music" + getDataManager().getSubPath();
            Uri musicUri = Uri.parse(musicUriString);
            cursor = client.query(musicUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int artistColumnIndex = cursor.getColumnIndex("artist");
                artistName = cursor.getString(artistColumnIndex);
            }
            if (!TextUtils.isEmpty(artistName)) {
                selectionArgs = new String[]{artistName};
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The URI, projection, selection and sort order always pass through unchanged; only
        // selectionArgs may have been replaced above.
        super.startLoader(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void initFlags() {
        // This is a prefix match, so musicplay URIs also count as music here and get layout mode
        // 0.
        if (!getTabUri().startsWith("content://obbetra.filexpertcore.contentprovider.media.music")) {
            getPathTracker().setLayoutMode(1);
        } else {
            getPathTracker().setLayoutMode(0);
        }
    }

    @Override
    protected void syncAdapter() {
        // Music tabs never initialise the path tracker here. Other tabs initialise it only when it
        // has no entries, so an existing path is kept.
        if (!getTabUri().startsWith("content://obbetra.filexpertcore.contentprovider.media.music")) {
            if (getPathTracker().getEntries().isEmpty()) {
                getPathTracker().init();
            }
        }
    }

    @Override
    protected String initPathHeader() {
        String sortKeyName = null;
        // Categories 3 and 4 each use their own preference key. If that key holds no string yet,
        // true is stored under it as a default, and the key name itself is returned.
        if (categoryId == 3) {
            final String listModeKeyImg = "photoListMode";
            String photoListMode = fileHelper.getString(listModeKeyImg);
            if (TextUtils.isEmpty(photoListMode)) {
                fileHelper.putBoolean(listModeKeyImg, true);
            }
            sortKeyName = listModeKeyImg;
        } else if (categoryId == 4) {
            final String listModeKeyVideo = "videoListMode";
            String videoListMode = fileHelper.getString(listModeKeyVideo);
            if (TextUtils.isEmpty(videoListMode)) {
                fileHelper.putBoolean(listModeKeyVideo, true);
            }
            sortKeyName = listModeKeyVideo;
        } else {
            // Any other category uses the base class's header key.
            sortKeyName = super.initPathHeader();
        }

        return sortKeyName;
    }

    @Override
    protected int getSavedPosition() {
        String tabUri = getTabUri();
        // Checked in the order photo, video, musicplay, with defaults 1, 1 and 0 when unset. A
        // music album or artist URI contains none of these and falls through to the base value.
        if (tabUri != null && tabUri.contains("obbetra.filexpertcore.contentprovider.media.photo")) {
            return fileHelper.getInt("photoSortType", 1);
        } else if (tabUri != null && tabUri.contains("obbetra.filexpertcore.contentprovider.media.video")) {
            return fileHelper.getInt("videoSortType", 1);
        } else if (tabUri != null && tabUri.contains("obbetra.filexpertcore.contentprovider.media.musicplay")) {
            return fileHelper.getInt("musicListSortOrder", 0);
        }
        return super.getSavedPosition();
    }
}
