/*
 * Shows a store screen with three upgrade tiers and sends each tier's tap to its own action.
 * onCreate binds the toolbar, the three tier layouts and six price labels, then starts
 * PriceLoader, which hops back to the UI thread and calls updatePriceViews to copy any non-empty
 * price text into the labels. The first tier opens a store details page. The other two check the
 * saved login (feToken and feUsername in SettingsStore), then either send the user to
 * LoginSelectionActivity or start a purchase through BillingManager with a product id and a
 * lowercased user level.
 */
package obbetra.filexpert.activity.purchase;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import valvolio.inappbuilling.BillingManager;
import valvolio.inappbuilling.FeFunctionSwitch;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.BackClickListener;
import obbetra.filexpert.activity.login.LoginSelectionActivity;
import obbetra.filexpert.helper.PackageUtils;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class PurchaseActivity extends AppCompatActivity implements View.OnClickListener {
	
	private CollapsingToolbarLayout collapsingToolbar;
	
	private Toolbar toolbar;
	
	private LinearLayout openProLayout,openAdvanceLayout,openUltLayout;
	
	private TextView proOldPrice,proNewPrice,advanceNewPrice,advanceOldPrice,ultNewPrice,ultOldPrice;
	
	private final String priceUnit = "/M";
	private final String hotTag = "HOT!";
	/**
	 * Texts the price labels show. An empty string means the label keeps its layout text, because
	 * updatePriceViews skips it. They are read on the UI thread by way of PriceLoader.
	 */
	String proPriceText = "", proOldPriceText = "",advancePriceText = "",advanceOldPriceText = "",
			ultPriceText = "", ultOldPriceText = "",spareText = "";
	
	private final String proKey = "prokey";
	private final String advancedKey = "advanced";
	private final String ultimateKey = "ultimate";
	private SettingsStore prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitle(getString(R.string.gcloud_update_size));
		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedTitleText);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedTitleText);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
		
		openProLayout = (LinearLayout) findViewById(R.id.layout_open_pro);
		openAdvanceLayout = (LinearLayout) findViewById(R.id.layout_open_advance);
		openUltLayout = (LinearLayout) findViewById(R.id.layout_open_ult);
		proNewPrice = (TextView) findViewById(R.id.tv_pro_new);
		proOldPrice = (TextView) findViewById(R.id.tv_pro_old);
		advanceNewPrice = (TextView) findViewById(R.id.tv_advance_new);
		advanceOldPrice = (TextView) findViewById(R.id.tv_advance_old);
		ultNewPrice = (TextView) findViewById(R.id.tv_ult_new);
		ultOldPrice = (TextView) findViewById(R.id.tv_ult_old);
		
		openProLayout.setOnClickListener(this);
		openAdvanceLayout.setOnClickListener(this);
		openUltLayout.setOnClickListener(this);
		// Must be set before any click arrives, since btnProfessional, btnUltimate and
		// checkLoggedIn all read it.
		prefs = SettingsStore.getInstance();
        
		loadPrices();
        
	}
	
	private void loadPrices(){
		new Thread(new PriceLoader(this)).start();
	}

	/**
	 * Runs on the UI thread. A new-price label is overwritten only when its text is non-empty, and
	 * an old-price label is made visible and struck through only when its text is present. The
	 * advanced and ultimate tiers get the /M suffix but the pro tier does not: advancePriceText
	 * "2.99" shows as "2.99/M".
	 */
	final void updatePriceViews(){
		if(!TextUtils.isEmpty(proPriceText)){
			proNewPrice.setText(proPriceText);
		}
		if(!TextUtils.isEmpty(proOldPriceText)){
			proOldPrice.setVisibility(View.VISIBLE);
			proOldPrice.setText(proOldPriceText);;
			proOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if(!TextUtils.isEmpty(advancePriceText)){
			advanceNewPrice.setText(advancePriceText + priceUnit);
		}
		if(!TextUtils.isEmpty(advanceOldPriceText)){
			advanceOldPrice.setVisibility(View.VISIBLE);
			advanceOldPrice.setText(advanceOldPriceText + priceUnit);;
			advanceOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if(!TextUtils.isEmpty(ultPriceText)){
			ultNewPrice.setText(ultPriceText + priceUnit);
		}
		if(!TextUtils.isEmpty(ultOldPriceText)){
			ultOldPrice.setVisibility(View.VISIBLE);
			ultOldPrice.setText(ultOldPriceText + priceUnit);;
			ultOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked layout id. The pro layout opens the store page, the advance
		// layout buys the professional level and the ult layout buys the ultimate level; other ids
		// do nothing.
		switch (view.getId()) {
		case R.id.layout_open_pro:
			openMarketPage();
			break;
		case R.id.layout_open_advance:
			btnProfessional();
			break;
		case R.id.layout_open_ult:
			btnUltimate();
			break;
		default:
			break;
		}
	}
	
	public void openMarketPage(){
        EventStatistics.onEvent(95);

        // The market page can only be opened when Google Play is installed
        boolean result = PackageUtils.isInstalled("com.android.vending", getPackageManager());
        // Without the store app the view intent would have no handler, so a message dialog is
        // shown instead.
        if (result) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.valvolio.filexpert.donate"));
            startActivity(intent);
        } else {
            DialogUtils.showMessage(this, R.string.tip, R.string.purchase_unable_tip);
        }
	}

    public void btnProfessional() {
        EventStatistics.onEvent(89);

        if (!checkLoggedIn()) {
            return;
        }

        String feToken = prefs.getString("feToken", "");
        String feUsername = prefs.getString("feUsername", "");

        if (feUsername.isEmpty() || feToken.isEmpty()) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
            return;
        }

        // Passes the product id and the level name to BillingManager. The level is
        // FE_USER_LEVEL.PROFESSIONAL lowercased, so it depends on that enum's toString.
        BillingManager.purchase(this, "google_advanced_account", FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase());
    }

    public void btnUltimate() {
        EventStatistics.onEvent(90);

        if (!checkLoggedIn()) {
            return;
        }

        String feToken = prefs.getString("feToken", "");
        String feUsername = prefs.getString("feUsername", "");

        if (feUsername.isEmpty() || feToken.isEmpty()) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
            return;
        }

        // Same flow as btnProfessional, but with the ultimate product id and the ULTIMATE level.
        BillingManager.purchase(this, "google_ultimate", FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString().toLowerCase());
    }

    /**
     * Treats the user as logged in only when both the stored token and the username are non-empty.
     * Otherwise it opens the login screen as a side effect and returns false, and the callers
     * simply return.
     */
    private boolean checkLoggedIn() {
        String feToken = prefs.getString("feToken", "");
        String feUsername = prefs.getString("feUsername", "");

        if (feUsername.isEmpty() || feToken.isEmpty()) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
            return false;
        }
        return true;
    }

	/**
	 * Fetches the tier prices off the main thread, then shows them on it. No store is connected
	 * (BillingManager), so no price becomes known and the layout's texts stay.
	 */
	static class PriceLoader implements Runnable {
		private final PurchaseActivity activity;

		PriceLoader(PurchaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// View updates must happen on the UI thread, so the work is posted there. The
			// isFinishing check skips the update once the activity is closing.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						activity.updatePriceViews();
					}
				}
			});
		}
	}
}
