package obbetra.filexpert.util2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Sizes on the screen: dp to pixels, the screen and bar heights, and small view animations.
 */
public class DensityUtils {

	private static int sAppBarHeight;

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
	}

	public static int dp2px(int dp) {
		return dpToPx(dp);
	}

	public static int dp(int dp) {
		return dpToPx(dp);
	}

	public static int dipToPx(int dp) {
		return dpToPx(dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenWidth(Context context) {
		return getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The screen's longer side: its height when held upright. */
	public static int getPortraitScreenHeight(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.max(m.widthPixels, m.heightPixels);
	}

	/** The screen's shorter side: its height when held sideways. */
	public static int getLandscapeScreenHeight(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.min(m.widthPixels, m.heightPixels);
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(24);
	}

	public static int getStatusBarHeightDp(Context context) {
		return (int) (getStatusBarHeight(context) / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The app bar's height as the home screen last set it (56dp until then). */
	public static int getTitleBarHeight() {
		return sAppBarHeight > 0 ? sAppBarHeight : dpToPx(56);
	}

	public static void setAppBarHeight(int height) {
		sAppBarHeight = height;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Slides the view down into place from above the screen after delay steps of 30 ms. */
	public static void animateIn(View view, int delay, Animator.AnimatorListener listener) {
		ObjectAnimator a = ObjectAnimator.ofFloat(view, "translationY", -dpToPx(48), 0f);
		a.setStartDelay(delay * 30L);
		a.setDuration(250);
		if (listener != null) a.addListener(listener);
		a.start();
	}

	/** Fades a list item in, the item at step delay after the ones before it. */
	public static void animateView(View view, int delay, Animator.AnimatorListener listener) {
		view.setAlpha(0f);
		ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		a.setStartDelay(delay * 30L);
		a.setDuration(200);
		if (listener != null) a.addListener(listener);
		a.start();
	}

	/** A click listener that closes the dialog. */
	public static View.OnClickListener createDismissListener(final Activity activity, final Dialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.isFinishing()) dialog.dismiss();
			}
		};
	}

	/** Shows the text in a bar at the bottom of the view. */
	/**
	 * Listener for a banner ad: the close button shows only while an ad is loaded.
	 */
	public static AdListener createAdListener(final View closeButton) {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				closeButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				closeButton.setVisibility(View.GONE);
			}
		};
	}

	public static void showMessage(View view, String message) {
		Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
	}

	/** Shows the message in a bar at the bottom of the view. */
	public static void showMessageInView(Context context, View view, int messageId) {
		Snackbar.make(view, context.getString(messageId), Snackbar.LENGTH_SHORT).show();
	}
}
