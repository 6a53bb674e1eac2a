/*
 * Cloud file list page laid out as a four-column vertical grid. It is created by GCloudActivity
 * with tab_name, tab_uri and loader_id arguments, and its refresh resets adapter state before
 * reloading content.
 */
package obbetra.filexpert.activity.gcloud;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.ContentAdapter;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

public class GCloudFragment extends FeFragmentBase {

    private GCloudActivity gcloudActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        gcloudActivity = (GCloudActivity) activity;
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
    public void onRefresh() {
        hideProgress();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 3000L);
        // The refresh state and flag are set first, then the adapter is notified and reset, and
        // only then is the content reloaded.
        setRefreshState(-2);
        setNeedRefresh(false);
        notifyAdapterRefresh();
        resetAdapterState();
        refreshContent();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new ContentAdapter(getActivity(), getLoaderId(), this);
    }

    @Override
    public void setupGridLayout() {
        VerticalGridView mRecyclerView = getRecyclerView();
        // Skipped when the list view does not exist yet.
        if (mRecyclerView != null) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4,
                    GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            gridLayoutManager.setSpanCount(4);
            // Clearing the pool discards cached item views built for an earlier layout, so fresh
            // ones are created for the grid.
            mRecyclerView.getRecycledViewPool().clear();
        }
    }
}
