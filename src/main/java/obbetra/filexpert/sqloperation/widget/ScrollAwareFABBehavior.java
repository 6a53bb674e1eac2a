/*
 * Hides a floating action button inside a CoordinatorLayout by sliding it below its position when
 * nested content scrolls down, and shows it again when content scrolls up. onStartNestedScroll
 * accepts vertical scrolls, and onNestedScroll picks hide or show from the sign of dyConsumed.
 * Both hide paths set isAnimating, so a hide does not restart while one is running.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

  /**
   * Shared by both show paths and by the hide path for API levels below 14.
   */
  private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
  private boolean                   isAnimating  = false;

  /**
   * The (Context, AttributeSet) signature is the one CoordinatorLayout uses when a behavior is
   * named in layout XML.
   */
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
  }

  /**
   * On API 14 and above, the button moves down by its own measured height plus dpToPx(24), and
   * becomes GONE only when the animation ends. A cancel only clears isAnimating and leaves
   * visibility as it was.
   */
  private void hide(final FloatingActionButton fab) {
    if (Build.VERSION.SDK_INT >= 14) {
      ViewCompat.animate(fab).
          translationY(fab.getMeasuredHeight() + DensityUtils.dpToPx(24)).
          withLayer().setListener(new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
          isAnimating = true;
        }

        @Override
        public void onAnimationCancel(View view) {
          isAnimating = false;
        }

        @Override
        public void onAnimationEnd(View view) {
          isAnimating = false;
          view.setVisibility(View.GONE);
        }
      }).start();
    } else {
      // On older API levels, an XML animation runs for 200 ms with the shared interpolator, and
      // the button is set GONE when it ends.
      Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.r);
      anim.setInterpolator(interpolator);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          isAnimating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          isAnimating = false;
          fab.setVisibility(View.GONE);
        }
      });
      fab.startAnimation(anim);
    }
  }

  /**
   * Visibility is set first so the slide-in can be seen, and translationY 0 undoes the hide
   * offset. setListener(null) removes the hide listener left on the same animator, so finishing
   * the show does not set the button GONE.
   */
  private void show(FloatingActionButton fab) {
    fab.setVisibility(View.VISIBLE);
    if (Build.VERSION.SDK_INT >= 14) {
      ViewCompat.animate(fab).translationY(0.0F).setInterpolator(interpolator).withLayer().setListener((ViewPropertyAnimatorListener) null).start();
    } else {
      Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.q);
      anim.setDuration(200);
      anim.setInterpolator(interpolator);
      fab.startAnimation(anim);
    }
  }

  /**
   * A positive dyConsumed means content scrolled down. show does not check isAnimating, so
   * scrolling up during a hide starts the show at once.
   */
  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
      View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
        dyUnconsumed);
    if (dyConsumed > 0 && !isAnimating && child.getVisibility() == View.VISIBLE) {
      hide(child);
    } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
      show(child);
    }
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
      View directTargetChild, View target, int nestedScrollAxes) {
    // Only an exact vertical-axis value is accepted here. A value with both axis bits set is not
    // equal, so the superclass decides it.
    return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(
        coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }


}
