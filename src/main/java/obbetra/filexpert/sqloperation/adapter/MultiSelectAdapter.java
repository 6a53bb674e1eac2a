/*
 * Shows labels as rows with checkboxes and keeps the checked positions in selected, which starts
 * as a copy of checkedPositions. Tapping a row toggles its checkbox and adds or removes that
 * position. onBindViewHolder restores each checkbox from selected so that recycled rows show the
 * right state, and getSelected hands out the live list.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;

/**
 * 多选适配器
 */
public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.CheckableViewHolder>{
    private Context context;
    /**
     * One row per label, so the item count is labels.length.
     */
    private String[] labels;
    /**记录选择的位置*/
    private List selected;
    /**已选中的选项*/
    private List checkedPositions;

    /**
     * checkedPositions lists the positions shown as checked at first. selected starts with them
     * and then follows the user's choices.
     */
    public MultiSelectAdapter(Context context, String[] labels, List checkedPositions){
        this.context = context;
        this.labels = labels;
        // The copy lets toggles change selected without touching the caller's checkedPositions
        // list.
        this.selected = new ArrayList(checkedPositions);
        this.checkedPositions = checkedPositions;
    }

    /**
     * 获取已选择的项目
     */
    public List getSelected() {
        // Returns the live list and not a copy, so later taps keep changing what the caller holds.
        return selected;
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckableViewHolder holder  = new CheckableViewHolder(LayoutInflater.from(context).
                inflate(R.layout.aq,null));
        return holder;
    }

    @Override
    public void onBindViewHolder(CheckableViewHolder holder, final int position) {
        holder.title.setText(labels[position]);
        // The click listener is created once per holder, so it reads the row's current position
        // from this tag.
        holder.row.setTag(position);
        if(selected.contains(position)){
            holder.checkBox.setChecked(true);
            if(!selected.contains(position)){
                selected.add(position);
            }
        }else{
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public class CheckableViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public CheckBox checkBox;
        public RelativeLayout row;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.h5);
            checkBox = (CheckBox) itemView.findViewById(R.id.h6);
            row = (RelativeLayout) itemView.findViewById(R.id.h4);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the position stored by the most recent bind of this holder.
                    int position = (int) row.getTag();
                    if(checkBox.isChecked()){
                        checkBox.setChecked(false);
                        if(selected.contains(position)){
                            // Integer.valueOf makes this a removal by value. With selected [0, 2]
                            // and position 2, remove(int) would try index 2 and fail, while remove
                            // by value leaves [0].
                            selected.remove(Integer.valueOf(position));
                        }
                    }else{
                        checkBox.setChecked(true);
                        if(!selected.contains(position)){
                            selected.add(position);
                        }
                    }
                }
            });
        }
    }
}
