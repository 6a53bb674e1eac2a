/*
 * Runs a store screen of four swipeable pages, each a PlanFragment list, under a collapsing
 * header; pages 1 to 3 also show monthly and yearly price cards for the personal, professional and
 * ultimate plans. onCreate builds the fragments, reads the start page from the intent, binds views
 * and renders prices from the shared PurchaseManager.prices map, asking for prices when that map
 * is empty. Taps on the plan buttons (onClick) and on list items (onItemClick, handed to each
 * fragment's StoreAdapter) pick a product, then either start a purchase through PurchaseManager or
 * show a product dialog, depending on PurchaseUtils.isPremiumRequired. EventBus UI events later
 * unlock the pending product or re-render prices and lists.
 */
package obbetra.filexpert.view.activity.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

/**
 * Acts as click listener both for the monthly and yearly plan buttons and for taps in the page
 * lists.
 */
public class StoreActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Start page from the "pageType" intent extra, read once in onCreate and passed to
     * ViewPager.setCurrentItem.
     */
    private int pageType = 0;
    /**
     * Page now shown, kept current by PageChangeListener; onClick and refreshSelectedPlan pick the
     * plan from it.
     */
    private int currentPage = 0;
    /**
     * Prefix put before every price by formatPrice, loaded in initData.
     */
    private String currencySymbol;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView subtitleText;
    private TextView monthlyPriceText;
    private TextView yearlyPriceText;
    private TextView monthlyOriginalPriceText;
    private TextView yearlyOriginalPriceText;
    private LinearLayout monthlyButton;
    private LinearLayout yearlyButton;
    private LinearLayout monthlyCard;
    private LinearLayout yearlyCard;
    /**
     * The four PlanFragments built once in initFragments; list order is page order, and the pager
     * adapter, the dots and the refreshStore handling all index into it.
     */
    private List fragments;
    private ImageView[] dotViews;
    /**
     * Product id of the last dialog shown from onItemClick or onClick; the productId UI event
     * unlocks it.
     */
    private String pendingProductId;
    /**
     * String resource of the chosen product's name, set by the click handlers and used as the
     * dialog title.
     */
    private int productNameRes;

    /**
     * Builds currency prefix, amount and a monthly or yearly period suffix. A price of -1 marks a
     * missing price and prints three dashes, e.g. "$---" plus suffix; any other float is appended
     * as Java prints it, so 4.99 gives "$4.99" plus suffix.
     */
    private String formatPrice(float price, boolean monthly) {
        if (price == -1.0F) {
            String pricePeriod = monthly ? this.getString(R.string.ui) : this.getString(R.string.uu);
            return this.currencySymbol + "---" + pricePeriod;
        } else {
            String pricePeriod = monthly ? this.getString(R.string.ui) : this.getString(R.string.uu);
            return this.currencySymbol + price + pricePeriod;
        }
    }

    /**
     * Must run after initViews, since updatePlanView writes to the views bound there.
     */
    private void initData() {
        this.currencySymbol = PurchaseUtils.getCurrencyPrefix();
        this.updatePlanView(this.currentPage);
    }

    /**
     * Restyles the header for a page. Page 0 sets colors and texts and hides the footer without
     * touching prices; pages 1 to 3 show the footer, swap card and button backgrounds and fill
     * prices for their plan. Any other page leaves the views as they were.
     */
    private void updatePlanView(int page) {
        switch (page) {
            case 0:
                this.toolbar.setBackgroundResource(R.color.ep);
                this.headerLayout.setBackgroundResource(R.color.ep);
                this.titleText.setText(R.string.ut);
                this.subtitleText.setText(R.string.up);
                this.footerLayout.setVisibility(View.GONE);
                break;
            case 1:
                this.toolbar.setBackgroundResource(R.color.en);
                this.headerLayout.setBackgroundResource(R.color.en);
                this.titleText.setText(R.string.uq);
                this.subtitleText.setText(R.string.um);
                this.footerLayout.setVisibility(View.VISIBLE);
                this.setCardBackgrounds(R.drawable.cj, R.drawable.ck, R.drawable.cl, R.drawable.cm);
                // The two keys are the preference flags updatePrices checks for an owned monthly
                // and yearly plan; the same key and plan triples appear in refreshSelectedPlan and
                // must stay in step with these.
                this.updatePrices("gspm", "gspy", "personal");
                break;
            case 2:
                this.toolbar.setBackgroundResource(R.color.em);
                this.headerLayout.setBackgroundResource(R.color.em);
                this.titleText.setText(R.string.ur);
                this.subtitleText.setText(R.string.un);
                this.footerLayout.setVisibility(View.VISIBLE);
                this.setCardBackgrounds(R.drawable.cn, R.drawable.co, R.drawable.cp, R.drawable.cq);
                this.updatePrices("gsam", "gsay", "professional");
                break;
            case 3:
                this.toolbar.setBackgroundResource(R.color.eo);
                this.headerLayout.setBackgroundResource(R.color.eo);
                this.titleText.setText(R.string.us);
                this.subtitleText.setText(R.string.uo);
                this.footerLayout.setVisibility(View.VISIBLE);
                this.setCardBackgrounds(R.drawable.cr, R.drawable.cs, R.drawable.ct, R.drawable.cu);
                this.updatePrices("gsfm", "gsfy", "ultimate");
        }

    }

    private void setCardBackgrounds(int monthlyCardBg, int monthlyButtonBg, int yearlyCardBg, int yearlyButtonBg) {
        this.monthlyCard.setBackgroundResource(monthlyCardBg);
        this.yearlyCard.setBackgroundResource(yearlyCardBg);
        this.monthlyButton.setBackgroundResource(monthlyButtonBg);
        this.yearlyButton.setBackgroundResource(yearlyButtonBg);
    }

    /**
     * Opens the store at a page from 0 to 3; readPageType reads the extra back.
     */
    public static void start(Context context, int pageType) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("pageType", pageType);
        if (!(context instanceof Activity)) {
            // FLAG_ACTIVITY_NEW_TASK, needed when starting from a non-activity context
            intent.addFlags(268435456);
        }

        context.startActivity(intent);
    }

    /**
     * The navigation icon closes the store by finishing the activity.
     */
    private void initToolbar(ViewGroup decorView) {
        this.toolbar = (Toolbar) decorView.findViewById(R.id.ek);
        this.toolbar.setTitleTextAppearance(this, R.style.co);
        this.toolbar.setNavigationIcon(R.drawable.h2);
        this.toolbar.setTitleTextColor(this.getResources().getColor(R.color.fg));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActivity.this.finish();
            }
        });
    }

    /**
     * Fills the monthly card, then the yearly card, for one plan. When the preference flag for a
     * period is set, its card shows a fixed string and its button is disabled. Otherwise the
     * button is re-enabled, since the same views serve every plan page, and the price comes from
     * getPlanItem: no entry shows dashes, a sale price of 0 shows the regular price alone, and any
     * other sale price is shown with the regular price struck through beside it.
     */
    private void updatePrices(String monthlyKey, String yearlyKey, String planName) {
        if(PreferenceUtils.getBoolean2(monthlyKey, false)) {
            this.monthlyPriceText.setText(R.string.u6);
            this.monthlyButton.setEnabled(false);
        } else {
            this.monthlyButton.setEnabled(true);
            ProductInfo monthlyInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, planName);
            if (monthlyInfo == null) {
                this.monthlyPriceText.setText(this.formatPrice(-1.0F, true));
            } else if (monthlyInfo.getSalePrice() == 0.0F) {
                this.monthlyPriceText.setText(this.formatPrice(monthlyInfo.getRegularPrice(), true));
                this.monthlyOriginalPriceText.setVisibility(View.GONE);
            } else {
                this.monthlyPriceText.setText(this.formatPrice(monthlyInfo.getSalePrice(), true));
                this.monthlyOriginalPriceText.setText(this.formatPrice(monthlyInfo.getRegularPrice(), true));
                // strike through the original price
                this.monthlyOriginalPriceText.getPaint().setFlags(16);
                this.monthlyOriginalPriceText.setVisibility(View.VISIBLE);
            }
        }

        if(PreferenceUtils.getBoolean2(yearlyKey, false)) {
            this.yearlyPriceText.setText(R.string.u6);
            this.yearlyButton.setEnabled(false);
        } else {
            this.yearlyButton.setEnabled(true);
            ProductInfo yearlyInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, false, planName);
            if (yearlyInfo == null) {
                this.yearlyPriceText.setText(this.formatPrice(-1.0F, false));
            } else if (yearlyInfo.getSalePrice() == 0.0F) {
                this.yearlyPriceText.setText(this.formatPrice(yearlyInfo.getRegularPrice(), false));
                this.yearlyOriginalPriceText.setVisibility(View.GONE);
            } else {
                this.yearlyPriceText.setText(this.formatPrice(yearlyInfo.getSalePrice(), false));
                this.yearlyOriginalPriceText.setText(this.formatPrice(yearlyInfo.getRegularPrice(), false));
                // strike through the original price
                this.yearlyOriginalPriceText.getPaint().setFlags(16);
                this.yearlyOriginalPriceText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Leaves pageType at 0 when the extra is absent.
     */
    private void readPageType() {
        if(this.getIntent() != null) {
            this.pageType = this.getIntent().getIntExtra("pageType", 0);
        }

    }

    /**
     * Binds the header, price and button views, then wires the pager. initDots reads the fragment
     * list, so initFragments must run first. The page-change listener is attached before
     * setCurrentItem, so opening at a nonzero pageType updates currentPage, the dots and the
     * header through onPageSelected.
     */
    private void initViews(ViewGroup decorView) {
        this.headerLayout = (LinearLayout)decorView.findViewById(R.id.xv);
        AppBarLayout appBarLayout = (AppBarLayout)decorView.findViewById(R.id.xu);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar title appears once the app bar has collapsed by half the header
                // height or more. Example: a 400 px header gives a threshold of -200, so an offset
                // of -250 shows the title text and -100 shows a blank space.
                int scrollRange = -StoreActivity.this.headerLayout.getHeight() / 2;
                if(verticalOffset <= scrollRange) {
                    String titleStr = StoreActivity.this.titleText.getText().toString();
                    StoreActivity.this.toolbar.setTitle(titleStr);
                } else {
                    StoreActivity.this.toolbar.setTitle(" ");
                }

            }
        });
        this.titleText = (TextView)decorView.findViewById(R.id.eg);
        this.subtitleText = (TextView)decorView.findViewById(R.id.eh);
        this.monthlyPriceText = (TextView) decorView.findViewById(R.id.xo);
        this.yearlyPriceText = (TextView)decorView.findViewById(R.id.xs);
        this.monthlyOriginalPriceText = (TextView)decorView.findViewById(R.id.xn);
        this.yearlyOriginalPriceText = (TextView)decorView.findViewById(R.id.xr);
        this.monthlyButton = (LinearLayout)decorView.findViewById(R.id.xm);
        this.yearlyButton = (LinearLayout)decorView.findViewById(R.id.xq);
        this.monthlyCard = (LinearLayout)decorView.findViewById(R.id.xl);
        this.yearlyCard = (LinearLayout)decorView.findViewById(R.id.xp);
        this.footerLayout = (LinearLayout)decorView.findViewById(R.id.n6);
        this.monthlyButton.setOnClickListener(this);
        this.yearlyButton.setOnClickListener(this);
        ViewGroup dotContainer = (ViewGroup)decorView.findViewById(R.id.xt);
        ViewPager viewPager = (ViewPager)decorView.findViewById(R.id.xw);
        // A limit of 4 covers all neighbors of any of the four pages, so every fragment keeps its
        // view and adapter, which the refreshStore handling relies on.
        viewPager.setOffscreenPageLimit(4);
        this.initDots(dotContainer);
        viewPager.setAdapter(new StoreActivity.StorePagerAdapter(this.getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new StoreActivity.PageChangeListener());
        viewPager.setCurrentItem(this.pageType);
    }

    /**
     * Creates the four pages, each given its index through the "pageType" argument that
     * PlanFragment reads.
     */
    private void initFragments() {
        this.fragments = new ArrayList();

        for(int i = 0; i < 4; ++i) {
            PlanFragment fragment = new PlanFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pageType", i);
            fragment.setArguments(bundle);
            this.fragments.add(fragment);
        }

    }

    /**
     * Adds one dot per fragment with 10 dp side margins and 16 dp below. The first dot starts with
     * the selected drawable, and onPageSelected moves it.
     */
    private void initDots(ViewGroup dotContainer) {
        this.dotViews = new ImageView[this.fragments.size()];

        for(int i = 0; i < this.fragments.size(); ++i) {
            this.dotViews[i] = new ImageView(this);
            // -2 is LayoutParams.WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            int leftMargin = DensityUtils.dpToPx(10);
            params.setMargins(leftMargin, 0, DensityUtils.dpToPx(10), DensityUtils.dpToPx(16));
            this.dotViews[i].setLayoutParams(params);
            if(i == 0) {
                this.dotViews[i].setBackgroundResource(R.drawable.nl);
            } else {
                this.dotViews[i].setBackgroundResource(R.drawable.nk);
            }

            dotContainer.addView(this.dotViews[i]);
        }

    }

    /**
     * Re-renders the price cards of the current plan page without touching header colors; on page
     * 0 it does nothing.
     */
    private void refreshSelectedPlan() {
        switch (this.currentPage) {
            case 1:
                this.updatePrices("gspm", "gspy", "personal");
                break;
            case 2:
                this.updatePrices("gsam", "gsay", "professional");
                break;
            case 3:
                this.updatePrices("gsfm", "gsfy", "ultimate");
        }

    }

    /**
     * Handles a tap in a page list, where flag picks the product: 1 to 8 map to a product key with
     * purchase type "ONE", 9 and 10 to the "traffic" key with type "MANY" and their own price
     * entries. Nothing happens without a network connection.
     */
    @Override
    public void onItemClick(int position, int flag) {
        if(HttpUtils.isNetworkConnected(this)) {
            // Without a login account the user is sent to login, except that when premium is
            // required, flags other than 9 and 10 go on without one; flags 9 and 10 always need
            // it.
            if(!PurchaseUtils.hasLoginAccount() && (!PurchaseUtils.isPremiumRequired() || flag == 9 || flag == 10)) {
                this.startActivity(new Intent(this, NewLoginActivity.class));
            } else {
                String key = "";
                String purchaseType = "ONE";
                ProductInfo info = null;
                switch(flag) {
                    case 1:
                        this.productNameRes = R.string.u8;
                        key = "removead";
                        break;
                    case 2:
                        this.productNameRes = R.string.px;
                        key = "recylebin";
                        break;
                    case 3:
                        this.productNameRes = R.string.lc;
                        key = "unlimitedtag";
                        break;
                    case 4:
                        this.productNameRes = R.string.qg;
                        key = "safebox";
                        break;
                    case 5:
                        this.productNameRes = R.string.i_;
                        key = "fileshreder";
                        break;
                    case 6:
                        this.productNameRes = R.string.pa;
                        key = "printer";
                        break;
                    case 7:
                        this.productNameRes = R.string.a3x;
                        key = "prokey";
                        break;
                    case 8:
                        this.productNameRes = R.string.a0j;
                        key = "sqleditor";
                        break;
                    case 9:
                        this.productNameRes = R.string.z6;
                        key = "traffic";
                        purchaseType = "MANY";
                        info = (ProductInfo)PurchaseManager.prices.get("google_private_flow1");
                        break;
                    case 10:
                        this.productNameRes = R.string.z6;
                        key = "traffic";
                        purchaseType = "MANY";
                        info = (ProductInfo)PurchaseManager.prices.get("google_private_flow2");
                }

                // Without a price entry the tap is dropped unless priceLoadState is 2, in which
                // case it goes on with info still null.
                if(info == null) {
                    info = (ProductInfo)PurchaseManager.prices.get(key);
                    if(info == null && PurchaseManager.priceLoadState.get() != 2) {
                        return;
                    }
                }

                // With premium required, the purchase starts at once, using the entry's product id
                // or, if there is no entry, the id PurchaseUtils maps from the flag; an empty id
                // stops it. Otherwise a dialog is shown only when an entry exists, and its id is
                // kept for the later unlock event.
                if(PurchaseUtils.isPremiumRequired()) {
                    String productId = info != null?info.getProductId():PurchaseUtils.getProductIdByCode(flag);
                    if(!TextUtils.isEmpty(productId)) {
                        PurchaseManager.startPurchase(this, productId, key, "inapp", purchaseType);
                    }
                } else if(info != null) {
                    this.pendingProductId = info.getProductId();
                    PurchaseUtils.showProductDialog(this, this.getResources().getString(this.productNameRes), info);
                }
            }

        }
    }

    /**
     * Handles the result of request 1081. Purchase data is passed on only if the "RESPONSE_CODE"
     * extra is 0, the result is RESULT_OK (-1) and the data is present; anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1081 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if(responseCode == 0 && resultCode == -1 && purchaseData != null) {
                PurchaseManager.handlePurchaseJson(this, purchaseData);
            }
        }

    }

    /**
     * Handles the monthly and yearly plan buttons; unlike onItemClick, a login account is always
     * required. The button id picks the monthly or yearly item, currentPage picks the plan (the
     * default branch covers page 3 and any page other than 1 and 2), and each choice counts its
     * own stats event.
     */
    @Override
    public void onClick(View view) {
        if(HttpUtils.isNetworkConnected(this)) {
            if(!PurchaseUtils.hasLoginAccount()) {
                this.startActivity(new Intent(this, NewLoginActivity.class));
            } else {
                ProductInfo productInfo = null;
                String key = "";
                String purchaseType = "";
                switch(this.currentPage) {
                    case 1:
                        this.productNameRes = R.string.uq;
                        if(view.getId() == R.id.xm) {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, "personal");
                            StatsRecorder.countPositiveEvent(1216);
                            key = "google_subs_personal_account";
                            purchaseType = "personal";
                        } else {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, false, "personal");
                            StatsRecorder.countPositiveEvent(1217);
                            key = "google_subs_personal_account_y";
                            purchaseType = "personal";
                        }
                        break;
                    case 2:
                        this.productNameRes = R.string.ur;
                        if(view.getId() == R.id.xm) {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, "professional");
                            StatsRecorder.countPositiveEvent(1218);
                            key = "google_subs_advanced_account";
                            purchaseType = "professional";
                        } else {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, false, "professional");
                            StatsRecorder.countPositiveEvent(1219);
                            key = "google_subs_advanced_account_y";
                            purchaseType = "professional";
                        }
                        break;
                    default:
                        this.productNameRes = R.string.us;
                        if(view.getId() == R.id.xm) {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, "ultimate");
                            StatsRecorder.countPositiveEvent(1220);
                            key = "google_subs_flagship_account";
                            purchaseType = "ultimate";
                        } else {
                            productInfo = PurchaseUtils.getPlanItem(PurchaseManager.prices, false, "ultimate");
                            StatsRecorder.countPositiveEvent(1221);
                            key = "google_subs_flagship_account_y";
                            purchaseType = "ultimate";
                        }
                }

                // Goes on if a price entry exists or priceLoadState is 2. With premium required it
                // starts a subscription, falling back to the fixed subscription key and the plan
                // name when no entry exists; otherwise it shows the dialog only when an entry
                // exists.
                if(productInfo != null || PurchaseManager.priceLoadState.get() == 2) {
                    if(PurchaseUtils.isPremiumRequired()) {
                        String productId = productInfo == null?key:productInfo.getProductId();
                        purchaseType = productInfo == null?purchaseType:productInfo.getPurchaseType();
                        PurchaseManager.startPurchase(this, productId, purchaseType, "subs", "SUB");
                    } else if(productInfo != null) {
                        this.pendingProductId = productInfo.getProductId();
                        PurchaseUtils.showProductDialog(this, this.getResources().getString(this.productNameRes), productInfo);
                    }
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: fragments and pageType must be ready before initViews, and initToolbar must
     * run before it because onPageSelected can restyle the toolbar during setCurrentItem. The
     * layout is inflated without a parent and set as content once filled. Prices are requested
     * only when the shared map is null or empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        // Color 0 is fully transparent, so the window paints no background of its own.
        win.setBackgroundDrawable(new ColorDrawable(0));
        win.getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);
        // Registered here and unregistered in onDestroy, so events reach the activity for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        this.initFragments();
        this.readPageType();
        ViewGroup decorView = (ViewGroup)this.getLayoutInflater().inflate(R.layout.fn, null);
        this.initToolbar(decorView);
        this.initViews(decorView);
        this.initData();
        this.setContentView(decorView);
        if(PurchaseManager.prices == null || PurchaseManager.prices.size() <= 0) {
            PurchaseManager.loadPrices(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, as it touches views. A productId action unlocks the product of the
     * last dialog, if one was shown; refreshStore re-renders the current plan's prices and
     * refreshes all four page lists.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(UiCommandEvent uiCommandEvent) {
        UiCommandEvent.UiAction action = uiCommandEvent.getAction();
        switch(action) {
            case productId:
                if(this.pendingProductId != null) {
                    PurchaseManager.unlockFeature(this.pendingProductId, true);
                }
                break;
            case refreshStore:
                this.refreshSelectedPlan();
                ((PlanFragment)this.fragments.get(0)).getAdapter().refresh();
                ((PlanFragment)this.fragments.get(1)).getAdapter().refresh();
                ((PlanFragment)this.fragments.get(2)).getAdapter().refresh();
                ((PlanFragment)this.fragments.get(3)).getAdapter().refresh();
        }

    }

    /**
     * Keeps the dot indicator, currentPage and the header in step with the page swiped to.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Each pass marks the dot at position as selected and gives every other dot the unselected
         * drawable, so after the loop only that dot is marked.
         */
        @Override
        public void onPageSelected(int position) {
            for(int i = 0; i < StoreActivity.this.dotViews.length; ++i) {
                StoreActivity.this.dotViews[position].setBackgroundResource(R.drawable.nl);
                if(position != i) {
                    StoreActivity.this.dotViews[i].setBackgroundResource(R.drawable.nk);
                }
            }

            StoreActivity.this.currentPage = position;
            StoreActivity.this.updatePlanView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the prebuilt fragments in list order; getCount returns 0 while the list is null.
     */
    class StorePagerAdapter extends FragmentStatePagerAdapter {
        public StorePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment)StoreActivity.this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return StoreActivity.this.fragments != null?StoreActivity.this.fragments.size():0;
        }
    }
}
