/*
 * Handles the server-list toolbar's select-all, delete and back buttons. Clicks act only while the
 * current provider is a NetworkServerDataProvider. Delete goes through a confirmation dialog; on
 * confirmation it removes the selected entries, clears the selection and refreshes the lister.
 */
package obbetra.filexpert.EventListener;

import android.content.DialogInterface;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ToolbarListenerServerList extends ToolbarListenerBase{
	
	private static final int[][] BUTTONS = {
		{
			R.id.toolbar_server_list_selall,
			R.id.toolbar_server_list_selall_img,
			R.id.toolbar_server_list_selall_txt,
			R.drawable.btn_selall_normal,
			R.drawable.btn_selall_pressed,
			R.string.selall
		},
		{
			R.id.toolbar_server_list_delete,
			R.id.toolbar_server_list_delete_img,
			R.id.toolbar_server_list_delete_txt,
			R.drawable.btn_delete_normal,
			R.drawable.btn_delete_pressed,
			R.string.delete
		},
		{
			R.id.toolbar_server_list_back,
			R.id.toolbar_server_list_back_img,
			R.id.toolbar_server_list_back_txt,
			R.drawable.btn_back_normal,
			R.drawable.btn_back_pressed,
			R.string.back
		}
	};

	private FileLister mLister;

	public ToolbarListenerServerList(FileLister act) {
		super(ToolbarListenerServerList.BUTTONS, act);
		mLister = act;
	}
	
	@Override
	protected void executeClick(int touchedViewId) {
		FeDataProvider dp = FileLister.getCurrentProvider();
		// The exact class check excludes subclasses, and a null or any other provider makes every
		// button, back included, do nothing.
		if(dp!=null&&(dp.getClass()==NetworkServerDataProvider.class)){
			NetworkServerDataProvider ndp = (NetworkServerDataProvider)dp;
			switch (touchedViewId) {
				case R.id.toolbar_server_list_selall:
					// Select-all is skipped when the provider has no server.
					if(ndp.hasServer()){
						onClickSelectAll(touchedViewId);
					}
					break;
				case R.id.toolbar_server_list_delete:
					// Delete is skipped when the provider's multi-selection result is empty, so
					// the dialog never opens for an empty selection.
					if(!ndp.getMulResult().isEmpty()){
						removre(ndp);
					}
					break;
				case R.id.toolbar_server_list_back:
					mLister.backProcess();
					break;
			}
		}
	}
	
	private void removre(final NetworkServerDataProvider ndp){
		FEAlertDialog.Builder fb=new FEAlertDialog.Builder(mLister, mLister.getString(R.string.warning), mLister.getString(R.string.delete_confirm));
		// One listener serves both buttons. It always dismisses first, then acts only on the
		// positive button, so cancel just closes the dialog.
		DialogInterface.OnClickListener lis=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					ndp.removeSelected();
					// Clears the selection after removal, then refreshes so the list redraws
					// without the removed entries.
					ndp.selectAll(false);
					mLister.refresh();
					break;
				default:
					break;
				}
			}
		};
		fb.setPositiveButton(mLister.getString(R.string.Okay), lis);
		fb.setNegativeButton(mLister.getString(R.string.cancel), lis);
		fb.show();
	}
}
