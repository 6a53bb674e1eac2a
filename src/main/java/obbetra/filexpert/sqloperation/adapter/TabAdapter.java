/*
 * Shows five fixed tabs whose labels come from string resources. Binding sets the label, hides the
 * icon and the first-item area, and tags the click area with the label's resource id. The adapter
 * is the click listener for every tab and forwards that id to an optional TabClickListener.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

public class TabAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Array order sets tab positions, and the resource id itself is what onTabSelected receives.
     */
    private final int[] labelIds = {
            R.string.tj, R.string.te,
            R.string.tf, R.string.th, R.string.ti
    };
    private Context context;

    private TabClickListener listener;


    public TabAdapter(Context context) {
        this.context = context;
    }

    public TabHolder createHolder(ViewGroup parent, final int viewType) {
            RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ar, null);
        TabHolder viewHolder = new TabHolder(rootView, TabAdapter.this);
        return viewHolder;
    }

    public void bindHolder(final TabHolder holder, int position) {
        String label = context.getResources().getString(labelIds[position]);
        holder.title.setText(label);
        holder.icon.setVisibility(View.GONE);
        holder.firstItem.setVisibility(View.GONE);
        // Replaces the holder object stored as the tag in the TabHolder constructor with the int
        // id that onClick unboxes.
        holder.clickArea.setTag(labelIds[position]);
    }

    public void setListener(TabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return labelIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        bindHolder((TabHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener != null) {
            // Relies on bindHolder having run; before that the tag is the TabHolder, and this cast
            // would fail.
            int tag = (int) v.getTag();
            listener.onTabSelected(tag);
        }
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        private RelativeLayout firstItem;
        private RelativeLayout clickArea;
        private TextView title;
        private ImageView icon;

        public TabHolder(View itemView, View.OnClickListener l) {
            super(itemView);
            firstItem = (RelativeLayout) itemView.findViewById(R.id.h7);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.h8);
            title = (TextView) itemView.findViewById(R.id.h9);
            icon = (ImageView) itemView.findViewById(R.id.h_);

            clickArea.setOnClickListener(l);
            clickArea.setTag(this);
        }
    }

    public interface TabClickListener {
        void onTabSelected(int tag);
    }
}
