package obbetra.filexpert.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import obbetra.filexpert.view.activity.UsbAttachActivity;
import obbetra.filexpert.view.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaReceiverTest {

	/** A mounted volume is the one the USB screen then opens on the main screen; an unmount of another volume forgets it. */
	@Test
	public void theMountedVolumeIsOpenedWhenItsDeviceAttaches() {
		Application app = RuntimeEnvironment.getApplication();
		broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb1")));
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
		UsbAttachActivity screen = Robolectric.buildActivity(UsbAttachActivity.class, attached).setup().get();
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(2, main.getIntExtra("usb_action", 0));
		assertEquals("/mnt/usb1", main.getStringExtra("usb_info"));

		broadcast(app, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/usb2")));
		screen = Robolectric.buildActivity(UsbAttachActivity.class, attached).setup().get();
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("usb_action", 0));
	}

	/** Hands the system's broadcast to the receivers the manifest registers for it. */
	private static void broadcast(Application app, Intent intent) {
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
			receiver.onReceive(app, intent);
		}
	}
}
