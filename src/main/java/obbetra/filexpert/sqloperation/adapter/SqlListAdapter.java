/*
 * Shows a list of strings with an optional leading header row, present when ProFeatureManager
 * reports a non-zero "sqleditor" status. headerCount (0 or 1) shifts adapter positions, so item i
 * sits at adapter position i + headerCount, while listeners receive the unshifted index. A long
 * click records the selected row, and binding plays a pop-in animation on that row's circle and
 * badge while resetting every other row. Tapping the header asks SqlHelper to open the SQL editor
 * and recomputes the header when that returns false.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.sqloperation.SqlHelper;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

/**
 * SQL数据库编辑器适配器
 */
public class SqlListAdapter extends RecyclerView.Adapter{
    /**
     * Null until setItems is called; meanwhile the adapter reports no rows at all, not even the
     * header.
     */
    private List items;

    public final int TYPE_HEADER = 0;
    public final int TYPE_ITEM = 1;
    /**
     * 1 when the header row is shown, otherwise 0; recomputed by refreshHeader.
     */
    private int headerCount;
    /**记录长按选中的位置*/
    private int selectedPosition = -1;

    private Activity activity;

    public SqlListAdapter(Activity activity){
        this.activity = activity;
        // Computed once here, so a later status change only shows after refreshHeader.
        headerCount = computeHeaderCount();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    private OnItemClickListener clickListener;

    public interface OnItemLongClickListener{
        void onItemLongClick(int position);
    }

    private OnItemLongClickListener longClickListener;

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView subtitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView)itemView.findViewById(R.id.nb);
            this.subtitle = (TextView)itemView.findViewById(R.id.xa);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView label;
        public RelativeLayout row;
        /**外圈*/
        public CircleLayout circle;
        /**图标*/
        public ImageView badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView)itemView.findViewById(R.id.da);
            this.label = (TextView)itemView.findViewById(R.id.ww);
            this.row = (RelativeLayout)itemView.findViewById(R.id.eq);
            this.circle = (CircleLayout)itemView.findViewById(R.id.fb);
            this.badge = (ImageView)itemView.findViewById(R.id.et);
        }
    }

    /**
     * -1 matches no item index; refreshHeader redraws every row, so the old highlight is removed.
     */
    public void clearSelection(){
        selectedPosition = -1;
        refreshHeader();
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }

    /**
     * A full redraw is needed because adding or removing the header shifts every other position by
     * one.
     */
    public void refreshHeader(){
        headerCount = computeHeaderCount();
        notifyDataSetChanged();
    }

    public int computeHeaderCount(){
        // 状态不为0时显示头部
        return ProFeatureManager.getFeatureStatus("sqleditor") != 0 ? 1 : 0;
    }

    /**
     * 点击头部事件
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the editor does not open, the header is recomputed so it matches the current
            // feature status.
            if(!SqlHelper.openSqlEditor(activity)){
                refreshHeader();
            }
        }
    };

    @Override
    public int getItemCount() {
        // Example: 5 items with the header shown give 6 rows.
        return items != null ? items.size() + headerCount : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only adapter position 0 is a header, and only while headerCount is 1.
        return headerCount > 0 && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ?
                new HeaderViewHolder(LayoutInflater.from(activity).
                        inflate(R.layout.fi, null)) :
                new ItemViewHolder(LayoutInflater.from(activity).
                        inflate(R.layout.f8, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(headerCount > 0 && position == 0){
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            headerHolder.subtitle.setOnClickListener(headerClickListener);
            headerHolder.itemView.setOnClickListener(headerClickListener);
        }else{
            // Example: headerCount 1 and adapter position 3 give item index 2.
            final int actualPosition = position - headerCount;

            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            itemHolder.label.setText((CharSequence)items.get(actualPosition));
            itemHolder.row.setTag(actualPosition);

            // Both branches are needed because holders are recycled: a holder that once showed the
            // selection must be reset when bound to another row.
            if(selectedPosition == actualPosition){
                animateSelection(itemHolder, true);
            }else{
                animateSelection(itemHolder, false);
            }

            // A fresh listener is attached on each bind to capture this row's index; clickListener
            // itself is read at click time.
            itemHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.onItemClick(actualPosition);
                    }
                }
            });

            itemHolder.row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null){
                        // The selection is recorded only when a long-click listener is set, and
                        // nothing is redrawn here, so the highlight appears on the next bind.
                        selectedPosition = actualPosition;
                        longClickListener.onItemLongClick(actualPosition);
                    }
                    // Returns true even without a listener, consuming the long press so no
                    // ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * When selected, the circle shrinks and fades to nothing, switches colour and shows the badge,
     * pops back to 110% at full opacity, then settles at 100%.
     */
    private void animateSelection(final ItemViewHolder holder, boolean selected){
        if(selected){
            holder.circle.setVisibility(View.VISIBLE);
            final CircleLayout layout = holder.circle;

            ObjectAnimator hAlpha0 = ObjectAnimator.ofFloat(layout, "alpha", 0.f);
            ObjectAnimator hScaleX0 = ObjectAnimator.ofFloat(layout, "scaleX", 0.f);
            ObjectAnimator hScaleY0 = ObjectAnimator.ofFloat(layout, "scaleY", 0.f);

            ObjectAnimator hAlpha1 = ObjectAnimator.ofFloat(layout, "alpha", 1.f);
            ObjectAnimator hScaleX1 = ObjectAnimator.ofFloat(layout, "scaleX", 1.1f);
            ObjectAnimator hScaleY1 = ObjectAnimator.ofFloat(layout, "scaleY", 1.1f);

            ObjectAnimator hScaleX2 = ObjectAnimator.ofFloat(layout, "scaleX", 1.f);
            ObjectAnimator hScaleY2 = ObjectAnimator.ofFloat(layout, "scaleY", 1.f);

            // The colour and badge change at the end of the fade-out, while the circle is
            // invisible at scale 0.
            hAlpha0.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout.setColor(activity.getResources().getColor(R.color.t));
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageResource(R.drawable.i6);
                }
            });
            AnimatorSet buttonSet = new AnimatorSet();
            // AnimatorSet.setDuration applies to each child animator, so each of the three chained
            // stages lasts 120 ms, about 360 ms in all.
            buttonSet.setDuration(120);
            buttonSet.play(hAlpha0).with(hScaleX0).with(hScaleY0);
            buttonSet.play(hAlpha1).with(hScaleX1).with(hScaleY1).after(hAlpha0);
            buttonSet.play(hScaleX2).with(hScaleY2).after(hAlpha1);
            buttonSet.start();
        }else{
            // The colour is reset as well so that a recycled holder does not keep the selected
            // colour.
            holder.circle.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.circle.setColor(activity.getResources().getColor(R.color.fc));
        }
    }



}
