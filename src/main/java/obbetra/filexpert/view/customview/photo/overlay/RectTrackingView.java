/*
 * Abstract view that reports its visible rectangle, in its own coordinates, to subclasses through
 * onVisibleRectChanged. Attaching registers scroll and pre-draw listeners on the view tree
 * observer, and each scroll runs checkPosition. That check reports only when the window location
 * or shown state changed and the re-read rect differs from the last one. Detaching removes the
 * listeners, marks the view not shown and runs one last check. shown is kept as the AND of window
 * visibility and the view's own visibility.
 */
package obbetra.filexpert.view.customview.photo.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public abstract class RectTrackingView extends View {

	private Rect lastVisibleRect;
	private boolean attached;
	private boolean paused;
	protected abstract void onVisibleRectChanged(Rect rect);
	
	final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// Both flags false, so only a moved location or a shown change leads to a re-read.
			checkPosition(false, false);
		}
	};
	
	private  final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
        	// Returning true lets drawing go ahead unchanged.
        	return true;
        }
    };
	
	 boolean shown = false;
	 boolean windowVisible = false;
	 boolean visible = false;
	
	int[] lastLocation = new int[2];
	 boolean wasShown = false;
	 int visibilityCache = -1;

	 int windowVisibility = -1;

	public RectTrackingView(Context context) {
		super(context);
	}

	 // Re-reads the visible rect when the view moved or its shown state changed, and reports a new rect.
	 private void checkPosition(boolean scaleChanged, boolean positionChanged) {
	      if (paused) 
	    	  return;
	      int[] location = new int[2];
	      getLocationInWindow(location);
	      boolean shownChanged = (wasShown != shown);
	      // Updated at once, so a shown change triggers a re-read on one call only.
	      wasShown = shown;
	      if (scaleChanged || shownChanged || location[0] != lastLocation[0]
	          || location[1] != lastLocation[1] || positionChanged) {
	        lastLocation = location;
	        Rect visibleRect = getVisiableRect();
	        // A null last rect means the first re-read is always reported.
	        if (lastVisibleRect == null || !lastVisibleRect.equals(visibleRect)) {
	          lastVisibleRect = visibleRect;
	          onVisibleRectChanged(visibleRect);
	        }
	      }
	    }

	 // Global visible rect shifted into this view's own coordinates.
	 protected Rect getVisiableRect(){
		 Rect rect = new Rect();
		 getGlobalVisibleRect(rect);
		 int[] locations = new int[2];
		 getLocationInWindow(locations);
		 
		 // For example, a global left of 120 with the view at window x 100 gives left 20.
		 rect.left -= locations[0];
		 rect.right -= locations[0];
		 rect.top -= locations[1];
		 rect.bottom -= locations[1];
		 
		 return rect;
	 }
	 
	 @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		layoutParams.token = getWindowToken();
		layoutParams.setTitle("SurfaceView");
		visible = getVisibility() == VISIBLE;
		 // The attached flag stops a second attach from registering the same listeners twice.
		 if (!attached) {
	        ViewTreeObserver vto = getViewTreeObserver();
	        vto.addOnScrollChangedListener(scrollListener);
	        vto.addOnPreDrawListener(preDrawListener);
	        attached = true;
	      }
	}
	
	 @Override
	protected void onDetachedFromWindow() {
		if(attached){
			ViewTreeObserver vto = getViewTreeObserver();
			vto.removeOnScrollChangedListener(scrollListener);
			vto.removeOnPreDrawListener(preDrawListener);
			attached = false;
		}
		// Clearing shown first makes the following check see a shown change whenever the view had
		// been shown.
		shown = false;
		checkPosition(false,false);
		layoutParams.token = null;
		super.onDetachedFromWindow();
	}
	 
	 @Override
	protected void onWindowVisibilityChanged(int visibility) {
		 super.onWindowVisibilityChanged(visibility);
		 windowVisible = visibility == View.VISIBLE;
		 shown = windowVisible && visible;
	}
	 
	 @Override
	public void setVisibility(int visibility) {
		 super.setVisibility(visibility);
		 visible = visibility == View.VISIBLE;
		 boolean newState = windowVisible && visible;
		 // Layout is requested only when the combined shown state actually flips, e.g. VISIBLE to
		 // GONE while the window is visible.
		 if (newState != shown) {
			 requestLayout();
		 }
		 shown = newState;
	}
}
