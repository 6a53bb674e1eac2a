package obbetra.filexpert.login;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.util.List;

/**
 * Sign-in with one of the device's Google accounts. That needs Google's sign-in service, which this
 * build does not have, so no token comes back and the screen is told the sign-in was refused (4).
 */
class AccountLoginTask implements BackgroudCallbacks {
	private final FeLoginActiviy mActivity;
	private final List<String> mAccounts;

	AccountLoginTask(FeLoginActiviy activity, List<String> accounts) {
		mActivity = activity;
		mAccounts = accounts;
	}

	@Override
	public void onStart(BackgroudTask task) {
	}

	@Override
	public void doWork(BackgroudTask task) {
	}

	@Override
	public void onEnd(BackgroudTask task) {
		mActivity.handleLoginResult(4);
	}

	@Override
	public void onCancel(BackgroudTask task) {
	}
}
