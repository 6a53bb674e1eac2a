/*
 * Base for swipe-back screens built on one shared layout: a toolbar whose navigation icon closes
 * the screen, an option button that starts hidden, and a content area filled with a fragment that
 * the subclass supplies. onCreate hands off to initialize, which runs a fixed sequence: it sets up
 * the window and theme, inflates the layout, reads the intent, then builds the toolbar, hides the
 * button, attaches the fragment and sets up the floating button. Subclasses must supply the
 * fragment and title text, and may override handleIntent, customizeToolbar and
 * setupFloatingButton, which do nothing here.
 */
package obbetra.filexpert.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public abstract class BaseToolbarActivity
        extends SwipeBackActivity
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    protected Activity activity;

    protected Button optionButton;

    /**
     * Holds the fragment from the last attachContentFragment call, and is null until initialize
     * has run.
     */
    protected Fragment contentFragment;

    private void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    protected abstract Fragment createContentFragment();

    /**
     * The layout must be set before any findViewById call below. handleIntent runs before
     * setupToolbar so that getTitleText can depend on anything a subclass read from the intent.
     */
    protected void initialize() {
        // Clears the window and decor backgrounds so that the swipe-back gesture can show the
        // activity underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);

        setContentView(R.layout.ga);
        activity = this;

        handleIntent(getIntent());

        setupToolbar();
        hideOptionButton();
        attachContentFragment();

        initFloatingButton();
    }

    protected void handleIntent(Intent intent) {

    }

    protected void initFloatingButton() {
        // The cast view is passed on even when this layout has no such id, so an override may
        // receive null.
        setupFloatingButton((FloatingActionButton) findViewById(R.id.k8));
    }

    protected void setupFloatingButton(FloatingActionButton optionButton) {
        // 设置目标activity该按钮是否显示，如果显示了该按钮的响应及显示的文字
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        // Without the toolbar in the layout, the title, navigation icon and customizeToolbar hook
        // are all skipped.
        if (toolbar != null) {
            Activity activity = this;
            toolbar.setTitleTextAppearance(activity, R.style.co);

            toolbar.setTitle(getTitleText());
            toolbar.setNavigationIcon(R.drawable.h2);
            // Clicking the navigation icon goes to onClick below, which finishes the activity.
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitleTextColor(getResources().getColor(
                    R.color.fg));

            customizeToolbar(toolbar);
        }
    }

    protected void customizeToolbar(Toolbar toolbar) {

    }

    protected void hideOptionButton() {
        optionButton = (Button) findViewById(R.id.fz);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
    }

    protected void attachContentFragment() {
        // The fragment is stored before the transaction because commit only schedules the replace,
        // and subclasses can read contentFragment right away.
        Fragment fragment = createContentFragment();
        setContentFragment(fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ij, fragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Uses the activity field set in initialize, which refers to this same instance.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Nothing here registers this class as a toolbar menu listener, so it returns false (not
        // handled) unless a subclass wires it up.
        return false;
    }

    protected abstract String getTitleText();
}
