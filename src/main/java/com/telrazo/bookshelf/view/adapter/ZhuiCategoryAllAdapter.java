/*
 * Builds the category page as a vertical list of second-level groups, each with a title and a
 * nested grid of its third-level tags. On every bind the group name picks the grid form: a name
 * containing "热门" gets a two-column cover grid, and any other name gets a three-column text grid.
 * Every bind creates a fresh inner adapter and layout manager and resets the spacing decorations
 * on the reused inner RecyclerView.
 */
package com.telrazo.bookshelf.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.help.GridSpacingItemDecoration;

import java.util.List;

public class ZhuiCategoryAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String mGender;
    private Activity mContext;
    List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean> secondTags;

    public ZhuiCategoryAllAdapter(Activity context, List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean> secondTags, String gender) {
        this.mContext = context;
        this.secondTags = secondTags;
        this.mGender = gender;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCategoryTitle;
        RecyclerView mRvCategory;

        MyViewHolder(View view) {
            super(view);
            mTvCategoryTitle = view.findViewById(R.id.tvCategoryTitle);
            mRvCategory = view.findViewById(R.id.rvCategory);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhuishu_book_library, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean secondTagsBean = secondTags.get(position);
        // The title wraps the group name in a fixed phrase, so a group named "X" is shown as
        // "按X分类".
        myViewHolder.mTvCategoryTitle.setText(String.format("按%s分类", secondTagsBean.getSecondTagName()));
        // Holders are recycled, so decorations from an earlier bind must be removed first;
        // otherwise each bind would add another spacing decoration and the gaps would grow.
        while (myViewHolder.mRvCategory.getItemDecorationCount() > 0) {
            myViewHolder.mRvCategory.removeItemDecorationAt(0);
        }
        if (secondTagsBean.getSecondTagName().contains("热门")) {
            myViewHolder.mRvCategory.setAdapter(new ZhuiCategoryAdapter(mContext, secondTagsBean.getThirdTags(), mGender));
            // Vertical scrolling is turned off, so the grid does not scroll on its own inside the
            // outer list.
            myViewHolder.mRvCategory.setLayoutManager(new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The decoration's span count has to match the grid's two columns. Earlier decorations
            // on the reused RecyclerView are removed before this one is added.
            myViewHolder.mRvCategory.addItemDecoration(new GridSpacingItemDecoration(2, 40, false));
        } else {
            myViewHolder.mRvCategory.setAdapter(new ZhuiCategoryAdapter2(mContext, secondTagsBean.getThirdTags(), mGender));
            // Uses the same non-scrolling grid, with three columns for every other group.
            myViewHolder.mRvCategory.setLayoutManager(new GridLayoutManager(mContext, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // A span count of 3 matches the three-column grid above; the spacing arguments are the
            // same as in the two-column case.
            myViewHolder.mRvCategory.addItemDecoration(new GridSpacingItemDecoration(3, 40, false));
        }
    }

    @Override
    public int getItemCount() {
        // Shows one row per second-level group.
        return secondTags.size();
    }

}
