/*
 * Shows a list of strings as clickable rows and reports the tapped row's position to an optional
 * OnItemClickListener. The adapter itself is the click handler for every row: onBindViewHolder
 * stores the position as the row's tag, and onClick reads it back.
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

import java.util.List;

import obbetra.filexpert.R;

/**
 * 条目点击事件适配器
 */
public class ItemClickAdapter extends RecyclerView.Adapter<ItemClickAdapter.ItemViewHolder> implements View.OnClickListener{
    private Context context;
    private List items;
    private OnItemClickListener listener;

    public ItemClickAdapter(Context context, List items){
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RelativeLayout layout = (RelativeLayout)(LayoutInflater.from(context)
                .inflate(R.layout.g7, null));
        ItemViewHolder holder = new ItemViewHolder(layout, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position){
        // Elements must be CharSequence values; the icon is hidden on every row.
        holder.title.setText((CharSequence)items.get(position));
        holder.icon.setVisibility(View.GONE);
        // The tag is reset on each bind, so a recycled row reports its current position and not
        // the one it first showed.
        holder.clickableRow.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener has been called are ignored.
        if(listener != null){
            listener.onItemClick((int)(v.getTag()));
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView icon;
        private RelativeLayout clickableRow;
        private RelativeLayout container;

        public ItemViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.h7);
            clickableRow = (RelativeLayout) itemView.findViewById(R.id.h8);
            title = (TextView)itemView.findViewById(R.id.h9);
            icon = (ImageView) itemView.findViewById(R.id.h_);
            // Only the inner clickable row, not the whole item view, forwards taps to the adapter.
            clickableRow.setOnClickListener(listener);
        }
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
