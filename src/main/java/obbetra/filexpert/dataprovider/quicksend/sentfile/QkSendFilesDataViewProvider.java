/*
 * Draws sent-file rows and cells by asking the data source for the logic file at each position.
 * List rows add size and send time on the info line, while grid cells show only the name and a
 * type icon. The readable path comes from QuickSend and falls back to the "sent" title when that
 * path is null or empty. The thumbnail hooks return null.
 */
package obbetra.filexpert.dataprovider.quicksend.sentfile;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.valvolio.quicksend.QuickSend;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.DataThumbViewProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class QkSendFilesDataViewProvider extends LegacyDataViewProviderBase
        implements DataThumbViewProvider {

    @Override
    public String getReadablePath() {
        String str = QuickSend.getPathString();
        if (str == null || "".equals(str)) {
            str = getLister().getString(R.string.quick_send_sent);
        }
        return str;
    }

    @Override
    public int getMenuBarId() {
        return 55;
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.quick_send_sent);
    }

    @Override
    public void fillListItemView(ListViewHolder lvh, int position) {
        if (lvh.ctv_fav != null) {
            lvh.ctv_fav.setVisibility(View.GONE);
        }
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) this
                .getDataSource();
        // The cast requires the data source to hand back QkSendLogicFile entries. A position with
        // no entry gives null, and the row is then left untouched.
        QkSendFilesDataProvider.QkSendLogicFile f = (QkSendFilesDataProvider.QkSendLogicFile) p.getWritableLogicFile(position);
        if (f != null) {
            lvh.ctv_sel.setVisibility(View.VISIBLE);
            lvh.tv_file_info.setVisibility(View.GONE);
            // type 1 is a folder
            if (f.getType() == FeLogicFile.TYPE_DIR) {
                lvh.iv.setImageResource(R.drawable.img_folder_icon);
            } else {
                lvh.tv_file_info.setVisibility(View.VISIBLE);
                this.setImageBasedOnFileType(position, lvh.iv);
                // The info line reads "size | time", built from FeUtil's readable file size and
                // last-modified text.
                lvh.tv_file_info.setText(FeUtil.getPrettyFileSize(f.getSize())
                        + " | " + FeUtil.getLastModifiedString(f.lastModified()));

                if (f.getType() == FeLogicFile.TYPE_DIR) {
                    lvh.iv.setImageDrawable(getLister().getResources()
                            .getDrawable(R.drawable.img_folder_icon));
                }
            }
            lvh.tv.setText(f.getName());
        }
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) this
                .getDataSource();
        // Grid cells use only the FeLogicFile interface, so no cast to the inner class is needed
        // here.
        FeLogicFile f = p.getWritableLogicFile(position);
        if (f != null) {

            gvh.tv.setText(f.getName());
            this.setImageBasedOnFileType(position, gvh.iv);
        }
    }

    @Override
    public Drawable getThumb(String itemTag) {
        return null;
    }

    @Override
    public String getThumbTag(int position) {
        return null;
    }
}
