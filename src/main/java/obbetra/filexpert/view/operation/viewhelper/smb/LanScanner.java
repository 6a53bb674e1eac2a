/*
 * Scans the local network for hosts that accept a TCP connection on port 139 and stores each one
 * found as a scanner-created SMB account. startScan builds the address list from the
 * comma-separated "smbScanAddresses" setting, or from the Wi-Fi subnet when that setting's first
 * entry is empty, and skips addresses already saved. It then splits the list by index parity into
 * two queues that are probed in parallel. Probe threads push hosts that answered into a shared
 * queue, which a watcher drains one host per tick into the database. The watcher tears down the
 * scan UI once both halves are done and the queue is empty, while a separate timer writes a rate
 * to a text view. The class is a singleton, and reset must run before a new scan so that streams
 * from an earlier run stop.
 */
package obbetra.filexpert.view.operation.viewhelper.smb;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import jcifs.netbios.NbtAddress;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.customview.circleanim.CircleLayoutAnimator;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpertcore.settings.SettingsStore;

public class LanScanner {

    /**
     * Created on the first getInstance call and shared by every caller, which lets ServerDialogs
     * reset a scan that it did not start itself.
     */
    private static LanScanner instance = null;
    private Subscription completionSubscription;
    private Subscription speedSubscription;
    /**
     * Each address queue holds strings taken from its own parity of the loop index in startScan,
     * and one probeHosts stream walks it.
     */
    private ConcurrentLinkedQueue evenAddresses = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue oddAddresses = new ConcurrentLinkedQueue();
    /**
     * Filled concurrently by both probe threads and drained by the completion watcher, hence the
     * concurrent queue.
     */
    private ConcurrentLinkedQueue reachableHosts = new ConcurrentLinkedQueue();
    /**
     * Each of these two flags is set by the onCompleted of its probe stream, and the watcher waits
     * for both.
     */
    private AtomicBoolean evenScanDone = new AtomicBoolean(false);
    private AtomicBoolean oddScanDone = new AtomicBoolean(false);
    private long startTime = 0L;
    /**
     * Set by the completion watcher; the speed timer's filter returns this flag, so it also ends
     * that timer.
     */
    private AtomicBoolean scanFinished = new AtomicBoolean(false);
    /**
     * Seeded in startScan with the number of saved hosts, then incremented once per probed address
     * under the LanScanner lock.
     */
    private int scannedCount = 1;

    /**
     * Both probe threads append here, so additions lock on the list itself.
     */
    public List openSockets = new ArrayList();

    /**
     * Holds the two probe subscriptions of the current run so that reset can unsubscribe them.
     */
    private List probeSubscriptions = new ArrayList();

    /**
     * Initialize private constructor
     */
    private LanScanner() {

    }

    private String formatIpAddress(int i) {
        return (i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "." + (i >> 24 & 255);
    }

    /**
     * Turns Wi-Fi on if it is off, then derives the prefix from the current connection's address.
     */
    private String getSubnetPrefix(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        int ip = wifiManager.getConnectionInfo().getIpAddress();
        String ipAddress = formatIpAddress(ip);

        return ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1);
    }

    public static LanScanner getInstance() {
        if (instance == null) {
            instance = new LanScanner();
        }
        return instance;
    }

