package obbetra.filexpertcore.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab a page of its pager, titled by the pager's adapter; the selected tab is marked. */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;
	private TouchEventListener tabListener;
	private boolean shouldExpand;
	private float textSize = 14;
	private int textColor = 0xff666666;
	private int selectedTextColor = 0xff000000;
	private int tabBackgroundColor;
	private boolean copyToView;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pageListener != null) {
					pageListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				markSelected(position);
				if (pageListener != null) {
					pageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageListener != null) {
					pageListener.onPageScrollStateChanged(state);
				}
			}
		});
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		markSelected(pager.getCurrentItem());
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (tabBackgroundColor != 0) {
			tab.setBackgroundColor(tabBackgroundColor);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabListener != null) {
					if (pager.getCurrentItem() == position) {
						tabListener.onTabReselect();
					} else {
						tabListener.onTabClick();
					}
				}
				pager.setCurrentItem(position);
			}
		});
		tab.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (tabListener != null) {
					tabListener.onTabLongClick(v);
				}
				return true;
			}
		});
		LinearLayout.LayoutParams params = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, params);
	}

	private void markSelected(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? selectedTextColor : textColor);
		}
	}

	/** The tab of the page at position. */
	public View getTabAt(int position) {
		return tabsContainer.getChildAt(position);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	public void setOnTabListener(TouchEventListener listener) {
		this.tabListener = listener;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
	}

	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
	}

	public void setTextFirstSelectColorResource(int resId) {
		this.selectedTextColor = getResources().getColor(resId);
	}

	public void setTabBackgroundColorResouce(int resId) {
		this.tabBackgroundColor = getResources().getColor(resId);
	}

	public void setIsCopyToView(boolean copyToView) {
		this.copyToView = copyToView;
	}
}
