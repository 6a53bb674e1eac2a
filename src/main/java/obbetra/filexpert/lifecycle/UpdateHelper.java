/*
 * Checks the server reply for an app update and then shows a dialog or a toast. checkUpdate sends
 * device info through StatsReporter and parses the JSON reply. It stores the error-report value
 * and a has-new-version flag in preferences, and copies the update's name, URL, log and force flag
 * into the public static fields. The two dialog methods read those fields, so they only show real
 * data after a successful check has filled them. Every UI step goes through an RxJava observeOn
 * onto the Android main thread before it touches the activity.
 */
package obbetra.filexpert.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.download.FileDownloader;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class UpdateHelper {
	public static boolean enabled = true;
	/**
	 * These fields are filled from the "Update" object of the last successful check and stay null
	 * until then. A later reply without an update does not clear them.
	 */
	public static String updateName = null;
	public static String updateUrl = null;
	public static String updateLog = null;
	/**
	 * Holds the "Force" value. Only 1 sends the check to the blocking dialog; any other value,
	 * including the 0 that optInt gives for a missing key, sends it to the optional one.
	 */
	public static int forceUpdate = 0;

	/**
	 * Mirrors "ErrLog" from the last reply with status 200; optInt gives 0 when the key is absent.
	 * The same value is saved under "report_error".
	 */
	private static int reportError = 1;

	/**
	 * The dialog has only two ways out. One starts a download of updateUrl. The other dismisses
	 * the dialog, finishes the activity and raises a finish event through UiEvents.
	 */
	public static void showForceUpdateDialog(final Activity ac) {
		DialogView.Builder dialog = new DialogView.Builder(ac);
		dialog.setTitleRes(R.string.xt);
		dialog.setMessageResOnly(R.string.iv);
		dialog.setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
			@Override
			public void onClick(OperationDialog dialog,
					int buttonClicked) {
		
				DialogManager.dismissCurrent();
				ac.finish();
				UiEvents.finishActivity();
			}
		});
		dialog.setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
			@Override
			public void onClick(OperationDialog dialog,
					int buttonClicked) {
				try {
					// The download starts in the FileDownloader constructor. Any exception is
					// printed and swallowed, and the finally block dismisses the dialog in both
					// cases.
					new FileDownloader(ac, updateUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					DialogManager.dismissCurrent();
				}
				
			}
		});
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed and leaves the same way as the neutral button, so it cannot
				// simply close the dialog. Other keys return false and get default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					DialogManager.dismissCurrent();
					ac.finish();
					UiEvents.finishActivity();
					return true;
				} else {
					return false;
				}
			}
		};
		DialogManager.showDialog(ac, dialog.create(), false, onKeyListener);
	}

	/**
	 * showFeedback decides whether the user sees anything for "no update", an optional update or a
	 * network failure. A forced update is shown regardless. Exceptions thrown while sending are
	 * printed and ignored.
	 */
	public static void checkUpdate(final Activity ac,
			final boolean showFeedback) {
		try {
			StatsReporter.sendDeviceInfo(ac, new HttpUtils.HttpCallback() {
				@Override
				public void onResponse(final Response response) {
					final JSONObject json = HttpUtils.streamToJson(response
							.body().byteStream());
					if (json != null) {
						// Only a reply whose "Status" is 200 changes any state. A reply with any
						// other status still reaches the menu icon call below.
						if (json.optInt("Status") == 200) {
							reportError = json.optInt("ErrLog");
							PreferenceUtils.putInt3(ac, "report_error",
									reportError);
							if (json.has("Update")) {

								PreferenceUtils.putBoolean3(ac,
										"has_new_version", true);
								JSONObject update = json
										.optJSONObject("Update");
								updateName = update.optString("Name");
								updateUrl = update.optString("Url");
								updateLog = update.optString("Log");
								forceUpdate = update.optInt("Force");
								// Example: {"Status":200,"Update":{"Force":1}} shows the force
								// dialog even when showFeedback is false. It then returns early,
								// so updateSetMenuIcon is not called on this path.
								if (forceUpdate == 1) {
									Observable.just(ac)
											.observeOn(
													AndroidSchedulers
															.mainThread())
											.subscribe(
													new Action1<Activity>() {

														@Override
														public void call(
																Activity ac) {
															// The activity may have closed while the request was
															// in flight, so the dialog is shown only on one that
															// is not finishing.
															if (ac != null
																	&& !ac.isFinishing()) {
																showForceUpdateDialog(ac);
															}
														}
													});
									return;
								} else {
									if (showFeedback)
										Observable.just(ac)
												.observeOn(
														AndroidSchedulers
																.mainThread())
												.subscribe(
														new Action1<Activity>() {

															@Override
															public void call(
																	Activity ac) {
																if (ac != null
																		&& !ac.isFinishing()) {
																	showUpdateDialog(ac);
																}
															}
														});
								}
							} else {
								// A reply with no "Update" key sets the stored flag to false, so a
								// version announced earlier is no longer flagged.
								PreferenceUtils.putBoolean3(ac,
										"has_new_version", false);
								if (showFeedback)
									Observable.just(response)
											.observeOn(
													AndroidSchedulers
															.mainThread())
											.subscribe(
													new Action1<Response>() {

														@Override
														public void call(
																Response call) {
															if (ac != null
																	&& !ac.isFinishing()) {
																ToastHelper.showInfoToast(
																		ac,
																		R.string.np);
															}
														}
													});
							}
						}
						// Runs for every non-null parsed reply except the forced-update case,
						// which returned above.
						UiEvents.updateSetMenuIcon();
					}

				}

				@Override
				public void onFailure(final Call call, final IOException e) {
					e.printStackTrace();
					if (showFeedback)
						Observable.just(ac)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Activity>() {

									@Override
									public void call(Activity activity) {
										if (activity != null
												&& !activity.isFinishing()) {
											ToastHelper.showInfoToast(activity,
													R.string.he);
										}
									}
								});
				}
			});
			// Runs as soon as sendDeviceInfo returns and does not wait for the update reply.
			StatsReporter.sendPendingRecords(ac);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The custom view shows two things: the version line, built from a string resource with each
	 * "&" replaced by updateName, and updateLog as the body text.
	 */
	public static void showUpdateDialog(final Context ctx) {
		DialogView.Builder dialog = new DialogView.Builder(ctx);
		
		View customView = View.inflate(ctx, R.layout.cp, null);
		TextView versionNameTv = (TextView) customView
				.findViewById(R.id.eg);
		versionNameTv.setText(ctx.getString(R.string.ev).replace("&",
				updateName));
		TextView updateLogTv = (TextView)customView
				.findViewById(R.id.nb);
		updateLogTv.setText(updateLog);
		
		
		dialog.setTitleRes(R.string.xt);
		dialog.setNegativeButtonRes(R.string.xy, new OperationDialog.OnButtonClickListener() {
			@Override
			public void onClick(OperationDialog dialog,
					int buttonClicked) {
				DialogManager.dismissCurrent();
			}
		});
		dialog.setPositiveButtonRes(R.string.xz, new OperationDialog.OnButtonClickListener() {
			@Override
			public void onClick(OperationDialog dialog,
					int buttonClicked) {
				DialogManager.dismissCurrent();
				// The app's own store listing opens only when com.android.vending is installed and
				// StreamUtils.canOpenUrl() is false. In every other case updateUrl is opened with
				// a generic VIEW intent.
				if (PackageUtils2.isPackageInstalled("com.android.vending", ctx.getPackageManager())) {
					if (!StreamUtils.canOpenUrl()) {
						ctx.startActivity(PackageUtils2.buildMarketIntent(PackageUtils2.getPackageName(ctx)));
					}else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(updateUrl);
						intent.setData(content_url); 
						ctx.startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(updateUrl);
					intent.setData(content_url); 
					ctx.startActivity(intent);
				}
			}
		});
		DialogView _dialog = dialog.create();
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		versionNameTv.measure(w, h);
		int versionNameXHeight = versionNameTv.getMeasuredHeight();
		updateLogTv.measure(w, h);
		int updateLogHeight = updateLogTv.getMeasuredHeight();
		_dialog.measure(w, h);
		int dialogHeight = _dialog.getMeasuredHeight();
		int totalHeight = versionNameXHeight 
					+ DensityUtils.dpToPx(12)
					+ updateLogHeight
					+ DensityUtils.dpToPx(12)
					+DensityUtils.dpToPx(4) * 2
					+ dialogHeight;
		dialog.setCustomView(customView);
		DialogManager.showDialog(ctx, dialog.create(), true);
	}
}
