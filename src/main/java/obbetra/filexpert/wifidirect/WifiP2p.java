/*
 * Runs a single Wi-Fi Direct file or app transfer between two devices. The sender calls send,
 * which stores the Uri, asks the shared receiver object to connect with group owner intent 0 and
 * shows a cancellable wait dialog. When connection info arrives and this device is not group
 * owner, a background task opens a socket to the owner on PORT and streams the item through
 * CommandSender. The receiving side calls receive, which listens on PORT and hands the accepted
 * stream to CommandReceiver. Both flows share mTask, which the ProgressUpdater callbacks write
 * into, and the sockets that closeSocket tears down.
 */
package obbetra.filexpert.wifidirect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.java.FileTransferOverStream.CommandReceiver;
import com.valvolio.java.FileTransferOverStream.CommandSender;
import com.valvolio.java.task.FeProgressTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.FeUtil;

@SuppressLint("NewApi")
public class WifiP2p implements ProgressUpdater
{
    /**
     * ENABLED and DISABLED are the values held in mWifiP2pState; PORT is used by both the
     * listening and the connecting side, so both devices must agree on it.
     */
    public static final int ENABLED = 0;
    public static final int DISABLED = 1;
    public static final int PORT = 8989;
    
    /**
     * Only stored and returned here; the field starts as DISABLED until setWifiP2pState is called.
     */
    private int mWifiP2pState = DISABLED;
    private WifiP2pReceiver mWifiP2pReceiver;
    /**
     * Sender-side socket, created fresh in each send task.
     */
    private Socket mClientSocket;
    /**
     * Socket returned by accept on the receiving side.
     */
    private Socket mServerClientSocket;
    private ServerSocket mServerSocket;
    private String deviceName;
    /**
     * Static so the static popupWaitDlg can assign it; all instances share this one wait dialog.
     */
    static AlertDialog mDialog;
    /**
     * A non-null value means a send is pending; isSend and setInfo use it to choose between
     * sending and receiving text.
     */
    private Uri mUri;
    /**
     * Set by onConnectionInfoAvailable or receive; setMax, setValue, clear, setInfo and setName
     * dereference it, so they must only run after one of those has created a task.
     */
    private FeProgressTask<Void, Void, Boolean> mTask;

    /**
     * The receiver is built with the FileLister instance, not with the passed context;
     * deinitWifiP2p must be given the same context to unregister it.
     */
    public void initWifiP2p(Context context)
    {
        mWifiP2pReceiver = new WifiP2pReceiver(FileLister.getInstance());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        context.registerReceiver(mWifiP2pReceiver, filter);
    }
    
    public void deinitWifiP2p(Context context)
    {
        if (mWifiP2pReceiver != null)
        {
            // unregisterReceiver throws if the receiver is not registered; swallowing that lets
            // deinit be called more than once.
            try
            {
                context.unregisterReceiver(mWifiP2pReceiver);
            }catch (Exception e) {
                // receiver may not be registered
            }
        }
    }
    
    public void setWifiP2pState(int state)
    {
        this.mWifiP2pState = state;
    }
    
    public int getWifiP2pState()
    {
        return mWifiP2pState;
    }

    public WifiP2pReceiver getWifiP2pReceiver()
    {
        return mWifiP2pReceiver;
    }
    
    /**
     * mUri is stored before connect so that isSend already holds when connection callbacks arrive;
     * the context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public void send(Context context, WifiP2pDevice device, Uri uri) {
        FeUtil.createTempFolderIfNotExisted();   
        mUri = uri;
        connect(device);
        popupWaitDlg((Activity)context);
    }
    
    public boolean isSend()
    {
        return mUri != null;
    }
    
    private static void popupWaitDlg(final Activity parent) {
        final LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated on the calling thread; only building and showing the dialog is
        // posted to the UI thread.
        final View v = inflater.inflate(R.layout.searchwait, null);
        final TextView tv = (TextView) v.findViewById(R.id.wait_progresstext);
        tv.setText(parent.getString(R.string.wifi_p2p_connecting));
        tv.setShadowLayer(
                parent.getResources().getDimensionPixelSize(
                        R.dimen.dialog_content_shadow_size),
                parent.getResources().getDimensionPixelSize(R.dimen.shadow_Dx),
                parent.getResources().getDimensionPixelSize(R.dimen.shadow_Dy),
                0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources()
                .getDimension(R.dimen.dialog_content_text_small_size));
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new AlertDialog.Builder(parent)
                        .setTitle(R.string.wifi_direct).setView(v).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Cancelling the dialog, for example with the back button, goes
                                // through the app-wide instance to clear mUri and close the
                                // sockets.
                                FeApp.getWifiP2p().cancelConnect();
                            }
                        }).show();
            }
        });
    }
    
    private void connect(WifiP2pDevice device) {
        deviceName = device.deviceName;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // PBC selects push-button WPS setup.
        config.wps.setup = WpsInfo.PBC;
        // Intent 0 is the lowest on the 0 to 15 scale, so this device asks to be client, which is
        // the role onConnectionInfoAvailable needs before it sends.
        config.groupOwnerIntent = 0;
        FeApp.getWifiP2p().getWifiP2pReceiver().connectTo(config);
    }
    
    /**
     * Only the non-owner side acts; on the group owner nothing happens here, so that side depends
     * on receive having been started.
     */
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        if (!info.isGroupOwner) {
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            mTask = new FeProgressTask<Void, Void, Boolean>(FileLister.getInstance()) {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    OutputStream os;
                    try
                    {
                        mClientSocket = new Socket();
                        // bind(null) lets the system pick a local address and ephemeral port.
                        mClientSocket.bind(null);
                        // Fails after 5000 ms if the owner is not listening; the IOException makes
                        // the task return false and show the failure dialog.
                        mClientSocket.connect((new InetSocketAddress(info.groupOwnerAddress.getHostAddress(), PORT)), 5000);
                        os = mClientSocket.getOutputStream();
                    }catch (IOException e){
                        return false;
                    }
                    File file = new File(mUri.getPath());
                    setTitle(file.getName());
                    try
                    {
                        // App sends wrap the single file in a one-element array; plain sends
                        // follow the file with commands to return to the base directory and open
                        // the folder.
                        if (mWifiP2pReceiver.isSendApp())
                        {
                            File[] files=new File[1];
                            files[0]=file;
                            CommandSender.sendApps(files,os,WifiP2p.this,mLister);
                        }else
                        {
                            CommandSender.send(file, os, WifiP2p.this, mLister);
                            CommandSender.reset2BaseDir(os);
                            CommandSender.openFolder(os);
                        }
                        // Runs after either branch so the peer sees the end of the command stream.
                        CommandSender.endCmds(os);
                    } catch (IOException e)
                    {
                        return false;
                    }
                    return true;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Clears the receiver's connecting flag whatever the result; only the client
                    // socket is closed here.
                    mWifiP2pReceiver.setConnecting(false);
                    try
                    {
                        if (mClientSocket != null)
                        {
                            mClientSocket.close();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (result)
                    {
                        FeUtil.showToastSafeWay(R.string.send_successful);
                    } else
                    {
                        new AlertDialog.Builder(FileLister.getInstance()).setTitle(
                                R.string.warning).setMessage(
                                R.string.nfc_send_failed).show();
                    }
                };
                
                @Override
                public void onCancelled() {
                    super.onCancelled();
                    // Task cancellation takes the same cleanup path as cancelling the dialog.
                    cancelConnect();
                };
            };
            mTask.execute();
        }
    }

