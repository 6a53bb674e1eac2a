/*
 * Base screen with a title bar. onCreate calls initialize, which clears the window backgrounds,
 * applies the skin theme and inflates the shared layout. It then runs handleIntent and sets up the
 * toolbar, bottom button, content fragment and floating action button, in that order. Subclasses
 * supply the title text and the content fragment, and may override the empty hooks to adjust the
 * toolbar, the button or the intent handling.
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
import android.view.Window;
import android.widget.Button;

import obbetra.filexpert.R;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

/**
 * this is the base activity for all the activity needed to display title bar
 *
 */

public abstract class ToolbarActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Set to this in initialize; onClick uses it to finish the screen.
     */
    protected Activity activity;
    protected Button bottomButton;
    protected Fragment contentFragment;

    abstract protected String getTitleText();

    abstract protected Fragment createContentFragment();

    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    protected void initialize() {
        Window window = getWindow();
        // The window background is fully transparent, and the decor background is cleared too.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.fk);

        activity = this;
        // Runs before the setup steps, so an override can read intent extras that getTitleText or
        // createContentFragment then rely on.
        handleIntent(this.getIntent());
        setupToolbar();
        setupBottomButton();
        setupContentFragment();
        setupFab();
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        // If the layout lacks this view, every toolbar step is skipped, including the
        // onToolbarSetup hook.
        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.cn);
            toolbar.setTitle(getTitleText());
            toolbar.setNavigationIcon(R.drawable.gu);
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitleTextColor(getResources().getColor(R.color.fc));
            onToolbarSetup(toolbar);
        }
    }

    protected void onToolbarSetup(Toolbar toolbar) {

    }

    protected void setupBottomButton() {
        bottomButton = (Button) findViewById(R.id.fz);
        if (bottomButton != null) {
            // Hidden by default; subclasses can show and configure it through the protected field.
            bottomButton.setVisibility(View.GONE);
        }
    }

    protected void setupContentFragment() {
        // Called once per onCreate; the fragment is kept in contentFragment and placed into the
        // R.id.ie container, unless one was already restored there.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.ie);
        // After the activity is recreated, the manager already holds the old fragment, so reusing
        // it avoids adding a second one to the same container.
        if (restored != null) {
            setContentFragment(restored);
            return;
        }
        Fragment fragment = createContentFragment();
        setContentFragment(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.ie, fragment).commit();
    }

    protected void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.k3);
        // findViewById may return null here, and the hook receives it unchecked, so overrides must
        // allow for a missing button.
        onFabSetup(fab);
    }

    protected void onFabSetup(FloatingActionButton fab) {
    }

    private void setContentFragment(Fragment fragment) {
        this.contentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The toolbar's navigation icon routes its clicks here, so tapping it closes the screen.
        this.activity.finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu item as unhandled.
        return false;
    }
}
