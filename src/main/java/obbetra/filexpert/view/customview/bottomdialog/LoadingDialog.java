/*
 * A loading dialog built from a fixed layout with an indicator, a message and an action text, and
 * shown through a DialogWrapper with fixed theme and animation styles. LoadingDialogBuilder
 * collects the message, action text and listener, action visibility and key listener. build() then
 * creates the LoadingDialog, applies those values, creates the dialog and installs a key listener.
 * show and hide switch the indicator along with the window. These dialogs are not pushed on
 * DialogManager's stack.
 */
package obbetra.filexpert.view.customview.bottomdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.loading.AVLoadingIndicatorView;

/**
 * 转圈
 */

public class LoadingDialog {
    private DialogWrapper dialogWrapper;
    private RelativeLayout rootLayout;
    private TextView actionView;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView messageView;

    /**
     * The wrapper is made here but its Dialog is not; show does nothing until createDialog runs.
     */
    public LoadingDialog(Context context) {
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.aj, null);
        loadingIndicator = (AVLoadingIndicatorView) rootLayout.findViewById(R.id.gn);
        messageView = (TextView) rootLayout.findViewById(R.id.go);
        actionView = (TextView) rootLayout.findViewById(R.id.gp);
        dialogWrapper = new DialogWrapper(context, R.style.ei, rootLayout);
        dialogWrapper.setAnimationStyle(R.style.eh);
    }

    public void createDialog() {
        this.dialogWrapper.createDialog(false);
    }

    public void setIcon(Drawable icon) {

    }

    public void setLoadingVisibility(int visibility) {
        loadingIndicator.setVisibility(visibility);
    }

    /**
     * Takes effect only after createDialog. A null listener installs the wrapper's Back handler.
     */
    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        dialogWrapper.setOnKeyListener(keyListener);
    }

    public void setActionListener(android.view.View.OnClickListener actionListener) {
        this.actionView.setOnClickListener(actionListener);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public DialogWrapper getDialogWrapper() {
        return this.dialogWrapper;
    }

    public void setActionVisibility(int visibility) {
        this.actionView.setVisibility(visibility);
    }

    public void setActionText(String actionText) {
        this.actionView.setText(actionText);
    }

    public boolean isShowing() {
        return this.dialogWrapper.isShowing();
    }

    /**
     * The isShowing check keeps a second show from restarting a visible dialog. The indicator is
     * made visible again because hide leaves it GONE.
     */
    public void show() {
        try {
            if (!this.dialogWrapper.isShowing()) {
                loadingIndicator.setVisibility(View.VISIBLE);
                this.dialogWrapper.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        try {
            if (this.dialogWrapper.isShowing()) {
                this.dialogWrapper.dismiss();
                loadingIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hide, this goes through Dialog.cancel, so a cancel listener runs, and the indicator
     * is left as it was. Before createDialog, getDialog() is null and the resulting exception is
     * only printed.
     */
    public void cancel2() {
        try {
            if (this.dialogWrapper != null) {
                this.dialogWrapper.getDialog().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class LoadingDialogBuilder {
        private Context context;
        private int actionVisibility = View.VISIBLE;
        private LoadingDialog dialog;
        private Drawable icon;
        private String message;
        private DialogInterface.OnKeyListener keyListener;
        private String actionText;
        private android.view.View.OnClickListener actionListener;
        /**
         * The width is the content's own width rather than the wrapper's default of MATCH_PARENT.
         */
        private int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Passed unchanged to WindowManager.LayoutParams.y, so it is 16 pixels up from the bottom,
         * not 16 dp.
         */
        private int dialogOffsetY = 16;

        public LoadingDialogBuilder setActionVisibility(int isVisible) {
            this.actionVisibility = isVisible;
            return this;
        }

        public LoadingDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public LoadingDialogBuilder setActionListener(android.view.View.OnClickListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * actionVisibility 0 is View.VISIBLE, so the text and listener are applied. Any other
         * value, such as View.GONE (8), hides the action and ignores both.
         */
        public LoadingDialog build() {
            dialog = new LoadingDialog(context);
            // Set before createDialog because applyWindowParams reads them only at that point.
            dialog.dialogWrapper.setWidth(this.dialogWidth);
            dialog.dialogWrapper.setOffsetY(this.dialogOffsetY);
            if (this.icon != null) {
                dialog.setIcon(this.icon);
            }
            if (this.message != null) {
                dialog.setMessage(this.message);
            }
            if (this.actionVisibility == 0) {
                if (this.actionText != null) {
                    dialog.setActionText(this.actionText);
                }
                if (this.actionListener != null) {
                    dialog.setActionListener(this.actionListener);
                }
            } else {
                dialog.setActionVisibility(this.actionVisibility);
            }
            dialog.createDialog();
            // Done after createDialog, since the wrapper ignores key listeners while its Dialog is
            // null.
            if (this.keyListener != null) {
                dialog.setKeyListener(this.keyListener);
            } else {
                dialog.setKeyListener(new DialogInterface.OnKeyListener() {
                    // Every key event is consumed and hides the dialog, not only Back. Events
                    // after the first find it already closed and do nothing.
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        LoadingDialogBuilder.this.dialog.hide();
                        return true;
                    }
                });
            }
            return dialog;
        }

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setActionText(String text) {
            this.actionText = text;
            return this;
        }

        /**
         * Acts on the LoadingDialog from the last build() call, so build() must come first.
         */
        public void dismiss() {
            if (dialog.isShowing() && dialog.dialogWrapper != null) {
                dialog.dialogWrapper.dismiss();
                dialog.loadingIndicator.setVisibility(View.GONE);
            }
        }
    }
}
