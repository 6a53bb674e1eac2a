/*
 * Handles the app-list toolbar's backup, uninstall, select-all and back buttons. BUTTONS describes
 * the four buttons and is handed to ToolbarListenerBase, whose click path ends in executeClick
 * with the touched view id. Backup and uninstall act on the current provider's multi-selection
 * together with the provider's full app list.
 */
package obbetra.filexpert.EventListener;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.utils.AppOperator;

public class ToolbarListenerAppList extends ToolbarListenerBase {
    /**
     * Each row lists a button container, its image view, its text view, the normal and pressed
     * drawables and a label string, in the order passed to the base constructor.
     */
    private static final int[][] BUTTONS = new int[][] {
        new int[] {R.id.tb_app_btn2, R.id.ib_uninstall, R.id.tb_app_tv2, R.drawable.btn_uninstall_normal, R.drawable.btn_uninstall_pressed, R.string.uninstall},
        new int[] {R.id.tb_app_btn1, R.id.ib_backup,    R.id.tb_app_tv1, R.drawable.btn_backup_normal,    R.drawable.btn_backup_pressed,    R.string.backup},
        new int[] {R.id.tb_app_btn3,    R.id.ib_tselall,   R.id.tb_app_tv3, R.drawable.menu_sel_normal,     R.drawable.menu_sel_press,    R.string.selall},
        new int[] {R.id.toolbar_app_list_back, R.id.toolbar_app_list_back_img, R.id.toolbar_app_list_back_txt, R.drawable.btn_back_normal, R.drawable.btn_back_pressed, R.string.back}
    };
    
    private FileLister mLister;
    
    public ToolbarListenerAppList(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }
    
    @Override
    protected void executeClick(int touchedViewId) {
        FeDataProvider dp = FileLister.getCurrentProvider();
        // Starts empty, so a provider that is neither AppDataProvider nor
        // AppSearchResultDataProvider passes an empty app list to AppOperator.
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        
        switch (touchedViewId) {
        case R.id.tb_app_btn1:
            // Backup needs an SD card; without one, a toast joins the no-SD-card and backup-failed
            // strings with ", ", and an empty selection does nothing.
            if (FeUtil.isHasSDCard()) {
                if (!dp.getMulResult().isEmpty()) {
                    if (dp instanceof AppDataProvider) {
                        apps = ((AppDataProvider) dp).getAllApps();
                    } else if (dp instanceof AppSearchResultDataProvider) {
                        apps = ((AppSearchResultDataProvider) dp).getAllApps();
                    }
                    AppOperator.backupApp(dp.getMulResult(), apps, mLister);
                }
            } else {
                FeUtil.showToast(
                        mLister,
                        mLister.getString(R.string.no_sdcard)
                                + ", " +
                        mLister.getString(R.string.backup_failed));
            }
            break;
        case R.id.tb_app_btn2:
            if (!dp.getMulResult().isEmpty()) {
                if (dp instanceof AppDataProvider) {
                    apps = ((AppDataProvider) dp).getAllApps();
                } else if (dp instanceof AppSearchResultDataProvider) {
                    apps = ((AppSearchResultDataProvider) dp).getAllApps();
                }
                // The auto-backup-on-uninstall setting decides between backing up and then
                // uninstalling, and a plain uninstall.
                if (FileLister.getInstance().mSettings.isAutoAppBackupEnabled_uninstall()) {
                    AppOperator.backup_unstall_App(dp.getMulResult(), apps, mLister);
                } else {
                    AppOperator.uninstallApp(dp.getMulResult(), apps, mLister);
                }
            }
            break;
        case R.id.tb_app_btn3:
            // Select-all is delegated to the base class with the touched id.
            this.onClickSelectAll(touchedViewId);
            break;
        case R.id.toolbar_app_list_back:
            // The back button runs the lister's back handling, the same path as leaving the app
            // list.
            mLister.backProcess();
            break;
        }
    }

}
