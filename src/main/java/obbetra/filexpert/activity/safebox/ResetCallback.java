package obbetra.filexpert.activity.safebox;

import android.app.Activity;
import android.widget.Toast;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import okhttp3.Response;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;

/** Asks the reset service to mail a reset code to the box's recovery address, then says whether it did. */
public class ResetCallback implements BackgroudCallbacks {
	private final SafeboxForgetPsdFragment fragment;
	private boolean sent;

	public ResetCallback(SafeboxForgetPsdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart(BackgroudTask task) {
	}

	@Override
	public void doWork(BackgroudTask task) {
		Response response = HttpUtils.syncPost(ApiUrls.getSafeBoxUrl() + "/resetsafebox", null,
				StatsReporter.buildEmailRequest(fragment.getActivity(), fragment.email));
		sent = "success".equalsIgnoreCase(ResetPasswordCallback.status(response));
	}

	@Override
	public void onEnd(BackgroudTask task) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			Toast.makeText(activity, sent ? R.string.safebox_code_sent : R.string.safebox_code_not_sent, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(BackgroudTask task) {
	}
}
