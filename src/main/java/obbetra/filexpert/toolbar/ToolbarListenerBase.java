/*
 * Turns a table of toolbar buttons into touch-handled views and routes each completed press to the
 * subclass's executeClick. Each row of BUTTONS holds ids in ResouceIndex order. initToolbarView
 * must run before any press is handled, since it attaches a ButtonOnTouch to every row's layout
 * and sets its icon and label. While a button is pressed the listener swaps its icon and
 * background, cancels the press if the finger leaves the button by more than the touch slop, and
 * on release calls executeClick with the layout's id. Select all lives here, so subclasses only
 * forward its id.
 */
package obbetra.filexpert.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public abstract class ToolbarListenerBase {

    private int[][] BUTTONS;
    private Activity mAct;

    /**
     * Set when a touch drifts outside the button. It is read and reset on ACTION_UP, and reset
     * on ACTION_CANCEL, so each new press starts uncancelled. One flag is shared by all buttons
     * of this toolbar.
     */
    private AtomicBoolean cancelOperation = new AtomicBoolean(false);
    /**
     * System touch slop in pixels, scaled for the display; it widens the area a finger may drift
     * over before a press is cancelled.
     */
    private int mSlop;

    public ToolbarListenerBase(int[][] buttons, Activity act) {
        BUTTONS = buttons;
        mAct = act;
        mSlop = ViewConfiguration.get(mAct).getScaledTouchSlop();
    }

    /**
     * Linear search on the first column; returns -1 when no row has that layout id.
     */
    private int btnIndex(int touchedViewId) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i][0] == touchedViewId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unknown ids leave the text alone; the text view is looked up in the whole activity, not
     * within the row.
     */
    protected final void changeBtnText(int touchedViewId, String txt) {
        int index = btnIndex(touchedViewId);
        if (index != -1) {
            TextView tv = (TextView) mAct.findViewById(BUTTONS[index][ResouceIndex.TEXT_VIEW]);
            tv.setText(txt);
        }
    }

    /**
     * Calling this again attaches a fresh ButtonOnTouch, replacing the earlier one on each layout.
     */
    public void initToolbarView() {
        for (int i = 0; i < BUTTONS.length; i++) {
            int[] btn = BUTTONS[i];
            RelativeLayout rl = (RelativeLayout) mAct.findViewById(btn[ResouceIndex.TOUCHED]);
            rl.setOnTouchListener(new ButtonOnTouch());

            ImageView iv = (ImageView) rl.findViewById(btn[ResouceIndex.IMG_VIEW]);
            iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IMG_NORMAL]));

            TextView tv = (TextView) rl.findViewById(btn[ResouceIndex.TEXT_VIEW]);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
            tv.setText(btn[ResouceIndex.TEXT]);
        }
    }

    /**
     * Toggles between full selection and none, and the label names the next action: after
     * selecting all it reads removeall, after deselecting it reads selall. With zero items nothing
     * changes, not even the label. The current provider must be a LegacyDataProviderBase.
     */
    protected void onClickSelectAll(int touchedViewId) {
        LegacyDataProviderBase dp = (LegacyDataProviderBase) FileLister.getInstance()
                                                                        .getCurrentFragment()
                                                                        .getCurrentProvider();
        if (dp.getDataCount() > 0) {
            String txt;
            if (dp.isSelectAll()) {
                dp.deselectAll();
                txt = mAct.getString(R.string.selall);
            } else {
                dp.selectAll();
                txt = mAct.getString(R.string.removeall);
            }
            changeBtnText(touchedViewId, txt);
            if (mAct instanceof FileLister)
                ((FileLister) mAct).refresh();
        }
    }

    protected abstract void executeClick(int touchedViewId);

    private class ButtonOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            // The view id always matches a row, since only layouts taken from BUTTONS get this
            // listener.
            int[] btnres = BUTTONS[btnIndex(v.getId())];
            ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IMG_VIEW]);
            TextView view = (TextView) v.findViewById(btnres[ResouceIndex.TEXT_VIEW]);
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_PRESSED]));
                    // Pressed feedback also comes from the background color, since the shown
                    // tables use the same drawable for the normal and pressed states.
                    v.setBackgroundColor(mAct.getResources().getColor(R.color.net_bg));
                    break;
                case MotionEvent.ACTION_UP:
                    if (!cancelOperation.get()) {
                        executeClick(v.getId());
                    }
                    cancelOperation.set(false);
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
                    v.setBackgroundDrawable(mAct.getResources()
                            .getDrawable(R.drawable.toolbar_new_backgroud0));
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // moving outside the button (plus touch slop) cancels the click
                    int x = (int) me.getX();
                    int y = (int) me.getY();
                    // Example: with slop 8 and width 100, any x from -8 to 107 keeps the press,
                    // and x = 108 cancels it.
                    if (x < (0 - mSlop) || x >= v.getWidth() + mSlop || y < (0 - mSlop)
                            || y >= v.getHeight() + mSlop) {
                        cancelOperation.set(true);
                    }

                }break;
                case MotionEvent.ACTION_CANCEL: {
                    cancelOperation.set(false);
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
                    v.setBackgroundDrawable(mAct.getResources()
                            .getDrawable(R.drawable.toolbar_new_backgroud0));
                } break;
            }
            // Returning true consumes the whole gesture, so the later MOVE and UP events keep
            // arriving here.
            return true;
        }
    }

    /**
     * Column positions inside each BUTTONS row.
     */
    protected static final class ResouceIndex {
        protected static final int TOUCHED = 0;
        protected static final int IMG_VIEW = 1;
        protected static final int TEXT_VIEW = 2;
        protected static final int IMG_NORMAL = 3;
        protected static final int IMG_PRESSED = 4;
        protected static final int TEXT = 5;

        private ResouceIndex() {}
    }

}
