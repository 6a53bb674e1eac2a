/*
 * Activity opened with a USB device in its intent. onCreate applies the theme, registers the
 * shared UsbReceiver for detach events on the application context, enables SessionHolder, then
 * stores the device in VolumeManager. If access is already held, it goes straight to MainActivity.
 * Otherwise it listens for a private permission-result broadcast and asks UsbManager, whose
 * PendingIntent sends that broadcast. A grant with a device launches MainActivity, and a refusal
 * just finishes.
 */
package obbetra.filexpert.view.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.receiver.UsbReceiver;
import obbetra.filexpert.session.SessionHolder;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.home.MainActivity;

/**
 * Handles an attached USB device: asks for permission if needed, then hands
 * the device over to MainActivity.
 */
public class UsbAttachActivity extends AppCompatActivity {

    /**
     * Set only when the permission receiver is registered, so onDestroy never unregisters a
     * receiver that was never added, which would throw.
     */
    private boolean receiverRegistered = false;

    private Activity activity;

    private FeApplication app = FeApplication.getInstance();

    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("obbetra.filexpert.receiver.USB_PERMISSION".equals(action)) {
                // Locks the receiver object itself, not the activity.
                synchronized (this) {

                    UsbDevice device = intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // A grant that carries no device neither launches nor finishes, so this
                        // screen stays open.
                        if (device != null) {
                            launchMainActivity();
                        }
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    private void checkUsbPermission() {
        UsbDevice device = getIntent().getParcelableExtra(
                UsbManager.EXTRA_DEVICE);
        VolumeManager.getInstance().setUsbDevice(device);

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        if (usbManager.hasPermission(device)) {
            launchMainActivity();
        } else {
            // The same action string must be used in the filter and in the PendingIntent's intent,
            // or the result never reaches usbPermissionReceiver.
            IntentFilter filter = new IntentFilter("obbetra.filexpert.receiver.USB_PERMISSION");

            registerReceiver(usbPermissionReceiver, filter);
            receiverRegistered = true;

            // Request code 0 and flags 0; the system adds EXTRA_DEVICE and
            // EXTRA_PERMISSION_GRANTED to the broadcast it sends.
            usbManager.requestPermission(
                    device,
                    PendingIntent
                            .getBroadcast(
                                    this,
                                    0,
                                    new Intent("obbetra.filexpert.receiver.USB_PERMISSION"),
                                    0));
        }

    }

    private void launchMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("new_intent_action", 4);

        // With CLEAR_TOP, an existing MainActivity in the task gets this intent, and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // usb_action is 2, with the token added under usb_info, when SessionHolder has a token;
        // otherwise it is 1.
        if (SessionHolder.getSessionToken() != null) {
            intent.putExtra("usb_action", 2);
            intent.putExtra("usb_info",
                    SessionHolder.getSessionToken());
        } else {
            intent.putExtra("usb_action", 1);
        }
        startActivity(intent);
        // Finishing keeps this screen out of the back stack once MainActivity takes over.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyThemeStyle(this);
        activity = this;
        setContentView(R.layout.c5);
        IntentFilter filter = new IntentFilter(
                UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered on the application context so detach events keep arriving after this activity
        // finishes; it is not unregistered here.
        app.registerReceiver(UsbReceiver.getInstance(), filter);
        SessionHolder.setEnabled(true);
        checkUsbPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(usbPermissionReceiver);
        }
    }
}
