/*
 * Discovers peers on the local network by UDP multicast, lets the user check some of them, and
 * sends the chosen files to each checked peer over TCP in a background thread. launch starts the
 * activity, and onCreate runs setup: it resets the shared lists, binds the views, starts a search
 * thread and arms a 5-second timeout. The timeout closes the sockets, which ends the search
 * thread's blocking receive. The send button turns checked positions into queued SendTasks and
 * calls startTransfer; SendFilesRunnable drains that queue, reports each result, then calls reset
 * and refreshUi. The lists, queue, socket and flags are static, so they outlive the activity and
 * are shared with the send thread and with FileLister.
 */
package obbetra.filexpert.wifisend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.valvolio.java.FileTransferOverStream.CommandSender;
import com.valvolio.java.Logger;
import com.valvolio.java.io.StreamCodec;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.NetworkUtils;
import obbetra.filexpert.notificationbar.TransferNotification;

public class WifiSearchActivity extends Activity {
    /**
     * Set in onCreate from the "send_app" extra and copied into every SendTask; true means the
     * paths go through CommandSender.sendApps instead of send.
     */
    static boolean sendApp;
    /**
     * Peers found by the current search, appended on the UI thread; the adapter and selectedIds
     * index into this list by position.
     */
    public static ArrayList<WifiDevice> devices = new ArrayList();
    /**
	 * multicast socket
	 */
    private MulticastSocket multicastSocket = null;
    /**
	 * datagram socket
	 */
    private DatagramSocket datagramSocket;
    /**
     * Checked list positions, not device objects; the adapter toggles them and the send button
     * maps each one back through devices.get.
     */
    public static Set<Integer> selectedIds = new HashSet();
    private Timer timer;
    ListView listView;
    private TextView titleView;
    private TextView tipView;
    private View divider;
    private RelativeLayout rightDialog;
    private ImageButton leftButton;
    private ImageButton middleButton;
    ImageButton rightButton;
    private TextView leftLabel;
    TextView rightLabel;
    private ProgressBar progressBar;
    DeviceAdapter adapter;
    /**
     * Filled on the UI thread by the send button and drained by poll in SendFilesRunnable; a task
     * added while that loop runs is picked up by the same loop.
     */
    public static Queue<SendTask> pendingSends = new LinkedList();
    /**
     * One list object from the launching intent; every SendTask made in one click shares this same
     * reference.
     */
    static ArrayList<String> filePaths = new ArrayList();
    public static TransferNotification notification = null;
    /**
     * Connection of the task being sent; replaced per task and closed after each, then set to null
     * by reset.
     */
    public static Socket socket = null;
    /**
     * Cleared before each task and set only after every command was written and flushed, so
     * reportResult can tell success from failure.
     */
    public static AtomicBoolean sendSucceeded = new AtomicBoolean(false);
    /**
     * Set to true once a task's socket connects; startSendThread and reset set it back to false.
     */
    public static AtomicBoolean transferring = new AtomicBoolean(false);
    /**
     * False from startSendThread until reset, so startTransfer starts no second send thread while
     * one is draining the queue.
     */
    public static AtomicBoolean idle = new AtomicBoolean(true);

