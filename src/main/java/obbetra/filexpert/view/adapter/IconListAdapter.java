/*
 * Lists the icons supplied by CloudConstants with a label under each and reports taps through
 * OnIconSelectedListener. iconList fixes the order of the drawable resource ids. labelMap maps
 * each such id to the string resource id of its label. RecyclerView's create and bind calls are
 * forwarded to createIconViewHolder and bindIconItem.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.gcloud.CloudConstants;

public class IconListAdapter extends RecyclerView.Adapter {
    private OnIconSelectedListener listener;
    private Context context;
    /**
     * Keyed by drawable resource id. Every id in iconList needs an entry here, or unboxing the
     * missing label id in bindIconItem fails.
     */
    private android.support.v4.util.ArrayMap labelMap;
    private List iconList = null;

    public IconListAdapter(Context context) {
        this.context = context;
        this.labelMap = CloudConstants.getIconResources();
        this.iconList = CloudConstants.getIconResourceList();
    }

    public IconViewHolder createIconViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.et, null);
        return new IconViewHolder(view);
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    public void bindIconItem(IconViewHolder holder, final int position) {
        // The position indexes iconList, and the drawable id found there is then the key into
        // labelMap.
        final Integer resource = (Integer) this.iconList.get(position);
        holder.iconView.setImageDrawable(this.context.getResources().getDrawable(resource.intValue()));
        holder.labelView.setText(this.context.getResources().getString(((Integer) this.labelMap.get(resource)).intValue()));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and taps made before it is set are ignored. It
                // receives the bound position and the drawable id.
                if (IconListAdapter.this.listener != null) {
                    IconListAdapter.this.listener.onIconSelected(position, resource);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from labelMap while binding indexes iconList, so both must hold the same
        // number of entries.
        return this.labelMap.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIconItem((IconViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconViewHolder(parent, viewType);
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int position, Integer iconRes);
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;
        public LinearLayout rootView;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.v6);
            this.labelView = (TextView) itemView.findViewById(R.id.v7);
            this.rootView = (LinearLayout) itemView;
        }
    }
}
