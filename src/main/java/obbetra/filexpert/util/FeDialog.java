/*
 * Builds and shows the app's alert dialogs and starts the screens they lead to: installing a
 * companion package, the change log and about info, update and rating prompts, Wi-Fi warnings, the
 * safe box restore, quick send login and phone prompts, and the purchase flows. Every method is
 * static and the class keeps no fields; shared state lives in FeFunctionSwitch, FeApp's settings,
 * QkHandleSendPageData.showPhoneDialog and FeIAPUtil's two maps. Most dialogs are built with
 * AlertDialog.Builder and shown at once, and their button or dismiss listeners do the real work
 * later, on the UI thread. The purchase dialogs end in one of three targets: a store page intent,
 * a WebBrowserPageData pushed onto the current fragment, or purchaseProgross, which caches the
 * order under a random payload before calling the purchase object.
 */
package obbetra.filexpert.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;

import com.valvolio.downloader.DownloaderDialog;
import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.inappbuilling.FePruchaseData;
import com.valvolio.inappbuilling.PurchaseFactroy;
import com.valvolio.inappbuilling.PurchaseSubsActivity;
import com.valvolio.inappbuilling.amazon.AmazonObserver;
import com.valvolio.java.L;

import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.GcloudSubsActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.safebox.SafeBoxLoginPageData;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.socialshare.SocialShareUtil;

public class FeDialog {

