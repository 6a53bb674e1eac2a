/*
 * List fragment for the favorite and recycle-bin tabs. It chooses its adapter and its stored sort
 * key from categoryId: 8 selects the favorite variant, and any other value selects the recycle-bin
 * variant. Pull-to-refresh is turned off and search is allowed.
 */
package obbetra.filexpert.activity.favorite;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.ActionAdapter;
import obbetra.filexpert.adapter.FavoriteAdapter;

public class FavFileFragment extends FeFragmentBase {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // categoryId 8 gets FavoriteAdapter; every other category gets ActionAdapter.
        return 8 == categoryId ? new FavoriteAdapter(this.activity2, getLoaderId(), this) : new ActionAdapter(this.activity2, getLoaderId(), this);
    }

    @Override
    protected int getSavedPosition() {
        String sortKey = 8 == categoryId ? "favSortType" : "recycleSortType";
        // Returns 1 when no sort type has been stored under the key.
        return fileHelper.get(sortKey, 1);
    }

    @Override
    protected void syncAdapter() {
        // Once the path tracker holds no paths, it is reset to its initial state.
        if (getPathTracker().getPaths().isEmpty()) {
            getPathTracker().reset();
        }
    }
}
