/*
 * Toolbar for browsing a compressed file with select-all, copy, encoding and back buttons. The
 * encoding button opens a menu from EncodeChooseListener, with this object as the callback. The
 * chosen encoding arrives in after, which stores it for VFSDataProvider and refreshes the list.
 * Copy sends the current provider to FileOperator as a copy, not a cut.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.popupmenu.Listeners.EncodeChooseListener;
import obbetra.filexpert.R;

public class ToolbarListenerCompressView extends ToolbarListenerBase implements EncodeChooseListener.AfterChooseEncode{
	private FileLister mLister;
	
	private static final int[][] BUTTONS ;
	static{
		// Back uses the tb_file_list_back images, as in the file list toolbar, and the encoding
		// button uses the settings images.
		BUTTONS = new int[][]{
				/*
				 *                    touched view id,                   img id                      text view id                        normal image                                     pressed image                                       string resorce id
				 * */
				{R.id.toolbar_compress_view_selall,                   R.id.toolbar_compress_view_selall_img,        R.id.toolbar_compress_view_selall_txt,         R.drawable.btn_selall_normal,                            R.drawable.btn_selall_pressed,                                     R.string.selall },
				{R.id.toolbar_compress_view_copy,                     R.id.toolbar_compress_view_copy_img,          R.id.toolbar_compress_view_copy_txt,           R.drawable.btn_copy_normal,                              R.drawable.btn_copy_pressed,                                       R.string.copy },
				{R.id.toolbar_compress_view_encode,                   R.id.toolbar_compress_view_encode_img,        R.id.toolbar_compress_view_encode_txt,         R.drawable.btn_settings_normal,                          R.drawable.btn_settings_pressed,                                   R.string.encoding },
				{R.id.toolbar_compress_view_back,                     R.id.toolbar_compress_view_back_img,          R.id.toolbar_compress_view_back_txt,           R.drawable.tb_file_list_back,                            R.drawable.tb_file_list_back_pressed,                              R.string.back },
		};
		
	}

	public ToolbarListenerCompressView(FileLister act) {
		super(BUTTONS, act);
		this.mLister = act;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		// Fetched before the switch, although only the copy case uses it.
		FeDataProvider provider = FileLister.getCurrentProvider();
		switch (touchedViewId) {
			case R.id.toolbar_compress_view_selall:
				onClickSelectAll(touchedViewId);
				break;
			case R.id.toolbar_compress_view_copy:
				FileOperator.CopyCutProcess(provider, false);
				break;
			case R.id.toolbar_compress_view_encode:
				// Only shows the menu. Nothing changes until after is called with a choice.
				EncodeChooseListener.showMenu(mLister, this);
				break;
			case R.id.toolbar_compress_view_back:
				mLister.backProcess();
				break;
		}
	}

	/**
	 * Receives the encoding picked in the menu that executeClick opened.
	 */
	@Override
	public void after(String encode) {
		// dest_encode is a static field, so the encoding is shared by all VFSDataProvider
		// instances until it is set again. The refresh reloads the list after the change.
		VFSDataProvider.dest_encode = encode;
		mLister.refresh();
	}

}
