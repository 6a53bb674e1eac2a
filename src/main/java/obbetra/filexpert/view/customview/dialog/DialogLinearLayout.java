/*
 * A LinearLayout that sizes itself against the default display rather than its parent. On every
 * measure pass it first sets a minimum width of 96% of the display width. It then measures with
 * its own AT_MOST limits, built from the display size, the status bar height and a margin
 * dimension, and ignores the specs passed in.
 */
package obbetra.filexpert.view.customview.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import obbetra.filexpert.R;

public class DialogLinearLayout extends LinearLayout {

  private int horizontalMargin;
  private int minimumWidth;
  private Display display;
  private Resources resources;

  public DialogLinearLayout(Context context) {
    super(context);
    init();
  }

  public DialogLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DialogLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Integer maths truncates: a 1080-pixel display gives 1080 * 96 / 100 = 1036. getMinimumWidth
   * returns the cached field, so the comparison is against the last value stored here.
   */
  private void updateMinimumWidth() {
    int calculatedMinWidth = (display.getWidth() * 96 / 100);

    if (getMinimumWidth() != calculatedMinWidth) {
      minimumWidth = calculatedMinWidth;
      setMinimumWidth(calculatedMinWidth);
    }
  }

  @SuppressLint("WrongCall")
  private void measureDialog(final int widthMeasureSpec, final int heightMeasureSpec) {
    // The doubled margin comes off both axes. A 1080 by 1920 display with margin 16 and a 63-pixel
    // status bar gives limits of 1048 wide and 1825 high.
    int calculatedHorizontalMargin = horizontalMargin * 2;

    int calculatedDialogWidth = display.getWidth() - calculatedHorizontalMargin;
    int calculatedDialogWidthSpec = MeasureSpec.makeMeasureSpec(calculatedDialogWidth,
        MeasureSpec.AT_MOST);

    // top of the visible frame is the status bar height
    Rect rectgle = new Rect();
    getWindowVisibleDisplayFrame(rectgle);
    int statusBarHeight = rectgle.top;

    int calculatedDialogHeight = display.getHeight() - statusBarHeight - calculatedHorizontalMargin;
    int calculatedDialogHeightSpec = MeasureSpec.makeMeasureSpec(calculatedDialogHeight,
        MeasureSpec.AT_MOST);

    // These sizes are provisional: super.onMeasure measures the children within the same limits
    // and records the final size.
    setMeasuredDimension(calculatedDialogWidthSpec & MEASURED_SIZE_MASK,
        calculatedDialogHeightSpec & MEASURED_SIZE_MASK);

    super
        .onMeasure(calculatedDialogWidthSpec, calculatedDialogHeightSpec);
  }

  private void init() {
    resources = getContext().getResources();
    WindowManager wm =
        (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    display = wm.getDefaultDisplay();
    horizontalMargin = (int) resources.getDimension(R.dimen.cx);
  }

  @Override
  public int getMinimumWidth() {
    return minimumWidth;
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    updateMinimumWidth();
    measureDialog(widthMeasureSpec, heightMeasureSpec);
  }
}
