/*
 * Fills the row fields of a file list for app entries, branching on whether an entry is a
 * directory and on its "appType" property. Directory rows are app groups: their title is a count,
 * and they show no subtitle, detail or badge. File rows are single apps: the title is the version,
 * then the size, the package name and a modified-time badge. The first three app types also get a
 * fixed icon and circle color in place of the inherited thumbnail.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;

public class AppCell extends FileListAdapter {
    public AppCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx,itemListener);
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        // The count stays 0 when appType is not 1, 2 or 3, so such groups still get a title,
        // showing zero.
        int count=0;
        titleView.setMaxWidth(DensityUtils.dpToPx(120));
        if(info.isDirectory()){
            // 1: user apps, 2: system apps, 3: app packages
            switch (info.getProperties("appType").getInt("appType")){
                case 1:
                    count=info.getProperties("userAppCount").getInt("userAppCount");
                    break;
                case 2:
                    count=info.getProperties("userAppCount").getInt("systemAppCount");
                    break;
                case 3:
                    // The package count is stored as a long and narrowed to int for display.
                    count=(int)(info.getProperties("appPackageCount").getLong("appPackageCount"));
                    break;
                default:
                    break;
            }
            // String.replace swaps every "&" in the lb template for the count, so a count of 12
            // puts "12" wherever "&" appears.
            String title=context.getString(R.string.lb).replace("&",String.valueOf(count));
            titleView.setText(title);
        }else{
            String version=info.getProperties("versionName").getString("versionName");
            // A null version leaves the title untouched, so a recycled row may keep its earlier
            // text.
            if(version!=null){
                // Adds a "V" prefix unless one is there, so "2.1" becomes "V2.1 , ".
                if(!version.startsWith("V"))
                    version="V".concat(version);
                titleView.setText(version.concat(" , "));
            }
        }
    }

    @Override
    protected void loadThumbnail(FileItemHolder holder, FileInfo info, ImageView thumbView) {
        // Types 1 to 3 get a fixed icon and color. Any other type uses the inherited thumbnail and
        // returns early, so the circle color is left to the parent.
        switch (info.getProperties("appType").getInt("appType")){
            case 1:
                thumbView.setImageResource(R.drawable.px);
                break;
            case 2:
                thumbView.setImageResource(R.drawable.pd);
                break;
            case 3:
                thumbView.setImageResource(R.drawable.gt);
                break;
            default:
                super.loadThumbnail(holder,info,thumbView);
                return;
        }
        holder.getCircleLayout().setColor(context.getResources().getColor(R.color.fc));
    }

    @Override
    protected void bindSubtitle(TextView subtitle, FileInfo info) {
        if(info.isDirectory())
            subtitle.setVisibility(View.GONE);
        else{
            subtitle.setText(StorageUtils.formatSize(info.getSize2()));
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        if(info.isDirectory())
            detail.setVisibility(View.GONE);
        else{
            detail.setText(info.getProperties("packageName").getString("packageName"));
            detail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty, so the footer keeps whatever state the parent or a recycled row gave it.
     */
    @Override
    protected void bindFooter(TextView footer, FileInfo info) {

    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        if(info.isDirectory()){
            badgeText.setVisibility(View.GONE);
        }else{
            badgeText.setVisibility(View.VISIBLE);
            // The badge is the a46 label followed by the formatted modified time.
            String modifiedTimeDesc=context.getString(R.string.a46).concat(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
            badgeText.setText(modifiedTimeDesc);
        }

    }
}
