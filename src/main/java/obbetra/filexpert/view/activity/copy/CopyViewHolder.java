/*
 * Holds the views of one row in the copy lists together with the AccountInfo or FileInfo bound to
 * it. The title view is always looked up, while the subtitle and icon views are looked up only
 * when their flags are set, so their getters return null otherwise. The holder sets itself as the
 * row layout's tag, which lets a shared click listener recover it from the clicked view.
 */
package obbetra.filexpert.view.activity.copy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;

public class CopyViewHolder extends RecyclerView.ViewHolder {
   private RelativeLayout itemLayout;
   private TextView titleView;
   private TextView sizeView;
   private ImageView fileIcon;
   private FileInfo fileItem;
   private AccountInfo accountItem;

   public CopyViewHolder(View view, boolean hasIcon, boolean hasSubtitle, View.OnClickListener listener) {
      super(view);
      // The row's root view must be a RelativeLayout, or this cast fails.
      this.itemLayout = (RelativeLayout)view;
      this.titleView = (TextView)view.findViewById(R.id.gs);
      if(hasSubtitle) {
         this.sizeView = (TextView)view.findViewById(R.id.ih);
      }

      if(hasIcon) {
         this.fileIcon = (ImageView)view.findViewById(R.id.et);
      }

      this.itemLayout.setOnClickListener(listener);
      this.itemLayout.setTag(this);
   }

   public RelativeLayout getItemLayout() {
      return this.itemLayout;
   }

   public void setAccount(AccountInfo account) {
      this.accountItem = account;
   }

   public void setFileItem(FileInfo item) {
      this.fileItem = item;
   }

   public TextView getTitleView() {
      return this.titleView;
   }

   public TextView getSubtitleView() {
      return this.sizeView;
   }

   public ImageView getIconView() {
      return this.fileIcon;
   }

   /**
    * Needs a FileInfo set through setFileItem first; otherwise it fails with NullPointerException.
    */
   public boolean isFolder() {
      return this.fileItem.isDirectory();
   }

   public FileInfo getItem() {
      return this.fileItem;
   }

   public AccountInfo getAccount() {
      return this.accountItem;
   }
}
