package obbetra.filexpert.dataprovider.safebox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataImageProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideoProvider;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.longPress;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxPagesTest {

	/** Opens the class page's entry nameId. */
	private static LegacyPageData<?> open(FileLister lister, int nameId) {
		lister.gotoDirGeneric(ClassDataProvider.MyDocsURL, obbetra.filexpert.DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(page, lister.getString(nameId));
		return page;
	}

	/** Opens the row nameId of the safe box's type list (a list: its first row is the header). */
	private static void openRow(FileLister lister, LegacyPageData<?> box, int nameId) {
		tap(box, lister.getString(nameId));
	}

	/** Types the PIN on the safe box's pad and waits until the page has taken it. */
	private static void typePin(final FileLister lister, final Runnable taken) {
		for (int id : new int[] { R.id.onebutton, R.id.twobutton, R.id.therebutton, R.id.fourbutton }) {
			lister.findViewById(id).performClick();
		}
		taken.run();
	}

	/**
	 * The lister's safe box, once bought: a PIN set on the class page's entry (typed twice) opens
	 * the box by type; two videos moved in from the video page's toolbar leave their folder, and
	 * behind the PIN the box's video row lists them by their names while the picture row stays empty.
	 */
	@Test
	public void videosMovedInAreListedUnderTheirType() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeApp.getSettings().setPurchaseTagData("[{\"FunName\":\""
				+ FeFunctionSwitch.FE_FUNCTION_NAME.SAFEBOX.toString().toLowerCase() + "\"}]");
		final File video = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
		final File video2 = new File(video.getParentFile(), "ride.mp4");
		FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		media.addVideo(video, 10);
		media.addVideo(video2, 10);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);

		open(lister, R.string.safe_box);
		waitFor(() -> lister.findViewById(R.id.onebutton) != null);
		typePin(lister, () -> waitFor(() -> lister.getString(R.string.re_new_pass)
				.equals(((TextView) lister.findViewById(R.id.input_errorInfo)).getText().toString())));
		typePin(lister, () -> waitFor(() -> lister.getCurrentPageData() instanceof LegacyPageData
				&& ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentProvider() instanceof SafeBoxDataProvider));
		final LegacyPageData<?> empty = (LegacyPageData<?>) lister.getCurrentPageData();
		openRow(lister, empty, R.string.video);
		waitFor(() -> empty.getCurrentProvider() instanceof SafeBoxDataVideoProvider && empty.mFileAdapter.getCountTrue() == 0);

		final LegacyPageData<?> videos = open(lister, R.string.video);
		waitFor(() -> videos.mFileAdapter.getCountTrue() == 3);
		tap(videos, "Movies");
		waitFor(() -> videos.getCurrentProvider() instanceof VideoItemDataProvider && names(videos).size() == 2);
		longPress(videos, "trip.mp4");
		longPress(videos, "ride.mp4");
		videos.onItemClick(R.id.toolbar_file_add_safebox);
		waitFor(() -> !video.exists() && !video2.exists() && names(videos).isEmpty());

		open(lister, R.string.safe_box);
		waitFor(() -> lister.findViewById(R.id.onebutton) != null);
		typePin(lister, () -> waitFor(() -> lister.getCurrentPageData() instanceof LegacyPageData
				&& ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentProvider() instanceof SafeBoxDataProvider));
		final LegacyPageData<?> box = (LegacyPageData<?>) lister.getCurrentPageData();
		openRow(lister, box, R.string.video);
		waitFor(() -> box.getCurrentProvider() instanceof SafeBoxDataVideoProvider && box.mFileAdapter.getCountTrue() == 2);
		assertEquals(new java.util.HashSet<>(Arrays.asList("trip.mp4", "ride.mp4")), new java.util.HashSet<>(Arrays.asList(
				((SafeBoxProvider) box.getCurrentProvider()).getName(0), ((SafeBoxProvider) box.getCurrentProvider()).getName(1))));
		box.gotoDirGeneric("fe://safebox", 38);
		waitFor(() -> box.getCurrentProvider() instanceof SafeBoxDataProvider);
		openRow(lister, box, R.string.images);
		waitFor(() -> box.getCurrentProvider() instanceof SafeBoxDataImageProvider && box.mFileAdapter.getCountTrue() == 0);
	}

	/** An old safe box: the updater's OK opens the login page once, not a second time on dismiss. */
	@Test
	public void oldSafeBoxUpdaterOpensTheLoginOnce() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeApp.getSettings().setPurchaseTagData("[{\"FunName\":\""
				+ FeFunctionSwitch.FE_FUNCTION_NAME.SAFEBOX.toString().toLowerCase() + "\"}]");
		new File(FeUtil.getSafeBoxDirName()).mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);

		open(lister, R.string.safe_box);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int logins = lister.getCurrentPageData() instanceof SafeBoxLoginPageData ? 1 : 0;
		for (PageData page : lister.getCurrentFragment().getStackDatas()) {
			logins += page instanceof SafeBoxLoginPageData ? 1 : 0;
		}
		assertEquals(1, logins);
	}
}
