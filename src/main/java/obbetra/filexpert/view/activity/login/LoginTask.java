/*
 * Runs account operations for the login screen (code check, account login, logout, password
 * recovery and third-party login) and reports each outcome through a HandleResult callback. Each
 * network call runs inside an RxJava chain on a background scheduler, and the subscriber moves to
 * the Android main thread before it calls onSuccess or onFailed. A successful login stores the
 * account name and id in instance fields on the worker thread, and the main-thread subscriber then
 * reads them to fill onSuccess. Third-party login first authorizes through a ShareSDK Platform,
 * then passes the platform's user id and name to the same account login call.
 */
package obbetra.filexpert.view.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.AccountCache;
import obbetra.filexpert.config.account.AccountConfig;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.account.NetAccountApi;
import obbetra.filexpert.model.implement.net.account.NetSmsApi;
import obbetra.filexpert.view.customview.manager.DialogManager;
import obbetra.filexpert.view.customview.dialog.DialogBuilder;

public class LoginTask {

	private Context mContext;
	/**
	 * Written inside the background map step and read afterwards by the main-thread subscriber, so
	 * each callback sees the values from the call that just finished.
	 */
	int mAccountId;
	String mAccountName;
	/**
	 * Static, so the flag is shared by every LoginTask instance and blocks a second logout while
	 * one is still running.
	 */
	static boolean logoutIng = false;
	NetAccountApi mNetAccount;

	/**
	 * 返回处理结果的接口
	 */
	public interface HandleResult {
		void onSuccess(int type, String msg, int accountId);

		void onFailed(int code);
	}

	public LoginTask(Context context) {
		mContext = context;
		mAccountName = null;
		// Every network request in this class goes through this account model.
		mNetAccount = (NetAccountApi) ModelProvider.getModel(13824);
	}

