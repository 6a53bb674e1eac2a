/*
 * Shows the available skins, taking names from the R.array.y strings and preview images from the
 * R.array.z typed array, paired by index. The row whose index equals the "change_skin" preference
 * gets a check icon. That preference is read once at construction and defaults to 1. A tap saves
 * the row's index, posts a changeSkin UI event with the style that ResourceMaps.getStyleMap()
 * gives for that index, and dismisses the current dialog.
 */
package obbetra.filexpert.view.activity.setting.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.ResourceMaps;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;

public class SkinAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private String[] skinNames;
    private int[] skinResIds;
    private int currentSkin;

    public SkinAdapter(Context context) {
        this.context = context;
        skinNames = this.context.getResources().getStringArray(R.array.y);
        // Default 1, so the second entry is checked when nothing is stored. This value is not
        // updated when a skin is picked.
        currentSkin = PreferenceUtils.getInt3(this.context, "change_skin", 1);
        loadSkinResIds();
    }

    /**
     * Copies drawable ids out of the typed array and recycles it. Entries that are not resources
     * become 0. bindHolder indexes this array with every position below skinNames.length, so array
     * z needs at least as many entries as array y.
     */
    private void loadSkinResIds() {
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.z);
        int len = typedArray.length();
        skinResIds = new int[len];
        for (int i = 0; i < len; i++) {
            skinResIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SkinHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return skinNames.length;
    }

    @Override
    public void onClick(View v) {
        SkinHolder holder = (SkinHolder) v.getTag();
        // holder.position was set in bindHolder, and the same index is used both to save the
        // choice and to look up the style.
        PreferenceUtils.putInt3(context, "change_skin", holder.position);
        UiEvents.changeSkin(ResourceMaps.getStyleMap().get(holder.position));
        // The list is not rebound here, and currentSkin keeps its old value.
        DialogManager.dismissCurrent();
    }

    public SkinHolder createHolder(ViewGroup parent, int viewType) {
        // Same row layout as the encoding list. Here the view with id v5 is used as the preview
        // image instead of being hidden.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.es, null);
        return new SkinHolder(view, this);
    }

    public void bindHolder(SkinHolder holder, int position) {
        String skinName = skinNames[position];
        holder.nameText.setText(skinName);
        holder.previewImage.setImageResource(skinResIds[position]);
        // Stored for onClick, which has no other way to get the row index.
        holder.position = position;
        if (position == currentSkin) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    public static class SkinHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView nameText;
        private ImageView checkIcon;
        private ImageView previewImage;
        /**
         * Index of the skin this holder was last bound to, written by bindHolder.
         */
        private int position;

        public SkinHolder(View view, View.OnClickListener l) {
            super(view);
            RelativeLayout leftContainer = (RelativeLayout) view.findViewById(R.id.h7);
            leftContainer.setVisibility(View.GONE);
            container = (RelativeLayout) view.findViewById(R.id.h8);
            nameText = (TextView) view.findViewById(R.id.h9);
            checkIcon = (ImageView) view.findViewById(R.id.h_);
            previewImage = (ImageView) view.findViewById(R.id.v5);
            container.setOnClickListener(l);
            container.setTag(this);
        }
    }
}
