package obbetra.filexpert.pagertab.pagedata.shares;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServerService;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.ServerController;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSharePageDataTest {

	/**
	 * Bluetooth sharing: the share page's Bluetooth entry asks the system to turn Bluetooth on while it is
	 * off, and once it is on its toggle starts the OBEX FTP server service.
	 */
	@Test
	public void bluetoothPageStartsTheObexFtpService() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> shares = pageAt(lister, ClassDataProvider.ShareURL);
		tap(shares, lister.getString(R.string.start_share_via_bluetooth));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);

		lister.findViewById(R.id.ctv_control).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(lister).getNextStartedActivity().getAction());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		lister.findViewById(R.id.ctv_control).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FeObexFTPServerService.class.getName(), started.getComponent().getClassName());
	}

	/** FTP sharing shares the folder the user chose as default sharing folder. */
	@Test
	public void ftpPageSharesTheDefaultSharingFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String chosen = new File(Environment.getExternalStorageDirectory(), "Shared").getPath();
		FeApp.getSettings().setDefaultSharingDir(chosen);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		tap(pageAt(lister, ClassDataProvider.ShareURL), lister.getString(R.string.start_share_via_ftp));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);

		lister.findViewById(R.id.ctv_control).performClick();
		try {
			assertTrue(ServerController.isFtpServerStarted());
			assertEquals(chosen, FeApp.getSettings().getFtpRoot());
		} finally {
			lister.findViewById(R.id.ctv_control).performClick();
		}
	}
}
