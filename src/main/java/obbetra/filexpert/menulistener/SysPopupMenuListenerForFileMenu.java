/*
 * Shows the system popup menu for the file view and carries out the chosen entry. showMenu decides
 * from the root setting whether the mount entry is offered, and ids() turns the enabled keys into
 * the string ids the popup lists. onClick maps a clicked string id to its action in the
 * FileLister. MENU_IDS and MENU_KEYS are parallel arrays, and setting a key to the empty string
 * hides the matching id.
 */
package obbetra.filexpert.menulistener;

import android.content.Context;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.feedback.FeedbackActivity;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.MountMenuListener;
import obbetra.filexpert.popupmenu.Listeners.SysPopupMenuListener;

public class SysPopupMenuListenerForFileMenu implements FePopuMenuListener {
	// arrays for id
	public static final int[] MENU_IDS = {
		R.string.menu_mount_system,
		R.string.settings,
		R.string.feedback,
		R.string.exit_app,
	};
	// corresponding menu keys
	private static final String[] MENU_KEYS = new String[] {
			"mount",
			"settings",
			"feedback",
			"exit",
	};
	
	/**
	 * Counts the non-empty keys, then copies the ids at those positions in order; e.g. with key 0
	 * empty the result is settings, feedback, exit_app.
	 */
	private static int[] ids() 
	{
		int cnt = 0;
        for (int i = 0; i < MENU_KEYS.length; i++) {
            if (!"".equals(MENU_KEYS[i])) {
                cnt++;
            }
        }
        int[] ret = new int[cnt];
        int idx = 0;
        for (int i = 0; i < MENU_KEYS.length; i++) {
            if (idx == cnt) {
                break;
            }
            if (!"".equals(MENU_KEYS[i])) {
                ret[idx] = MENU_IDS[i];
                idx++;
            }
        }
        return ret;
	}
	
	private BaseFragment mFragment;
	public SysPopupMenuListenerForFileMenu(BaseFragment baseFragment)
	{
		mFragment = baseFragment;
	}

	/**
	 * Menu ids are string resource ids, so each case matches an entry of MENU_IDS; a click from a
	 * context that is not a FileLister does nothing.
	 */
	@Override
	public void onClick(int menuId, Context context) {
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			switch (menuId) {
			case R.string.exit_app:
				lister.finish();
				break;
			case R.string.settings:
				lister.openSettings();
				break;
			case R.string.menu_mount_system:
				MountMenuListener.showMenu(mFragment, context);
				break;
			case R.string.feedback:
				FeedbackActivity.goFeedback(lister);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * 
	 * 显示弹出菜单
	 * 
	 * @param context
	 * @param fragment
	 *        <p/>
	 */
	public static void showMenu(Context context, BaseFragment fragment) {
		// MENU_KEYS is static, so this write is shared by all callers and must happen before ids()
		// reads it.
		if (FeApp.getSettings().isRootEnabled()) {
			MENU_KEYS[0] = "mount";
		}else{
			MENU_KEYS[0] = "";
		}
		FePopupMenu dlg = new FePopupMenu(context,ids(),context.getString(R.string.operation));
		dlg.registerOnClickListener(new SysPopupMenuListener(fragment));
		dlg.popupShow();
	}
}
