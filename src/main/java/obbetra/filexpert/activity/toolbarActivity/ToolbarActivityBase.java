/*
 * Base screen that puts a toolbar above a fragment container and fills the container with the
 * fragment a subclass supplies. onCreate sets the layout, then configures the toolbar (back icon,
 * title from getTitleText, and an optional menu), then places the fragment. The navigation icon
 * and the menu both report back to this activity as listeners. Tapping back closes the screen.
 */
package obbetra.filexpert.activity.toolbarActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.R;

public abstract class ToolbarActivityBase extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    protected ToolbarFragmentBase fragment;

    public Toolbar toolbar;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initToolbar and initFragment look up the toolbar
        // and the fragment container inside it.
        setContentView(R.layout.toolbar_activity_base);
        initToolbar();
        initFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        // The activity itself is the navigation listener, so a tap on the back icon reaches
        // onClick and finishes the screen.
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(getTitleText());
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
        // The menu is inflated only when a subclass overrides isMenuEnabled to return true.
        if (isMenuEnabled()) {
            initMenu();
        }
    }

    protected boolean isMenuEnabled() {
        return false;
    }

    protected void initMenu() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_menu);
        toolbar.setOnMenuItemClickListener(this);
    }

    protected void initFragment() {
        fragmentManager = this.getSupportFragmentManager();
        fragment = createFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so any fragment already in the container is swapped out instead
        // of stacked under the new one.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    public abstract String getTitleText();

    public abstract ToolbarFragmentBase createFragment();

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false marks each item as unhandled unless a subclass overrides this.
        return false;
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