    /**
     * Ticks every 500 ms on the main thread. The filter does the display work and lets a tick
     * through only after scanFinished is set, at which point the subscriber stops the timer.
     */
    private void startSpeedTimer(final TextView speedView) {
        startTime = System.currentTimeMillis();
        speedSubscription = Observable.interval(500, 500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        long timeSpent = System.currentTimeMillis() - startTime;

                        if (timeSpent > 0) {
                            long seconds = timeSpent / 1000;
                            // Updates only at whole even seconds, and the seconds != 0 test avoids
                            // dividing by zero in the first second; e.g. scannedCount 54 at 4 s
                            // gives (254 - 54) / 4 = 50.
                            if (seconds != 0 && seconds % 2 == 0) {
                                speedView.setText(DateUtils.formatClock((255 - 1 - scannedCount) / seconds));
                            }
                        }
                        return scanFinished.get();
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // stop speed timer
                        speedSubscription.unsubscribe();
                    }
                });
    }

    /**
     * Emits every queued address. Because observeOn uses a single worker, addresses in one queue
     * are probed one after another on a new thread, while the two queues run side by side. Each
     * probed address then goes to the main thread for display, and completion sets the given flag.
     */
    private void probeHosts(final ConcurrentLinkedQueue ipAddresses, final TextView hostView, final TextView countView, final AtomicBoolean done) {
        probeSubscriptions.add(Observable.from(ipAddresses)
                .observeOn(Schedulers.newThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String ipAddress) {
                        boolean reachable = false;
                        int port = 139; // CIFS service
                        try {
                            if (ipAddress != null) {
                                Socket socket;
                                socket = new Socket();
                                // Connect throws on refusal or after the 100 ms timeout; the catch
                                // below leaves reachable false, so the host is only counted, not
                                // queued.
                                socket.connect(new InetSocketAddress(ipAddress, port), 100);
                                synchronized (openSockets) {
                                    openSockets.add(socket);
                                }
                                reachable = true;
                                socket.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (reachable) {
                            reachableHosts.add(ipAddress);
                        }
                        // Two probe threads run this concurrently and ++ on an int is not atomic,
                        // so the increment locks the instance.
                        synchronized (LanScanner.this) {
                            scannedCount++;
                        }
                        // The address is returned whether or not it answered, so hostView shows
                        // every probed address.
                        return ipAddress;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        done.set(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String hostname) {
                        hostView.setText(hostname);
                    }
                }));

    }

    /**
     * Polls every 70 ms on the io scheduler, and each tick saves at most one reachable host. Once
     * the filter passes, the main thread stops the watcher, removes the radar, sets scanFinished
     * (which also ends the speed timer), refreshes the fragment and dismisses the dialog.
     */
    private void startCompletionWatcher(final CircleLayoutAnimator animator) {
        try {
            completionSubscription = Observable.interval(0, 70, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            if (!reachableHosts.isEmpty()) {
                                String ipAddress = (String) reachableHosts.poll();
                                if (ipAddress != null) {
                                    // saveHost does a NetBIOS lookup and a database write, which
                                    // is why the watcher observes on the io scheduler and not the
                                    // main thread.
                                    saveHost(ipAddress);
                                }
                            }
                            // Emptiness is checked after the poll, so the last found host is saved
                            // before the scan counts as finished.
                            return (evenScanDone.get() && oddScanDone.get() && reachableHosts.isEmpty());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // stop tracking completion
                            completionSubscription.unsubscribe();

                            // remove the radar
                            animator.cancelAnimations();

                            // change flag to finished
                            scanFinished.set(true);

                            // refresh fragment
                            UiEvents.refreshFragmentTypeTwo(18176);

                            // dismiss dialog
                            DialogManager.dismissCurrent();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            try {
                                // The error path runs the same teardown as the success path, but
                                // only after a 500 ms pause.
                                Thread.sleep(500);
                                // stop tracking completion
                                completionSubscription.unsubscribe();

                                // remove the radar
                                animator.cancelAnimations();

                                // change flag to finished
                                scanFinished.set(true);

                                // refresh fragment
                                UiEvents.refreshFragmentTypeTwo(18176);

                                // dismiss dialog
                                DialogManager.dismissCurrent();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            completionSubscription.unsubscribe();
        }
    }

    /**
     * Returns list of hosts from database to be excluded for scan
     */
    private List getSavedHosts() {
        // Collects the IP of every stored SMB account, whether scanner-created or not.
        List hosts = new ArrayList();

        for (SmbAccount sa : (List<SmbAccount>) DaoManager.getNoteDao().smbAccountQuery().list()) {
            hosts.add(sa.getIp());
        }
        return hosts;
    }

    /**
     * Start scanning Network
     */
    public void startScan(Context context, TextView hostView, TextView countView, CircleLayoutAnimator animator) {
        // Clears the previous run's subscriptions, queues and flags so that they cannot mark this
        // run as done or feed it old addresses.
        reset();

        // The setting "smbScanAddresses" (comma-separated) names the hosts to scan instead of the Wi-Fi subnet.
        String[] setHosts = SettingsStore.getInstance().getString("smbScanAddresses", "").split(",");
        // A null prefix switches the loop below to the listed hosts.
        String prefix = setHosts[0].isEmpty() ? getSubnetPrefix(context) : null;

        List savedHosts = getSavedHosts();

        // Subnet mode yields 255 addresses with last octets 0 to 254; list mode uses each setting
        // entry, trimmed.
        for (int i = 0; i < (prefix != null ? 255 : setHosts.length); i++) {
            String ipAddress = prefix != null ? prefix + i : setHosts[i].trim();
            if (!savedHosts.contains(ipAddress)) {
                if (i % 2 != 0) {
                    oddAddresses.add(ipAddress);
                } else {
                    evenAddresses.add(ipAddress);
                }
            }
        }

        // The saved hosts were left out of the queues, so they are counted as already scanned. The
        // queues must be complete before probeHosts subscribes, because Observable.from reads them
        // at that point.
        scannedCount = savedHosts.size();

        // Start scan speed timer
        startSpeedTimer(countView);

        // Even addresses
        probeHosts(evenAddresses, hostView, countView, evenScanDone);

        // Odd addresses
        probeHosts(oddAddresses, hostView, countView, oddScanDone);

        // Complete watcher
        startCompletionWatcher(animator);
    }

    /**
     * Save found hosts to database
     */
    public synchronized void saveHost(String ipAddress) {
        // The account is built before the lookup, so it is still saved without a share name when
        // the host has no active NetBIOS entry.
        SmbAccount account = new SmbAccount();
        try {
            NbtAddress jcifsFile = NbtAddress.getByName(ipAddress);
            if (jcifsFile != null && jcifsFile.isActive()) {
                NbtAddress[] files = NbtAddress.getAllByAddress(jcifsFile);
                for (NbtAddress smbFile : files) {
                    // When several entries match (not a group, name type 0, with a host name), the
                    // last one in the array sets the share name.
                    if (!smbFile.isGroupAddress() && smbFile.getNameType() == 0 && smbFile.getHostName() != null) {
                        account.setShareName(smbFile.getHostName());
                    }
                }
            }
        } catch (UnknownHostException e) {
            // An unresolvable address is dropped without being saved.
            e.printStackTrace();
            return;
        }

        account.setIp(ipAddress);
        // Flags are stored as the strings "true" and "false"; scanner-found hosts start as
        // anonymous and not connected.
        account.setIsScanner("true");
        account.setConnected("false");
        account.setAnonymous("true");
        account.setCreateTime(DateUtils.currentTimeMillis());


        // Duplicate check matches on IP among anonymous accounts only; a record with the same IP
        // that has credentials does not block the insert.
        SmbAccount existingHost = (SmbAccount) DaoManager.getNoteDao().smbAccountQuery().where(
                SmbAccountDao.Properties.Ip.eq(ipAddress),
                SmbAccountDao.Properties.Anonymous.eq("true")
        ).unique();

        if (existingHost == null) {
            DaoManager.getNoteDao().insertSmbAccount(account);
        }
    }

    /**
     * Reset variables and stop running processes
     */
    public void reset() {
        // Stops both probe streams before clearing their queues and flags.
        for (Object subscription : probeSubscriptions) {
            ((Subscription) subscription).unsubscribe();
        }
        probeSubscriptions.clear();
        evenAddresses.clear();
        oddAddresses.clear();
        evenScanDone.set(false);
        oddScanDone.set(false);
        scanFinished.set(false);
        // The null checks cover a reset that runs before any scan has started.
        if (completionSubscription != null) {
            if (!completionSubscription.isUnsubscribed()) {
                completionSubscription.unsubscribe();
            }
        }
        if (speedSubscription != null) {
            if (!speedSubscription.isUnsubscribed()) {
                speedSubscription.unsubscribe();
            }
        }
    }
}
