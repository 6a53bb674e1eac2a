package obbetra.filexpert.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.preference.PreferenceManager;

import obbetra.filexpert.FeApp;

@RunWith(RobolectricTestRunner.class)
public class FileExpertSettingsTest {

	@Test
	public void valuesWrittenComeBackUnderEveryName() {
		AppSettings2 s = FeApp.getSettings();
		s.setFtpPort(2121);
		s.setFtpUserName("me");
		s.setShowAllApp(true);
		// a fresh store over the same preferences reads them, under the other class's names too
		AppSettings2 again = new AppSettings2(RuntimeEnvironment.getApplication());
		assertEquals(2121, again.getFtpPort());
		assertEquals("me", again.getFtpUsername());
		assertTrue(again.isShowAllApp());
	}

	@Test
	public void readsWhatTheSettingsScreensStore() {
		// list and edit-text preferences store text; checkboxes booleans
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FileExpertHttpPort", "8080").putString("FileExpertSimpleListShow", "2")
				.putBoolean("FileExpertSlientInstallApkNew", true).commit();
		AppSettings2 s = new AppSettings2(RuntimeEnvironment.getApplication());
		assertEquals(8080, s.getHttpPort());
		assertTrue(s.isSimpleList());
		assertTrue(s.isSilentInstall());
		assertTrue(s.isSlientInstallApk());
	}

	@Test
	public void accountTokensAreKeptPerAccountAndCleared() {
		FileExpertSettings s = new FileExpertSettings(RuntimeEnvironment.getApplication());
		s.setGdriveCredentials("u1", "tok", "ref");
		s.setVdiskInfo("v1", "acc", "pw", "2");
		assertEquals("tok", s.getGdriveToken("u1"));
		assertEquals("ref", s.getGdriveRefreshToken("u1"));
		assertNull(s.getGdriveToken("u2"));
		assertArrayEquals(new String[] { "acc", "pw", "2" }, s.getVdiskInfo("v1"));
		s.setVdiskInfo("v1", null, null, null);
		s.setGdriveCredentials("u1", null, null);
		assertArrayEquals(new String[3], s.getVdiskInfo("v1"));
		assertNull(s.getGdriveToken("u1"));
	}

	@Test
	public void paidFeaturesStayOffUntilBought() {
		FileExpertSettings s = new FileExpertSettings(RuntimeEnvironment.getApplication());
		assertFalse(s.isRemoveAd());
		assertFalse(s.getProkeyLicenseStatus());
		assertFalse(FeApp.getHasDonatePlugin());
	}
}
