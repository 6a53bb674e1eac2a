/*
 * Shows content inside a bottom-sheet layout and closes the dialog when the sheet is swiped to its
 * hidden state. Each setContentView overload passes its argument to createContentView. That method
 * inflates the fixed wrapper layout and places the content in the sheet frame. It also hooks the
 * sheet callback and, when the theme allows it, makes the outside area cancel the dialog. The
 * built wrapper is kept in contentLayout; until the first setContentView call that field is null.
 */
package obbetra.filexpert.view.customview.bottomdialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;

public class BottomSheetDialog2 extends AppCompatDialog {

    RelativeLayout contentLayout;
    /**
     * State 5 is BottomSheetBehavior.STATE_HIDDEN, so a sheet swiped fully away also dismisses the
     * dialog rather than leaving an empty window showing.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == 5) {
                BottomSheetDialog2.this.dismiss();
            }
        }

        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public BottomSheetDialog2(@NonNull Context context) {
        this(context, 0);
    }

    public BottomSheetDialog2(@NonNull Context context, @StyleRes int theme) {
        super(context, resolveTheme(context, theme));
        // Feature 1 is Window.FEATURE_NO_TITLE; it is requested here because window features must
        // be set before any content is added.
        supportRequestWindowFeature(1);
    }

    /**
     * A theme of 0 means the default: R.attr.gr is resolved on the context's theme, and R.style.gt
     * is used when that attribute is not defined. Any non-zero theme is returned unchanged.
     */
    private static int resolveTheme(Context context, int theme) {
        if (theme == 0) {
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.gr, outValue, true)) {
                theme = outValue.resourceId;
            } else {
                theme = R.style.gt;
            }
        }
        return theme;
    }

    private View createContentView(int resId, View view, ViewGroup.LayoutParams params) {
        contentLayout = (RelativeLayout) View.inflate(getContext(), R.layout.ct, null);
        CoordinatorLayout content = (CoordinatorLayout) contentLayout.findViewById(R.id.ey);
        // The layout id is inflated only when no view was passed, so a given view wins over an id.
        // With id 0 and no view, view stays null. Inflating against content with attachToRoot
        // false reads its layout params without attaching it.
        if (!(resId == 0 || view != null)) {
            view = getLayoutInflater().inflate(resId, content, false);
        }
        FrameLayout bottomSheet = (FrameLayout) contentLayout.findViewById(R.id.iy);
        BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(this.sheetCallback);
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // The R.id.ix target gets a click listener only when close-on-touch-outside is enabled;
        // otherwise taps on it do nothing. The isShowing check skips cancelling a dialog that is
        // already closed.
        if (isCancelableOnTouchOutside()) {
            content.findViewById(R.id.ix).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (BottomSheetDialog2.this.isShowing()) {
                        BottomSheetDialog2.this.cancel();
                    }
                }
            });
        }
        return contentLayout;
    }

    /**
     * Below Honeycomb the answer is always true. From Honeycomb on it is true only when
     * android:windowCloseOnTouchOutside resolves to a non-zero value, and false when it does not
     * resolve.
     */
    private boolean isCancelableOnTouchOutside() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.windowCloseOnTouchOutside, tv, true)) {
            if (tv.data != 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Before any setContentView call this prints a stack trace from a locally caught exception and
     * returns null; nothing reaches the caller.
     */
    public RelativeLayout getContentLayout() {
        if(contentLayout==null){
            try {
                throw new Exception("未初始化dialog的view");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentLayout;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and is
        // as tall as its content.
        getWindow().setLayout(-1, -2);
    }

    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(createContentView(layoutResID, null, null));
    }

    public void setContentView(View view) {
        super.setContentView(createContentView(0, view, null));
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createContentView(0, view, params));
    }

}