    /**
     * Clears mUri so isSend turns false, resets the connecting flag and closes every socket.
     */
    final void cancelConnect()
    {
        mUri = null;
        mWifiP2pReceiver.setConnecting(false);
        closeSocket();
    }

    private void closeSocket()
    {
        try
        {
            // Each socket is checked for null because only one side's sockets exist in a given
            // transfer.
            if (mClientSocket != null)
            {
                mClientSocket.close();
            }
            if (mServerSocket != null)
            {
                mServerSocket.close();
            }
            if (mServerClientSocket != null)
            {
                mServerClientSocket.close();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The icon is ignored; progress is shown only through mTask.
     */
    @Override
    public void setIcon(int iconId)
    {
    }

    @Override
    public void setMax(int max)
    {
        mTask.setMax(max);
    }

    @Override
    public void setValue(int value)
    {
        mTask.setProgress(value);
    }

    @Override
    public void clear()
    {
        mTask.setProgress(0);
    }

    /**
     * The two-argument form does nothing; only the single-value setMax and setValue reach the
     * task.
     */
    @Override
    public void setValue(int max, int value)
    {
    }

    @Override
    public void setContentIntent(PendingIntent pi)
    {
    }

    /**
     * The info argument is ignored; a send message puts deviceName between two string resources,
     * otherwise a fixed receiving message is used.
     */
    @Override
    public void setInfo(String info)
    {
        if (isSend())
        {
            mTask.setMessage(FileLister.getInstance().getString(R.string.wifi_p2p_sending_0) + deviceName + FileLister.getInstance().getString(R.string.wifi_p2p_sending_1));
        }else
        {
            mTask.setMessage(FileLister.getInstance().getString(R.string.wifi_p2p_receiving));
        }
    }

    @Override
    public void setToast(String str)
    {
        FeUtil.showToastSafeWay(str);
    }

    @Override
    public void setName(String name)
    {
        mTask.setTitle(name);
    }

    public void cancel()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            // cancel on the dialog fires its OnCancelListener, so this also runs cancelConnect.
            mDialog.cancel();
        }
        if (mTask != null)
        {
            // true lets the running background thread be interrupted.
            mTask.cancel(true);
        }
    }

    public void receive()
    {
        mTask = new FeProgressTask<Void, Void, Boolean>(FileLister.getInstance(), false) {
            
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    // A new ServerSocket on PORT is opened per call; accept blocks until the peer
                    // connects.
                    mServerSocket = new ServerSocket(PORT);
                    mServerClientSocket = mServerSocket.accept();
                    CommandReceiver cmdReceiver = new CommandReceiver(
                            FeUtil.getReceivedFilesDirName(),
                            mServerClientSocket.getInputStream(), WifiP2p.this, mLister);
                    cmdReceiver.processStreamCommands(mTask);
                }catch (Exception e) {
                    return false;
                }
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Closes the server socket and the accepted socket so the next receive can bind
                // PORT again.
                closeSocket();
                if (result)
                {
                    FeUtil.showToastSafeWay(R.string.receive_successful);
                } else
                {
                    new AlertDialog.Builder(FileLister.getInstance()).setTitle(
                            R.string.warning).setMessage(
                            R.string.nfc_receive_failed).show();
                }
            };
            
            @Override
            public void onCancelled()
            {
                super.onCancelled();
                cancelConnect();
            };
        };
        mTask.execute();
    }
}
