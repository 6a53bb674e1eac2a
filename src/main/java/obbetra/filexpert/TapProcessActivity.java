/*
 * Runs one side of a file transfer that starts with an NFC tap and continues over Bluetooth
 * through BluetoothConnector. initNfc is called from onCreate, or from onResume after the user
 * enables NFC in settings. It makes sure Bluetooth is on, asking with request code 1 if not,
 * before startNfcTransfer picks a role from the launching intent. That role is either joining from
 * a received NDEF message or preparing to send a file named by the intent's data URI or
 * EXTRA_STREAM. As a ProgressUpdater it shows progress on the bar and two text views, and any
 * failure while starting closes the activity.
 */
package obbetra.filexpert;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.nio.charset.Charset;

import mobisocial.nfc.Nfc;
import mobisocial.nfc.addon.BluetoothConnector;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.NfcSupport;

@SuppressLint("NewApi")
public class TapProcessActivity extends Activity implements
        DialogInterface.OnClickListener, ProgressUpdater {
    /**
     * Null until initNfc runs; onPause and onResume check it to tell whether setup has happened.
     */
    private Nfc nfc;

    TextView infoText;
    TextView mainInfoText;
    ProgressBar progressBar;

    String filePath;
    Uri fileUri;
    boolean sendApps;

    private ActionBar actionBar;

    /**
     * Time of the last onPause; onNewIntent uses it to skip joins arriving within 150 ms of a
     * pause.
     */
    private Long lastPauseTime = 0L;
    
    /**
     * Shared by join and prepare so both roles report their connection to the same listener, which
     * is given this activity.
     */
    BluetoothConnector.OnConnectedListener connectedListener = new TapConnectionListener(this);

    /**
     * Despite its name, this shows the text in the info view rather than a toast, posting to the
     * UI thread so any thread can call it.
     */
    private void showToastOnUi(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TapProcessActivity.this.setInfo(msg);
            }
        });
    }

    /**
     * Returns the NDEF messages carried by an NFC intent, or null when the extra is absent.
     * Callers take element 0 directly, so a missing extra ends in a NullPointerException.
     */
    private NdefMessage[] parseNdefMessages(Intent intent) {
        if (intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
            return msgs;
        }
        return null;
    }

    /**
     * Both text setters post to the UI thread, so they can be called from any thread.
     */
    final void setInfoText(final String s) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                infoText.setText(s);    
            }
        });
        
    }

    final void setStatusText(final String s) {
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainInfoText.setText(s);    
            }
        });
        
    }

    private void startNfcTransfer() throws Exception {
        // When launched by a discovered NDEF tag, this side joins the connection described by the
        // first message. Otherwise it advertises one record and waits as the sender.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            BluetoothConnector.join(nfc, connectedListener,
                    parseNdefMessages(getIntent())[0]);

            setStatusText(getString(R.string.connecting));
            setInfoText("");
        } else {
            BluetoothConnector.prepare(nfc, connectedListener,
                    createNdefRecords());

            // getData() is null for a share intent, so getPath throws and the catch falls back. A
            // non-file stream URI keeps fileUri but leaves filePath null. Missing extras or a
            // missing stream throw again from inside the catch and reach the caller.
            try {
                filePath = getIntent().getData().getPath();
            } catch (NullPointerException e) {
                // no data URI: fall back to the shared stream
                filePath = null;
                fileUri = (Uri) getIntent().getExtras().getParcelable(
                        Intent.EXTRA_STREAM);
                if (fileUri.getScheme().equals("file")) {
                    filePath = fileUri.getPath();
                }
            }
            // Only when both are null does this throw, and the caller then finishes.
            if (filePath == null && fileUri == null) {
                throw new Exception("Must set file path via Intent");
            }
            try {
                // With no extras, getExtras() is null, so the catch sets false.
                sendApps = getIntent().getExtras().getBoolean("sendapps");
            } catch (Exception e) {
                sendApps = false;
            }
            setStatusText(getString(R.string.nfc_please_tap));
            setInfoText(getString(R.string.nfc_please_tap1));
        }
    }

    /**
     * Dismissing the warning by any means finishes the activity.
     */
    private void showNoNfcWarning() {        
        new AlertDialog.Builder(this).setTitle(R.string.warning)        
                .setMessage(R.string.nfc_no_dev_warning)        
                .setOnDismissListener(new DialogInterface.OnDismissListener() {        
                    @Override        
                    public void onDismiss(DialogInterface dialog) {        
                        finish();        
                    }        
                }).show();
        
    }

    /**
     * The positive button opens wireless settings and leaves this activity in place; on return,
     * onResume sets up NFC if it is now on. Cancel only closes the dialog.
     */
    public void showNfcDisabledDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.nfc_toast_prompt)
                .setMessage(R.string.nfc_toast_state)
                .setNegativeButton(R.string.nfc_cancel, null)
                .setPositiveButton(R.string.nfc_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (android.os.Build.VERSION.SDK_INT > 10) {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        } else {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }
                }).show();
    }

    /**
     * Without native NFC this only warns, and the views are left unbound. With Bluetooth off it
     * asks to enable it and onActivityResult continues from there. With Bluetooth on, the transfer
     * starts here and any exception closes the activity.
     */
    public void initNfc() {
        nfc = new Nfc(this);
        nfc.onCreate(this);

        if (!nfc.isNativeNfcAvailable()) {
            showNoNfcWarning();
        } else {
            AppUtils.prepareNfcSharing();                                       
                
            infoText = (TextView) findViewById(R.id.nfc_info);
            mainInfoText = (TextView) findViewById(R.id.nfc_main_info);
            progressBar = (ProgressBar) findViewById(R.id.nfc_pbar);
    
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                try {
                    startNfcTransfer();
                } catch (Exception e) {
                    finish();
                }
            } else {
                final String ACTION_REQUEST_ENABLE = "android.bluetooth.adapter.action.REQUEST_ENABLE";
                startActivityForResult(new Intent(ACTION_REQUEST_ENABLE), 1);
            }
        }
    }

    /**
     * Returns one record of type absolute URI, with the URI held in the type field and an empty id
     * and payload. This is what the sending side advertises through prepare.
     */
    public NdefRecord[] createNdefRecords() {
        String urlString = "https://www.apps.example/software/FileExpertLatest.apk";
        NdefRecord r2 = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,
                urlString.getBytes(Charset.forName("US-ASCII")), new byte[0],
                new byte[0]);

        return new NdefRecord[] { r2 };
    }

    @Override
    public void clear() {
        progressBar.setProgress(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the Bluetooth enable request from initNfc, and -1 is RESULT_OK. Only
        // an accepted request starts the transfer; a refusal closes the activity.
        switch (requestCode) {
        case 1:
            if (resultCode == -1) {
                try {
                    startNfcTransfer();
                } catch (Exception e) {
                    finish();
                }
            } else {
                finish();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (ChannelHelper.getChannel(this).equals("wangxun")
                && "amazon".equals("officialwangxun")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 海外版强制横屏
        }
        setContentView(R.layout.tapshareing);
       
        // NFC support is checked first, and the action bar is set up only on the supported path.
        if (!NfcSupport.isSupported(this)) { // 无NFC设备
            showNoNfcWarning();
        } else {
            NfcManager nfcManager = (NfcManager) this.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter.isEnabled()) { 
                initNfc();
            } else {
                showNfcDisabledDialog();
            }

            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.settings);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag seen more than 150 ms after the last pause joins at once. Paused at 1000 with the
        // intent at 1200 gives 200, so it joins; at 1100 it gives 100, and the intent goes to
        // nfc.onNewIntent instead.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && Long.valueOf(System.currentTimeMillis() - lastPauseTime) > 150) {
            BluetoothConnector.join(nfc, connectedListener, parseNdefMessages(intent)[0]);            
        } else if (nfc.onNewIntent(this, intent)) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The pause time is recorded before forwarding to the helper, and forwarding is skipped if
        // setup never ran.
        lastPauseTime = System.currentTimeMillis();
        if (nfc != null) {
            nfc.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC turned on in the settings the disabled dialog opens: set up now, as onCreate would.
        if (nfc == null && NfcSupport.isSupported(this)
                && ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter().isEnabled()) {
            initNfc();
        }
        // initNfc runs first, so a helper created here also receives onResume.
        if (nfc != null) {
            nfc.onResume(this);
        }
    }

    /**
     * Content intent, icon, name and the two-argument setValue are ignored; only text and
     * single-value progress updates are shown.
     */
    @Override
    public void setContentIntent(PendingIntent c) {
    }

    @Override
    public void setIcon(int iconResId) {
    }

    @Override
    public void setInfo(String s) {
        setInfoText(s);
    }

    @Override
    public void setMax(int max) {
        // setMax, setValue and clear change the bar directly, without the UI-thread post the text
        // setters use, and need the bar bound by initNfc.
        progressBar.setMax(max);
    }

    @Override
    public void setName(String s) {
    }

    @Override
    public void setToast(String toast) {
        showToastOnUi(toast);
    }

    @Override
    public void setValue(int num, int max) {
    }

    @Override
    public void setValue(int current) {
        progressBar.setProgress(current);
    }
}
