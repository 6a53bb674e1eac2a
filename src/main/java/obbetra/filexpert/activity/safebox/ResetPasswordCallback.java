package obbetra.filexpert.activity.safebox;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import org.json.JSONObject;

import okhttp3.Response;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;

/**
 * Checks the typed code with the reset service. A code it accepts opens pattern setup in mode 3,
 * where the new pattern is drawn twice and the box opens; any other answer keeps this page.
 */
public class ResetPasswordCallback implements BackgroudCallbacks {
	private final SafeboxForgetPsdFragment fragment;
	private final String code;
	private String status;

	public ResetPasswordCallback(SafeboxForgetPsdFragment fragment, String code) {
		this.fragment = fragment;
		this.code = code;
	}

	/** The service's "Status", or null when it did not answer with one. */
	static String status(Response response) {
		try {
			return response == null || !response.isSuccessful() ? null
					: new JSONObject(response.body().string()).optString("Status");
		} catch (Exception e) {
			return null;
		} finally {
			if (response != null && response.body() != null) {
				response.body().close();
			}
		}
	}

	@Override
	public void onStart(BackgroudTask task) {
	}

	@Override
	public void doWork(BackgroudTask task) {
		status = status(HttpUtils.syncPost(ApiUrls.getSafeBoxUrl() + "/VerifySafeCode", null,
				StatsReporter.buildSafeCodeRequest(fragment.getActivity(), code, fragment.email)));
	}

	@Override
	public void onEnd(BackgroudTask task) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		if ("success".equalsIgnoreCase(status)) {
			Intent intent = new Intent(activity, SafeboxLockSetupActivity.class);
			intent.putExtra("mode", 3);
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.safebox_code_wrong, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(BackgroudTask task) {
	}
}
