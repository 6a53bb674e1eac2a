package obbetra.filexpert.dataprovider.cloud;

import android.app.Dialog;
import android.content.Intent;

import com.box.androidlib.activities.BoxAuthentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The lister's new-cloud-account page: picking a drive adds its account and starts that drive's own sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountPagesTest {

	// the picker's order: Dropbox, Google Drive, SugarSync, Box, SkyDrive, KDrive, VDisk, Ubuntu One
	private static final int BOX = 3;
	private static final int VDISK = 6;

	private FileLister pick(int drive) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(NetworkServerDataProvider.CLOUD_ACCOUNT_URL, 3);
		LegacyPageData<?> picker = pageAt(lister, NetworkServerDataProvider.CLOUD_ACCOUNT_URL);
		tap(picker, names(picker).get(drive));
		return lister;
	}

	/** VDisk (#47): its account and password form opens. */
	@Test
	public void pickingVdiskOpensItsSignInForm() {
		pick(VDISK);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertNotNull(signIn.findViewById(R.id.loginAccount));
		assertNotNull(signIn.findViewById(R.id.loginPassword));
	}

	/** Box (#41): the Box sign-in screen starts, its result due back to the lister. */
	@Test
	public void pickingBoxStartsItsSignInScreen() {
		FileLister lister = pick(BOX);
		ShadowActivity.IntentForResult started = shadowOf(lister).getNextStartedActivityForResult();
		assertEquals(BoxAuthentication.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(299, started.requestCode);
	}
}
