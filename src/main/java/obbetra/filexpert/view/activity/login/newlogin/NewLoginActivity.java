/*
 * Hosts a two-tab login screen: a ViewPager driven by a tab indicator shows a NewLoginFragment
 * page and a NewUserFragment page. onCreate prepares the window, locale, theme and layout, then
 * builds views, fragments and listeners before it hands the titles and adapter to the indicator
 * and pager. Activity results finish the flows the fragments start: request 65537 logs in with the
 * device's Google account through LoginManager, and request 9 closes the screen after a
 * registration has finished. The permission result for request 4 either lets the login fragment
 * pick a Google account or explains the denial. ShareSDK is started in onCreate and stopped in
 * onDestroy.
 */
package obbetra.filexpert.view.activity.login.newlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.ViewPagerIndicator;

public class NewLoginActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    private ViewPagerIndicator tabIndicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TextView backView;

    private List fragments = new ArrayList<>();
    private java.util.List tabTitles;

    private NewLoginFragment gcloudFragment;
    private NewUserFragment accountFragment;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.s4);
        tabIndicator = (ViewPagerIndicator) findViewById(R.id.s3);
        backView = (TextView) findViewById(R.id.s2);
        // The cast requires backView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams linearParams= (RelativeLayout.LayoutParams) backView.getLayoutParams();
        // Uses the same KitKat check as onCreate, which makes the status bar translucent there, so
        // the back view is pushed down 40dp instead of 16dp to clear it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            linearParams.topMargin = DensityUtils.dp2px(40);
        }else {
            linearParams.topMargin = DensityUtils.dp2px(16);
        }
        backView.setLayoutParams(linearParams); //使设置好的布局参数应用到backView上

    }

    public static Intent createIntent(Context context) {
        return new Intent(context, NewLoginActivity.class);
    }

    private void initFragments() {
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.jt));
        tabTitles.add(getString(R.string.jv));
        // FragmentPagerAdapter tags its pages "android:switcher:<pagerId>:<position>", so after
        // recreation the manager may already hold page 0. Reusing it keeps gcloudFragment pointing
        // at the instance actually on screen, which the result and permission callbacks call into.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.s4 + ":0");
        gcloudFragment = restoredFragment instanceof NewLoginFragment ? (NewLoginFragment) restoredFragment : NewLoginFragment.newInstance2("");
        // The extra is true only for intents from createGcloudIntent; createIntent leaves it
        // unset, so it reads false.
        gcloudFragment.setReportResult(getIntent ().getBooleanExtra ("open_gcloud" , false));
        fragments.add(gcloudFragment);
        accountFragment = NewUserFragment.newInstance("");
        fragments.add(accountFragment);
        // Pages are served straight from the fragments list, so the tab count always equals the
        // number of fragments added above, two here.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int i) {
                return (android.support.v4.app.Fragment) fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
    }

    public static Intent createGcloudIntent(Context context) {
        Intent intent = new Intent(context , NewLoginActivity.class);
        intent.putExtra("open_gcloud" , true);
        return intent;
    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 65537:
                AccountManager accountManager = AccountManager.get(this);
                Account[] accounts = accountManager.getAccountsByType("com.google");
                // Logs in only when the user confirmed and at least one account of type
                // "com.google" exists; with several accounts the last one in the array is used.
                if (resultCode == RESULT_OK && null != accounts && accounts.length >= 1) {
                    gcloudFragment.showProgressDialog();
                    String openId = accounts[accounts.length - 1].name;
                    LoginManager loginManager = new LoginManager(this);
                    // The account name serves as both the open id and the third argument, and the
                    // login fragment's callback receives the outcome after its progress dialog is
                    // shown.
                    loginManager.loginThirdParty(openId, "GooglePlus", openId, gcloudFragment.createLoginCallback());
                }
                break;
            case 9:
                // The isneedfinish extra is set to true by PhoneValidActivity only after its login
                // succeeds; the name of the first item in model 13824 is then pushed to UiEvents,
                // so that model must hold at least one entry.
                if(data!=null&&data.getBooleanExtra("isneedfinish", false)) {
                    AccountInfo accountInfo = (AccountInfo) ModelRegistry.loadModel(13824).getItems().get(0);
                    UiEvents.updateGCloudAccount(accountInfo.getName());
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LocaleUtils.applyLocale(this);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.dw);
        initViews();
        initFragments();
        initListeners();
        ShareSDK.initSDK(this);
        // The titles and adapter exist only after initFragments, and the pager needs its adapter
        // before the indicator binds to it at tab 0.
        tabIndicator.setTabItemTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // An interrupted permission request delivers empty result arrays, so nothing is
                // done.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StatsCollector.countEvent(421);
                    gcloudFragment.chooseGoogleAccount();
                } else {
                    StatsCollector.countEvent(422);
                    // On the first denial an explanation dialog is shown once and the preference
                    // is cleared. Later denials open the app settings only when
                    // shouldShowRationale returns false for the first account permission.
                    boolean showPermissionDialog = PreferenceUtils.getBoolean3(this, "show_desc_acccount_permisson_dialog", true);
                    if (showPermissionDialog) {
                        PermissionUtils.showAccountPermissionDialog(this);
                        PreferenceUtils.putBoolean3(this, "show_desc_acccount_permisson_dialog", false);
                    } else if (!PermissionUtils.shouldShowRationale(this, PermissionUtils.ACCOUNT_PERMISSIONS[0])) {
                        PermissionUtils.openAppSettings(this);
                    }
                }
                break;
            default:
                break;
        }
    }
}