	/**
	 * @param actionAfterDismiss
	 *            : Run when the install dialog is dismissed, or right away
	 *            when no dialog is shown.
	 * @param openWps
	 *            : whether open WPS after checking it if installed.
	 */
	public static void askInstallApp(final FragmentActivity fragmentActivity,
			final Runnable actionAfterDismiss, final boolean openWps) {
		// There are three outcomes. If the package is installed and openWps is true, it is
		// launched and the action runs at once. If the package is missing and
		// FeUpdater.isDisChannelAmazon() is false, a dialog is shown and the action waits for
		// dismissal. In every other case, including installed with openWps false, the action runs
		// at once with no dialog.
		boolean res = false;
		res = FePackage.isPackageInstalled("com.valvolio.webdroid",
				fragmentActivity.getPackageManager());
		if (res && openWps) {
			Intent i = fragmentActivity.getPackageManager()
					.getLaunchIntentForPackage("com.valvolio.webdroid");
			fragmentActivity.startActivity(i);
			if (actionAfterDismiss != null) {
				actionAfterDismiss.run();
			}
		} else {
			if (!FeUpdater.isDisChannelAmazon() && !res) {
				// The action is tied to the dismiss listener, not to the button, so it runs once
				// whether the user taps install now (which also closes the dialog) or backs out.
				final AlertDialog dialog = new AlertDialog.Builder(
						fragmentActivity)
						.setTitle(R.string.install_title)
						.setMessage(R.string.install_content)
						.setPositiveButton(R.string.install_now,
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										installWps(fragmentActivity);
									}
								})
						.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (actionAfterDismiss != null) {
									actionAfterDismiss.run();
								}
							}
						}).create();
				dialog.show();
			} else {
				if (actionAfterDismiss != null) {
					actionAfterDismiss.run();
				}
			}
		}
	}

	/**
	 * When the store app com.android.vending is installed, this opens its details page for the
	 * companion package; setPackage limits the intent to that app, so only it handles the market
	 * URI. Without that app it falls back to a direct download, but only after a connectivity
	 * check.
	 */
	public static void installWps(Context fl) {
		boolean res = FePackage.isPackageInstalled("com.android.vending",
				fl.getPackageManager());
		if (res) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String market_add = "market://details?id=com.valvolio.webdroid&referrer=utm_source%3DFe";
			intent.setPackage("com.android.vending");
			intent.setData(Uri.parse(market_add));
			fl.startActivity(intent);
		} else {
			// The check and the warning use FileLister.getInstance() rather than the passed
			// context, so the main lister instance must exist when this branch runs.
			if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
				NetworkUtil.showNetworkWarningIfPossibile(FileLister
						.getInstance(), FileLister.getInstance().getString(
						R.string.network_no_connection), null, null);
				return;
			}

			String downloadPak = "https://wps.vendor.example/wps.apk";
			DownloaderDialog.goToDownLoadAppAd(fl, downloadPak, 3, true);
		}
	}

	/**
	 * Posts the five values as JSON to the push ad result address on a new background thread, so a
	 * UI caller does not wait on the network. The reply is not read, and a JSONException is only
	 * printed.
	 */
	public static void sendPushADMsg(final String partner, final String pkg,
			final String androidId, final long time, final String token) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject dataJson = new JSONObject();
				try {
					dataJson.put("Partner", partner);
					dataJson.put("Pkg", pkg);
					dataJson.put("AndroidId", androidId);
					dataJson.put("Time", time);
					dataJson.put("Token", token);

					NetworkUtil.postJsonThenGetResultJson(ServerAddress
							.getPushADResultAds(), null, dataJson, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public static void showChangeLog(final Activity activity,
			final Runnable actionAfterDismiss) {
		// The version code string is captured now, so a later tap on the link builds the update
		// URL for the running version.
		final String curVersion = FeUtil.getVersionCodeStr(activity);
		final String log = activity.getString(R.string.log);
		final String logClick = activity.getString(R.string.log_click);
		final TextView view = new TextView(activity);
		// The dialog is created before the span so that the span's click handler can close it. The
		// OK button's empty listener only lets the button close the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(
				R.string.change_log).setView(view).setPositiveButton(
				R.string.Okay, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (actionAfterDismiss != null) {
					actionAfterDismiss.run();
				}
			}
		}).create();

		// The text is log, two newlines, logClick, then a newline. The span starts after log plus
		// the two newlines and ends before the final newline, so only logClick is clickable.
		// Example: log "abc" and logClick "xy" give "abc\n\nxy\n" of length 8, so the span covers
		// indexes 5 to 7, which is "xy".
		SpannableString s = new SpannableString(log + "\n\n" + logClick + "\n");
		s.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Closing the dialog here also triggers its dismiss listener, so
				// actionAfterDismiss runs when the user follows the link as well.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(ServerAddress.getUpdataUrl(
						activity, curVersion));
				intent.setData(content_url);
				activity.startActivity(intent);
			}
		}, log.length() + 2, s.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(s);
		// LinkMovementMethod is what delivers taps to the ClickableSpan; without it the text still
		// shows but the link does nothing.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setTextSize(18);
		view.setPadding(15, 15, 15, 15);
		dialog.show();
	}

	public static void showAboutInfo(final Activity activity) {
		// The message is about_info followed by up to two optional lines. The rating line comes
		// from the user rating: 2 adds professional_user, 3 adds ultimate_user, and 1 or any other
		// value adds nothing. The second line lists purchased items.
		String userInfo = "";
		// rating level
		if (FeFunctionSwitch.getUserRating() != 1) {
			if (FeFunctionSwitch.getUserRating() == 2) {
				userInfo += activity.getString(R.string.professional_user)
						+ " \t\n";
			} else if (FeFunctionSwitch.getUserRating() == 3) {
				userInfo += activity.getString(R.string.ultimate_user)
						+ " \t\n";
			}
		}

		// funcs name
		String info = "";
		// Passing -1 to checkFunctionAvailable decides whether the fe_prokey text heads the
		// purchased list.
		if (FeFunctionSwitch.checkFunctionAvailable(activity, -1)) {
			info += activity.getString(R.string.fe_prokey);
		}

		// userPurchaseInfo is read through toString and may end with a comma. The last comma is
		// cut only when it is the final character, so "a,b," becomes "a,b" and "a,b" stays
		// unchanged. The result is then joined to the prokey text with a comma, or used alone when
		// that text is empty.
		if (FeFunctionSwitch.userPurchaseInfo != null
				&& !TextUtils.isEmpty(FeFunctionSwitch.userPurchaseInfo
						.toString())) {
			String funStr = FeFunctionSwitch.userPurchaseInfo.toString();
			// Delete the trailing ","
			if (funStr.lastIndexOf(",") == funStr.length() - 1) {
				funStr = funStr.substring(0, funStr.lastIndexOf(","));
			}
			if (TextUtils.isEmpty(info)) {
				info = funStr;
			} else {
				info += "," + funStr;
			}
		}
		if (!TextUtils.isEmpty(info)) {
			userInfo += activity.getString(R.string.have_purchased_item) + info
					+ " \t\n";
		}

		// With extra lines, about_info is followed by a blank line and then those lines; with
		// none, about_info is shown alone.
		if (!TextUtils.isEmpty(userInfo)) {
			userInfo = activity.getString(R.string.about_info) + "\t\n\n"
					+ userInfo;
		} else {
			userInfo = activity.getString(R.string.about_info);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The title resource depends on FeApp's donate plugin flag.
		builder.setTitle(FeApp.getHasDonatePlugin() ? R.string.about
				: R.string.about_title);
		builder.setMessage(userInfo);
		builder.setPositiveButton(R.string.go2web, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.vendor.example/"));
				activity.startActivity(i);
			}
		});

		// The change log opens as a second dialog with no follow-up action, and the about dialog
		// closes on this button press.
		builder.setNeutralButton(R.string.change_log,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showChangeLog(activity, null);
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		// Touches outside the dialog do not close it; the back key and the three buttons still do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * When update a fe version, tell the user what's the new version's feature
	 * is.
	 */
	public static void ask4UpdateFE(final Context context) {
		// Nothing is shown when FeApp has no updater. When whatsNew is present, it appears under
		// the change_log heading with a blank line before the update question.
		final FeUpdater updater = FeApp.getUpdater();
		if (updater != null) {
			StringBuffer msg = new StringBuffer();
			if (updater.whatsNew != null) {
				msg.append(context.getString(R.string.change_log)).append(
						"\n\n");
				msg.append(updater.whatsNew).append("\n\n");
			}

			msg.append(context.getString(R.string.inquire_update));
			new AlertDialog.Builder(context).setTitle(R.string.update)
					.setMessage(msg).setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.Okay, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Precondition: context must be an Activity, because OK casts it for
							// updateFE. recordMsg is called before the update starts.
							if (updater != null) {
								updater.recordMsg();
								FeUpdater.updateFE((Activity) context, updater
										.getDownloadUrl(), false,
										updater.upFromServer);
							}
						}
					}).create().show();
		}
	}

	public static void warnWifiConnection(FragmentActivity fragmentActivity) {
		new AlertDialog.Builder(fragmentActivity).setTitle(R.string.warning)
				.setMessage(R.string.wifi_disconnect).setPositiveButton(
						R.string.confirm, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The provider is looked up when the button is tapped, not when
								// the dialog opens. Only a NetworkServerDataProvider is asked to
								// open its server; any other provider is left alone.
								FeDataProvider p = FileLister.getInstance()
										.getCurrentFragment()
										.getCurrentProvider();
								if (p != null
										&& p instanceof NetworkServerDataProvider) {
									NetworkServerDataProvider np = (NetworkServerDataProvider) p;
									np.openNetworkServer();
								}
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	public static void ask4WifiConnection(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.network_set)
				.setMessage(R.string.wifi_set_note)

				.setNegativeButton(R.string.cancel, null).setPositiveButton(
						R.string.settings, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the system Wi-Fi settings with request code 1, which
								// arrives in the activity's onActivityResult when the user
								// returns.
								activity.startActivityForResult(new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS),
										1);
							}
						}).create().show();
	}

	public static void ask4FollowFilexpert(final Context context) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// One listener serves two buttons. which is -1 for the positive button
				// (DialogInterface.BUTTON_POSITIVE) and -3 for the neutral one (BUTTON_NEUTRAL).
				// Cancel has a null listener, so -2 never reaches this code.
				if (which == -1) {
					SocialShareUtil.followFilexpert(R.string.twitter, context);
				} else if (which == -3) {
					SocialShareUtil.followFilexpert(R.string.sweibo, context);
				}
			}
		};
		new AlertDialog.Builder(context)
				.setTitle(R.string.follow_title)
				.setMessage(R.string.follow_nty)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.follow_twitter, listener)
				.setNeutralButton(R.string.follow_weibo, listener).create()
				.show();
	}

	public static void showRateDialogDetil(final Activity context) {
		// Returns without a dialog when the activity is finishing, so nothing is attached to a
		// closing window.
		if (context.isFinishing()) {
			// Activity is finishing, do nothing
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.score_setting_title).setMessage(
				R.string.score_info).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons clear the score-asked flag the same way. When FeApp has no
						// settings object yet, a new FileExpertSettings on the application
						// instance is used to write the flag.
						if (FeApp.getSettings() == null) {
							FileExpertSettings feSetting = new FileExpertSettings(
									FeApp.getInstance());
							feSetting.setIsScoreAsked(false);
						} else {
							FeApp.getSettings().setIsScoreAsked(false);
						}
					}
				}).setPositiveButton(R.string.Okay, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (FeApp.getSettings() == null) {
					FileExpertSettings feSetting = new FileExpertSettings(
							FeApp.getInstance());
					feSetting.setIsScoreAsked(false);
				} else {
					FeApp.getSettings().setIsScoreAsked(false);
				}
				// The store address is chosen in steps, and later steps win. The market URI is the
				// default, a web address replaces it when the store app is missing, and the
				// isDisChannelTstore or isDisChannelAmazon check then replaces either of those.
				String market_addr = "market://details?id=obbetra.filexpert";

				if (!FePackage.isPackageInstalled("com.android.vending",
						context.getPackageManager())) {
					market_addr = "https://play.google.com/store/apps/details?id=obbetra.filexpert";
				}
				if (FeUpdater.isDisChannelTstore()) {
					market_addr = "http://tsto.re/0000316752";
				} else if (FeUpdater.isDisChannelAmazon()) {
					market_addr = "http://www.amazon.com/gp/mas/dl/android?p=obbetra.filexpert";
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(market_addr));
				context.startActivity(intent);
			}
		}).create().show();
	}

	public static void showSafeboxUpdater(final FileLister context) {
		if (context.isFinishing()) {
			// finishing, do nothing
			return;
		}
		// A one-element array lets the inner listeners share a flag. OK sets it before the
		// button's own dismissal reaches onDismiss, so the restore and the page push run once
		// however the dialog closes.
		final boolean[] restored = new boolean[1];
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.update_info).setMessage(
						R.string.safebox_info).setPositiveButton(
						R.string.Okay, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								restored[0] = true;
								// The restore reads the .Safe folder at the root of external
								// storage; afterwards the safe box login page is pushed onto the
								// current fragment.
								FeUtil
										.RestoreSafeboxData(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/" + ".Safe");
								context.getCurrentFragment().pushPageData(
										new SafeBoxLoginPageData());
							}
						}).setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!restored[0]) {
							FeUtil.RestoreSafeboxData(Environment
									.getExternalStorageDirectory().getPath()
									+ "/" + ".Safe");
							context.getCurrentFragment().pushPageData(
									new SafeBoxLoginPageData());
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@SuppressWarnings("unused")
	private static FeDataProvider enterSafeBox(int mode,
			LegacyPageData<?> mpagedate) {
		FeUtil.createTempFolderIfNotExisted(); // create folder if not
		// existed
		String URL = FeUtil.getSafeBoxOtherDirName();
		return mpagedate.gotoDirGeneric(URL, mode);
	}

	/**
	 * Shows the login screen by handing the bundle to goLogin.
	 */
	public static void showLoginDialog(Activity act, String title,
			String message, Bundle bundle) {
		goLogin(act, bundle);
	}

	/**
	 * Starts FeLoginActiviy with request code 321, so the caller's onActivityResult can tell this
	 * result apart. The extras are copied only when a bundle is given.
	 */
	private static void goLogin(Activity act, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(act, FeLoginActiviy.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		act.startActivityForResult(intent, 321);
	}

	public static void showQkLoginDialog(final FileLister lister) {
		// Both the KEY_FLAG and extraData entries are set to -1 before the login screen opens.
		Bundle bundle = new Bundle();
		bundle.putInt(FeLoginActiviy.KEY_FLAG, -1);
		bundle.putInt(FeLoginActiviy.extraData, -1);
		showLoginDialog(lister, lister.getString(R.string.quick_send), lister
				.getString(R.string.quick_send_not_login_tip), bundle);
	}

	public static void isShowQkFirstDialog(final PageData mPageData,
			final FileLister lister) {
		// The first-use flag is cleared before the dialog is shown, so the dialog appears only
		// once even if the user closes it without OK. Precondition: FeApp.getSettings() must not
		// be null.
		if (FeApp.getSettings().isQkFirstUse()) {
			FeApp.getSettings().setQkFirstUse();
			showQkFirstDialog(mPageData, lister);
		}

	}

	public static void showQkFirstDialog(final PageData mPageData,
			final FileLister lister) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(R.string.quick_send);
		builder.setPositiveButton(R.string.Okay, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After OK, a user who is not signed in is sent to login. A signed-in user whose
				// current provider is a ClassDataProvider is moved to "/" with mode 53. Anyone
				// else just sees the dialog close.
				if (!FeLoginProcess.isUserSignIn(lister)) {
					showQkLoginDialog(lister);
				} else if (mPageData.getFragment().getCurrentProvider() instanceof ClassDataProvider) {
					mPageData.getFragment().gotoDirGeneric("/", 53);
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		TextView view = new TextView(lister);
		view.setLinksClickable(true);
		view.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString s = new SpannableString(lister
				.getText(R.string.quick_send_first_use));
		// Linkify marks web URLs inside the text, and the LinkMovementMethod set above makes those
		// links open on tap.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		view.setText(s);
		view.setTextSize(18);
		view.setPadding(15, 15, 15, 15);
		// The view is set on the created dialog before show, so it is in place when the dialog
		// first appears.
		dialog.setView(view);
		dialog.show();
	}

	public static void isShowQkPhoneDialog(final FileLister lister,
			final String phoneNumber) {
		// The confirmation appears only while the static showPhoneDialog flag is true, and the
		// flag is cleared first. Once it is false, calls skip the dialog, pass the number with a
		// trailing ";" to QkHandleSendPageData, and refresh the current fragment if there is one.
		if (QkHandleSendPageData.showPhoneDialog) {
			QkHandleSendPageData.showPhoneDialog = false;
			showQkPhoneDialog(lister, phoneNumber);
		} else {
			QkHandleSendPageData.setEmailText(phoneNumber + ";");
			if (lister.getCurrentFragment() != null) {
				lister.getCurrentFragment().refresh();
			}
		}
	}

	public static void showQkPhoneDialog(final FileLister lister,
			final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(R.string.quick_send);
		builder.setMessage(R.string.qk_share_phone_tip);
		builder.setPositiveButton(R.string.Okay, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Does the same as the direct path in isShowQkPhoneDialog. Cancel only closes the
				// dialog and leaves the send page data as it was.
				QkHandleSendPageData.setEmailText(phoneNumber + ";");
				if (lister.getCurrentFragment() != null) {
					lister.getCurrentFragment().refresh();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showPurchaseTagDialog(final PageData mPageData,
			final FileLister lister, int message, final int buyTagsNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(R.string.tip);
		builder.setMessage(message);
		int btnmessage;
		// A buyTagsNum of 3 selects the prokey path for both the neutral button's label and its
		// action; any other value selects the unlimited tag purchase.
		if (buyTagsNum == 3) {
			btnmessage = R.string.btn_buy_prokey;
		} else {
			btnmessage = R.string.btn_buy_unimit_tag;
		}

		builder.setNeutralButton(btnmessage, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Both purchase paths need the network, so when offline the dialog closes and a
				// warning is shown instead.
				if (!NetworkUtil
						.isConnectedToNetwork(FileLister.getInstance())) {
					NetworkUtil.showNetworkWarningIfPossibile(
							FileLister.getInstance(), FileLister.getInstance()
									.getString(R.string.network_no_connection),
							null, null);
					return;
				}
				// For prokey, the "google" store's donate page is used when that store is usable,
				// otherwise the "amazon" store's page, otherwise the web detail page for the
				// lowercased PROKEY function name.
				if (buyTagsNum == 3) {
					if (PurchaseFactroy.canUse("google", lister)) {
						Intent donatei = new Intent(Intent.ACTION_VIEW);
						donatei
								.setData(Uri
										.parse("market://details?id=com.valvolio.filexpert.donate"));
						lister.startActivity(donatei);
					} else if (PurchaseFactroy.canUse("amazon", lister)) {
						Intent donatei = new Intent(Intent.ACTION_VIEW);
						donatei
								.setData(Uri
										.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
						lister.startActivity(donatei);
					} else {
						mPageData.getFragment().pushPageData(
								new WebBrowserPageData(
										ServerAddress
												.getIapDetailAds(
														lister,
														FeFunctionSwitch.FE_FUNCTION_NAME.PROKEY
																.toString()
																.toLowerCase())));
					}
				} else {
					// For unlimited tags, the market is "google" when usable, else "amazon". The
					// SKU follows the market and switches to its hd_ form when FeUpdater.isHD() is
					// true; for example, amazon on HD gives hd_amazon_unlimited_tag. With neither
					// store usable, the web detail page is pushed instead.
					if (PurchaseFactroy.canUse("google", lister)
							|| PurchaseFactroy.canUse("amazon", lister)) {
						String market = "";
						boolean isGoogle = false;
						if (PurchaseFactroy.canUse("google", lister)) {
							isGoogle = true;
							market = "google";
						} else if (PurchaseFactroy.canUse("amazon", lister)) {
							market = "amazon";
						}
						String funName = FeFunctionSwitch.FE_FUNCTION_NAME.UNLIMITEDTAG
								.toString().toLowerCase();
						String skuId;
						if (isGoogle) {
							skuId = "google_unlimited_tag";
							if (FeUpdater.isHD()) {
								skuId = "hd_google_unlimited_tag";
							}
						} else {
							skuId = "fe_amazon_unlimited_tag";
							if (FeUpdater.isHD()) {
								skuId = "hd_amazon_unlimited_tag";
							}
						}
						FeDialog.purchaseProgross(lister, skuId, funName,
								market);
					} else {
						mPageData.getFragment()
								.pushPageData(
										new WebBrowserPageData(
												ServerAddress
														.getIapDetailAds(
																lister,
																FeFunctionSwitch.FE_FUNCTION_NAME.UNLIMITEDTAG
																		.toString()
																		.toLowerCase())));
					}
				}

			}
		});
		builder.setPositiveButton(R.string.update_account,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// When either store is usable, this opens PurchaseSubsActivity; otherwise
						// it pushes the web detail page for the lowercased PROFESSIONAL user
						// level.
						if (PurchaseFactroy.canUse("google", lister)
								|| PurchaseFactroy.canUse("amazon", lister)) {
							Intent intent = new Intent();
							intent.setClass(lister,
									PurchaseSubsActivity.class);
							lister.startActivity(intent);
						} else {
							mPageData
									.getFragment()
									.pushPageData(
											new WebBrowserPageData(
													ServerAddress
															.getIapDetailAds(
																	lister,
																	FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL
																			.toString()
																			.toLowerCase())));
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showPurchaseDialog(final PageData mPageData,
			final Activity lister, int title, int message, final int feature) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(title);
		builder.setMessage(R.string.fe_shop_feature_tip);
		builder.setPositiveButton(R.string.donate_yes, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// A negative feature opens the general IAP page rather than a detail page.
				if (feature < 0) {
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(
									ServerAddress.getIapAddress(lister)));
				} else {
					String funName = "";
					// Codes 0 to 5 map, in order, to the lowercased names SAFEBOX, ROOT,
					// RECYLEBIN, MEMORYMANAGER, REMOVEAD and FILESHREDER. Any other non-negative
					// code leaves funName as the empty string that is passed to getIapDetailAds.
					switch (feature) {
					case 0:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.SAFEBOX
								.toString().toLowerCase();
						break;
					case 1:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.ROOT
								.toString().toLowerCase();
						break;
					case 2:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.RECYLEBIN
								.toString().toLowerCase();
						break;
					case 3:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.MEMORYMANAGER
								.toString().toLowerCase();
						break;
					case 4:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.REMOVEAD
								.toString().toLowerCase();
						break;
					case 5:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.FILESHREDER
								.toString().toLowerCase();
						break;
					}
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(ServerAddress
									.getIapDetailAds(lister, funName)));
				}

			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showPurchaseDialogOnSetting(final PageData mPageData,
			final Activity lister, int title, int message, final int feature) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(title);
		builder.setMessage(R.string.fe_shop_feature_tip);
		builder.setPositiveButton(R.string.donate_yes, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the same feature mapping as showPurchaseDialog, but lister is finished
				// first. The page is then pushed onto mPageData's fragment, not onto anything in
				// lister.
				dialog.dismiss();
				lister.finish();
				if (feature < 0) {
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(
									ServerAddress.getIapAddress(lister)));
				} else {
					String funName = "";
					switch (feature) {
					case 0:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.SAFEBOX
								.toString().toLowerCase();
						break;
					case 1:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.ROOT
								.toString().toLowerCase();
						break;
					case 2:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.RECYLEBIN
								.toString().toLowerCase();
						break;
					case 3:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.MEMORYMANAGER
								.toString().toLowerCase();
						break;
					case 4:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.REMOVEAD
								.toString().toLowerCase();
						break;
					case 5:
						funName = FeFunctionSwitch.FE_FUNCTION_NAME.FILESHREDER
								.toString().toLowerCase();
						break;
					}
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(ServerAddress
									.getIapDetailAds(lister, funName)));
				}

			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The positive button opens the web donation flow via FeUtil.donateViaWeb. The neutral button,
	 * labelled btnName, buys skuId for funName in the given market through purchaseProgross.
	 */
	public static void showDirectPurchaseDialog(final Activity lister,
			int title, int message, final String skuId, final String funName,
			int btnName, final String market) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.fe_purchase_prokey,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						FeUtil.donateViaWeb(lister);
					}
				});
		builder.setNeutralButton(btnName, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FeDialog.purchaseProgross(lister, skuId, funName, market);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shorthand for a one-time in-app item: year is "m" and the purchase type is "inapp".
	 */
	public static void purchaseProgross(Activity act, String skuId,
			String funName, String market) {
		purchaseProgross(act, skuId, funName, market, "m", "inapp");
	}

	public static void purchaseProgross(Activity act, String skuId,
			String funName, String market, String year, String purchaseType) {
		// A new random UUID serves as the payload. The FePruchaseData (SKU, consume type "ONE",
		// years) and funName go into FeIAPUtil's two maps under this key, and the same string is
		// passed to requestPurchase, so both entries can be found from the purchase's payload.
		String payloadStr = UUID.randomUUID().toString();

		FePruchaseData data = new FePruchaseData(null);
		data.setProductId(skuId);
		data.setConsumeType("ONE");
		data.setYears(year);
		FeIAPUtil.pruchaseCacheMap.put(payloadStr, data);
		FeIAPUtil.funNameMap.put(payloadStr, funName);

		// For the "amazon" market, the payload is also handed to AmazonObserver before the request
		// is made.
		if ("amazon".equals(market)) {
			AmazonObserver.setPayloadStr(payloadStr);
		}
		// When no purchase object exists, one is created and the thread sleeps 500 ms to give it
		// time. If it is still null, the method returns without a request and the cached map
		// entries stay in place.
		if (PurchaseFactroy.getPurchase(act) == null) {
			PurchaseFactroy.initPurchases(act);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (PurchaseFactroy.getPurchase(act) == null) {
				return;
			}
		}

		// Any exception from starting the purchase is caught here and is not passed to the caller.
		try {
			// start purchase
			PurchaseFactroy.getPurchase(act).requestPurchase(
					skuId, purchaseType, payloadStr, "ONE");
		} catch (Exception e) {
		}
	}

	/**
	 * OK pushes the general IAP page onto mPageData's fragment; cancel only closes the dialog.
	 */
	public static void showEndSubs(final PageData mPageData,
			final FileLister lister, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(lister);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.donate_yes, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				mPageData.getFragment().pushPageData(
						new WebBrowserPageData(
								ServerAddress.getIapAddress(lister)));

			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The int and String overloads differ only in the types of title and message. A failure while
	 * building or showing the dialog is logged through L.d under the tag "FeDialog" instead of
	 * being thrown, and the "" prefix keeps a null message printable.
	 */
	public static void showTipDialog(Context context, int titleId, int msgId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setPositiveButton(R.string.Okay, null);
			builder.create().show();
		} catch (Exception e) {
			L.d("FeDialog", "" + e.getMessage());
		}
	}

	public static void showTipDialog(Context context, String titleId,
			String msgId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setPositiveButton(R.string.Okay, null);
			builder.create().show();
		} catch (Exception e) {
			L.d("FeDialog", "" + e.getMessage());
		}
	}

	public static void showBuyProkeyDialog(final Activity context) {
		// No dialog appears unless the "google" or the "amazon" store is usable.
		if (!PurchaseFactroy.canUse("google", context)
				&& !PurchaseFactroy.canUse("amazon", context)) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.buy_prokey_control);
			builder.setPositiveButton(R.string.donate_yes,
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String funName = FeFunctionSwitch.FE_FUNCTION_NAME.PROKEY
									.toString().toLowerCase();

							// Market and SKU start as "google" and google_prokey_discount (the hd_
							// form on HD). Whenever "amazon" is usable it replaces both, so when
							// both stores are usable the amazon SKU is bought; for example, amazon
							// on a non-HD build gives fe_amazon_prokey_discount.
							String market = "google";
							String skuId = "google_prokey_discount";
							if (FeUpdater.isHD()) {
								skuId = "hd_google_prokey_discount";
							}

							if (PurchaseFactroy.canUse("amazon", context)) {
								market = "amazon";
								skuId = "fe_amazon_prokey_discount";
								if (FeUpdater.isHD()) {
									skuId = "hd_amazon_prokey_discount";
								}
							}

							FeDialog.purchaseProgross(context, skuId, funName,
									market);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} catch (Exception e1) {
		}
	}

	public static void showCheaperSubsTipActivity(final Activity context) {
		// The static GcloudSubsActivity.changeTypeTo2 call runs before the activity starts;
		// showgiveFreeSubscriptionDialog starts the same activity without this call.
		GcloudSubsActivity.changeTypeTo2();
		Intent intent = new Intent(context, GcloudSubsActivity.class);
		context.startActivity(intent);
	}

	public static void showCheaperSubscriptionsDialog(final Activity context) {
		// Starts PurchaseSubsActivity with the boolean extra "xuding" set to true.
		Intent intent = new Intent(context, PurchaseSubsActivity.class);
		intent.putExtra("xuding", true);
		context.startActivity(intent);
	}

	public static void showgiveFreeSubscriptionDialog(final Activity context) {
		Intent intent = new Intent(context, GcloudSubsActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Each button runs its Runnable only when it is not null, so either may be null, and tapping
	 * either button also closes the dialog. Exceptions while building or showing are dropped
	 * without logging, unlike the overloads without runnables.
	 */
	public static void showTipDialog(Context context, String titleId,
			String msgId, final Runnable okRun, final Runnable cancelRun) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(R.string.cancel,
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cancelRun != null) {
								cancelRun.run();
							}
						}
					});
			builder.setPositiveButton(R.string.Okay, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (okRun != null) {
						okRun.run();
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Works like the String overload above, but takes resource ids for the title and message.
	 */
	public static void showTipDialog(Context context, int titleId, int msgId,
			final Runnable okRun, final Runnable cancelRun) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(R.string.cancel,
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cancelRun != null) {
								cancelRun.run();
							}
						}
					});
			builder.setPositiveButton(R.string.Okay, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (okRun != null) {
						okRun.run();
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
		}
	}
}
