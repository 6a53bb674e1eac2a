/*
 * Shows one store page as a vertical RecyclerView list backed by a StoreAdapter, built for the
 * page number passed in the "pageType" argument. The host activity is cast to StoreActivity and
 * handed to the adapter as its click target, so this fragment can only live inside a
 * StoreActivity.
 */
package obbetra.filexpert.view.activity.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obbetra.filexpert.R;

public class PlanFragment extends Fragment {
    /**
     * Kept only when no arguments bundle is set; if a bundle exists without the key, getInt yields
     * 0 instead.
     */
    private int pageType = 1;
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;
    private StoreAdapter adapter;

    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.gu);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.adapter = new StoreAdapter(this.activity, this.pageType, (StoreActivity)this.activity);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Null until onCreateView has run, since the adapter is created only in setupRecyclerView.
     */
    public StoreAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = this.getActivity();
        if(this.getArguments() != null) {
            this.pageType = this.getArguments().getInt("pageType");
        }

        this.rootView = inflater.inflate(R.layout.fk, container, false);
        this.setupRecyclerView();
        return this.rootView;
    }
}
