/*
 * Toolbar action that hides the tab widget, stores the hidden state in the settings and refreshes
 * the lister.
 */
package obbetra.filexpert.Toolbar;

import android.view.View;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonHideTab {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.mTabWidget.setVisibility(View.GONE);
		lister.m_TabDisplay = false;
		// m_TabDisplay is cleared first, so the value saved here is false.
		lister.mSettings.setShowTabsState(lister.m_TabDisplay);
		lister.refresh();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_hidetab;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.hide_tabs;
	}
	
	public static int getImageIdPressed() {
		return R.drawable.menu_hidden_tab_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_hidden_tab_normal;
	}
}
