/*
 * Backs the single-choice list inside the sync settings dialog: each string-array entry becomes a
 * row, and only the row at the current index shows its check image. A tap reaches onClick through
 * the holder stored as the row's tag. onClick notifies the callback, moves the check mark, redraws
 * every row, and finally calls dataChanged.
 */
package obbetra.filexpert.view.activity.sync.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

public class SyncSettingAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Index of the row that shows the check image; every other row hides it, so an index outside
     * the array marks none.
     */
    private int mCurPosition;
    private String[] mDataList;
    private OnClickCallBack mListener;

    public SyncSettingAdapter(String[] list, int curIndex, OnClickCallBack listener) {
        mDataList = list;
        mCurPosition = curIndex;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataList.length;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rl =
                (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ar, null);
        return new SettingHolder(rl, this);
    }

    /**
     * Typed overload. The raw RecyclerView.Adapter base only calls the ViewHolder version below,
     * which casts and forwards here.
     */
    public void onBindViewHolder(SettingHolder holder, int position) {
        holder.name.setText(mDataList[position]);
        holder.checked.setVisibility(position == mCurPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((SettingHolder) holder, position);
    }

    static class SettingHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        private TextView name;
        private ImageView checked;
        private RelativeLayout itemLayout;

        public SettingHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            RelativeLayout checkLayout =
                    (RelativeLayout) itemView.findViewById(R.id.h7);
            // The row layout's area h7 is hidden; selection is shown only through the image h_.
            checkLayout.setVisibility(View.GONE);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.h8);
            name = (TextView) itemView.findViewById(R.id.h9);
            checked = (ImageView) itemView.findViewById(R.id.h_);
            itemLayout.setOnClickListener(listener);
            // The tag lets the shared onClick find which holder, and so which position, was
            // tapped.
            itemLayout.setTag(this);
        }
    }

    @Override
    public void onClick(View v) {
        int position = ((SettingHolder) v.getTag()).getLayoutPosition();
        if (mListener != null) {
            // The callback's onClick runs before the selection moves, so a caller can compare
            // position with its stored value, as the duration dialog does. dataChanged runs last,
            // after the redraw.
            mListener.onClick(position);
        }
        // The selection moves and the list redraws even when no listener was given.
        mCurPosition = position;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.dataChanged(position);
        }
    }

    public interface OnClickCallBack {
        public void onClick(int position);

        public void dataChanged(int position);
    }
}
