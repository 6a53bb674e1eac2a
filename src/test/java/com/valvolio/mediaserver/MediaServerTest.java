package com.valvolio.mediaserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.servlet.dlna_resource;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	/**
	 * DLNA media server (#59): started from the share page's DLNA entry on Wi-Fi, its content directory lists
	 * the media store's picture and its resource address serves the file's bytes over HTTP until the page stops it.
	 */
	@Test
	public void startedFromItsPageServesTheSharedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		File picture = new File(Environment.getExternalStorageDirectory(), "holiday 1.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3, 4, 5});
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, picture.getPath());
		values.put(MediaStore.MediaColumns.TITLE, "holiday 1");
		values.put(MediaStore.MediaColumns.SIZE, 5);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// on Wi-Fi, this device at 127.0.0.1; the system hands over the UPnP service when it is bound
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
				Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> shares = pageAt(lister, ClassDataProvider.ShareURL);
		int entry = shares.getCurrentProvider().getContentsNames().indexOf(lister.getString(R.string.start_share_dlna));
		// a list page: row 0 is its header
		shares.onItemClick(null, null, entry + 1, entry + 1);
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);
		lister.findViewById(R.id.ctv_control).performClick();
		waitFor(() -> MediaServer.started);
		assertEquals(1, ContentTree.getNode("3").getContainer().getItems().size());
		String path = ContentTree.getNode("image-item-1").getFullPath();
		assertEquals(picture.getPath(), path);
		URL address = new URL(dlna_resource.getDlnaAddr(MediaServer.getAddress(), path));
		try (InputStream in = address.openStream()) {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) got.write(b);
			assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, got.toByteArray());
		}

		// the page's toggle stops the server: the file is no longer served
		lister.findViewById(R.id.ctv_control).performClick();
		assertFalse(MediaServer.started);
		waitFor(() -> {
			try {
				address.openStream().close();
				return false;
			} catch (ConnectException expected) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}
}
