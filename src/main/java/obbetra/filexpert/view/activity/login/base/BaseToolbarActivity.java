/*
 * Template for swipe-back screens that show a toolbar over one fragment; subclasses supply the
 * title and the fragment. onCreate applies the theme, sets the shared layout, configures the
 * toolbar, hides the bottom button, attaches the fragment, and adds the activity to a static list,
 * which onDestroy removes it from.
 */
package obbetra.filexpert.view.activity.login.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public abstract class BaseToolbarActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements View.OnClickListener {

    protected Toolbar toolbar;
    protected Button bottomButton;
    protected Activity activity;

    /**
     * Raw list shared by all subclasses: created on the first onCreate and set back to null when
     * its last entry is removed.
     */
    protected static ArrayList activityStack;
    /**
     * Subclasses cast this to reach their own fragment; it is null until attachFragment runs in
     * onCreate.
     */
    protected Fragment fragment;

    private void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void attachFragment() {
        // A new fragment is created on every onCreate and replaces whatever the container holds,
        // including one restored after recreation.
        Fragment fragment = createFragment();
        setFragment(fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ij, fragment)
                .commit();
    }

    public abstract String getToolbarTitle();

    public abstract Fragment createFragment();

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.co);
            toolbar.setTitle(getToolbarTitle());
            toolbar.setNavigationIcon(R.drawable.h2);
            // Clicks go to onClick, which finishes; subclasses may set another listener after
            // calling super.initToolbar.
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
            onToolbarCreated(toolbar);
        }
    }

    /**
     * Hook that receives the configured toolbar; it does nothing by default and is not called when
     * the layout has no toolbar.
     */
    protected void onToolbarCreated(Toolbar toolbar) {

    }

    protected void initBottomButton() {
        bottomButton = (Button) findViewById(R.id.fz);
        if (bottomButton != null) {
            bottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the skin theme is applied.
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.d9);
        activity = this;
        // The toolbar and bottom button are looked up only after setContentView; before that
        // findViewById returns null and both would be skipped.
        initToolbar();
        initBottomButton();
        attachFragment();
        if (null == activityStack) activityStack = new ArrayList();
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity's own entry
        if (null != activityStack) {
            // remove(Object) drops the first entry equal to this activity.
            activityStack.remove(this);
            if (activityStack.size() == 0) activityStack = null;
        }
    }
}
