/*
 * Loads every label from the LabelManager model once in the constructor and shows each with an
 * icon, its name and a file count. Clicks toggle a single choice, and getSelectedId reports the
 * chosen label id to callers. When the choice moves, the previous row is refreshed through
 * notifyItemChanged, so its rebind leaves only the chosen row's radio checked.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.label.LabelManager;
import obbetra.filexpert.orm.dao.FileLink;

/**
 * Single-choice list of labels with their file counts.
 */
public class FileSelectAdapter extends  RecyclerView.Adapter implements OnClickListener{
	
	private Context context;
	/**
	 * Icon array indexed by a label's hits value minus one.
	 */
	private TypedArray icons;
	private LabelManager dataModel;
	private List items;
	/**
	 * -1 in both fields means no row is chosen, so getSelectedId returns -1 until a row is
	 * clicked and again after the chosen row is clicked a second time.
	 */
	private int selectedPosition = -1;
	private long selectedId = -1;
	
	public FileSelectAdapter(Context context) {
		this.context = context;
		this.icons = context.getResources().obtainTypedArray(R.array.s);
		dataModel = (LabelManager) ModelProvider.getModel(17152);
		items = dataModel.getAllLabels();
	}

	public long getSelectedId() {
		return selectedId;
	}
	
	static class FileSelectHolder extends RecyclerView.ViewHolder{
		
		ImageView icon;
		TextView title;
		TextView subtitle;
		RadioButton radio;
		long itemId;
		
		public FileSelectHolder(View rootView, OnClickListener clickListener) {
			super(rootView);
			icon = (ImageView) rootView.findViewById(R.id.fb);
			title = (TextView) rootView.findViewById(R.id.g8);
			subtitle = (TextView) rootView.findViewById(R.id.g9);
			radio = (RadioButton) rootView.findViewById(R.id.g_);
			rootView.setOnClickListener(clickListener);
			rootView.setTag(this);
		}
	}
	
	public FileSelectHolder createHolder(ViewGroup parent, int viewType) {
		RelativeLayout RootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.ae, parent,false);
		return new FileSelectHolder(RootView, this);
	}
	
	public void bindHolder(FileSelectHolder holder, int position) {
		// The link id is the label id used both for the file count and for selectedId.
		long id = ((FileLink)items.get(position)).getLinkId();
		int resId = 0;
		int hits = ((FileLink)items.get(position)).getHits();
		// hits is shifted to a zero-based index. Both -1 and 0 end as -1 and get the default pf
		// icon, while hits 3 reads index 2 of the icon array.
		if(hits != -1) {
			hits = hits - 1;
		}
		if(hits == -1) {
			holder.icon.setImageResource(R.drawable.pf);
		} else {
			resId = icons.getResourceId(hits, 0);
			holder.icon.setImageResource(resId);
		}
		holder.title.setText(((FileLink)items.get(position)).getUrl());
		// Replaces each & in the lb string with the label's file count.
		String text = context.getString(R.string.lb).replace("&", String.valueOf(dataModel.countLabelFiles(id)));
		holder.subtitle.setText(text);
		// Binding checks the radio only for the chosen row, so a recycled row never shows a stale
		// check. The choice is kept in selectedPosition and selectedId.
		holder.radio.setChecked(position == selectedPosition);
		holder.itemId = id;
	}
	
	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindHolder((FileSelectHolder)holder, position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onClick(View v) {
		// Clicking the checked row clears the choice and returns. Otherwise the previous row, if
		// there is one and it differs, is marked changed, and its later rebind unchecks it because
		// selectedPosition already points at the new row.
		FileSelectHolder holder = (FileSelectHolder)v.getTag();
		if(holder.radio.isChecked()) {
			holder.radio.setChecked(false);
			selectedPosition = -1;
			selectedId = -1;
			return;
		} else {
			holder.radio.setChecked(true);
		}
		if(selectedPosition != holder.getLayoutPosition() && selectedPosition >= 0) {
			this.notifyItemChanged(selectedPosition);
		}
		selectedPosition = holder.getLayoutPosition();
		selectedId = holder.itemId;
	}
	
}
