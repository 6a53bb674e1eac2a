/*
 * Lists the entries of a string-array resource as RecyclerView rows and puts a check icon on the
 * row whose index matches the stored "archive_encode" preference. Each holder tags its clickable
 * container with itself and uses the adapter as that container's click listener. So onClick gets
 * the holder back from the tapped view, saves that row's index, sets ResourceMaps.enabled, rebinds
 * every row so the check moves, and dismisses the current bottom dialog.
 */
package obbetra.filexpert.view.activity.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util.ResourceMaps;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;

public class ArchiveEncodeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private String[] encodings;

    public ArchiveEncodeAdapter(Context context) {
        this.context = context;
        // The array is read once. The item count and the saved index both refer to positions in
        // this array, so the order of its entries decides which encoding a stored index selects.
        encodings = this.context.getResources().getStringArray(R.array.l);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ArchiveEncodeHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return encodings.length;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in the holder constructor, so every click reaching here comes from a
        // holder's container.
        ArchiveEncodeHolder holder = (ArchiveEncodeHolder) v.getTag();
        // Only the index is saved, not the encoding name.
        PreferenceUtils.putInt2("archive_encode", holder.position);
        ResourceMaps.enabled = true;
        // The check moves only after this rebind, because bindHolder reads the preference again
        // for each row.
        notifyDataSetChanged();
        DialogManager.dismissCurrent();
    }

    public ArchiveEncodeHolder createHolder(ViewGroup parent, int viewType) {
        // With a null root the inflated row gets no layout params from the RecyclerView parent.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.es, null);
        return new ArchiveEncodeHolder(view, this);
    }

    public void bindHolder(ArchiveEncodeHolder holder, int position) {
        String name = encodings[position];
        holder.nameText.setText(name);
        // The preference is read on every bind, and it defaults to 0. With nothing saved, the
        // first entry shows as checked.
        if (position == PreferenceUtils.getInt2("archive_encode", 0)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // The click handler needs this index, so it must be refreshed on every bind as holders are
        // recycled.
        holder.setPosition(position);
    }


    static class ArchiveEncodeHolder extends RecyclerView.ViewHolder {
        public int position;
        private RelativeLayout container;
        private TextView nameText;
        private ImageView checkIcon;
        private ImageView badge;

        /**
         * Hides the left container and the badge image, so each row shows only the name and the
         * check icon.
         */
        public ArchiveEncodeHolder(View view, View.OnClickListener l) {
            super(view);
            RelativeLayout leftContainer = (RelativeLayout) view.findViewById(R.id.h7);
            leftContainer.setVisibility(View.GONE);
            container = (RelativeLayout) view.findViewById(R.id.h8);
            nameText = (TextView) view.findViewById(R.id.h9);
            checkIcon = (ImageView) view.findViewById(R.id.h_);
            badge = (ImageView) view.findViewById(R.id.v5);
            badge.setVisibility(View.GONE);
            container.setOnClickListener(l);
            container.setTag(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

}
