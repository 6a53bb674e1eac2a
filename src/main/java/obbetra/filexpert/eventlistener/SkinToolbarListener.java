/*
 * Drives the three buttons of the skin toolbar by hand, through raw touch events instead of click
 * listeners. init attaches this listener to each button's layout, sets its normal icon and text
 * colour, and reads the touch slop. onTouch then switches to the pressed look on down and marks
 * the gesture cancelled once the finger leaves the button plus the slop. On up it runs the
 * matching SkinManage action only if the gesture was not cancelled. All buttons share one cancel
 * flag, which is reset on every up or cancel.
 */
package obbetra.filexpert.eventlistener;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinManage;
import obbetra.filexpert.skin.SkinUtil;

public class SkinToolbarListener implements View.OnTouchListener {

    /**
     * Column positions within each BUTTONS row: layout, image, text, normal drawable, pressed
     * drawable.
     */
    private static class ResouceIndex {
        static final int RL = 0;
        static final int IV = 1;
        static final int TV = 2;
        static final int IN = 3;
        static final int IP = 4;
    }

    // ids of relative layout, image view and text view, and drawables for normal and pressed state
    private static int[][] BUTTONS = {
        {R.id.skin_tb_set_default_rl, R.id.skin_tb_set_default_iv, R.id.skin_tb_set_default_tv, R.drawable.set_up_icon, R.drawable.set_up_icon},
        {R.id.skin_tb_bak_rl, R.id.skin_tb_bak_iv,R.id.skin_tb_bak_tv,R.drawable.determine_icon,R.drawable.determine_icon},
        {R.id.skin_tb_unintall_rl, R.id.skin_tb_unistall_iv, R.id.skin_tb_unistall_tv,R.drawable.uninstall_icon,R.drawable.uninstall_icon},
    };

    /**
     * Set during a move that leaves the button area, then read and cleared on ACTION_UP.
     */
    private AtomicBoolean cancelOperation = new AtomicBoolean(false);
    private SkinManage mSm;
    /**
     * Static and set only in init. Until init runs it is zero, so a move cancels as soon as the
     * finger leaves the exact bounds.
     */
    private static int mSlop;

    public SkinToolbarListener(SkinManage sm) {
        mSm = sm;
    }

    public void init() {
        for (int i=0;i<BUTTONS.length;i++) {
            int[] btn = BUTTONS[i];
            RelativeLayout rl = (RelativeLayout) mSm.findViewById(btn[0]);
            rl.setOnTouchListener(this);
            
            ImageView iv = (ImageView) rl.findViewById(btn[1]);
            iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IN]));
            
            TextView tv=(TextView) rl.findViewById(btn[2]);
            tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
        }
        mSlop = ViewConfiguration.get(mSm).getScaledTouchSlop();
    }

    /**
     * Linear search of the layout-id column. Returns -1 when the id is not a toolbar layout.
     */
    private int btnIndex(int id) {
        int ret = -1;
        for (int i=0;i<BUTTONS.length;i++) {
            if (BUTTONS[i][0] == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private void executeClick(int id) {
        switch(id) {
            case R.id.skin_tb_set_default_rl:
                mSm.setDefalutSkin();
                break;
            case R.id.skin_tb_bak_rl:
                mSm.bakcupSkin();
                break;
            case R.id.skin_tb_unintall_rl:
                mSm.uninstallSkin();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Assumes v is one of the registered layouts, because an index of -1 would throw here.
        int[] btnres = BUTTONS[btnIndex(v.getId())];
        ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IV]);
        TextView tv=(TextView)v.findViewById(btnres[ResouceIndex.TV]);
        
        switch(me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IP]));
                tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelOperation.set(false);
                tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
                iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
                break;
            case MotionEvent.ACTION_MOVE:
                final int x = (int) me.getX();
                final int y = (int) me.getY();
                // Example: with mSlop 8 and a button 100 pixels wide, x from -8 through 107 stays
                // inside, while -9 or 108 cancels the tap. Coordinates are relative to the view.
                boolean outSlop = (x < 0 - mSlop) || (x >= v.getWidth() + mSlop) ||
                                (y < 0 - mSlop) || (y >= v.getHeight() + mSlop);
                if (outSlop) {
                    cancelOperation.set(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!cancelOperation.get()) {
                    executeClick(v.getId());
                }
                cancelOperation.set(false);
                tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
                iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener, which the
        // up handling depends on.
        return true;
    }
}
