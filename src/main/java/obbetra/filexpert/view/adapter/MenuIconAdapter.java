/*
 * Shows a fixed menu of labeled icons in a RecyclerView and reports the tapped position to an
 * ItemClickListener. Labels come from the list given at construction and icons are chosen by
 * position, so the list order decides which icon each label gets.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;

public class MenuIconAdapter extends RecyclerView.Adapter {

    /**
     * Each element is cast to CharSequence when bound, so the list must hold only text.
     */
    private List items;
    private Context context;
    /**
     * Set through setListener. A row click calls it without a null check, so a listener must be
     * set before the menu can be tapped.
     */
    private ItemClickListener listener;

    public MenuIconAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((IconHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public IconHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cx, null);
        return new IconHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(IconHolder holder, final int position) {

        // The listener receives the position captured when the row was bound.
        holder.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.getLabel().setText((CharSequence) items.get(position));

        // the first four entries take their icons from the shared icon map
        switch (position) {
            case 0:
                // getIconMap().get returns a boxed value that is unboxed into an int. Each
                // looked-up key must be present in the map, or binding fails with an exception.
                int playResId = PermissionUtils.getIconMap().get(8448);
                holder.getIcon().setImageResource(playResId);
                break;
            case 1:
                int shortResId = PermissionUtils.getIconMap().get(8704);
                holder.getIcon().setImageResource(shortResId);
                break;
            case 2:
                int shareResId = PermissionUtils.getIconMap().get(8960);
                holder.getIcon().setImageResource(shareResId);
                break;
            case 3:
                int zipResId = PermissionUtils.getIconMap().get(9216);
                holder.getIcon().setImageResource(zipResId);
                break;
            // The fifth entry uses a fixed drawable; positions from 5 upward set no icon here.
            case 4:
                holder.getIcon().setImageResource(R.drawable.ke);
                break;
        }

    }

    /**
     * Callback for menu taps, given the index of the tapped entry in the item list.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Caches the row's root, icon and label views, found once when the holder is created.
     */
    public class IconHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;
        private View root;

        public IconHolder(View itemView) {
            super(itemView);
            root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.da);
            label = (TextView) itemView.findViewById(R.id.oq);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getLabel() {
            return label;
        }

        public View getRoot() {
            return root;
        }
    }
}
