/*
 * Hosts a subclass layout inside a shared swipe-to-close frame that has a toolbar and a floating
 * action button. onCreate calls initLayout and then initData. initLayout applies the skin theme,
 * inflates the subclass layout into the frame, and then calls handleIntent, initContent,
 * initToolbar and initFab in that fixed order. Because of that order, getTitleText and initContent
 * can rely on fields that were set from the intent. Toolbar menu clicks go to a
 * ToolbarMenuHandler, and the navigation icon closes the activity.
 */
package obbetra.filexpert.sqloperation.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import obbetra.filexpert.R;
import obbetra.filexpert.sqloperation.controller.ToolbarMenuHandler;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public abstract class BaseToolbarActivity extends SwipeBackActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    protected ToolbarMenuHandler toolbarHelper;
    protected FloatingActionButton fab;
    protected Activity activity;
    protected Toolbar toolbar;
    protected TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initData();
    }

    abstract String getTitleText();

    abstract int getMenuResId();

    protected void initLayout() {
        Window window = getWindow();
        // The window background is set to a zero colour and the decor view background is cleared
        // before the theme and layout are applied.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.f1);
        activity = this;
        FrameLayout content = (FrameLayout) findViewById(R.id.ij);
        // If the frame is missing, the subclass layout is not inflated, but the rest of the setup
        // still runs.
        if (content != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View child = inflater.inflate(getLayoutId(), null);
            content.addView(child);
        }
        handleIntent(getIntent());
        initContent();
        initToolbar();
        initFab();
    }

    abstract void initContent();

    protected abstract void initData();

    protected abstract int getLayoutId();

    protected abstract void handleIntent(Intent intent);

    /**
     * Unlike the toolbar, the button is not null-checked, so the shared layout must contain it.
     */
    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.k8);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick();
            }
        });
    }

    protected abstract void onFabClick();

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        subtitleView = (TextView) findViewById(R.id.fz);
        // The handler is created even when no toolbar is found, so onMenuItemClick can always
        // reach it.
        toolbarHelper = new ToolbarMenuHandler(toolbar, this);
        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.co);
            toolbar.setTitle(getTitleText());
            toolbar.setNavigationIcon(R.drawable.h2);
            toolbar.setNavigationOnClickListener(this);
            toolbar.setSubtitleTextAppearance(this, R.style.cn);
            toolbar.setSubtitleTextColor(getResources().getColor(R.color.ci));
            // A subclass that returns 0 gets a toolbar with no menu.
            if (getMenuResId() != 0) {
                toolbar.inflateMenu(getMenuResId());
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        toolbarHelper.onMenuItemSelected(item);
        // The handler acts first, and the click result then comes from the base options-item
        // handling.
        return super.onOptionsItemSelected(item);
    }

    protected void showFab() {
        fab.setVisibility(View.VISIBLE);
    }

    protected void hideSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // This listener is only registered as the toolbar's navigation handler, so tapping the
        // navigation icon finishes the activity.
        activity.finish();
    }
}
