package obbetra.filexpert.login;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import org.json.JSONObject;

import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

/**
 * Signs in ("User") or registers ("NewUser", "Amazon") at the account server. The server answers
 * {"Result": n, "Token": ...}: 0 signed in, 1 the name exists, 2 no such user, 3 wrong password,
 * 4 refused. The screen gets n; on 0 the token and user name are stored first. No answer counts
 * as 4.
 */
class LoginRequest implements BackgroudCallbacks {
	private final FeLoginActiviy mActivity;
	private final String mName;
	private final String mPassword;
	private final String mType;
	private final String mEmail;
	private int mResult = 4;

	LoginRequest(FeLoginActiviy activity, String name, String password, String type, String email) {
		mActivity = activity;
		mName = name;
		mPassword = password;
		mType = type;
		mEmail = email;
	}

	@Override
	public void onStart(BackgroudTask task) {
	}

	@Override
	public void doWork(BackgroudTask task) {
		try {
			JSONObject request = new JSONObject();
			request.put("Account", mName);
			request.put("Password", mPassword);
			request.put("Email", mEmail);
			request.put("Type", mType);
			JSONObject answer = NetworkUtil.postJsonThenGetResultJson(ServerAddress.getLoginAddress(), null,
					request, false);
			if (answer == null)
				return;
			mResult = answer.optInt("Result", 4);
			if (mResult == 0 && !FeLoginProcess.loginProcess(mActivity, mName, answer.optString("Token", null)))
				mResult = 4;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEnd(BackgroudTask task) {
		mActivity.handleLoginResult(mResult);
	}

	@Override
	public void onCancel(BackgroudTask task) {
	}
}
