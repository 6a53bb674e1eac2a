/*
 * Draws the rows of the application list and grid for AppDataProvider. When the recommendation
 * rows are shown, positions 0 and 1 get fixed labels and icons and no selection box. Every later
 * position is shifted back by NumOfFixedItem before the provider is asked for names, flags,
 * versions and icons. Icons load through the thumbnail base class, which uses each app's package
 * name as the tag for getThumb.
 */
package obbetra.filexpert.dataprovider.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeDragDropListener;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FePackage;

public class AppDataViewProvider extends ThumbDataViewProviderBase implements FeDragDropListener{
    @Override
    public String getReadablePath() {
        // The page path and the tab both show the localized application label.
        return getLister().getString(R.string.application);
    }
    
    @Override
    public String getTabName() {
        return getLister().getString(R.string.application);
    }
    
    protected void setItemImageView(ImageView iv, int position) {
        // The default activity icon is the placeholder while processThumbnails loads the real icon
        // for this position.
        processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), iv, position);
    }
    
    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
        Resources res = getLister().getResources();
        
        // hide favorite IV for application list.
        if(vh.ctv_fav!=null){
            // The favourite toggle is hidden for applications.
            vh.ctv_fav.setVisibility(View.GONE);
        }
        // show recommended games and apps first
        if(!FeUpdater.isDisChannelGoapkandTstore() && !FeApp.getSettings().isRemoveAd()){
            if (position == 0) {
                vh.tv.setText(getLister().getString(R.string.game_recommend));
                vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_game_recommend_icon));
                vh.ctv_sel.setVisibility(View.GONE);
                return;
            } else if (position == 1) {
                vh.tv.setText(getLister().getString(R.string.app_recommend));
                vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_app_recommend_icon));
                vh.ctv_sel.setVisibility(View.GONE);
                return;
            } 
            // Maps a display position to a raw_data index, e.g. row 2 becomes app 0.
            position -= AppDataProvider.NumOfFixedItem;
        }
        AppDataProvider apd = (AppDataProvider) getDataSource();
        String itemText;
        // System apps get a red system-app suffix, so the text goes through Html.fromHtml.
        if(apd.isSystemApp(position)){
            itemText = new StringBuilder(apd.getName(position)).append("<font color='#d80505'> ").append("\t")
                    .append(getLister().getString(R.string.system_app)).append("</font>").toString();
        }else{
            itemText = apd.getName(position);
        }
        vh.tv.setText(Html.fromHtml(itemText));
        vh.tv_file_info.setVisibility(View.VISIBLE);
        // The second line shows the installed version, looked up by package name.
        vh.tv_file_info.setText(new StringBuilder(getLister().getString(R.string.installed_ver)).append(FePackage.getVersion(apd.getPackageName(position),getLister().getPackageManager())).toString());
        setItemImageView(vh.iv,position);
    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
        Resources res = getLister().getResources();
        // show recommended games and apps first
        if(!FeUpdater.isDisChannelGoapkandTstore() && !FeApp.getSettings().isRemoveAd()){
            if (position == 0) {
                vh.tv.setText(getLister().getString(R.string.game_recommend));
                vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_game_recommend_icon));
                vh.ctv_select.setVisibility(View.GONE);
                return;
            } else if (position == 1) {
                vh.tv.setText(getLister().getString(R.string.app_recommend));
                vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_app_recommend_icon));
                vh.ctv_select.setVisibility(View.GONE);
                return;
            } 
            // The same position shift as in list mode, before the name and icon are fetched.
            position -= AppDataProvider.NumOfFixedItem;
        }
        AppDataProvider apd = (AppDataProvider) getDataSource();
        vh.tv.setText(apd.getName(position));
        setItemImageView(vh.iv, position);
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public Drawable getThumb(String itemTag) {
        PackageManager pm = getLister().getPackageManager();
        Drawable icon;
        // A null or empty tag, which getThumbTag returns for positions past the list, gives the
        // default icon.
        if (itemTag == null || itemTag.length() == 0) {
           icon = pm.getDefaultActivityIcon();
           return icon;
        }
        try {
            // An unknown package throws NameNotFoundException, and the code then falls back to the
            // default icon below.
            icon = pm.getApplicationIcon(itemTag);
            if (icon != null)
                return icon;
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the default icon
        }
        return pm.getDefaultActivityIcon();
    }

    @Override
    public String getThumbTag(int position) {
        AppDataProvider apd = (AppDataProvider) getDataSource();
        // The position goes to getRawData unchanged, and a null result yields an empty tag.
        ApplicationInfo ai = apd.getRawData(position);
        return ai == null ? "" : ai.packageName;
    }
    
    @Override
    public int getMenuBarId() {
        return 12;
    }
    
    @Override
    public View.OnDragListener getListener() {
       FeDataProvider fdp =getDataSource();
       View.OnDragListener mDragDropListener;
       // Only LegacyDataProviderBase sources supply a drag listener; any other source gives null.
       if(fdp instanceof LegacyDataProviderBase){
           LegacyDataProviderBase ldp = (LegacyDataProviderBase)fdp;
           mDragDropListener = ldp.getDragDropListener();
       }else{
           mDragDropListener = null;
       }
       return mDragDropListener;
    }
}
