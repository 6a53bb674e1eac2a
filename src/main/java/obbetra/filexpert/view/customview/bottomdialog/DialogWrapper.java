/*
 * Builds and owns one Android Dialog around a given content view, and lays out its window from
 * stored values. Those values are width, a height capped to a screen-derived maximum, top or
 * bottom gravity, offsets and an animation style. The setters only store values; they reach the
 * window when applyWindowParams runs, which createDialog calls once and DialogManager.refreshTop
 * can call again. The listener setters and show act only after createDialog has made the Dialog,
 * and dismiss releases the context and the view.
 */
package obbetra.filexpert.view.customview.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import obbetra.filexpert.util2.DensityUtils;

public class DialogWrapper {
    private Context context;
    private Dialog dialog;
    private boolean gravityTop = false;
    //value of windows
    private int height = 0;//default wrap_content
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Derived from the screen on every applyWindowParams call; it stays 0 until the first call.
     */
    private int maxHeight;
    //动画效果
    private int animationStyle;
    private View contentView;
    private int themeRes;

    public DialogWrapper(Context context, int themeRes, View contentView) {
        this.themeRes = themeRes;
        this.context = context;
        this.contentView = contentView;
    }

    /**
     * maxHeight is the screen height minus the status bar, the title bar and 48 dp. For example,
     * portrait 1920 px, a status bar of 72, a title bar of 168 and 48 dp at density 3 (144) give
     * 1920 − 384 = 1536. Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. A null context
     * keeps the previous value.
     */
    private void computeMaxHeight(Context context) {
        if (context != null) {
            int verticalHeight = DensityUtils.getStatusBarHeight(context) + (DensityUtils.getTitleBarHeight() + DensityUtils.dpToPx(48));
            if (context.getResources().getConfiguration().orientation == 2) {
                int screenHeight = DensityUtils.getLandscapeScreenHeight(this.context);
                this.maxHeight = screenHeight - verticalHeight;
            } else {
                int screenHeight = DensityUtils.getPortraitScreenHeight(this.context);
                this.maxHeight = screenHeight - verticalHeight;
            }
        }
    }

    public View getContentView() {
        return this.contentView;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Needs createDialog to have run, because it reads this.dialog's window. The passed context
     * also replaces the stored one.
     */
    public void applyWindowParams(Context context) {
        this.context = context;
        computeMaxHeight(this.context);
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A height of 0 or less leaves params.height as the window already has it.
        if (this.height > 0) {
            params.height = this.height > this.maxHeight ? this.maxHeight : this.height;
        }
        params.width = this.width;
        // 49 is Gravity.TOP | CENTER_HORIZONTAL and 81 is Gravity.BOTTOM | CENTER_HORIZONTAL. With
        // bottom gravity, offsetY moves the window up from the bottom edge.
        params.gravity = this.gravityTop ? 49 : 81;
        params.x = this.offsetX;
        params.y = this.offsetY;
        window.setAttributes(params);
        if (this.animationStyle != 0) {
            window.setWindowAnimations(this.animationStyle);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // A null listener is ignored, so the one set before stays in place.
        if (this.dialog != null && onCancelListener != null) {
            this.dialog.setOnCancelListener(onCancelListener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (this.dialog != null && onDismissListener != null) {
            this.dialog.setOnDismissListener(onDismissListener);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        if (this.dialog != null) {
            if (keyListener != null) {
                this.dialog.setOnKeyListener(keyListener);
            } else {
                this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Every key is consumed, but only Back dismisses.
                        if (keyCode == KeyEvent.KEYCODE_BACK && DialogWrapper.this.dialog.isShowing()) {
                            DialogWrapper.this.dialog.dismiss();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Must run before show, applyWindowParams and the listener setters. cancel sets whether a tap
     * outside closes the dialog. Feature 1, Window.FEATURE_NO_TITLE, is requested before
     * setContentView, as Android requires.
     */
    public void createDialog(boolean cancel) {
        if (this.themeRes == 0) {
            this.dialog = new Dialog(this.context);
        } else {
            this.dialog = new Dialog(this.context, this.themeRes);
        }
        contentView.setVisibility(View.VISIBLE);
        this.dialog.setCanceledOnTouchOutside(cancel);
        this.dialog.getWindow().requestFeature(1);
        this.dialog.setContentView(contentView);
        applyWindowParams(context);
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    /**
     * Afterwards contentView is null, so createDialog must not run again on this wrapper. The
     * Dialog itself is kept, so show can display it again.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.setOnCancelListener(null);
            this.dialog.dismiss();
            this.context = null;
            this.contentView = null;
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Exceptions from Dialog.show, such as a window token that is no longer valid, are printed
     * rather than thrown.
     */
    public void show() {
        if (this.dialog != null) {
            try {
                this.dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAnimationStyle(int animStyle) {
        this.animationStyle = animStyle;
    }

    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }
}
