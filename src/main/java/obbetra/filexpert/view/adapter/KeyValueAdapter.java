/*
 * Shows a list of two-column rows: the key from items at each position and its value looked up in
 * the labels map. items sets the order and count, and labels is read only at bind time, so each
 * key must be present in the map to show a value.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;

public class KeyValueAdapter extends Adapter {

	private Context context;
	/**
	 * Keys in display order, cast to String when bound.
	 */
	private List items;
	/**
	 * Maps each key to the CharSequence shown beside it.
	 */
	private Map labels;

	public KeyValueAdapter(Context context, List items, Map labels) {
		this.context = context;
		this.items = items;
		this.labels = labels;
	}

	static class KeyValueHolder extends ViewHolder {

		private TextView keyView;
		private TextView valueView;

		public KeyValueHolder(View rootView) {
			super(rootView);
			keyView = (TextView) rootView.findViewById(R.id.gh);
			valueView = (TextView) rootView.findViewById(R.id.gi);
		}

	}

	public KeyValueHolder createHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so layout params from the root of the XML are not applied.
		View RootView = View.inflate(context, R.layout.ah, null);
		return new KeyValueHolder(RootView);
	}

	public void bindHolder(KeyValueHolder holder, int position) {
		String key = (String) items.get(position);
		holder.keyView.setText(key);
		holder.valueView.setText((CharSequence) labels.get(key));
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
		bindHolder((KeyValueHolder) holder, position);
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

}
