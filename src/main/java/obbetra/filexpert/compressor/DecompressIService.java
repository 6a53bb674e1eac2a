package obbetra.filexpert.compressor;

import android.app.IntentService;
import android.content.Intent;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.archive2.RarFile;
import obbetra.filexpert.util.FeUtil;

/**
 * Extracts an archive in the background with the password typed in PasswordActivity. Extras:
 * "targetpath" the archive, "from" an archive path that replaces it when set, "selectpath" the
 * folder to extract to, "password". Zip goes through ZipDecompressor.startUnzip, which reports a
 * wrong password itself; rar through RarFile.
 */
public class DecompressIService extends IntentService {

	public DecompressIService() {
		super("DecompressIService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String archive = intent.getStringExtra("from");
		if (archive == null) {
			archive = intent.getStringExtra("targetpath");
		}
		String selectPath = intent.getStringExtra("selectpath");
		String password = intent.getStringExtra("password");
		if (!archive.toLowerCase().endsWith(".rar")) {
			ZipDecompressor.startUnzip(archive, selectPath, password);
			return;
		}
		try {
			int result = new RarFile(archive, password).extractAll(selectPath, password, null, null, null);
			FeUtil.showToastSafeWay(result == 1 ? R.string.operate_ok : result == 5 ? R.string.pass_error : R.string.unzip_wrong);
		} catch (InterruptedException e) {
			FeUtil.showToastSafeWay(R.string.operate_failed);
		}
	}
}