    /**
     * Each step has its own catch so that a null or already closed socket cannot stop the later
     * steps; the flags end in the same state as their initial values.
     */
    public static void reset() {
        try {
            socket.shutdownInput();
        } catch (Exception ignored) {
        }
        try {
            socket.shutdownOutput();
        } catch (Exception ignored) {
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        try {
            pendingSends.clear();
        } catch (Exception ignored) {
        }
        notification = null;
        socket = null;
        sendSucceeded.set(false);
        transferring.set(false);
        idle.set(true);
    }

    /**
     * The extra keys here must match the ones onCreate reads; the result comes back to FileLister
     * under request code 325.
     */
    public static void launch(ArrayList<String> paths, boolean needApp) {
        Intent intent = new Intent(FileLister.getInstance(), WifiSearchActivity.class);
        intent.putStringArrayListExtra("wifi_send", paths);
        intent.putExtra("send_app", needApp);
        FileLister.getInstance().startActivityForResult(intent, 325);
    }

    /**
     * Reuses a notification that is still showing; otherwise creates one through startConnecting.
     * Does nothing while idle is false, because the running thread will poll any newly queued
     * tasks.
     */
    public static void startTransfer(FileLister activity) {
        if ((idle.get()) && (notification != null) && (notification.isShowing())) {
            startSendThread(activity);
        } else if (idle.get()) {
            startConnecting(activity);
        }
    }

    /**
     * Coordinates are relative to the window, so a point outside it is negative or beyond the
     * decor view size; the scaled slop widens the window edge by a few pixels in every direction.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > decorView.getWidth() + slop) || (y > decorView.getHeight() + slop);
    }

    /**
     * An empty queue creates neither a notification nor a thread.
     */
    public static void startConnecting(FileLister activity) {
        if ((pendingSends != null) && (!pendingSends.isEmpty())) {
            notification = new TransferNotification(activity);
            notification.setTitle(activity.getString(R.string.connecting));
            notification.setContent(activity.getString(R.string.connecting));
            notification.show();
            startSendThread(activity);
        }
    }

    /**
     * Runs on the send thread after each task. Success dismisses the notification. A failure with
     * nothing left in the queue dismisses it and posts the error to the UI thread. A failure with
     * more tasks queued only shows a message and keeps the notification for the next task.
     */
    static void reportResult(FileLister activity, int failResId) {
        if (sendSucceeded.get()) {
            notification.setOngoing(false);
            notification.dismiss();
            AppUtils.showMessage(R.string.wifi_send_end_ok_tip);
        } else if ((pendingSends == null) || (pendingSends.isEmpty())) {
            notification.setOngoing(false);
            notification.dismiss();
            activity.runOnUiThread(new ShowErrorRunnable(activity, failResId));
        } else {
            AppUtils.showMessage(failResId);
        }
    }

    /**
     * Both flags change before the thread starts, so a startTransfer call that arrives right after
     * sees idle as false.
     */
    public static void startSendThread(FileLister activity) {
        if ((pendingSends != null) && (!pendingSends.isEmpty())) {
            transferring.set(false);
            idle.set(false);
            new Thread(new SendFilesRunnable(activity)).start();
        }
    }

    /**
     * Order matters: resetState clears the lists before bindViews builds the adapter over them,
     * and the timeout is armed only after the search thread is running. Also used by the
     * search-again button.
     */
    final void setup() {
        resetState();
        bindViews();
        startSearch();
        scheduleTimeout();
    }

    /**
     * refresh is called on the UI thread because this runs at the end of the send thread.
     */
    public static void refreshUi(FileLister activity) {
        activity.runOnUiThread(new RefreshUiRunnable(activity));
    }

    /**
     * Clears the lists in place rather than replacing them, so the adapter and any queued tasks
     * keep the same objects; the queue itself is kept, since transfers may still be pending.
     */
    private void resetState() {
        if (selectedIds == null) {
            selectedIds = new HashSet();
        } else {
            selectedIds.clear();
        }
        if (devices == null) {
            devices = new ArrayList();
        } else {
            devices.clear();
        }
        refreshDeviceList();
        if (pendingSends == null) {
            pendingSends = new LinkedList();
        }
    }

    private void bindViews() {
        titleView = ((TextView) findViewById(R.id.title));
        tipView = ((TextView) findViewById(R.id.tv_tip));
        rightDialog = ((RelativeLayout) findViewById(R.id.dialog_right));
        leftButton = ((ImageButton) findViewById(R.id.dialog_btn_left));
        middleButton = ((ImageButton) findViewById(R.id.dialog_btn_middle));
        rightButton = ((ImageButton) findViewById(R.id.dialog_btn_right));
        leftLabel = ((TextView) findViewById(R.id.dialog_tv_left));
        rightLabel = ((TextView) findViewById(R.id.dialog_tv_right));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        listView = ((ListView) findViewById(R.id.listview));
        divider = findViewById(R.id.line_2);

        // The list stays hidden behind the spinner until the first peer answers;
        // RefreshDeviceListRunnable makes it visible again.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);

        showSearchingUi();
    }

    /**
     * Called from the search thread and from the UI thread; from the UI thread, runOnUiThread runs
     * the refresh at once.
     */
    private void refreshDeviceList() {
        try {
            synchronized (this) {
                runOnUiThread(new RefreshDeviceListRunnable(this));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels any earlier timer so a repeated search does not leave two timeouts; the daemon timer
     * thread does not keep the process alive.
     */
    private void scheduleTimeout() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        SearchTimeoutTask searchTimeoutTask = new SearchTimeoutTask(this);
        timer.schedule(searchTimeoutTask, 5000L);
    }

    /**
     * Cancel and send stay disabled until results arrive; the middle search-again button keeps
     * working in every state.
     */
    private void showSearchingUi() {
        titleView.setText(R.string.searching_wifi_devices);
        tipView.setVisibility(View.GONE);
        leftLabel.setTextColor(getResources().getColor(R.color.light_grey));
        rightLabel.setTextColor(getResources().getColor(R.color.light_grey));
        divider.setVisibility(View.VISIBLE);
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        leftButton.setOnClickListener(new LeftButtonClickListener(this));
        middleButton.setOnClickListener(new MiddleButtonClickListener(this));
        rightButton.setOnClickListener(new RightButtonClickListener(this));
    }

    /**
     * Shown as soon as one peer is in the list and again when the timeout fires; both cancel and
     * send are enabled.
     */
    final void showSelectUi() {
        progressBar.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        titleView.setText(R.string.select_wifi_devices);
        rightDialog.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        leftLabel.setTextColor(getResources().getColor(R.color.black));
        rightLabel.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Only cancel stays enabled; send is greyed out because there is nothing to check.
     */
    final void showNoDeviceUi() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.tip);
        leftButton.setEnabled(true);
        leftLabel.setTextColor(getResources().getColor(R.color.black));
        rightButton.setEnabled(false);
        rightLabel.setTextColor(getResources().getColor(R.color.light_grey));
    }

    private void startSearch() {
        new SearchThread(this).start();
    }

    /**
     * Runs on SearchThread and blocks there until the sockets are closed. The request goes to the
     * multicast group and holds three strings: the "FileExpert" marker, the port of the unicast
     * socket that listens for answers, and "1". Each answer must begin with the same marker and
     * must come from an address other than this device's own. It then carries a name and a
     * length-prefixed port string; a missing or unparsable port stays 0, and the send code later
     * swaps in the default port.
     */
    final void searchDevices() {
        try {
            multicastSocket = new MulticastSocket();
            InetAddress group = InetAddress.getByName("230.1.2.3");
            multicastSocket.joinGroup(group);
            datagramSocket = new DatagramSocket();
        } catch (IOException e1) {
            Logger.logException(e1);
            closeSockets();
            return;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(64);
            StreamCodec.writeString(stream, "FileExpert");
            StreamCodec.writeString(stream, String.valueOf(datagramSocket.getLocalPort()));
            StreamCodec.writeString(stream, "1");

            byte[] buf = stream.toByteArray();
            InetAddress groupAddr = InetAddress.getByName("230.1.2.3");
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length, groupAddr, 46200);
            // A time-to-live of 1 keeps the request on the local network segment.
            multicastSocket.setTimeToLive(1);
            multicastSocket.send(datagramPacket);
            while (true) {
                // Answers longer than 64 bytes are cut to this buffer size by DatagramPacket.
                buf = new byte[64];
                DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                Logger.logMessage("mDatagramSocket.getLocalPort()=" + datagramSocket.getLocalPort());
                datagramSocket.receive(receivePacket);
                // getData returns the whole 64-byte buffer, so parsing relies on the length
                // prefixes and not on the packet length.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(receivePacket.getData());
                if (StreamCodec.readString(inputStream).equals("FileExpert")) {
                    if (!receivePacket.getAddress().getHostAddress().equals(NetworkUtils.getLocalIpAddress(FileLister.getInstance()))) {
                        String receive = StreamCodec.readString(inputStream);
                        String ip = receivePacket.getAddress().getHostAddress();
                        int port = 0;
                        int len = StreamCodec.readLength(inputStream);
                        if (len > 0) {
                            try {
                                String portData = StreamCodec.readFixedString(inputStream, len);
                                if (!TextUtils.isEmpty(portData)) {
                                    port = Integer.parseInt(portData);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The add is posted before the refresh, and runOnUiThread runs posted work
                        // in order, so the refresh always sees the new device.
                        final WifiDevice device = new WifiDevice(receive, ip, port);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                devices.add(device);
                            }
                        });
                        refreshDeviceList();
                    }
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            closeSockets();
        }
    }

    /**
     * Safe to call more than once and from any thread; failures of leaveGroup or close are
     * ignored, so the second socket is still closed.
     */
    final void closeSockets() {
        try {
            if (multicastSocket != null) {
                try {
                    multicastSocket.leaveGroup(InetAddress.getByName("230.1.2.3"));
                } catch (UnknownHostException localUnknownHostException) {
                } catch (IOException localIOException) {
                }
                multicastSocket.close();
            }
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Expects the extras put by launch; with no paths it shows a message and finishes before any
     * socket is opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wifi_search_dialog);
        filePaths = getIntent().getExtras().getStringArrayList("wifi_send");
        sendApp = getIntent().getExtras().getBoolean("send_app");
        if ((filePaths != null) && (filePaths.size() >= 1)) {
            setup();
        } else {
            AppUtils.showMessageIn(this, R.string.select_nothing);
            finish();
        }
    }

    /**
     * Closing the sockets here ends a search thread that is still blocked on receive once the
     * screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeSockets();
    }

    /**
     * Action 0 is ACTION_DOWN; a press outside the window is consumed here so it never reaches the
     * default Activity handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == 0) && (isTouchOutside(this, event))) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** A peer that answered the search. */
    static class WifiDevice {
        final String name;
        final String ip;
        /**
         * 0 when the peer sent no usable port.
         */
        final int port;

        WifiDevice(String name, String ip, int port) {
            this.name = name;
            this.ip = ip;
            this.port = port;
        }
    }

    /** The files to send to one chosen peer. */
    static class SendTask {
        final WifiDevice device;
        final ArrayList<String> paths;
        final boolean apps;

        SendTask(WifiDevice device, ArrayList<String> paths, boolean apps) {
            this.device = device;
            this.paths = paths;
            this.apps = apps;
        }
    }

    /** Lists the found peers; a tap checks or unchecks one. */
    static class DeviceAdapter extends BaseAdapter {
        private final Activity activity;

        DeviceAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows get a new text, check state and listener each time, so a row always
            // reflects its current position.
            final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            row.setText(devices.get(position).name);
            row.setChecked(selectedIds.contains(position));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the position was not checked, so one call toggles
                    // the state: a first tap on position 2 adds it, and a second tap removes it.
                    if (!selectedIds.remove(position)) {
                        selectedIds.add(position);
                    }
                    row.setChecked(selectedIds.contains(position));
                }
            });
            return row;
        }
    }

    /**
     * Refreshes the list after a device is added or the list is cleared, and switches to the
     * select layout once any peer is known.
     */
    static class RefreshDeviceListRunnable implements Runnable {
        private final WifiSearchActivity activity;

        RefreshDeviceListRunnable(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // resetState runs before bindViews on the UI thread, so this runs at once while
            // adapter is still null and simply returns.
            if (activity.adapter == null) {
                return;
            }
            activity.adapter.notifyDataSetChanged();
            if (!devices.isEmpty()) {
                activity.listView.setVisibility(View.VISIBLE);
                activity.showSelectUi();
            }
        }
    }

    /**
     * Keeps the blocking receive loop of searchDevices off the UI thread.
     */
    static class SearchThread extends Thread {
        private final WifiSearchActivity activity;

        SearchThread(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.searchDevices();
        }
    }

    /** Ends the search: the sockets close, and the screen shows the peers found or that there are none. */
    static class SearchTimeoutTask extends TimerTask {
        private final WifiSearchActivity activity;

        SearchTimeoutTask(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the timer thread; closing the sockets ends the search thread, and the layout
            // change is posted to the UI thread.
            activity.closeSockets();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (devices.isEmpty()) {
                        activity.showNoDeviceUi();
                    } else {
                        activity.showSelectUi();
                    }
                }
            });
        }
    }

    /** Cancel. */
    static class LeftButtonClickListener implements View.OnClickListener {
        private final WifiSearchActivity activity;

        LeftButtonClickListener(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Search again. */
    static class MiddleButtonClickListener implements View.OnClickListener {
        private final WifiSearchActivity activity;

        MiddleButtonClickListener(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closing the old sockets first ends the previous search thread before setup opens new
            // ones and restarts the timeout.
            activity.closeSockets();
            activity.setup();
        }
    }

    /** Send to the checked peers. */
    static class RightButtonClickListener implements View.OnClickListener {
        private final WifiSearchActivity activity;

        RightButtonClickListener(WifiSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Nothing is queued and the screen stays open when no peer is checked.
            if (selectedIds.isEmpty()) {
                AppUtils.showMessageIn(activity, R.string.select_nothing);
                return;
            }
            for (int id : selectedIds) {
                // Positions are read here, while devices still matches what the list showed.
                pendingSends.add(new SendTask(devices.get(id), filePaths, sendApp));
            }
            activity.setResult(RESULT_OK);
            activity.finish();
            // Runs after finish because the transfer belongs to FileLister and the static queue,
            // not to this screen.
            startTransfer(FileLister.getInstance());
        }
    }

    /** Sends each queued task over its own connection to the peer's receiver. */
    static class SendFilesRunnable implements Runnable {
        private final FileLister activity;

        SendFilesRunnable(FileLister activity) {
            this.activity = activity;
        }

        /**
         * Tasks run one after another, each on a new connection. A failed task is reported and the
         * loop moves on to the next one. When the queue is empty the shared state is reset and the
         * file list refreshed.
         */
        @Override
        public void run() {
            SendTask task;
            while ((task = pendingSends.poll()) != null) {
                sendSucceeded.set(false);
                try {
                    // A port of 0 or less from discovery falls back to
                    // WiFiFileReceiver.WIFI_TRANSFER_PORT.
                    socket = new Socket(task.device.ip, task.device.port > 0 ? task.device.port : WiFiFileReceiver.WIFI_TRANSFER_PORT);
                    transferring.set(true);
                    OutputStream out = socket.getOutputStream();
                    for (String path : task.paths) {
                        if (task.apps) {
                            // With apps set, each path is sent on its own through sendApps;
                            // otherwise each file is followed by reset2BaseDir.
                            CommandSender.sendApps(new File[] {new File(path)}, out, null, activity);
                        } else {
                            CommandSender.send(new File(path), out, null, activity);
                            CommandSender.reset2BaseDir(out);
                        }
                    }
                    // The closing commands follow every path; sendSucceeded becomes true only when
                    // they and the flush have not thrown.
                    CommandSender.openFolder(out);
                    CommandSender.endCmds(out);
                    out.flush();
                    sendSucceeded.set(true);
                } catch (IOException e) {
                    Logger.logException(e);
                }
                // Called after poll has removed this task, so an empty queue here means this was
                // the last task.
                reportResult(activity, R.string.wifi_send_fail);
                try {
                    // Closes this task's socket whether or not the send worked; any exception from
                    // the close is ignored.
                    socket.close();
                } catch (Exception ignored) {
                }
            }
            reset();
            refreshUi(activity);
        }
    }

    /**
     * Shows the failure message through the given activity; reportResult posts it to the UI
     * thread.
     */
    static class ShowErrorRunnable implements Runnable {
        private final Activity activity;
        private final int resId;

        ShowErrorRunnable(Activity activity, int resId) {
            this.activity = activity;
            this.resId = resId;
        }

        @Override
        public void run() {
            AppUtils.showMessageIn(activity, resId);
        }
    }

    /**
     * Posted by refreshUi so that FileLister.refresh runs on the UI thread after the queue is
     * drained.
     */
    static class RefreshUiRunnable implements Runnable {
        private final FileLister activity;

        RefreshUiRunnable(FileLister activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.refresh();
        }
    }
}
