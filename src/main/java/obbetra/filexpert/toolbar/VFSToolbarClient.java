/*
 * Adapts the file-operation toolbar to a VFS provider whose current mode picks the menus. In mode
 * 5 it shows the zip menu, returns 0 for paste and handles an encoding item. Any other mode gets
 * the cloud file menu and the superclass paste id. A chosen encoding comes back through after,
 * which stores it and refreshes the lister.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.popupmenu.Listeners.EncodeChooseListener;
import obbetra.filexpert.statistics.StatisticsHelper;

public class VFSToolbarClient extends FileOperateToolbarClient implements
        EncodeChooseListener.AfterChooseEncode {

    private VFSDataProvider mProvider;

    public VFSToolbarClient(VFSDataProvider provider) {
        super(provider);
        mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {
        return mProvider.getCurrentVfsMode() == 5 ? R.menu.toolbar_zip
                : R.menu.toolbar_file_cloud;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return mProvider.getCurrentVfsMode() == 5 ? R.menu.toolbar_zip
                : R.menu.toolbar_file_cloud;
    }

    @Override
    public int getPasteToolbarId() {
        return mProvider.getCurrentVfsMode() == 5 ? 0 : super
                .getPasteToolbarId();
    }

    @Override
    public void onItemClick(int id) {

        // The encoding item is handled only in mode 5, yet every click, this one included, still
        // goes on to super.onItemClick.
        if (mProvider.getCurrentVfsMode() == 5) {
            if (id == R.id.toolbar_zip_encode) {
                StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
                        73,
                        1);
                EncodeChooseListener.showMenu(mProvider.getLister(), this);
            }
        }
        super.onItemClick(id);
    }

    @Override
    public void after(String encode) {
        // dest_encode is static, so the chosen encoding is shared by every VFSDataProvider, not
        // just this client's provider.
        VFSDataProvider.dest_encode = encode;
        mProvider.getLister().refresh();

    }

}