	/**
	 * Scans the installed packages for an exact package-name match. A null list counts as not
	 * installed.
	 */
	public static boolean isWeiXinAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0, size = installedPackages.size(); i < size; i++) {
				if (installedPackages.get(i).packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;

	}

	public void getValidNumber(final String phoneNumber, final String validNumber, final HandleResult result) {

		Observable.just(1).observeOn(Schedulers.io()).map(new Func1<Integer, Object>() {
			@Override
			public Object call(Integer integer) {

				Object obj = NetSmsApi.checkValidNumber(phoneNumber, validNumber);

				return obj;

			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object obj) {
				// Any non-null result counts as success. The callback then carries the name and id
				// from the last successful login, or null and 0 if there was none.
				if (obj != null) {
					result.onSuccess(0, mAccountName, mAccountId);
				} else {
					result.onFailed(8);
				}
			}
		});

	}

	public void login(final String account, final String password, final String nickName, final String phoneNumber,
			final String type, final HandleResult result) {

		Observable.just(0).observeOn(Schedulers.newThread()).map(new Func1<Integer, Integer>() {
			@Override
			public Integer call(Integer i) {

				Bundle bundle = mNetAccount.login(account, password, nickName, phoneNumber, type);
				int loginResult = bundle.getInt("Result");
				// A non-zero Result is passed on unchanged; for example, Result 3 reaches the
				// caller as onFailed(3).
				if (loginResult == 0) {
					AccountInfo accountInfo = (AccountInfo) bundle.getSerializable("Account");
					// If the account is missing even though Result is 0, onSuccess still fires
					// with the previously stored name and id.
					if (accountInfo != null) {
						mAccountName = accountInfo.getName();
						mAccountId = accountInfo.getId();
					}
				}

				return loginResult;

			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
			@Override
			public void call(Integer integer) {
				if (integer == 0) {
					result.onSuccess(0, mAccountName, mAccountId);
				} else {
					result.onFailed(integer);
				}
			}
		});
	}

	/**
	 * Shows a confirmation dialog. Only the positive button starts the logout.
	 */
	public void logoutTask(final HandleResult result) {
		DialogBuilder builder = new DialogBuilder(mContext);
		builder.setMessage(R.string.ku);// 设置消息

		builder.setPositiveButton(R.string.mf, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Taps that come while a logout is running are ignored. Only the main-thread
				// subscriber resets the flag.
				if (!logoutIng) {
					logoutIng = true;

					Observable.just(0).observeOn(Schedulers.newThread()).map(new Func1<Integer, Boolean>() {
						@Override
						public Boolean call(Integer i) {
							// The id is read before logout so it is still available for
							// removeAccount and for the success callback.
							mAccountId = mNetAccount.getAccountId();
							boolean success = mNetAccount.logout();
							if (success) {

								// Local account data is cleared only after the server logout
								// succeeds. On failure it stays as it was and the caller gets
								// onFailed(8).
								AccountCache.clear();
								AccountConfig.setAccountName(null);
								AccountConfig.clearAccounts(13824);
								AccountConfig.removeAccount(13824, mAccountId);

							}

							return success;
						}
					}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
						@Override
						public void call(Boolean aBoolean) {
							logoutIng = false;
							if (aBoolean) {
								result.onSuccess(0, "", mAccountId);
							} else {
								result.onFailed(8);
							}
						}
					});
					// The dialog closes right away instead of waiting for the network result.
					dialog.cancel();
					DialogManager.dismiss();
				}
			}
		});

		builder.setNegativeButton(R.string.c7, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				DialogManager.dismiss();
			}
		});
		DialogManager.show(builder.create());
	}

	/**
	 * 发送找回密码信息
	 */
	public void sendForgetPasswordInfo(final String email, final HandleResult result) {

		Observable.just(0).observeOn(Schedulers.newThread()).map(new Func1<Integer, Integer>() {
			@Override
			public Integer call(Integer integer) {

				return mNetAccount.sendForgetPassword(email);

			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
			@Override
			public void call(Integer integer) {
				// Maps the server code: 0 means success, 2 is passed on as 2, and any other value,
				// such as 7, becomes onFailed(5).
				switch (integer) {
				case 0:
					result.onSuccess(0, "", -1);
					break;

				case 2:
					result.onFailed(2);
					break;

				default:
					result.onFailed(5);
					break;
				}
			}
		});
	}

	/**
	 * 第三方登录
	 */
	public void sendThirdLoginInfo(final String userId, final String type, final String name, final HandleResult result) {

		// The network call runs on a new thread; the result callbacks run on the main thread.
		Observable.just(0).observeOn(Schedulers.newThread()).map(new Func1<Integer, Integer>() {
			@Override
			public Integer call(Integer integer) {
				{
					// Uses the same login call as login, with an empty password and an empty phone
					// number, so the platform user id acts as the account.
					Bundle bundle = mNetAccount.login(userId, "", name, "", type);

					int loginResult = bundle.getInt("Result");
					if (loginResult == 0) {
						AccountInfo accountInfo = (AccountInfo) bundle.getSerializable("Account");
						if (accountInfo != null) {
							mAccountName = accountInfo.getName();
							mAccountId = accountInfo.getId();
						}

					}
					return loginResult;
				}

			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
			@Override
			public void call(Integer loginResult) {
				if (loginResult == 0) {
					result.onSuccess(0, mAccountName, mAccountId);
				} else {
					result.onFailed(loginResult);
				}
			}
		});

	}

	/**
	 * 第三方登录
	 */

	public void thirdPartyLogin(Platform mPlatform, final HandleResult result) {
		// Removing an existing authorization forces a fresh one each time.
		if (mPlatform.isValid()) {
			mPlatform.removeAccount();
		}
		// For the Wechat platform without the client app installed, fails at once with code 8 and
		// opens no authorization.
		if (mPlatform.getName().equals(Wechat.NAME) && !isWeiXinAvailable(mContext)) {
			result.onFailed(8);
		} else {
			mPlatform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onCancel(Platform platform, int action) {
					// Only action 1 is handled. Cancels and errors for any other action produce no
					// callback.
					if (action == 1) {

						result.onFailed(6);
					}
				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					if (action == 1) {
						// The caller gets two callbacks: this one with type 7 when authorization
						// completes, then onSuccess type 0 or onFailed from sendThirdLoginInfo
						// after the server login.
						result.onSuccess(7, "", -1);
						String userId = plat.getDb().getUserId();
						String userName = plat.getDb().getUserName();
						sendThirdLoginInfo(userId, plat.getName(), userName, result);

					}
				}

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					if (action == 1) {
						// Drops the failed authorization so the next attempt starts fresh.
						platform.removeAccount();
						result.onFailed(5);
					}
				}
			});

			// 每次登陆都会弹出授权的页面
			mPlatform.SSOSetting(false);
			// Results arrive only through the listener set above, so that listener must be
			// registered before authorize is called.
			mPlatform.authorize();

		}
	}
}
