/*
 * Shows a list of ZhuishuTag names as rows and marks one row as checked, with white text on a tag
 * background, while the rest get black text on no background. nCheckedIndex is shared between
 * binding and the click handler: a click stores the row's position there and passes the row and
 * tag name to the listener given at construction. Styling is read from that index only while a row
 * is bound, so a new selection appears once rows are rebound.
 */
package com.telrazo.bookshelf.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.bean.ZhuishuTag;

import java.util.List;

public class ZhuiTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ZhuishuTag> list;
    private Activity mContext;
    /**
     * Starts at 0, so the first tag is marked before any click or setnCheckedIndex call.
     */
    private int nCheckedIndex  = 0;
    private OnRvItemClickListener mRvItemClickListener;

    public ZhuiTagsAdapter(Activity context, List<ZhuishuTag> list, OnRvItemClickListener rvItemClickListener) {
        this.list = list;
        this.mContext = context;
        this.mRvItemClickListener = rvItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhuishu_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ZhuishuTag zhuishuTag = list.get(position);
        final MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.mTvTagName.setText(zhuishuTag.sTagName);

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                nCheckedIndex = position;
                mRvItemClickListener.onItemClick(v, position, zhuishuTag.sTagName);
            }
        });

        if (nCheckedIndex == position) {
            myHolder.mTvTagName.setBackgroundResource(R.drawable.bg_zhuishu_tag);
            myHolder.mTvTagName.setTextColor(Color.WHITE);
        } else {
            // Resetting both background and color is needed because a recycled holder may still
            // carry the checked style from another row.
            myHolder.mTvTagName.setBackgroundResource(0);
            myHolder.mTvTagName.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only stores the index; rows take the new style when next bound.
     */
    public void setnCheckedIndex(int nCheckedIndex) {
        this.nCheckedIndex = nCheckedIndex;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTagName;
        MyViewHolder(View itemView) {
            super(itemView);
            mTvTagName = (TextView)itemView.findViewById(R.id.tvTagName);
        }
    }

    public interface OnRvItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }
}
