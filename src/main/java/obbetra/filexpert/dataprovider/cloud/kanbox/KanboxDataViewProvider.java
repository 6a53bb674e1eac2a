/*
 * Fills list and grid rows for the Kanbox listing, reading each entry by position from the data
 * provider's current listing, and supplies the tab title and path label. Folders get the folder
 * icon, and files get an icon chosen by file type. List rows hide the favorite toggle and the file
 * info line and keep the selection box visible.
 */
package obbetra.filexpert.dataprovider.cloud.kanbox;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class KanboxDataViewProvider extends LegacyDataViewProviderBase {
    @Override
    public String getReadablePath() {
        KanboxDataProvider p = (KanboxDataProvider) getDataSource();
        String path = p.getReadablePath();
        // Falls back to the Kanbox label string when the provider reports no path.
        if (path == null) {
            path = getLister().getString(R.string.kanbox);
        }
        return path;
    }

    @Override
    public void fillListItemView(final ListViewHolder lvh, final int position) {
        if (lvh.ctv_fav != null) {
            lvh.ctv_fav.setVisibility(View.GONE);
        }
        lvh.ctv_sel.setVisibility(View.VISIBLE);
        lvh.tv_file_info.setVisibility(View.GONE);
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
        // The position indexes the provider's current listing, so the rows follow its sorted
        // order.
        FeLogicFile file = p.getWritableLogicFile(position);
        if (file.getType() == FeLogicFile.TYPE_DIR) {
            lvh.iv.setImageResource(R.drawable.img_folder_icon);
        } else {
            setImageBasedOnFileType(position, lvh.iv);
        }
        lvh.tv.setText(file.getName());
    }

    @Override
    public void fillGridItemView(final GridViewHolder gvh, final int position) {
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
        FeLogicFile file = p.getWritableLogicFile(position);
        if (file.getType() == FeLogicFile.TYPE_DIR) {
            gvh.iv.setImageResource(R.drawable.img_folder_icon);
        } else {
            setImageBasedOnFileType(position, gvh.iv);
        }
        gvh.tv.setText(file.getName());
    }

    @Override
    public String getTabName() {
        return this.getLister().getString(R.string.kanbox);
    }

    @Override
    public int getMenuBarId() {
        return 29;
    }
}
