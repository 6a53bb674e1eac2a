/*
 * Fills list rows for category entries. An entry whose name exactly matches one of several
 * localized category names gets a fixed icon; any other entry gets the inherited thumbnail.
 * Directory rows show a child count, and file rows show size, parent folder and modified time. The
 * icon map is built in the constructor, before any row is bound.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;

public class CategoryIconCell extends FileListAdapter {

    /**
     * Maps a localized display string to a drawable id. Because the keys are resolved from context
     * strings when the adapter is built, they match names in the language active at that time.
     */
    private android.support.v4.util.ArrayMap iconMap;

    public CategoryIconCell(Context context, ItemClickHandler itemListener) {
        super(context, itemListener);
        // This must run in the constructor because loadThumbnail reads iconMap on every bind.
        postTabTitle();
    }

    // Icons of the category entries, keyed by their display name
    private void postTabTitle() {
        iconMap=new android.support.v4.util.ArrayMap();
        iconMap.put(context.getString(R.string.bb),R.drawable.i1);
        iconMap.put(context.getString(R.string.a7n),R.drawable.qc);
        iconMap.put(context.getString(R.string.a2p),R.drawable.ih);
        iconMap.put(context.getString(R.string.a3w),R.drawable.nx);
        iconMap.put(context.getString(R.string.a3v),R.drawable.np);
        // Two category names share the i1 icon.
        iconMap.put(context.getString(R.string.oe),R.drawable.i1);
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        if(info.isDirectory()){
            // The count comes from the all_children_count property as a long, and it fills the "&"
            // placeholders of the lb template.
            long count=info.getProperties("all_children_count").getLong("all_children_count");
            titleView.setText(context.getString(R.string.lb).replace("&",String.valueOf(count)));
        }else{
            titleView.setText(StorageUtils.formatSize(info.getSize2()));
        }
    }

    @Override
    protected void loadThumbnail(FileItemHolder holder, FileInfo info, ImageView thumbView) {
        // The lookup uses the entry's exact name. A miss returns null and falls back to the
        // parent's thumbnail loading.
        Integer resID=(Integer) iconMap.get(info.getName());
        if(resID!=null){
            thumbView.setImageResource(resID);
            holder.getCircleLayout().setColor(context.getResources().getColor(R.color.fc));
        }else
            super.loadThumbnail(holder,info,thumbView);
    }

    /**
     * Left empty, so the subtitle keeps its previous state.
     */
    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {

    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        if(info.isDirectory()){
            detail.setVisibility(View.GONE);
        }else{
            String path=info.getPath3();
            if(path!=null){
                // Shows the parent folder by cutting at the last slash: "/sdcard/DCIM/a.jpg" gives
                // "/sdcard/DCIM". The path is expected to contain a "/".
                detail.setText(path.substring(0,path.lastIndexOf("/")));
                detail.setVisibility(View.VISIBLE);
            }else
                detail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        if(info.isDirectory()){
            badgeText.setVisibility(View.GONE);
        }else{
            badgeText.setVisibility(View.VISIBLE);
            String modifiedTimeDesc=context.getString(R.string.a46).concat(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
            badgeText.setText(modifiedTimeDesc);
        }

    }

}
