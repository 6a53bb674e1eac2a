/*
 * Provides a base screen for the login flow. In onCreate it applies the skin theme, inflates the
 * layout, sets up the toolbar and the hidden toolbar button, and adds the fragment the subclass
 * creates. Each live instance is kept in a static list shared by all subclasses. onDestroy removes
 * the instance from that list, and clearActivityList finishes every screen in it at once.
 * Subclasses supply the fragment and title and may style the toolbar through decorateToolbar.
 */
package obbetra.filexpert.view.activity.login.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import obbetra.filexpert.R;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public abstract class LoginActivityBase extends SwipeBackActivity implements View.OnClickListener {
    protected Activity mContext;
    protected Toolbar toolbar;
    public Fragment mFragment;
    protected Button mToolbarButton;
    /**
     * Raw list of LoginActivityBase instances shared by every subclass; it is null whenever no
     * instance is registered.
     */
    protected static ArrayList activityList;

    private void initFragment() {
        Fragment fragment = createFragment();
        // mFragment is set before the transaction, so it is already available while the
        // asynchronous commit is still pending.
        setFragment(fragment);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.hq, fragment)
                .commit();
    }

    private void setFragment(Fragment f){
        mFragment = f;
    }

    public abstract Fragment createFragment();

    protected void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.dw);
        if(toolbar != null){
            toolbar.setTitleTextAppearance(this, R.style.cm);
            toolbar.setTitle(getToolbarTitle());
            toolbar.setNavigationIcon(R.drawable.hg);
            // The activity itself is the listener and onClick finishes it, so the navigation icon
            // works as a back button.
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitleTextColor(getResources().getColor(R.color.fd));
            decorateToolbar(toolbar);
        }
    }

    protected void initToolbarButton(){
        mToolbarButton = (Button) findViewById(R.id.fa);
        if(mToolbarButton != null){
            mToolbarButton.setVisibility(View.GONE);
        }
    }

    protected void decorateToolbar(Toolbar toolbar){}

    public abstract String getToolbarTitle();

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        // Must come before the init calls, since the toolbar, the button and the fragment
        // container R.id.hq are looked up in this layout.
        setContentView(R.layout.d0);


        mContext = this;
        initToolBar();
        initToolbarButton();
        initFragment();
        if(activityList == null){
            activityList = new ArrayList();
        }
        activityList.add(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // drops this login screen from the stack
        if(activityList!= null) {
            activityList.remove(this);
            if (activityList.size() == 0) {
                // Reset to null when empty so the next onCreate starts a fresh list.
                activityList = null;
            }
        }
    }

    public void clearActivityList(){
        // Walks from the newest screen to the oldest. finish only schedules destruction, so the
        // later onDestroy calls see a null list and skip removal.
        for (int k = activityList.size() - 1; k >= 0; k--) {
            LoginActivityBase activity = (LoginActivityBase) activityList.get(k);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        activityList = null;
    }
}
