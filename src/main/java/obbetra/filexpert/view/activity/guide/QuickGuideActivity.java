/*
 * Four-page full-screen introduction in a ViewPager, with a row of dots marking the current page.
 * The top button closes the guide. The bottom-right button moves to the next page, or closes the
 * guide on the last one. The last page also shows a button that opens StoreActivity and closes the
 * guide. mCurrentPage is shared by the page listener and the click handler.
 */
package obbetra.filexpert.view.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.view.activity.store.StoreActivity;

public class QuickGuideActivity extends AppCompatActivity implements OnClickListener {
	private ViewPager mViewPager;
	private GuidePagerAdapter mAdapter;
	/**
	 * One dot per adapter page. The array index matches the page position.
	 */
	private ImageView[] mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.co);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.o1);
		Button topRightBtn = (Button) findViewById(R.id.o3);
		Button buttomRightBtn = (Button) findViewById(R.id.o5);
		ViewGroup dotsLayout = (ViewGroup) findViewById(R.id.o4);
		topRightBtn.setOnClickListener(this);
		buttomRightBtn.setOnClickListener(this);
		mAdapter = new GuidePagerAdapter();
		initDots(dotsLayout);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(mPageChangeListener);
	}

	// 底部圆点
	private void initDots(ViewGroup dotsLayout) {
		mDots = new ImageView[mAdapter.getCount()];
		for (int row = 0; row < mAdapter.getCount(); row++) {
			mDots[row] = new ImageView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10),
					DensityUtils.dpToPx(16));
			mDots[row].setLayoutParams(params);
			if (row == 0)
				mDots[row].setBackgroundResource(R.drawable.je);
			else
				mDots[row].setBackgroundResource(R.drawable.jf);
			dotsLayout.addView(mDots[row]);
		}
	}

	/**
	 * 跳转到商店主界面，并将Intent标记设为  Intent.FLAG_ACTIVITY_NEW_TASK
	 */
	private void startStoreAndFinish() {
		Intent intent = new Intent(this, StoreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Updated by onPageSelected on swipes and by the pre-increment in onClick, so both paths agree
	 * on the page shown.
	 */
	private int mCurrentPage = 0;

	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			for (int i = 0; i < mDots.length; i++) {
				mDots[position].setBackgroundResource(R.drawable.je);
				if (i != position)
					mDots[i].setBackgroundResource(R.drawable.jf);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.o3: {
				finish();
				break;
			}
			case R.id.o5: {
				// Index 3 is the last of the four pages. Elsewhere the index is incremented first,
				// e.g. 1 becomes 2, and the pager scrolls there smoothly. onPageSelected then
				// stores the same value.
				if(mCurrentPage==3){
					finish();
				}else
					mViewPager.setCurrentItem(++mCurrentPage, true);
				break;
			}
			// This id belongs to the button inflated on the last page. instantiateItem attaches
			// this listener to it only for position 3.
			case R.id.o0: {
				startStoreAndFinish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Builds each of the four pages from the same layout and fills its text by position. Each
	 * page's root view is also its key object.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.cn, null);
			TextView guideNumView = (TextView) layout.findViewById(R.id.nu);
			TextView guideTitleView = (TextView) layout.findViewById(R.id.nv);
			TextView guideSubtitleView = (TextView) layout.findViewById(R.id.nx);
			TextView guideDescView = (TextView) layout.findViewById(R.id.ny);
			TextView guideExtraView = (TextView) layout.findViewById(R.id.nz);
			Button bottomBtn = (Button) layout.findViewById(R.id.o0);
			guideNumView.setText("0" + String.valueOf(position + 1));
			switch (position) {
				case 0:
					guideTitleView.setText(getResources().getString(R.string.kj));
					guideSubtitleView.setText(getResources().getString(R.string.kh));
					guideDescView.setText(getResources().getString(R.string.ki));
					// The first page has no extra text, so this view is cleared.
					guideExtraView.setText("");
					bottomBtn.setVisibility(View.GONE);
					break;
				case 1:
					guideTitleView.setText(getResources().getString(R.string.kc));
					guideSubtitleView.setText(getResources().getString(R.string.k_));
					guideDescView.setText(getResources().getString(R.string.ka));
					guideExtraView.setText(getResources().getString(R.string.kb));
					bottomBtn.setVisibility(View.GONE);
					break;
				case 2:
					guideTitleView.setText(getResources().getString(R.string.k9));
					guideSubtitleView.setText(getResources().getString(R.string.k6));
					guideDescView.setText(getResources().getString(R.string.k7));
					guideExtraView.setText(getResources().getString(R.string.k8));
					bottomBtn.setVisibility(View.GONE);
					break;
				case 3:
					guideTitleView.setText(getResources().getString(R.string.kg));
					guideSubtitleView.setText(getResources().getString(R.string.kd));
					guideDescView.setText(getResources().getString(R.string.ke));
					guideExtraView.setText(getResources().getString(R.string.kf));
					bottomBtn.setVisibility(View.VISIBLE);
					bottomBtn.setOnClickListener(QuickGuideActivity.this);
					break;
			}
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}
}
