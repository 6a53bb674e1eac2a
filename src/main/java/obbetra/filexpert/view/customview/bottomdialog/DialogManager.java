/*
 * Keeps a process-wide stack of DialogWrapper objects shown through it, so the most recent one
 * still open can be closed or laid out again. The overloads taking a Context and a view build a
 * wrapper with fixed theme and animation styles, then create it, show it and push it. push also
 * installs a dismiss listener that drops the wrapper from the stack once it closes. dismissCurrent
 * pops until it reaches a showing wrapper. Overloads taking a CustomDialog only show it and never
 * touch the stack.
 */
package obbetra.filexpert.view.customview.bottomdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Stack;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

public class DialogManager {
    /**
     * Created lazily by getInstance and cleared by reset. reset drops the stack with it, so
     * wrappers pushed earlier can no longer be reached through this class.
     */
    private static DialogManager instance;
    /**
     * A raw Stack that holds only DialogWrapper objects; the casts in pop, refreshTop and
     * getCurrent rely on that.
     */
    private Stack stack = new Stack();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Same as the cancelable overload with false, so a tap outside does not close this dialog.
     */
    public static void showDialog(Context context, View contentView) {
        DialogWrapper dialog = new DialogWrapper(context, R.style.ei, contentView);
        dialog.setAnimationStyle(R.style.eh);
        dialog.createDialog(false);
        dialog.show();
        getInstance().push(dialog);
    }

    public static void showDialog(Context context, View contentView, boolean cancelable) {
        DialogWrapper dialog = new DialogWrapper(context, R.style.ei, contentView);
        dialog.setAnimationStyle(R.style.eh);
        dialog.createDialog(cancelable);
        dialog.show();
        getInstance().push(dialog);
    }

    /**
     * The height is capped in applyWindowParams; for example, 2000 with a maxHeight of 1500 gives
     * 1500. A height of 0 or less leaves the window's own height.
     */
    public static void showDialog(Context context, android.view.View contentView, boolean cancelable, int height) {
        DialogWrapper dialog = new DialogWrapper(context, R.style.ei, contentView);
        dialog.setHeight(height);
        dialog.setAnimationStyle(R.style.eh);
        dialog.createDialog(cancelable);
        dialog.show();
        getInstance().push(dialog);
    }

    public static void showDialog(Context context, View contentView, boolean cancelable, DialogInterface.OnKeyListener listener) {
        DialogWrapper dialog = new DialogWrapper(context, R.style.ei, contentView);
        dialog.setAnimationStyle(R.style.eh);
        dialog.createDialog(cancelable);
        // Set after createDialog because DialogWrapper ignores listeners while its Dialog is null.
        // A null listener installs the wrapper's default, which closes on Back and consumes every
        // key.
        dialog.setOnKeyListener(listener);
        dialog.show();
        getInstance().push(dialog);
    }

    public static void hideKeyboard(Context context, EditText inputText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Focus and the keyboard are requested 100 ms later through a Handler on the calling thread,
     * so that thread must have a Looper. Flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    public static void focusEditText(final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 1);
            }
        }, 100);
    }

    /**
     * The wrapper must already have run createDialog; otherwise the listener and show do nothing,
     * yet the wrapper is still pushed.
     */
    public static void showDialog(DialogWrapper dialog, DialogInterface.OnKeyListener keyListener) {
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        getInstance().push(dialog);
    }

    /**
     * CustomDialog overloads do not push, so dismissCurrent never reaches these dialogs.
     */
    public static void showDialog(CustomDialog dialog) {
        dialog.show();
    }

    public static void showDialog(CustomDialog dialog, DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void showDialog(CustomDialog dialog, DialogInterface.OnKeyListener keyListener) {
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    public static void reset() {
        instance = null;
    }

    public static void hideKeyboardAndDismiss(Context context, EditText inputText) {
        // The keyboard is hidden first, through inputText's window token, and then the top dialog
        // that is still showing is closed.
        hideKeyboard(context, inputText);
        dismissCurrent();
    }

    /**
     * Does nothing when the stack is empty. Wrappers whose dialog was already closed, by Back or a
     * tap outside, are popped and passed over, so the dialog closed is the top one still showing.
     */
    public static void dismissCurrent() {
        DialogWrapper wrapper = getInstance().pop();
        while (wrapper != null && !wrapper.isShowing()) {
            wrapper = getInstance().pop();
        }
        if (wrapper != null) {
            wrapper.dismiss();
        }
    }

    private DialogWrapper pop() {
        // Returns null on an empty stack instead of throwing EmptyStackException, which ends the
        // loop in dismissCurrent.
        return this.stack.size() > 0 ? (DialogWrapper) this.stack.pop() : null;
    }

    /**
     * Re-applies size, gravity, offsets and animation to the top wrapper. maxHeight is recomputed
     * from the given context, so a new orientation gives a new height limit.
     */
    public void refreshTop(Context context) {
        if (this.stack != null && !this.stack.isEmpty()) {
            ((DialogWrapper) this.stack.peek()).applyWindowParams(context);
        }
    }

    public void push(final DialogWrapper dialog) {
        if (this.stack == null) {
            this.stack = new Stack();
        }
        this.stack.add(dialog);
        // A dialog closed by Back or a tap outside leaves the stack as well, so the stack holds no
        // closed dialog and its Activity. A listener set later by the caller replaces this one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                // The isShowing check removes the wrapper only when its Dialog has really closed.
                if (!dialog.isShowing()) {
                    stack.remove(dialog);
                }
            }
        });
    }

    /**
     * Returns the top entry without removing it, or null when the stack is empty.
     */
    public DialogWrapper getCurrent() {
        return (this.stack == null || this.stack.isEmpty()) ? null : (DialogWrapper) this.stack.peek();
    }
}
