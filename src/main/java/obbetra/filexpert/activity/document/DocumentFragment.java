/*
 * Lists documents or archive contents through a loader whose bundle carries the URI, a selection
 * column and the tab's keyword. The constructor captures the top activity's toolbar title, and
 * that title picks between document and compression preference keys for the path header and saved
 * position. createAdapter must run before startLoader, because the stored adapter is what
 * initLoader receives as its loader callbacks.
 */
package obbetra.filexpert.activity.document;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.DocumentAdapter;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.activity.BaseActivity;

public class DocumentFragment extends FeFragmentBase {

    /**
     * Set from the fragment arguments on every startLoader call; it stays null before the first
     * load or when there are no arguments.
     */
    private String keyword;

    private DocumentAdapter documentAdapter;
    /**
     * The toolbar title seen at construction, or empty if reading it failed. An empty title never
     * matches the document string, so it selects the compression keys.
     */
    private String tabTitle;

    public DocumentFragment() {
        try {
            // Reads the title from whatever BaseActivity reports as the top activity. Any failure,
            // such as a top activity that is not an FeMainActivityBase or a null title, falls
            // through to the catch.
            tabTitle = ((FeMainActivityBase) BaseActivity.getTopActivity()).toolbar.getTitle()
                    .toString();
        } catch (Exception e) {
            tabTitle = "";
            e.printStackTrace();
        }
    }


    public String getKeyword() {
        return keyword;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        documentAdapter = new DocumentAdapter(getActivity(), getLoaderId(), this);

        return documentAdapter;
    }

    @Override
    public void startLoader(Uri uri, String[] projecions, String selection, String[] args,
            String sortOrder) {
        int loaderId = getLoaderId();
        // Cleared first, so a keyword from an earlier load can't survive when the arguments are
        // now missing.
        keyword = null;
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
        Bundle b = new Bundle();
        b.putString("uri", uri.toString());
        b.putStringArray("projection", null);
        // Archive tabs select by the "parent" column and other tabs by "mime_type"; both use the
        // same two selection arguments.
        if (isArchive()) {
            b.putString("selection", "parent");
        } else {
            b.putString("selection", "mime_type");
        }
        // The first argument is the keyword (null if absent) and the second is the fixed
        // local-provider path prefix.
        b.putStringArray("selection_args",
                new String[]{keyword, "content://obbetra.filexpertcore.contentprovider.local/local/path/"});
        // The current path URI travels under the sortorder key rather than as a sort clause.
        b.putString("sortorder", getCurrentPathUri());

        // initLoader reuses an existing loader with the same id and ignores a new bundle, so
        // destroying the loader first forces a fresh one built from these arguments.
        getActivity().getLoaderManager().destroyLoader(loaderId);
        getActivity().getLoaderManager().initLoader(loaderId, b, documentAdapter);
    }

    @Override
    protected String initPathHeader() {
        String pathMode;
        // An exact match with the document string selects the document mode; every other title
        // selects the compression mode.
        if (tabTitle.equals(getString(R.string.document))) {
            pathMode = "documentListMode";
        } else {
            pathMode = "compressionListMode";
        }
        return pathMode;
    }

    @Override
    protected int getSavedPosition() {
        String positionMode;
        if (tabTitle.equals(getString(R.string.document))) {
            positionMode = "documentSortType";
        } else {
            positionMode = "compressionSortType";
        }
        // Falls back to position 0 when fileHelper is null or holds no value for the key.
        int position = 0;
        if (positionMode != null && fileHelper != null)
            position = fileHelper.getInt(positionMode, 0);

        return position;
    }

    @Override
    protected String getSavedSortMode() {
        // Returns a preference key name, not a sort value.
        String sortModePosition;
        if (tabTitle.equals(getString(R.string.document))) {
            sortModePosition = "compressionSortOrder";
        } else {
            sortModePosition = "documentSortOrder";
        }
        return sortModePosition;
    }
}
