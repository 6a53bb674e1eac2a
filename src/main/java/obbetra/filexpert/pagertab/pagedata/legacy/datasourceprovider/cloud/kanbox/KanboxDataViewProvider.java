/*
 * Renders the Kanbox tab for the legacy page view framework. The title shows the current listing
 * path, falling back to the Kanbox label before any folder has been listed. Each list or grid cell
 * shows a folder icon for type 1 entries and a type-based icon otherwise. The options menu is cut
 * down to the ids in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class KanboxDataViewProvider extends LegacyDataViewProviderBase {

    /**
     * Menu ids kept visible for this tab; every other entry of FileLister.SYS_MENU_IMG is hidden.
     */
    private int[] menuArr={
            R.id.SYS_SORT, R.id.menu_grid_batch,R.id.menu_search,
            R.id.SYS_CREATE, R.id.SYS_MORE };

    @Override
    public String getTitle() {
        // The data source is assumed to be a KanboxDataProvider.
        KanboxDataProvider gp = (KanboxDataProvider) getDataSource();
        String path = gp.getListingPath();
        if (path == null) {
            path = getLister().getString(R.string.kanbox);
        }
        return path;
    }

    @Override
    public void fillListItemView(ListViewHolder vh, int position) {
        // List rows always show the selection checkbox and hide the file info line.
        vh.ctv_sel.setVisibility(View.VISIBLE);
        vh.tv_file_info.setVisibility(View.GONE);
        FeLogicFileDataProvider dataProvider =
                (FeLogicFileDataProvider) getDataSource();
        // Positions index the provider's current listing, so the cell reflects its sorted order.
        FeLogicFile file = dataProvider.getWritableLogicFile(position);
        if (file.getType() == 1) {
            vh.iv.setImageResource(R.drawable.folder);
        } else {
            setImageBasedOnFileType(position, vh.iv);
        }
        vh.tv.setText(file.getName());
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        FeLogicFileDataProvider dataProvider =
                (FeLogicFileDataProvider) getDataSource();
        FeLogicFile file = dataProvider.getWritableLogicFile(position);
        if (file.getType() == 1) {
            gvh.iv.setImageResource(R.drawable.folder);
        } else {
            setImageBasedOnFileType(position, gvh.iv);
        }
        gvh.tv.setText(file.getName());
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.kanbox);
    }

    /**
     * Linear scan over menuArr.
     */
    private boolean needMenu(int id) {
        int size = menuArr.length;
        for (int i=0;i<size;i++) {
            if (menuArr[i] == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void processOptionsMenu(Menu menu) {

        // Only the first column of each SYS_MENU_IMG row, the menu id, is used; each item is shown
        // exactly when needMenu finds its id.
        for (int i=0;i<FileLister.SYS_MENU_IMG.length;i++) {
            int id = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(id);
            if(needMenu(id)){
                m.setVisible(true);
            }else{
                m.setVisible(false);
            }
        }
    }

    @Override
    public int getMenuBarId() {
        return 29;
    }

}
