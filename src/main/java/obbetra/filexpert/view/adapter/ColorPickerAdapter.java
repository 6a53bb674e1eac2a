/*
 * Shows the colors of an integer array resource as circles in a RecyclerView and lets the user
 * pick one by tapping. Each circle's tag holds its view holder, and the adapter itself is the
 * click listener. onClick finds the tapped row, clears the old check mark via notifyItemChanged
 * and draws the new one directly. getSelectedPosition reports the constructor value until a tap,
 * then the last tapped row.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public class ColorPickerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private int[] colors;
    /**
     * Both positions start at the constructor value. A value outside the color range leaves no row
     * checked at first.
     */
    private int selectedPosition = 0;
    private int checkedPosition = 0;

    public ColorPickerAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.colors = this.context.getResources().getIntArray(R.array.q);
        this.checkedPosition = selectedPosition;
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.b3, parent, false);
        return new ColorViewHolder(v, this);
    }

    public void bindColorItem(ColorViewHolder holder, int position) {
        holder.circleView.setColor(this.colors[position]);
        if (position == this.checkedPosition) {
            holder.checkView.setImageResource(R.drawable.i6);
        } else {
            holder.checkView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorItem((ColorViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        ColorViewHolder holder = (ColorViewHolder) v.getTag();
        this.selectedPosition = holder.getLayoutPosition();
        // Tapping the already checked row changes nothing. notifyItemChanged only schedules a
        // rebind, which runs after checkedPosition is updated below, so the old row then binds
        // without the check.
        if (this.selectedPosition != this.checkedPosition) {
            // A negative starting value means no row was checked, so there is nothing to clear.
            if (this.checkedPosition >= 0) {
                notifyItemChanged(this.checkedPosition);
            }
            holder.checkView.setImageResource(R.drawable.i6);
            this.checkedPosition = this.selectedPosition;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        CircleLayout circleView;
        ImageView checkView;

        public ColorViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            circleView = (CircleLayout) itemView.findViewById(R.id.iq);
            checkView = (ImageView) itemView.findViewById(R.id.ir);
            // Only the circle is clickable, not the whole row. Its tag lets the shared onClick
            // find this holder.
            circleView.setOnClickListener(listener);
            circleView.setTag(this);
        }
    }
}
