package obbetra.filexpert.activity.safebox;

import android.widget.EditText;
import android.widget.TextView;

import com.filehost.accounts.SafeBoxResetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.activity.safebox.ForgetPasswordActivityTest;
import obbetra.filexpertcore.settings.SettingsStore;

import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.draw;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.next;
import static obbetra.filexpert.activity.safebox.SafeboxLoginActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A forgotten MainClassActivity safe box pattern: the code the reset service mails lets a new pattern guard the box. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxForgetPsdActivityTest {

	@Test
	public void theMailedCodeLetsANewPatternGuardTheBox() throws Exception {
		SafeBoxResetServer server = new SafeBoxResetServer();
		try {
			SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("safeBoxUrl", server.getUrl());
			SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (1&1), (2&2), (2&1)]");
			SafeBoxDatabase.getInstance().saveEmailPath("ann@example.com");
			MainClassActivity main = SafeboxLoginActivityTest.homeWithSafebox();
			SafeboxLoginActivity login = start(SafeboxLoginActivity.class, SafeboxLoginActivityTest.tapSafebox(main));
			login.findViewById(R.id.tv_forget_psd).performClick();

			SafeboxForgetPsdActivity reset = start(SafeboxForgetPsdActivity.class, next(login, SafeboxForgetPsdActivity.class));
			assertEquals("ann@example.com", ((TextView) reset.findViewById(R.id.tv_old_email)).getText().toString());
			reset.findViewById(R.id.btn_send_code).performClick();
			String code = ForgetPasswordActivityTest.awaitMailedCode(server, "ann@example.com");
			((EditText) reset.findViewById(R.id.edit_code)).setText(code);
			reset.findViewById(R.id.btn_reset_psd).performClick();
			ForgetPasswordActivityTest.awaitFinish(reset);

			SafeboxLockSetupActivity setNew = start(SafeboxLockSetupActivity.class, next(reset, SafeboxLockSetupActivity.class));
			draw(setNew, 6, 7, 8, 5);
			draw(setNew, 6, 7, 8, 5);
			assertTrue(setNew.isFinishing());
			assertEquals("[(2&0), (2&1), (2&2), (1&2)]", SafeBoxDatabase.getInstance().getBoxPath());
			next(setNew, SafeboxFileActivity.class);
		} finally {
			server.stop();
		}
	}
}
