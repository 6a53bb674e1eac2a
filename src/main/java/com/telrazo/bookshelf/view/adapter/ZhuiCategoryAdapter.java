/*
 * Shows third-level category tags as grid cells, each with a name and two cover image slots;
 * tapping a cell opens the sub-category list for its tag. The tag list and gender come from the
 * caller and are read as they are, so the caller must notify the adapter after changing the list.
 */
package com.telrazo.bookshelf.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.view.activity.ZhuishuSubCategoryListActivity;

import java.util.List;

public class ZhuiCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean> thirdTags;
    private String mGender;

    public ZhuiCategoryAdapter(Activity context, List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean> thirdTags, String gender) {
        this.mContext = context;
        this.thirdTags = thirdTags;
        this.mGender = gender;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIv1;
        ImageView mIv2;
        /**
         * Indexed by cover position, so cover 0 goes to the first slot and cover 1 to the second.
         */
        ImageView[] mImageViews;

        MyViewHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tvName);
            mIv1 = view.findViewById(R.id.iv_1);
            mIv2 = view.findViewById(R.id.iv_2);
            mImageViews = new ImageView[]{mIv1, mIv2};
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the parent's layout params while
        // letting the RecyclerView add the cell itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_zhuishu_book_library2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean.ThirdTagsBean tagsBean = thirdTags.get(position);
        myViewHolder.mTvName.setText(tagsBean.getName());
        // Image loading is skipped once the activity is finishing; the name and the click handler
        // are still set.
        if (!mContext.isFinishing()) {
            // Any exception while requesting a cover is printed and ends the loop, and covers
            // already requested stay in place.
            try {
                    for (int j = 0; j < tagsBean.getBookCovers().size(); j++) {
                        // Each cover path is appended to a fixed image host, and Glide caches the
                        // results on disk.
                        Glide.with(mContext)
                                .load("http://statics.zhuishushenqi.com" + tagsBean.getBookCovers().get(j))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .centerCrop()
                                .into(myViewHolder.mImageViews[j]);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The click passes the tag's name, its alias and this adapter's gender to the sub-category
        // screen.
        myViewHolder.itemView.setOnClickListener(view ->
                ZhuishuSubCategoryListActivity.startThis(mContext, tagsBean.getName(), tagsBean.getAlias(), mGender)
        );
    }

    @Override
    public int getItemCount() {
        return thirdTags.size();
    }
}
