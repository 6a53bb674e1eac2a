/*
 * Shows a vertical RecyclerView of store entries for a single page type. onCreateView reads that
 * type from the arguments, inflates the layout and then builds the adapter, so getAdapter returns
 * null until the view has been created.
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

public class StoreFragment extends Fragment {


	private View rootView;
	private Activity activity;
	private StoreAdapter adapter;
	private int pageType = 1;
	private RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		if (getArguments() != null) {
			// If arguments exist but lack this key, getInt yields 0 rather than the field's
			// default of 1.
			pageType = getArguments().getInt("pageType");
		}
		rootView = inflater.inflate(R.layout.ex, container, false);
		//点击事件 由 activity 传递到 adapter里面去处理，点击跳转google  或 展示dialog
		setupRecyclerView();
		return rootView;
	}

	private void setupRecyclerView() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.gs);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// The cast requires the host to be a StoreActivity; any other host throws
		// ClassCastException here.
		adapter = new StoreAdapter(activity, pageType, (StoreActivity) activity);
		recyclerView.setAdapter(adapter);
	}

	public StoreAdapter getAdapter() {
		return adapter;
	}
}
