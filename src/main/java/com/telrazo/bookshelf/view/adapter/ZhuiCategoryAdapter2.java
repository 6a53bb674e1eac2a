/*
 * Shows third-level category tags as text-only grid cells; tapping one opens the sub-category list
 * for that tag's name and alias, under the gender given at construction. The adapter keeps the
 * caller's list rather than a copy, so the item count follows that list.
 */
package com.telrazo.bookshelf.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.view.activity.ZhuishuSubCategoryListActivity;

import java.util.List;

public class ZhuiCategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean> thirdTags;
    private String mGender;

    public ZhuiCategoryAdapter2(Activity context, List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean> thirdTags, String gender) {
        this.mContext = context;
        this.thirdTags = thirdTags;
        this.mGender = gender;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        MyViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tvName);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses a text-only cell layout, unlike the cover-image layout in ZhuiCategoryAdapter.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_zhuishu_book_library3, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean tagsBean = thirdTags.get(position);
        myViewHolder.mTvName.setText(tagsBean.getName());
        // A new listener is set on every bind, so a recycled cell always opens the tag it
        // currently shows.
        myViewHolder.itemView.setOnClickListener(view -> ZhuishuSubCategoryListActivity.startThis(mContext, tagsBean.getName(), tagsBean.getAlias(), mGender));
    }

    @Override
    public int getItemCount() {
        // An empty tag list gives an empty grid.
        return thirdTags.size();
    }
}
