/*
 * Toolbar for the bookmark list with select-all, remove and back buttons. Remove asks for
 * confirmation in a dialog when the current provider has a selection. On the positive button it
 * removes the selected bookmarks, clears the selection and refreshes the lister.
 */
package obbetra.filexpert.EventListener;

import android.content.DialogInterface;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.fav.FavDataProvider;
import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ToolbarListenerBookmarkList extends ToolbarListenerBase  {
	private static final int[][] BUTTONS ; 
	private FileLister mFl;
	static {
		// Rows follow the column order of ToolbarListenerBase.ResouceIndex. The first column is
		// the id that executeClick switches on, so a row without a matching case does nothing on
		// release.
		BUTTONS = new int[][]{
				/*
				 *                    touched view id,          img id                    text view id              normal image                          pressed image                                string resorce id
				 * */
				{R.id.toolbar_bookmark_selall_touched,    R.id.toolbar_bookmark_selall_img,     R.id.toolbar_bookmark_selall_txt,     R.drawable.btn_selall_normal,       R.drawable.btn_selall_pressed,       R.string.selall},
				{R.id.toolbar_bookmark_delete_touched,    R.id.toolbar_bookmark_delete_img,     R.id.toolbar_bookmark_delete_txt,     R.drawable.btn_delete_normal,       R.drawable.btn_delete_pressed,       R.string.remove_bookmark},
				{R.id.toolbar_bookmark_back,              R.id.toolbar_bookmark_back_img,       R.id.toolbar_bookmark_back_txt,       R.drawable.btn_back_normal,         R.drawable.btn_back_pressed,         R.string.back},
		};
		
	}
	
	public ToolbarListenerBookmarkList(FileLister lister) {
		super(BUTTONS,lister);
		this.mFl = lister;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		switch (touchedViewId) {
		case R.id.toolbar_bookmark_selall_touched:
			onClickSelectAll(touchedViewId);
			break;
		case R.id.toolbar_bookmark_delete_touched:
			removeSelected();
			break;
		case R.id.toolbar_bookmark_back:
			mFl.backProcess();
			break;
		}
	}
	
	private void removeSelected() {
		// An empty selection shows no dialog at all.
		if(!FileLister.getCurrentProvider().getMulResult().isEmpty()){
			FEAlertDialog.Builder fb = new FEAlertDialog.Builder(mFl, mFl.getString(R.string.warning) , mFl.getString(R.string.alert_remove_bookmar_msg));
			// One listener serves both dialog buttons. It dismisses the dialog in every case and
			// acts only on the positive one.
			ClickListener lis = new ClickListener();
			fb.setPositiveButton(mFl.getString(R.string.Okay), lis);
			fb.setNegativeButton(mFl.getString(R.string.cancel), lis);
			fb.show();
		}
		
	}
	
	private void doRemoveSelected(){
		FeDataProvider dp = FileLister.getCurrentProvider();
		// Removal applies only when the current provider is a FavDataProvider. Any other provider
		// is left as it is, though the lister is still refreshed after the positive button.
		if(dp instanceof FavDataProvider){
			((FavDataProvider) dp).removeSelected();
			dp.selectAll(false);
		}
	}

	private class ClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dlg, int btn) {
			dlg.dismiss();
			switch (btn) {
			case DialogInterface.BUTTON_POSITIVE:
				doRemoveSelected();
				mFl.refresh();
				break;
			}
			
		}
	}

}
