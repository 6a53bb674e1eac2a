/*
 * Fragment base for a file list that ties the list to the hosting main activity and restores each
 * category's view state from SettingsStore. On attach it caches the activity and its preferences,
 * resolves a category id from the tab's Uri, and uses that id to look up settings keys in
 * FeApplication's key maps for the saved position, sort mode and view mode. When persistState is
 * false, the position is reset to 0 and a non-empty sort mode is toggled instead of restored. Path
 * changes mark archive paths; for other paths they clear the archive password and the temp file's
 * provider row.
 */
package obbetra.filexpert;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.adapter.FeListAdapter;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

public class FeFragmentBase extends ContentListFragmentBase {

    protected boolean persistState = true;
    protected FeMainActivityBase activity2;

    protected int categoryId;
    protected SettingsStore fileHelper;

    @Override
    public BaseActivity getActivity2() {
        return getMainActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FeMainActivityBase, and
        // everything below depends on activity2.
        activity2 = (FeMainActivityBase) activity;
        fileHelper = activity2.preferences;
        // Falls back to the singleton when the activity has no preferences yet, so the restore
        // steps below can still read their keys.
        if (fileHelper == null) {
            fileHelper = SettingsStore.getInstance();
        }

        // categoryId must be set before delayedRefresh and restoreSortState, because both index
        // the FeApplication key maps with it.
        Uri tabUri = getTabUriParsed();
        categoryId = activity2.getContentProviderClient().getContentProviderId(tabUri);
        delayedRefresh();
        restoreSortState();

    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new FeListAdapter(
                getActivity(),
                getLoaderId(), this
        );
    }

    @Override
    public void backToPosition(int id) {
        setSelectMode(false);
        super.backToPosition(id);
    }

    @Override
    public void initLinearLayout() {
        if (persistState) {
            // The saved boolean (false if unset) reaches the activity before isGridMode is
            // consulted below.
            String key = initPathHeader();
            if (key != null && fileHelper != null) {
                boolean b = fileHelper.getBoolean(key, false);
                activity2.setStateFlag(b);
            }
        }

        // The adapter flag is true for grid and false for list, and each value is paired with the
        // matching layout setup.
        if (activity2.isGridMode()) {
            setAdapterFlag(true);
            setupGridLayout();
        } else {
            setAdapterFlag(false);
            setupLinearLayout();
        }
    }


    protected String initPathHeader(){
        return (String) FeApplication.getViewModeKeys().get(categoryId);
    }

    protected void delayedRefresh() {
        if (persistState) {
            // getSavedPosition yields 0 when there is no key or store, so only a negative stored
            // value, such as -1, leaves the tracker's position untouched.
            int position = getSavedPosition();
            if (position >= 0) {
                getPathTracker().setPosition(position);
            }
        } else {
            initFlags(); // 归0
        }
    }

    protected void initFlags() {
        getPathTracker().setPosition(0);
    }

    protected int getSavedPosition() {
        String key = (String) FeApplication.getPositionKeys().get(categoryId);
        if (key != null && fileHelper != null) {
            int i = fileHelper.getInt(key, 0);
            return i;
        }
        return 0;
    }

    protected void restoreSortState() {
        if (persistState) {
            String key = getSavedSortMode();
            // Defaults to true both when the category has no key and when the key has no stored
            // value.
            boolean b = true;
            if (key != null && fileHelper != null) {
                b = fileHelper.getBoolean(key, true);
            }
            final String oldSavedSortMode = getPathTracker().getSortMode();

            // Toggles only when the flag and the mode disagree: a true flag with a non-empty mode,
            // or a false flag with an empty one. A true flag with an empty mode leaves the mode
            // alone.
            if (b && !oldSavedSortMode.isEmpty())
                getPathTracker().toggleSortMode();
            else if (!b && oldSavedSortMode.isEmpty())
                getPathTracker().toggleSortMode();
        } else {
            syncAdapter();
        }
    }

    protected String getSavedSortMode() {
        return (String) FeApplication.getSortKeys().get(categoryId);
    }

    protected void syncAdapter() { //　排序
        if (!getPathTracker().getSortMode().isEmpty()) {
            getPathTracker().toggleSortMode();
        }
    }

    public FeMainActivityBase getMainActivity() {
        return this.activity2;
    }
    
    @Override
    protected void onPathChanged(String path) {
    	// These are substring tests, so a path containing .rar, .zip or .7z anywhere counts, not
    	// only a path ending with it.
    	if (path.contains(".rar") || path.contains(".zip") || path.contains(".7z")) {
    		setArchive(true);
    	} else {
    		setArchive(false);
    		// Outside an archive the password is cleared, and the temp file's row is deleted from
    		// the content provider by matching _data to the temp path.
    		activity2.getHelper().setPassword("");
    		activity2.getContentProviderClient().delete(FeContentProviderContractBase.buildLocalFileUri(CommonUtils.getTempFilePath()), 
    				"_data = ?", new String[] {CommonUtils.getTempFilePath()});
    		setCountNameText(getExtraInfo());
    	}
    };
    
    
    
}
