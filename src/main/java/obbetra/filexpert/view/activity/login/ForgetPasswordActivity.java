/*
 * Shows a password-reset screen: a toolbar activity whose single fragment holds an email field.
 * The base activity builds the toolbar and then attaches the fragment from createFragment during
 * onCreate. Toolbar back navigation and a swipe-back edge touch both call the fragment's onBack,
 * which hides the soft keyboard, so it does not stay open as the screen leaves.
 */
package obbetra.filexpert.view.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rengwuxian.materialedittext.MaterialEditText;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.base.BaseFragment;
import obbetra.filexpert.view.activity.login.base.BaseToolbarActivity;

public class ForgetPasswordActivity extends BaseToolbarActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.jy);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Replaces the base listener, which only finishes, so that the keyboard is hidden first;
        // the cast relies on fragment being the ForgetPasswordFragment returned by createFragment,
        // which is set before any click can arrive.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForgetPasswordFragment) fragment).onBack();
                finish();
            }
        });
    }

    @Override
    public Fragment createFragment() {
        return new ForgetPasswordFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHelper comes from the swipe-back base class; an edge touch starts the swipe gesture, so
        // the keyboard is dismissed before the screen begins sliding away.
        mHelper.getSwipeBackLayout().setSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                ((ForgetPasswordFragment) fragment).onBack();
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }
        });
    }

    public static class ForgetPasswordFragment extends BaseFragment {

        @ViewInject(R.id.p9)
        private MaterialEditText emailInput;

        public void hideKeyboard() {
            // Needs emailInput to have been injected in onViewCreated and the fragment to be
            // attached; the field's window token identifies the window whose keyboard is hidden.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
        }

        public void onBack() {
            hideKeyboard();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.d_, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Fills the @ViewInject field emailInput; it runs after super.onViewCreated, so the
            // inflated view already exists.
            ViewUtils.inject(this);
        }
    }
}
