package obbetra.filexpert.activity.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

	/** Folder sync from an account's screen needs a licence; without one it offers the upgrade, which opens the purchase screen. */
	@Test
	public void syncWithoutLicenceOffersTheUpgrade() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class)
				.putExtra("tab_name", "files")
				.putExtra("tab_uri", FeContentProviderContractBase.buildLocalFileString(
						Environment.getExternalStorageDirectory().getPath()));
		CloudActivity activity = Robolectric.buildActivity(CloudActivity.class, intent).setup().get();
		shadowOf(activity).clearNextStartedActivities();
		activity.handleMenuItemClick(new RoboMenuItem(R.id.action_sync));

		AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("obbetra.filexpert.activity.purchase.PurchaseActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
