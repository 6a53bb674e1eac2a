/*
 * Shows a long-press operations menu for a remote file and runs the selected action against that
 * file or the current provider. showMenu first adjusts the shared id list for Bluetooth
 * availability, then builds the popup with this instance as its listener. The popup later reports
 * the picked string resource id to onClick. Delete, copy and cut work on the current provider at
 * the lister's selected position, whereas detail, bookmark, rename and Bluetooth sending use the
 * stored file.
 */
package obbetra.filexpert.DataSourceProvider.providers.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;

public class RemoteFileLongClickListener implements FePopuMenuListener {


    /**
     * Static and mutable: index 5 holds the Bluetooth entry and is rewritten by resetIds, so every
     * instance shares whatever the last showMenu call set there.
     */
    private static final int[] IDS = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail,
            R.string.send_via_bt, R.string.add_bookmark};


    protected FeLogicFile file;


    public RemoteFileLongClickListener(FeLogicFile file) {
        this.file = file;

    }

    public  void  showMenu(Context context) {

       // Must run before the popup is built so that slot 5 matches this file rather than a file
       // shown earlier.
       resetIds(file);


        FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.operation), context);
        dlg.registerOnClickListener(this);
        dlg.popup();


    }

    // The Bluetooth entry is hidden (-1) unless the file is a plain file and an adapter exists
    private static void resetIds(FeLogicFile file) {

        if (file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null) {
            IDS[5] = R.string.send_via_bt;

        } else {
            IDS[5] = -1;

        }

    }


    @Override
    public void onClick(int id, Context context) {
        if (context instanceof FileLister) {
            FileLister lister = (FileLister) context;
            // Assumes the current provider is an FeLogicFileDataProvider; any other type makes
            // this cast throw ClassCastException, even for detail or bookmark clicks that never
            // use it.
            FeLogicFileDataProvider provider = (FeLogicFileDataProvider) FileLister.getCurrentProvider();
            switch (id) {
                case R.string.detail:
                    ShowFileDetail.showDetail(file, lister);

                    break;


                case R.string.add_bookmark:
                    FeBookmarkMgr.addFeLogicFile(file);

                    break;


                case R.string.delete:
                    FileOperator.deleteProcessFirstStep((FeDataProvider) provider, lister.getItemPosition());
                    break;
                case R.string.copy:
                    FileOperator.CopyCutProcess((FeDataProvider) provider, lister.getItemPosition(), false);
                    break;
                case R.string.cut:
                    // Same path as copy; the true flag marks the operation as a cut.
                    FileOperator.CopyCutProcess((FeDataProvider) provider, lister.getItemPosition(), true);
                    break;
                case R.string.rename:
                    new RenameDlg(lister, file);
                    break;

                case R.string.send_via_bt:
                    BtDeviceSelectListeners.showMenu(lister, file);
                    break;




            }
        }
    }
}
