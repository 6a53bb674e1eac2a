/*
 * Horizontal scroll strip that keeps the selected tab in view. setCurrentTab only records the
 * index, raises a flag and invalidates. The next onDraw does the smooth scroll once and clears the
 * flag. A size change also raises the flag, so the position is worked out again against the new
 * width at the following draw.
 */
package obbetra.filexpert.pagertab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import obbetra.filexpert.FeApp;

public class TabHorizontalScrollView extends HorizontalScrollView {
	private int currentTab;
	private boolean needsScroll;

	public TabHorizontalScrollView(Context context) {
		super(context);
	}
	
	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void scrollToTab(int tabIndex,int tabViewWidth){
		// The target is the tab index times one fixed dip step, less half of the view width beyond
		// a second fixed dip width. smoothScrollTo keeps the result inside the scrollable range.
		int scrollPos = FeApp.getInstance().dip2px(116.66667f)*currentTab - (tabViewWidth - FeApp.getInstance().dip2px(146.66667f))/2;  
		smoothScrollTo(scrollPos,0);
	}

	public void setCurrentTab(int currentTab){
		this.currentTab = currentTab;
		this.needsScroll = true;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(needsScroll){
			scrollToTab(currentTab, getWidth());
			needsScroll = false;

		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.needsScroll = true;
	}
	

}
