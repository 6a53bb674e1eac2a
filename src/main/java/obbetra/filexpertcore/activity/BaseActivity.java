/*
 * Base screen for the file browser that every concrete screen extends. It holds helpers for each
 * instance and static state that all instances in the process share. onCreate builds the
 * content-provider client, records the instance as current and pushes it on a shared stack, then
 * creates the content manager and helpers; onDestroy takes it back off. The paste list and cut
 * flag are static, so a selection copied in one screen is visible to every other screen until it
 * is replaced or cleared.
 */
package obbetra.filexpertcore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.ContentManager;
import obbetra.filexpertcore.FileActivityCallback;
import obbetra.filexpertcore.StringResources;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.AppUtilsHelper;

public abstract class BaseActivity extends AppCompatActivity implements FileActivityCallback {
	/**
	 * Static, so one path is shared by every screen in the process, and setCurrentPath overwrites
	 * it for all of them.
	 */
	protected static String currentPath = "";
	private static ArrayList<String> pasteList;
	private static boolean pasteCutMode;
    private static BaseActivity currentActivity;
    public static Stack<BaseActivity> activityStack;
    private ContentManager contentManager;
    private NavigationHelper navigationHelper;
    private AppUtilsHelper appUtilsHelper;
    public FeContentProviderClient contentProviderClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the client is already non-null while the superclass's
		// creation runs.
		contentProviderClient = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.local");
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // The instance goes on the stack before the helpers are built, so getTopActivity already
        // returns it while they initialise.
        pushActivityToStack();
        initContentManager();
        initHelpers();
    }

	public ContentManager getContentManager() {
		return contentManager;
	}

	public void setContentManager(ContentManager contentManager) {
		this.contentManager = contentManager;
	}

	/**
	 * Public so a subclass can replace the manager; onCreate calls it once per instance, and
	 * setContentManager can swap it later.
	 */
	public void initContentManager() {
		contentManager = new ContentManager();
	}
    
	private void initHelpers() {
		navigationHelper = new NavigationHelper(this);
		appUtilsHelper = AppUtilsHelper.getInstance(this);
	}
	
	public AppUtilsHelper getAppUtilsHelper() {
		return appUtilsHelper;
	}
	
	public NavigationHelper getNavigationHelper() {
		return navigationHelper;
	}
	
	public FeContentProviderClient getContentProviderClient() {
		return contentProviderClient;
	}
	
	/**
	 * Creates the shared stack on first use; each onCreate pushes its instance once.
	 */
	private void pushActivityToStack() {
    	if (activityStack == null) {
    		activityStack = new Stack<BaseActivity>();
    	}
    	activityStack.push(this);
    }
	
	@Override
	protected void onDestroy() {
		if (activityStack != null) {
			// Uses remove rather than pop because this instance need not be on top; if it is no
			// longer on the stack, for example after closeActivity popped it, nothing changes.
			activityStack.remove(this);
		}
		if (currentActivity == this) {
			// Hands the current role to whatever is now on top, or to null once the stack is
			// empty.
			currentActivity = (activityStack == null || activityStack.isEmpty()) ? null : activityStack.peek();
		}
		super.onDestroy();
	}
	
	public Class<? extends BaseActivity> getActivityClass() {
		return getMainActivityClass();
	}
    
    /**
     * When the stack is empty it is rebuilt holding currentActivity, which may be null, so callers
     * can receive null.
     */
    public static BaseActivity getTopActivity() {
    	if (activityStack == null || activityStack.isEmpty()) {
    		activityStack = new Stack<BaseActivity>();
    		activityStack.push(currentActivity);
    	}
        return activityStack.peek();
    }
    
    /**
     * Pops the top entry whichever instance calls it; returns false only when there is nothing to
     * pop.
     */
    public static boolean popActivityFromStack() {
    	if (activityStack == null || activityStack.isEmpty()) {
    		return false;
    	}
    	activityStack.pop();
    	return true;
    }
    
    public void closeActivity() {
    	// The pop removes the top entry, which is this screen only when it is on top; onDestroy's
    	// remove then has nothing left to remove for it.
    	popActivityFromStack();
    	finish();
    }
    
    /**
     * Returns the shared list itself, so a caller's changes are seen by every screen.
     */
    public List<String> getPasteList() {
        if (pasteList == null) {
        	pasteList = new ArrayList<String>();
        }
        return pasteList;
    }
    
    public boolean isPasteCutMode() {
    	return pasteCutMode;
    }
    
    /**
     * Empties the existing list instead of dropping it, so references already taken from
     * getPasteList see it empty.
     */
    public void clearPasteList() {
        pasteCutMode = false;
        if (pasteList != null) {
        	pasteList.clear();
        }
    }
    
    /**
     * Replaces rather than appends: after copying [a, b], a later cut of [c] leaves only [c] with
     * cut mode on. Null or empty input returns false and leaves the previous list and mode as they
     * were.
     */
    public boolean addToPaste(ArrayList<String> selectedFiles, boolean cutMode) {
        if (selectedFiles == null || selectedFiles.size() < 1) {
            return false;
        }
        
        if (pasteList == null) {
            pasteList = new ArrayList<String>();
        } else {
        	pasteList.clear();
        }
        pasteCutMode = cutMode;
        pasteList.addAll(selectedFiles);

        // The toast uses the top screen as its context, which may not be the instance this was
        // called on.
        Toast.makeText(getTopActivity(), StringResources.add_to_paste, Toast.LENGTH_SHORT).show();
        return true;
    }
    
    /** The name of the user logged in to the app's account, "" when none is. */
    public static String getLoginUserName() {
        return obbetra.filexpertcore.settings.SettingsStore.getInstance().getString("feUsername", "");
    }

    public static String getCurrentPath() {
    	return currentPath;
    }
    
    public static void setCurrentPath(String path) {
    	currentPath = path;
    }
    
    public abstract void refreshContent();
    public abstract void clearSelection();
    public abstract void updateTitle();
    public abstract me.relex.viewpagerheaderscrolldemo.b.c getScrollHelper();
    public abstract boolean isFragmentAttached();
    public abstract boolean isMultiSelectMode();
    public abstract void setSearchMode(boolean isSearch, boolean search_again);
    public abstract void showFragment(ContentListFragmentBase fragment, boolean addToBackStack);
    public abstract void removeFragment(ContentListFragmentBase fragment);
    /**
     * getActivityClass returns whatever this yields.
     */
    public abstract Class<? extends BaseActivity> getMainActivityClass();
    public abstract ContentListFragmentBase getCurrentFragment();
	public abstract void setToolbarVisible(boolean isVisible);

	/**
	 * The chosen tree comes back through onActivityResult with request code 42, which the handling
	 * screen must match.
	 */
	public void openDocumentTree() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 42);
	}

}
