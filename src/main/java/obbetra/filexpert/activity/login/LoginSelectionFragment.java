/*
 * Lists login platforms chosen by the device locale and starts the matching login when a row is
 * clicked. buildItems fills items with maps of three resource ids, and PlatformItemAdapter draws
 * one TextView per map. Each row's click passes its icon id to onItemSelected, which sends the
 * geek icon to LoginActivity, the google icon to the account chooser, and any other icon to a
 * ShareSDK Platform built by reflection from LoginSession's class map. The host must be
 * LoginSelectionActivity: onAttach casts to it, and loginWithGoogle reads its accountManager.
 */
package obbetra.filexpert.activity.login;

import android.widget.BaseAdapter;
import android.view.Gravity;
import android.net.Uri;
import android.content.DialogInterface;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.dialog.FeDialog;

public class LoginSelectionFragment extends ToolbarFragmentBase {
    /**
     * The keys of each item map. COLOR_KEY holds the background drawable id, IMAGE_KEY the icon
     * drawable id (which also identifies the platform on click), and TYPE_KEY the label string id.
     */
    public static String COLOR_KEY = "color";
    static String IMAGE_KEY = "image";
    static String TYPE_KEY = "type";
    LoginSelectionActivity activity;
    /**
     * Filled by the last loginWithGoogle call with the account names followed by the other_account
     * label; AccountChoiceListener reads it to map a chosen index back to a name.
     */
    String[] accountNames;
    PlatformLoginHelper loginHelper;
    Drawable defaultIcon;
    /**
     * Rebuilt on each onCreateView and read by the adapter for its count, its items and each row.
     */
    List<Map<String, Object>> items;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is any other activity. The helper is built here,
        // so it exists before any row can be clicked.
        this.activity = (LoginSelectionActivity) activity;
        loginHelper = new PlatformLoginHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.gcloud_login_list_layout, container, false);
        ListView view = (ListView) content.findViewById(R.id.listView);
        setupList(view);
        setupLoginTip(content);
        return content;
    }

    private void setupList(ListView view) {
        items = buildItems();
        PlatformItemAdapter adapter = new PlatformItemAdapter(this);
        view.setAdapter(adapter);
    }

    /**
     * Uses the same tip setup as the login and register forms: each "&" in login_tip becomes a
     * line break plus the underlined URL in #009688, and a click anywhere on the text opens the
     * URL.
     */
    private void setupLoginTip(View content) {
        TextView loginTip = (TextView) content.findViewById(R.id.tv_login_tip);
        String url = getString(R.string.login_tip_url);
        String format = "<br><font color='#009688'><u>" + url
                + "</u></font>";
        String login_tip = getString(R.string.login_tip);
        login_tip = login_tip.replace("&", format);
        loginTip.setText(Html.fromHtml(login_tip));
        loginTip.setOnClickListener(new SelectionTipClickListener(this));
    }

    /**
     * Dispatches on the icon drawable id rather than on list position, so the same item behaves
     * the same in every locale's list.
     */
    private void onItemSelected(int resId) {
        if (resId == R.drawable.geek) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else if (resId == R.drawable.google) {
            loginWithGoogle();
        } else {
            // The map is keyed by the icon id, and an icon with no class there does nothing. The
            // class needs a public constructor taking a Context, which receives the activity.
            Class platformClass = (Class) LoginSession.getPlatformClasses().get(resId);
            if (platformClass != null) {
                Platform platform = null;
                try {
                    platform = (Platform) platformClass.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{activity});
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.getStackTrace();
                } catch (NoSuchMethodException e) {
                    e.getStackTrace();
                } catch (InvocationTargetException e) {
                    e.getStackTrace();
                }
                loginHelper.loginWithPlatform(platform, activity, false, false);
            }
        }
    }

    /**
     * With accounts a and b, the dialog lists a, b and the other_account label, count + 1 entries
     * in all. With no accounts, it goes straight to the system add-account screen.
     */
    private void loginWithGoogle() {
        Account[] accounts = activity.accountManager.getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0) {
            int count = accounts.length;
            accountNames = new String[count + 1];
            for (int i = 0; i < count; i++) {
                accountNames[i] = accounts[i].name;
            }
            accountNames[count] = getString(R.string.other_account);
            new FeDialog.Builder(activity)
                    .setTitle(getString(R.string.select_account))
                    .setItems(accountNames, new AccountChoiceListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            addGoogleAccount();
        }
    }

    final void addGoogleAccount() {
        // The account_types extra limits the system screen to the com.google type. The result is
        // delivered to the host activity's onActivityResult, which performs the login.
        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra("account_types", new String[]{"com.google"});
        startActivityForResult(intent, 1);
    }

    private List<Map<String, Object>> buildItems() {
        // Only language and country decide. zh with country TW gives the three-item Taiwan list,
        // zh with any other country (for example CN or HK) gives the three-item Chinese list, and
        // every other language gives the four-item default list.
        Locale local = getResources().getConfiguration().locale;
        String language = local.getLanguage();
        String area = local.getCountry();
        if (language.equals(Locale.CHINESE.getLanguage())) {
            if (area.equals(Locale.TAIWAN.getCountry())) {
                return buildTaiwanItems();
            }
            return buildChineseItems();
        }
        return buildDefaultItems();
    }

    /**
     * List order is row order, and each map keeps the icon, label and background ids of one row
     * together.
     */
    private List<Map<String, Object>> buildChineseItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> qqItem = new HashMap<String, Object>();
        qqItem.put(IMAGE_KEY, R.drawable.qq);
        qqItem.put(TYPE_KEY, R.string.qq);
        qqItem.put(COLOR_KEY, R.drawable.login_qq);
        items.add(qqItem);
        Map<String, Object> weiboItem = new HashMap<String, Object>();
        weiboItem.put(IMAGE_KEY, R.drawable.weibo);
        weiboItem.put(TYPE_KEY, R.string.sinaweibo);
        weiboItem.put(COLOR_KEY, R.drawable.login_weibo);
        items.add(weiboItem);
        Map<String, Object> geekItem = new HashMap<String, Object>();
        geekItem.put(IMAGE_KEY, R.drawable.geek);
        geekItem.put(TYPE_KEY, R.string.geek_account);
        geekItem.put(COLOR_KEY, R.drawable.login_geek);
        items.add(geekItem);
        return items;
    }

    /**
     * Only this list contains the google item, so the account chooser can be reached only for
     * languages other than zh.
     */
    private List<Map<String, Object>> buildDefaultItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> facebookItem = new HashMap<String, Object>();
        facebookItem.put(IMAGE_KEY, R.drawable.facebook);
        facebookItem.put(TYPE_KEY, R.string.facebook);
        facebookItem.put(COLOR_KEY, R.drawable.login_facebook);
        items.add(facebookItem);
        Map<String, Object> twitterItem = new HashMap<String, Object>();
        twitterItem.put(IMAGE_KEY, R.drawable.twitter);
        twitterItem.put(TYPE_KEY, R.string.twitter);
        twitterItem.put(COLOR_KEY, R.drawable.login_twitter);
        items.add(twitterItem);
        Map<String, Object> googleItem = new HashMap<String, Object>();
        googleItem.put(IMAGE_KEY, R.drawable.google);
        googleItem.put(TYPE_KEY, R.string.googleplus);
        googleItem.put(COLOR_KEY, R.drawable.login_google);
        items.add(googleItem);
        Map<String, Object> geekItem = new HashMap<String, Object>();
        geekItem.put(IMAGE_KEY, R.drawable.geek);
        geekItem.put(TYPE_KEY, R.string.geek_account);
        geekItem.put(COLOR_KEY, R.drawable.login_geek);
        items.add(geekItem);
        return items;
    }

    /**
     * The same as the default list without the google item.
     */
    private List<Map<String, Object>> buildTaiwanItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> facebookItem = new HashMap<String, Object>();
        facebookItem.put(IMAGE_KEY, R.drawable.facebook);
        facebookItem.put(TYPE_KEY, R.string.facebook);
        facebookItem.put(COLOR_KEY, R.drawable.login_facebook);
        items.add(facebookItem);
        Map<String, Object> twitterItem = new HashMap<String, Object>();
        twitterItem.put(IMAGE_KEY, R.drawable.twitter);
        twitterItem.put(TYPE_KEY, R.string.twitter);
        twitterItem.put(COLOR_KEY, R.drawable.login_twitter);
        items.add(twitterItem);
        Map<String, Object> geekItem = new HashMap<String, Object>();
        geekItem.put(IMAGE_KEY, R.drawable.geek);
        geekItem.put(TYPE_KEY, R.string.geek_account);
        geekItem.put(COLOR_KEY, R.drawable.login_geek);
        items.add(geekItem);
        return items;
    }

    /** One row per platform item: its icon and label on its background; a click logs in with it. */
    static class PlatformItemAdapter extends BaseAdapter {
        private final LoginSelectionFragment fragment;

        PlatformItemAdapter(LoginSelectionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return fragment.items.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view only when it is a TextView and otherwise creates one, so
            // every row is a plain TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            Map<String, Object> item = fragment.items.get(position);
            // Unboxes the Integer stored under IMAGE_KEY; every item map must hold Integer values
            // under all three keys.
            final int imageId = (Integer) item.get(IMAGE_KEY);
            view.setText((Integer) item.get(TYPE_KEY));
            // Puts the icon on the left edge at its intrinsic size, with no other compound
            // drawables.
            view.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
            view.setBackgroundResource((Integer) item.get(COLOR_KEY));
            view.setGravity(Gravity.CENTER_VERTICAL);
            // A new listener is set on every bind and captures this position's icon id, so a
            // recycled view acts for the item it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onItemSelected(imageId);
                }
            });
            return view;
        }
    }

    /** The login tip opens its web page. */
    static class SelectionTipClickListener implements View.OnClickListener {
        private final LoginSelectionFragment fragment;

        SelectionTipClickListener(LoginSelectionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(fragment.getString(R.string.login_tip_url))));
        }
    }

    /** A Google account name logs in with it; the last entry, "other account", adds one. */
    static class AccountChoiceListener implements DialogInterface.OnClickListener {
        private final LoginSelectionFragment fragment;

        AccountChoiceListener(LoginSelectionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With two accounts the entries are indexes 0, 1 and 2: index 2 starts adding an
            // account, and 0 or 1 logs in with that name.
            if (which == fragment.accountNames.length - 1) {
                fragment.addGoogleAccount();
            } else {
                String account = fragment.accountNames[which];
                // Same call shape as the activity's result handler: the name for all three name
                // arguments and "GooglePlus" as the tag.
                fragment.loginHelper.loginWithAccount(fragment.activity, account, account,
                        "GooglePlus", account, false, false);
            }
        }
    }
}
