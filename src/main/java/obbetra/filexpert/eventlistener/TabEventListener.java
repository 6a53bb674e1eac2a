/*
 * Supplies the tab strip's click handlers and switches tabs through the FileLister singleton.
 * getOnClickListener lazily creates one listener per button kind and caches it in an array indexed
 * by the constants. Normal tabs switch, the selected tab's right button removes its tab, the
 * new-tab button adds a tab, and a long press opens the tab operations menu. switch2Tab saves the
 * current mode and path onto the old tab's stack before navigating to the top state of the new
 * tab's stack.
 */
package obbetra.filexpert.EventListener;

import android.view.View;

import java.util.Stack;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FeRunningState;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.TabOperationListener;
import obbetra.filexpert.UiPainter.TabPainter;

public class TabEventListener implements View.OnLongClickListener {
	public static final int NEW_TAB = 0;
	public static final int NOR_LEFT = 1;
	public static final int NOR_RIGHT = 2;
	public static final int SEL_LEFT = 3;
	public static final int SEL_RIGHT = 4;
	public static final int NOR_MIDDLE = 5;
	public static final int SEL_MIDDLE = 6;
	
	/**
	 * Indexed by the seven constants 0 to 6; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private View.OnClickListener[] listeners = new View.OnClickListener[7];

	public TabEventListener() {
	
	}

	public View.OnClickListener getOnClickListener(int which){
		if(this.listeners[which] == null){
			switch(which){
				case NEW_TAB:
					this.listeners[which] = new NewTabListener();
					break;
		
				case NOR_LEFT:
				case NOR_MIDDLE:
				case NOR_RIGHT:
					this.listeners[which] = new NormalTabClickListener();
					break;
				
				case SEL_LEFT:
				case SEL_MIDDLE:
					// SEL_LEFT and SEL_MIDDLE cache null, so the selected tab's left and middle
					// parts get no click handler.
					this.listeners[which] = null;
					break;
					
				case SEL_RIGHT:
					this.listeners[which] = new SelectedTabRightClickListener();
			}
		}
		
		return this.listeners[which];
	}
	
	public static int getTabIdByTag(String tab){
		// The first four characters are dropped and the rest parsed as a decimal int, so "abcd12"
		// gives 12; a shorter tag or a non-numeric rest throws.
		String tabCount = tab.substring(4);
		
		return Integer.parseInt(tabCount);
	}
	
	public static int getTabCount(){
		return FileLister.getInstance().getTabCount();
	}
	
	public static int getCurrentTab(){
		return FileLister.getInstance().getCurrentTabId();
	}
	
	public static void updateCurrentTab(int tab){
		FileLister.getInstance().setCurrentTabId(tab);
	}

	private class SelectedTabRightClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag carries the tab id as an Integer.
			int tabId = (Integer) v.getTag();
			FileLister lister = FileLister.getInstance();
			
			lister.removeTab(tabId);
		}

	}

	private class NormalTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while a directory change is still in progress.
			if (FileLister.getInstance().m_goto_in_progress == true){
				return;
			}

			View tab = FileLister.getInstance().findViewById((Integer) v.getTag());
			if(tab != null) {
				switch2Tab(tab.getId());
			}
		}

	}
	
	public void switch2Tab(int newTabId){
		FileLister lister = FileLister.getInstance();
        View oldTab = lister.getCurrentTab();
        View newTab = lister.getTab(newTabId);
        
        if(oldTab != null) {
        	TabPainter.makeTabNormal(oldTab);
        }
        
        TabPainter.makeTabHighlight(newTab);
        
        FeDataProvider curPro = FileLister.getCurrentProvider();
        if(curPro != null){
	        int curMode = curPro.getHandleMode();
	        String curPath = lister.getCurrentPath();
	        // Snapshots the current mode and path so that returning to this tab resumes there; a
	        // state that contains() already finds is not pushed again.
	        FeRunningState runningState = new FeRunningState(curMode, curPath);
	        
	        Stack<FeRunningState> stackOld = lister.getCurrentStack();
			if(stackOld != null && !stackOld.contains(runningState)){
				stackOld.push(runningState);
			}
        }

        
		Stack<FeRunningState> stackNew = lister.getStack(newTabId);
		// The new tab's stack must hold at least one state, since peek throws on an empty stack;
		// its saved path, mode and position are restored as a FORWARD entry under the new tab's
		// id.
		FeRunningState state = stackNew.peek();
		lister.gotoDirGeneric(state.path, DIR_ENTER_MODE.FORWARD, state.runningMode, newTabId, state.position);
	}

	private class NewTabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			FileLister lister = FileLister.getInstance();

			int id = lister.addNewTab();
			View tab = lister.getTab(id);
			// The added tab is painted normal and not switched to.
			TabPainter.makeTabNormal(tab);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		TabOperationListener.showMenu(FileLister.getInstance(), (Integer) v.getTag());
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
