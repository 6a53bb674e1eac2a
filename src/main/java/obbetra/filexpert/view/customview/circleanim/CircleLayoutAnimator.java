/*
 * Drives a looping animation on an inflated layout. A center view slides right across most of the
 * screen width in 3 s and back in 3 s. As it passes evenly spaced thresholds, the circle views
 * fade and grow in one at a time. At each end all circles fade out and the direction flips. The
 * forward and backward animators restart each other from their end listeners while running is
 * true; cancelAnimations clears that flag and cancels both. currentIndex is the shared cursor for
 * the next circle. hideAnimators tracks pending fade-outs so that a circle shown again first
 * cancels its fade.
 */
package obbetra.filexpert.view.customview.circleanim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public class CircleLayoutAnimator {
    /**
     * The order of these ids is the order in which circles appear on the way out; on the way back
     * they appear last to first.
     */
    private final int[] circleIds = new int[]{R.id.uj, R.id.uk, R.id.ul, R.id.um, R.id.un, R.id.uo, R.id.uq, R.id.ur, R.id.us, R.id.ut, R.id.uu, R.id.uv};
    private List circleLayouts;
    private int circleCount;
    /**
     * 1-based, so circle k sits at list position k − 1. Only values from 1 to circleCount show a
     * circle; the forward pass runs it up to circleCount + 1 and the backward pass down to 0.
     */
    private int currentIndex;
    private View centerView;
    private RelativeLayout rootLayout;
    private int stepDistance;
    private Random random;
    private int travelDistance;
    private final Map<View, Animator> hideAnimators = new HashMap<View, Animator>();
    private ObjectAnimator forwardAnimator;
    private ObjectAnimator backwardAnimator;
    private boolean running;

    public CircleLayoutAnimator(Activity activity) {
        // For example, a 1080 px screen and 37 dp at density 3 (111 px) give 969. With twelve
        // circles, stepDistance is 969 / 12 = 80 after integer division, so the thresholds are 80,
        // 160, … 960.
        this.travelDistance = getScreenWidth(activity) - DensityUtils.dpToPx(37);
        this.circleLayouts = new ArrayList();
        this.rootLayout = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ek, null);
        for (int resourceId : this.circleIds) {
            this.circleLayouts.add((CircleLayout) this.rootLayout.findViewById(resourceId));
        }
        this.circleCount = this.circleLayouts.size();
        this.currentIndex = 1;
        this.stepDistance = this.travelDistance / this.circleCount;
        this.random = new Random();
        this.centerView = this.rootLayout.findViewById(R.id.ui);
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private void startTranslation(View view) {
        final ObjectAnimator forward = ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, (float) this.travelDistance});
        forward.setInterpolator(new AccelerateDecelerateInterpolator());
        forward.setDuration(3000);
        final ObjectAnimator backward = ObjectAnimator.ofFloat(view, "translationX", new float[]{(float) this.travelDistance, 0.0f});
        backward.setInterpolator(new AccelerateDecelerateInterpolator());
        backward.setDuration(3000);
        this.forwardAnimator = forward;
        this.backwardAnimator = backward;
        this.running = true;
        forward.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                // ObjectAnimator.cancel also calls onAnimationEnd, so this check keeps
                // cancelAnimations from starting the other direction.
                if (!CircleLayoutAnimator.this.running) {
                    return;
                }
                CircleLayoutAnimator.this.hideAllCircles();
                // Setting the cursor to circleCount makes the backward pass start with the last
                // circle.
                CircleLayoutAnimator.this.currentIndex = CircleLayoutAnimator.this.circleCount;
                backward.start();
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        forward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                // Trace: with stepDistance 80 and currentIndex 3, the third circle is shown once
                // translationX passes 240, and currentIndex becomes 4. At most one circle is shown
                // per frame, so when a frame passes two thresholds, the second circle waits for
                // the next frame.
                if (((float) (CircleLayoutAnimator.this.stepDistance * CircleLayoutAnimator.this.currentIndex)) < currentValue && CircleLayoutAnimator.this.currentIndex > 0 && CircleLayoutAnimator.this.currentIndex <= CircleLayoutAnimator.this.circleCount) {
                    CircleLayout circle = (CircleLayout) CircleLayoutAnimator.this.circleLayouts.get(CircleLayoutAnimator.this.currentIndex-1);
                    Animation anim = circle.getAnimation();
                    // A circle with a started view Animation is skipped, and the cursor does not
                    // move until a later frame finds it free.
                    if (anim == null || !anim.hasStarted()) {
                        CircleLayoutAnimator.this.showCircle(circle, CircleLayoutAnimator.this.currentIndex++, 0);
                    }
                }
            }
        });
        backward.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                if (!CircleLayoutAnimator.this.running) {
                    return;
                }
                CircleLayoutAnimator.this.hideAllCircles();
                CircleLayoutAnimator.this.currentIndex = 1;
                forward.start();
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        backward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                // Mirror of the forward check: from currentIndex 12, circle 12 appears when the
                // value drops below 960, then the cursor steps down.
                if (((float) (CircleLayoutAnimator.this.stepDistance * CircleLayoutAnimator.this.currentIndex)) > currentValue && CircleLayoutAnimator.this.currentIndex > 0 && CircleLayoutAnimator.this.currentIndex <= CircleLayoutAnimator.this.circleCount) {
                    CircleLayout circle = (CircleLayout) CircleLayoutAnimator.this.circleLayouts.get(CircleLayoutAnimator.this.currentIndex-1);
                    Animation anim = circle.getAnimation();
                    if (anim == null || !anim.hasStarted()) {
                        CircleLayoutAnimator.this.showCircle(circle, CircleLayoutAnimator.this.currentIndex--, 0);
                    }
                }
            }
        });
        forward.start();
    }

    private void showCircle(final View view, int index, long delay) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f});
        // nextFloat is in [0, 1), so each showing grows to a new random scale from 1.0 up to just
        // under 2.0, always starting again from 1.0.
        float scale = this.random.nextFloat() + 1.0f;
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, scale});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, scale});
        AnimatorSet animatorSet = new AnimatorSet();
        // A negative delay is clamped to 0; every caller shown passes 0.
        if (delay <= 0) {
            delay = 0;
        }
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(300);
        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        // Cancelling a pending fade stops it driving alpha against this set. Its end callback
        // still sets INVISIBLE, which the set's start listener then reverses.
        Animator hideAnim = this.hideAnimators.remove(view);
        if (hideAnim != null) {
            hideAnim.cancel();
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // Needed because hideView leaves circles INVISIBLE, and animating alpha alone
                // would not show them.
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void hideView(final View view) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                // The entry is removed only if it is still this animator, so an entry for a newer
                // fade on the same view is kept.
                if (CircleLayoutAnimator.this.hideAnimators.get(view) == animator) {
                    CircleLayoutAnimator.this.hideAnimators.remove(view);
                }
                // This also runs when the fade is cancelled, because cancel calls onAnimationEnd.
                view.setVisibility(View.INVISIBLE);
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.hideAnimators.put(view, anim);
        anim.start();
    }

    private void hideAllCircles() {
        for (CircleLayout hideView : (List<CircleLayout>) this.circleLayouts) {
            hideView(hideView);
        }
    }

    public void start() {
        // Only centerView is translated; the circles react to its translationX through the update
        // listeners.
        startTranslation(this.centerView);
    }

    /**
     * Cancels the translation loop and the view Animation objects found through getAnimation() on
     * the center view and on each circle.
     */
    public void cancelAnimations() {
        // The flag is cleared before cancelling, because each cancel runs an end listener that
        // would otherwise start the opposite pass.
        this.running = false;
        if (this.forwardAnimator != null) {
            this.forwardAnimator.cancel();
        }
        if (this.backwardAnimator != null) {
            this.backwardAnimator.cancel();
        }
        if (this.centerView != null) {
            Animation animation = this.centerView.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        }
        if (this.circleLayouts != null) {
            for (CircleLayout circle : (List<CircleLayout>) this.circleLayouts) {
                Animation animation = circle.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            }
        }
    }

    public RelativeLayout getRootLayout() {
        // Inflated with a null parent, so the caller must add it to a view hierarchy before
        // anything can be seen.
        return this.rootLayout;
    }
}
