/*
 * Toolbar for the APK classification list with copy, delete, install, select-all and back buttons.
 * Install branches on the lister's settings. With silent install on, the selected files go to a
 * SilentPackageInstallerNew that runs under a FeProgressDialog. Otherwise the provider is passed
 * to FileOperator.batchExecuteProcess. Copy, delete, select-all and back act as in the
 * classification toolbar.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.batch.SilentPackageInstallerNew;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.R;

public class ToolbarListenerClassificationApk extends ToolbarListenerBase{
	private FileLister lister;
	private static final int[][] BUTTONS ; 

	static {
		// The install row reuses the grid batch images. Every other row matches the classification
		// toolbar's images and labels.
		BUTTONS = new int[][]{
				/*
				 *                    touched view id,              img id                    text view id                   normal image                               pressed image                                       string resorce id
				 * */
				{R.id.toolbar_apk_copy,                       R.id.toolbar_apk_copy_img,             R.id.toolbar_apk_copy_txt,             R.drawable.btn_copy_normal,        R.drawable.btn_copy_pressed,                R.string.copy},
				{R.id.toolbar_apk_delete,                     R.id.toolbar_apk_delete_img,           R.id.toolbar_apk_delete_txt,           R.drawable.btn_delete_normal,      R.drawable.btn_delete_pressed,              R.string.delete},
				{R.id.toolbar_apk_install,                    R.id.toolbar_apk_install_img,          R.id.toolbar_apk_install_txt,          R.drawable.btn_grid_batch_normal,  R.drawable.btn_grid_batch_pressed,          R.string.batch_install_apk},
				{R.id.toolbar_apk_selall,                     R.id.toolbar_apk_selall_img,           R.id.toolbar_apk_selall_txt,           R.drawable.btn_selall_normal,      R.drawable.btn_selall_pressed,              R.string.selall},
				{R.id.toolbar_apk_list_back,                  R.id.toolbar_apk_list_back_img,        R.id.toolbar_apk_list_back_txt,        R.drawable.btn_back_normal,        R.drawable.btn_back_pressed,                R.string.back},
		};
		
	}
	
	public ToolbarListenerClassificationApk(FileLister act) {
		super(BUTTONS,act);
		lister = act;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		FeDataProvider provider = FileLister.getCurrentProvider();
		switch (touchedViewId) {
			case R.id.toolbar_apk_copy:
				FileOperator.CopyCutProcess(provider,false);
				break;
			case R.id.toolbar_apk_delete:
				FileOperator.deleteProcessFirstStep(provider);
				break;
			case R.id.toolbar_apk_install:
				// The setting is read at click time, so changing it takes effect on the next press
				// without rebuilding the toolbar.
				if (lister.mSettings.isSlientInstallApk()) {
					// The installer receives the selected files as they stand at the moment of the
					// click.
					SilentPackageInstallerNew mSilentPackageInstaller = new SilentPackageInstallerNew(
							FileOperator.getSelecteFiles(provider));
					FeProgressDialog dlg = new FeProgressDialog(lister, mSilentPackageInstaller,
							false);
					// The dialog is built with the lister as its host and is started straight
					// away.
					dlg.start();
				} else
					FileOperator.batchExecuteProcess(provider);
				break;
			case R.id.toolbar_apk_selall:
				onClickSelectAll(touchedViewId);
				break;
			case R.id.toolbar_apk_list_back:
				lister.backProcess();
				break;
		}
	}

}
