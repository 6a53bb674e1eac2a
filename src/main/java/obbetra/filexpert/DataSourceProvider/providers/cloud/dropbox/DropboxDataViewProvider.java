/*
 * Supplies the display side of a Dropbox listing: title, list and grid item views, toolbar id, tab
 * label and visible menu items. The title is the human-readable path of the provider's current
 * logical file, or the tab name when there is none. Item views read the FeLogicFile at a position,
 * showing the folder icon for type 1 and the file-type icon otherwise. processOptionsMenu shows
 * only the ids in menuArr, out of all ids in FileLister.SYS_MENU_IMG.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.dropbox;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class DropboxDataViewProvider extends FeDataViewProviderBase {
    /**
     * Ids of the options-menu items kept visible; all other SYS_MENU_IMG ids are hidden.
     */
    private int[] menuArr = { 
            R.id.SYS_SORT, 
            R.id.menu_grid_batch,
            R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE, };

    @Override
    public String getTitle() {

        // The data source must be a DropboxDataProvider for this cast to succeed.
        DropboxDataProvider p = (DropboxDataProvider) getDataSource();
        FeLogicFile f = p.getCurrentPathLogicFile();
        return f!=null?f.getHumanReadablePath():getTabName();
    }

    @Override
    public void fillListItemView(ListViewHolder lvh, int position) {
        // List rows show the selection checkbox and hide the file-info line.
        lvh.ctv_sel.setVisibility(View.VISIBLE);
        lvh.tv_file_info.setVisibility(View.GONE);
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
        FeLogicFile file = p.getWritableLogicFile(position);
        // type 1 is a directory
        if (file.getType() == 1) {
            lvh.iv.setImageResource(R.drawable.folder);
        } else {
            setImageBasedOnFileType(position, lvh.iv);
        }
        lvh.tv.setText(file.getName());
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
        FeLogicFile file = p.getWritableLogicFile(position);
        // With no file at this position, the cell keeps whatever icon and text it already had.
        if (file == null) {
            return;
        }
        if (file.getType() == 1) {
            gvh.iv.setImageResource(R.drawable.folder);
        } else {
            setImageBasedOnFileType(position, gvh.iv);
        }
        gvh.tv.setText(file.getName());
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_file_operate;
    }

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return true;
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.dropbox);
    }

    /**
     * Linear scan of menuArr for the id.
     */
    private boolean needMenu(int id) {
        for (int i = 0; i < menuArr.length; i++) {
            if (menuArr[i] == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void processOptionsMenu(Menu menu) {
        for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
            int id = FileLister.SYS_MENU_IMG[i][0];
            // Each SYS_MENU_IMG id must be present in the menu, or setVisible is called on null.
            MenuItem m = menu.findItem(id);
            if (needMenu(id)) {
                m.setVisible(true);
            } else {
                m.setVisible(false);
            }
        }
    }

}
