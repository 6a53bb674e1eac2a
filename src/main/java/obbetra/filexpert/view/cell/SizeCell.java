/*
 * Fills list rows that lead with size. The title shows the size only when it is positive, and the
 * detail shows a file's parent folder. The badge shows modified time, with the a46 label on files
 * only.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileListAdapter;

public class SizeCell extends FileListAdapter {

    public SizeCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx, itemListener);
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        long size=info.getSize2();
        // A size of 0 or less hides the title, so empty and unknown sizes show nothing.
        if(size>0){
            titleView.setVisibility(View.VISIBLE);
            String title= StorageUtils.formatSize(size);
            titleView.setText(title);
        }
        else
            titleView.setVisibility(View.GONE);
    }

    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {
        // The subtitle is cleared so a recycled row does not keep old text.
        subTitle.setText("");
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        if(info.isDirectory()){
            detail.setVisibility(View.GONE);
        }else{
            String path=info.getPath3();
            if(path!=null){
                // Cuts at the last slash: "/sdcard/Music/a.mp3" shows "/sdcard/Music". The path is
                // expected to contain a "/".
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
        // Directories show the bare time, and files put the a46 label before it.
        if(info.isDirectory()){
            badgeText.setText(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
        }else{
            String modifiedTimeDesc=context.getString(R.string.a46).concat(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
            badgeText.setText(modifiedTimeDesc);
        }
    }
}
