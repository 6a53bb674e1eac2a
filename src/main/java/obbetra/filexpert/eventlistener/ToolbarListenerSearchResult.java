/*
 * Wires the search-result toolbar's five buttons to actions on whichever data provider is current.
 * The button table goes to the base class constructor, and clicks come back through executeClick.
 * That method fetches the provider and sends select-all to the base helper, copy, cut and delete
 * to FileOperator, and back to the lister.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class ToolbarListenerSearchResult extends ToolbarListenerBase{
	/**
	 * One row per button, with six resource ids each: the container, image and text views, two
	 * drawables and a label string.
	 */
	private static final int[][] BUTTONS = {
		{
			R.id.toolbar_search_result_selall,
			R.id.toolbar_search_result_selall_img,
			R.id.toolbar_search_result_selall_txt,
			R.drawable.btn_selall_normal,
			R.drawable.btn_selall_pressed,
			R.string.selall
		},
		{
			R.id.toolbar_search_result_copy,
			R.id.toolbar_search_result_copy_img,
			R.id.toolbar_search_result_copy_txt,
			R.drawable.btn_copy_normal,
			R.drawable.btn_copy_pressed,
			R.string.copy
		},
		{
			R.id.toolbar_search_result_cut,
			R.id.toolbar_search_result_cut_img,
			R.id.toolbar_search_result_cut_txt,
			R.drawable.btn_cut_normal,
			R.drawable.btn_cut_pressed,
			R.string.cut
		},
		{
			R.id.toolbar_search_result_delete,
			R.id.toolbar_search_result_delete_img,
			R.id.toolbar_search_result_delete_txt,
			R.drawable.btn_delete_normal,
			R.drawable.btn_delete_pressed,
			R.string.delete
		},
		{
			R.id.toolbar_search_result_back,
			R.id.toolbar_search_result_back_img,
			R.id.toolbar_search_result_back_txt,
			R.drawable.tb_file_list_back,
			R.drawable.tb_file_list_back_pressed,
			R.string.back
		}
	};

	private FileLister mLister;

	public ToolbarListenerSearchResult(FileLister act) {
		super(ToolbarListenerSearchResult.BUTTONS, act);
		mLister = act;
	}
	
	@Override
	protected void executeClick(int touchedViewId) {
		// Fetched once before the switch, even for select-all and back, which don't use it.
		FeDataProvider provider = FileLister.getCurrentProvider();
		switch (touchedViewId) {
			case R.id.toolbar_search_result_selall:
				onClickSelectAll(touchedViewId);
				break;
			
			case R.id.toolbar_search_result_copy:
				// False marks a copy; the cut case below passes true to the same call.
				FileOperator.CopyCutProcess(provider, false);
				break;
				
			case R.id.toolbar_search_result_cut:
				FileOperator.CopyCutProcess(provider, true);
				break;				
				
			case R.id.toolbar_search_result_delete:
				FileOperator.deleteProcessFirstStep(provider);
				break;
				
			case R.id.toolbar_search_result_back:
				mLister.backProcess();
				break;
		}
	}
}
