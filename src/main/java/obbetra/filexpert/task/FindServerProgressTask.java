/*
 * Probes every address that shares the local IP's prefix up to its last dot, using a search method
 * supplied by the caller. doInBackground builds the candidate list and one result record per
 * address. It then starts 20 worker threads, which pull addresses from the shared list through the
 * synchronized getIP, and polls the records on the task thread. Workers write each probe result
 * and mark it processed. The polling loop reports each processed address to the listener once,
 * advances progress, and ends when every address has been reported.
 */
package obbetra.filexpert.task;

import com.valvolio.java.NetworkSearch.NetworkSearchListener;
import com.valvolio.java.NetworkSearch.NetworkSearchMethod;
import com.valvolio.java.task.FeProgressTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class FindServerProgressTask extends FeProgressTask<Void, Void, Boolean> {
    private NetworkSearchListener listener;
    private NetworkSearchMethod method;
    /**
     * One record per candidate address; the map is concurrent because workers read it while the
     * task thread polls it.
     */
    private ConcurrentHashMap<String, searchResult> results;
    private String phone_ip;
    /**
     * Addresses not yet taken by a worker; the list is consumed only through getIP.
     */
    private List<String> ips;

    public FindServerProgressTask(FileLister mLister, NetworkSearchListener listener,
            NetworkSearchMethod method) {
        super(mLister);
        this.listener = listener;
        this.method = method;
        this.phone_ip = NetworkUtil.getLocalIpAddress();

        results = new ConcurrentHashMap<String, searchResult>();
        ips = new ArrayList<String>();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a dotted local address there is no prefix to scan, so the search fails at once.
        if (phone_ip.equals("localhost") || !phone_ip.contains(".")) {
            return false;
        }

        // Everything before the last dot is kept, and the loop below appends 0 to 254 to it.
        String ip_base = phone_ip.substring(0, phone_ip.lastIndexOf("."));
        // With the local address's last part between 0 and 254, the 255 endings minus the device's
        // own address give exactly 254 candidates.
        setMax(254);
        setMessage(R.string.smb_server_search);
        // Generate the lists
        for (int ip_end = 0; ip_end < 255; ip_end++) {
            if (isCancelled()) {
                return false;
            }
            String ip = ip_base + "." + Integer.toString(ip_end);
            // The device's own address is skipped, so it is neither probed nor counted.
            if (!ip.equals(phone_ip)) {
                ips.add(ip);
                searchResult newResult = new searchResult();
                results.put(ip, newResult);
            }
        }

        // Start searching
        for (int thread = 0; thread < 20; thread++) {
            if (isCancelled()) {
                return false;
            }
            searchWorker worker = new searchWorker();
            worker.start();
        }
        setMessage("Searching...");
        // Each processed address is reported once, guarded by accessed. The loop ends once every
        // address has been reported.
        int reported = 0;
        do {
            for (int ip_end = 0; ip_end < 255; ip_end++) {
                if (isCancelled()) {
                    return false;
                }
                String ip = ip_base + "." + Integer.toString(ip_end);
                if (!ip.equals(phone_ip)) {
                    searchResult sr = results.get(ip);
                    // The worker sets processed only after writing result; the atomic write and
                    // read make that result visible here.
                    if (sr.processed.get()) {
                        if (!sr.accessed.get()) {
                            incrementProgressBy(1);
                            setMessage(ip);
                            if (sr.result) {
                                listener.onDeviceFound(ip);
                                if (listener.isViewUpdateNeeded()) {
                                    refresh();
                                }
                            }
                            sr.accessed.set(true);
                            reported++;
                        }
                    }
                }
            }
            // Each record is reported at most once, so reported reaches the map size only after
            // every address has been probed and reported.
            if (reported >= results.size()) {
                break;
            }
        } while (true);
        listener.onSearchFinish();
        // Clear up data objects
        results.clear();
        results = null;
        ips.clear();
        ips = null;
        FeUtil.gc();
        return null;
    }

    /**
     * Synchronized because all workers remove from the same ArrayList. Returns and removes the
     * head, or null once the list is empty, which ends the calling worker.
     */
    public synchronized String getIP() {
        if (ips.isEmpty()) {
            return null;
        } else {
            String temp = ips.get(0);
            ips.remove(0);
            return temp;
        }
    }

    /**
     * result is written by one worker, processed marks it as written, and accessed records that
     * the task thread has already reported it.
     */
    public class searchResult {
        public boolean result = false;
        public AtomicBoolean processed = new AtomicBoolean(false);
        public AtomicBoolean accessed = new AtomicBoolean(false);
    }

    private class searchWorker extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // A worker stops on cancel or an empty list; an exception while probing an
                // address still marks that address as processed.
                while (!isCancelled()) {
                    String ip = getIP();
                    if (ip == null) {
                        break;
                    }
                    searchResult sr = results.get(ip);
                    try {
                        listener.BeforeDetect(ip);
                        sr.result = method.searchMethod(ip, 0);
                        listener.AfterDetect(ip);
                    } catch (Exception ex) {
                    }
                    sr.processed.set(true);
                }
            } catch (Exception ex) {
            }
        }
    }
}
