/*
 * Base screen for login flows, where each subclass supplies a title and a content fragment.
 * onCreate applies the skin theme, inflates one shared layout, sets up the toolbar, hides the back
 * button and adds the fragment. A static list, shared by all instances, holds each screen from
 * onCreate until onDestroy.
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

public abstract class BaseLoginActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements View.OnClickListener
{
    protected Activity activity;
    protected Toolbar toolbar;
    protected Button backButton;
    protected Fragment fragment;

    //保存Activity的堆栈
    protected static ArrayList activityStack = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The skin theme is applied below, before setContentView, so the inflated layout picks up
        // its styles.
        super.onCreate( savedInstanceState );

        //需要设置皮肤
        ThemeHelper.applySkinTheme( this );

        //自己新建的Activity都设置相同的layout
        setContentView( R.layout.d6 );
        activity = this;

        // getTitleText and createFragment are subclass overrides called during this onCreate,
        // before any subclass code that follows super.onCreate, so they must not depend on state
        // that such code sets.
        initToolbar();
        initBackButton();
        initFragment();

        //管理activity里面增加当前的Activity
        if( activityStack == null )
        {
            // The list is created lazily here and set back to null in onDestroy once it is empty.
            activityStack = new ArrayList();
        }
        activityStack.add( this );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        //管理Activity，对于需要退出的Activity移除
        if( activityStack != null )
        {
            activityStack.remove( this );
            // When the last instance is removed the list is dropped, so a later onCreate starts a
            // fresh one.
            if( activityStack.size() == 0 )
            {
                activityStack = null;
            }
        }
    }

    abstract public String getTitleText();

    protected void initToolbar()
    {
        toolbar = ( Toolbar )findViewById( R.id.ek );
        if( toolbar != null )
        {
            toolbar.setTitleTextAppearance( this, R.style.cn );
            toolbar.setTitle( getTitleText() );
            toolbar.setNavigationIcon( R.drawable.gu );
            // This activity is the navigation listener, so tapping the icon reaches onClick and
            // finishes the screen.
            toolbar.setNavigationOnClickListener( this );
            toolbar.setTitleTextColor( getResources().getColor( R.color.fc ) );
            onToolbarCreated( toolbar );//回调函数，供子类扩展
        }
    }

    //回调函数，Toolbar初始化完成
    protected void onToolbarCreated( Toolbar toolbar )
    {
    }

    protected void initBackButton()
    {
        backButton = (Button)findViewById( R.id.fz );
        if( backButton != null )
        {
            // The button is hidden by default; a subclass can show it again after super.onCreate.
            // A layout without it is tolerated.
            backButton.setVisibility( View.GONE );
        }
    }

    private void initFragment()
    {
        Fragment currentFragment = createFragment();
        setFragment( currentFragment );
        // The fragment goes into the layout's container view, and the same instance is also kept
        // in the fragment field for subclasses.
        getSupportFragmentManager().beginTransaction().add( R.id.ie, currentFragment ).commit();
    }

    private void setFragment( Fragment fragment )
    {
        this.fragment = fragment;
    }

    abstract public Fragment createFragment();

    @Override
    public void onClick( View view )
    {
        // Every click routed to this listener, not only the navigation icon, closes the screen.
        finish();
    }
}
