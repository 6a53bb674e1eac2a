/*
 * Shows a subscription picker where the user chooses a level (professional or ultimate) and a
 * period (month or year), then confirms. The click handler keeps the two pairs of buttons
 * highlighted to match two flags. On confirm it picks the store, builds a SKU from store, period,
 * HD build, level and renewal mode, passes it to FeDialog.purchaseProgross, and closes the
 * activity. The "xuding" intent extra turns on renewal mode, which changes the header image, the
 * period labels and the SKU names.
 */
package com.valvolio.inappbuilling;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeDialog;

public class PurchaseSubsActivity extends Activity implements View.OnClickListener {

	public static final String XUDINGTAG = "xuding";
	private Button btn_high_mode;
	private Button btn_most_high_mode;
	private Button btn_month;
	private Button btn_year;
	private Button btn_subs_sure;

	/**
	 * Both flags start false, so confirming without any clicks buys professional monthly.
	 */
	boolean isHighestMode = false;
	boolean isYearMode = false;

	private boolean isXuding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchasesubs_layout);
		try {
			// Starting without extras throws a NullPointerException, which is swallowed, so
			// renewal mode stays off.
			isXuding = getIntent().getExtras().getBoolean(XUDINGTAG);
		} catch (Exception e) {
		}

		btn_high_mode = (Button) findViewById(R.id.btn_high);
		btn_most_high_mode = (Button) findViewById(R.id.btn_most_high);
		btn_month = (Button) findViewById(R.id.btn_month);
		btn_year = (Button) findViewById(R.id.btn_year);
		btn_subs_sure = (Button) findViewById(R.id.btn_subs_sure);

		btn_high_mode.setOnClickListener(this);
		btn_most_high_mode.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		btn_year.setOnClickListener(this);
		btn_subs_sure.setOnClickListener(this);

		if (isXuding) {
			ImageView topImage = (ImageView) findViewById(R.id.topImage);
			// The header image is chosen by comparing the localized language string to
			// "SimpChinese"; every other locale gets the English image.
			if (getString(R.string.language).equals("SimpChinese")) {
				topImage.setBackgroundResource(R.drawable.purches_subs_top_cn);
			} else {
				topImage.setBackgroundResource(R.drawable.purches_subs_top_en);
			}
			btn_month.setText(R.string.btn_month);
			btn_year.setText(R.string.btn_year);

		}
	}

	@Override
	public void onClick(View v) {
		int green = Color.rgb(155, 207, 42);
		int black = Color.BLACK;
		int green_img = R.drawable.img_subs_press_icon;
		int black_img = R.drawable.img_subs_icon;
		// Each button lights up with the green icon and text and dims its partner, so only one
		// button in each pair is highlighted at a time.
		switch (v.getId()) {
		case R.id.btn_high:
			btn_high_mode.setBackgroundResource(green_img);
			btn_most_high_mode.setBackgroundResource(black_img);
			btn_high_mode.setTextColor(green);
			btn_most_high_mode.setTextColor(black);
			isHighestMode = false;
			break;
		case R.id.btn_most_high:
			btn_high_mode.setBackgroundResource(black_img);
			btn_most_high_mode.setBackgroundResource(green_img);
			btn_high_mode.setTextColor(black);
			btn_most_high_mode.setTextColor(green);
			isHighestMode = true;
			break;
		case R.id.btn_month:
			btn_month.setBackgroundResource(green_img);
			btn_year.setBackgroundResource(black_img);
			btn_month.setTextColor(green);
			btn_year.setTextColor(black);
			isYearMode = false;
			break;
		case R.id.btn_year:
			btn_month.setBackgroundResource(black_img);
			btn_year.setBackgroundResource(green_img);
			btn_month.setTextColor(black);
			btn_year.setTextColor(green);
			isYearMode = true;
			break;
		case R.id.btn_subs_sure:
			String level = FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL.toString();
			if (isHighestMode) {
				level = FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString();
			}
			// Google wins when both stores are usable. isGoogle is true only when the Google check
			// passes; otherwise the Amazon SKU table below is used.
			String mode = "google";
			boolean isGoogle = false;
			if (PurchaseFactroy.canUse("google", this)) {
				isGoogle = true;
				mode = "google";
			} else if (PurchaseFactroy.canUse("amazon", this)) {
				mode = "amazon";
			}
			// subsType is "m" unless year mode switches it to "y".
			String subsType = "m";
			String sku = "";
			// For example, Google, year, non-HD, ultimate gives "google_ultimate_y", and renewal
			// mode changes it to "google_subscribe_ultimate_y". HD builds add the "hd_" prefix.
			if (isGoogle) {
				if (isYearMode) {
					subsType = "y";
					if (FeUpdater.isHD()) {
						if (isHighestMode) {
							sku = "hd_google_ultimate_y";
							if (isXuding) {
								sku = "hd_google_subscribe_ultimate_y";
							}
						} else {
							sku = "hd_google_advanced_account_y";
							if (isXuding) {
								sku = "hd_google_subscribe_pro_y";
							}
						}
					} else {
						if (isHighestMode) {
							sku = "google_ultimate_y";
							if (isXuding) {
								sku = "google_subscribe_ultimate_y";
							}
						} else {
							sku = "google_advanced_account_y";
							if (isXuding) {
								sku = "google_subscribe_pro_y";
							}
						}
					}

				} else {
					if (FeUpdater.isHD()) {
						if (isHighestMode) {
							sku = "hd_google_ultimate";
							if (isXuding) {
								sku = "hd_google_subscribe_ultimate";
							}
						} else {
							sku = "hd_google_advanced_account";
							if (isXuding) {
								sku = "hd_google_subscribe_pro";
							}
						}
					} else {
						if (isHighestMode) {
							sku = "google_ultimate";
							if (isXuding) {
								sku = "google_subscribe_ultimate";
							}
						} else {
							sku = "google_advanced_account";
							if (isXuding) {
								sku = "google_subscribe_pro";
							}
						}
					}

				}
			} else {
				// Amazon SKUs use "a_..._account" names, with an "hd_" or "fe_" prefix, and
				// renewal mode switches them to "amazon_subscribe" names. For example, non-HD
				// monthly professional gives "fe_a_advanced_account".
				if (isYearMode) {
					subsType = "y";
					if (FeUpdater.isHD()) {
						if (isHighestMode) {
							sku = "hd_a_ultimate_account_y";
							if (isXuding) {
								sku = "hd_amazon_subscribe_ultimate_y";
							}
						} else {
							sku = "hd_a_advanced_account_y";
							if (isXuding) {
								sku = "hd_amazon_subscribe_pro_y";
							}
						}
					} else {
						if (isHighestMode) {
							sku = "fe_a_ultimate_account_y";
							if (isXuding) {
								sku = "fe_amazon_subscribe_ultimate_y";
							}
						} else {
							sku = "fe_a_advanced_account_y";
							if (isXuding) {
								sku = "fe_amazon_subscribe_pro_y";
							}
						}
					}
				} else {
					if (FeUpdater.isHD()) {
						if (isHighestMode) {
							sku = "hd_a_ultimate_account";
							if (isXuding) {
								sku = "hd_amazon_subscribe_ultimate";
							}
						} else {
							sku = "hd_a_advanced_account";
							if (isXuding) {
								sku = "hd_amazon_subscribe_pro";
							}
						}
					} else {
						if (isHighestMode) {
							sku = "fe_a_ultimate_account";
							if (isXuding) {
								sku = "fe_amazon_subscribe_ultimate";
							}
						} else {
							sku = "fe_a_advanced_account";
							if (isXuding) {
								sku = "fe_amazon_subscribe_pro";
							}
						}
					}
				}
			}

			// The purchase flow is handed off with the "subs" item type, and then this picker
			// closes right away.
			FeDialog.purchaseProgross(this, sku, level, mode, subsType, "subs");
			finish();
			break;
		default:
			break;
		}

	}

}
