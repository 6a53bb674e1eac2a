/*
 * Lists the files the user has sent through QuickSend. gotoDir fetches them into fileList, where
 * each QuickSendFile is wrapped in the inner QkSendLogicFile, which streams its content over HTTP
 * from the file's own URL. setTag then records the entry count in the static startTag. A click
 * plays audio through one shared AsyncPlayer or hands an APK to the remote installer, then reports
 * the file id to QuickSend.portReceive on a new thread. Sorting picks a comparator from the sort
 * mode and wraps it to reverse the order when asked. removeFromLocalData drops entries and lowers
 * the stored quick-send total size.
 */
package obbetra.filexpert.dataprovider.quicksend.sentfile;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.quicksend.QuickSend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.QkSentToolbarClient;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class QkSendFilesDataProvider extends LegacyDataProviderBase implements
        FeLogicFileDataProvider, PasteboardDataProvider {
    public static List<QkSendLogicFile> tampList = new ArrayList<QkSendFilesDataProvider.QkSendLogicFile>();
    public List<QkSendLogicFile> fileList = new ArrayList<QkSendFilesDataProvider.QkSendLogicFile>();
    /**
     * Static, so every instance plays through the same player, and starting one track stops the
     * one before.
     */
    private static AsyncPlayer player;
    public static int endTag = 0;
    public static String startTag = "0";

    /**
     * A read-only view of a remote file. Write and navigation calls return false or null, exists
     * is always true, and the type is always TYPE_FILE.
     */
    public class QkSendLogicFile implements FeLogicFile {
        private QuickSendFile file;

        public QkSendLogicFile(QuickSendFile file) {
            this.file = file;
        }

        @Override
        public String getName() {
            return file.getFileName();
        }

        public String getId() {
            return file.getId();
        }

        public String getFid() {
            return file.getFid();
        }

        public String getMime() {
            return file.getMime();
        }

        /**
         * 根据给定的URL地址打开InputStream，若网络异常则返回为null。
         */
        @Override
        public InputStream getInputStream() {
            InputStream is = null;
            HttpEntity entity = null;
            // The file's self URL is fetched with a GET. A failed request gives a null entity and
            // so a null stream, and errors while reading the content also leave the stream null.
            entity = getEntity(file.getSelfUrl());
            if (entity == null)
                return null;
            try {
                is = entity.getContent();
            } catch (IllegalStateException e1) {
            } catch (IOException e) {
            }
            return is;
        }

        /**
         * 根据HTTP的URL，打开其中的文件实体。
         */
        private HttpEntity getEntity(String url) {
            HttpEntity entity = null;
            HttpResponse res = null;
            HttpGet get = new HttpGet(url);
            HttpClient client = null;
            // The client is chosen by the URL prefix: "https" in any letter case uses the HTTPS
            // client, and anything else uses the plain HTTP client.
            if (url.toLowerCase().startsWith("https"))
                client = NetworkUtil.getHttpsClient();
            else
                client = NetworkUtil.getHttpClient();

            // Protocol and I/O failures print the stack trace and return null, which
            // getInputStream turns into a null stream.
            try {
                res = client.execute(get);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return entity;
            } catch (IOException e) {
                e.printStackTrace();
                return entity;
            }

            entity = res.getEntity();
            return entity;
        }

        @Override
        public OutputStream getOutputStream() {
            return null;
        }

        @Override
        public String getPath() {
            return file.getSelfUrl();
        }

        @Override
        public String getHumanReadablePath() {
            return file.getFileName();
        }

        @Override
        public boolean delete() {

            return false;
        }

        @Override
        public boolean renameTo(String newPath) {

            return false;
        }

        @Override
        public boolean create(String fileName, int type) {

            return false;
        }

        @Override
        public boolean exists() {

            return true;
        }

        @Override
        public int getType() {
            return FeLogicFile.TYPE_FILE;
        }

        @Override
        public long getSize() {

            // The size is kept as a string. Null or empty reads as 0, and anything else is parsed
            // as a decimal long, e.g. "2048" gives 2048.
            if (file == null || file.getSize() == null
                    || "".equals(file.getSize())) {
                return 0;
            } else {
                return Long.parseLong(file.getSize());
            }
        }

        @Override
        public long lastModified() {
            // A missing date reads as 0, so under the newest-first send-time sort such files end
            // up last.
            if (file == null || file.getDate() == null) {
                return 0;
            } else {
                return file.getDate();
            }
        }

        @Override
        public long length() {
            if (file == null || file.getSize() == null
                    || "".equals(file.getSize())) {
                return 0;
            } else {
                return Long.parseLong(file.getSize());
            }
        }

        @Override
        public boolean isSupported() {

            return false;
        }

        @Override
        public boolean mkdir() {

            return false;
        }

        @Override
        public FeLogicFile[] listFiles() {

            return null;
        }

        @Override
        public FeLogicFile getFile(FeLogicFile prt, String name) {

            return null;
        }

        @Override
        public FeLogicFile getParentLogicFile() {

            return null;
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return QkSendFilesDataProvider.this;
        }

        @Override
        public boolean isSupportFolderDelete() {
            return false;
        }
    }

    /**
     * This constructor skips init, so no toolbar client is set and the shared player is not
     * created here.
     */
    public QkSendFilesDataProvider() {
    }

    public QkSendFilesDataProvider(LegacyPageData<?> pageData,
                                   DataViewProvider dataView) {
        super(pageData, (LegacyDataViewProviderBase) dataView);
        init();
    }

    private void init() {
        setToolbarClient(new QkSentToolbarClient(this));

        // The player is created only by the first instance that runs init.
        if (player == null) {
            player = new AsyncPlayer("FileExpert Async Player");
        }

    }

    public QkSendLogicFile getFile(int position) {
        // Positions at or past the end give null rather than an exception.
        if (fileList == null || fileList.size() <= position) {
            return null;
        }
        return fileList.get(position);
    }

    @Override
    public int gotoDir(String same_hash, DIR_ENTER_MODE mode) {
        if (fileList == null)
            fileList = new ArrayList<QkSendLogicFile>();

        // User info is requested from QuickSend on every entry, before the list is read.
        QuickSend.getUserInfo(getLister());
        // A FORWARD entry fetches the list again starting at "0"; any other mode keeps the current
        // list and only refreshes the tag. Both branches return the entry count, or -1 when the
        // list is null.
        if (mode == DIR_ENTER_MODE.FORWARD) {
            fileList = QuickSend.getSentList(this, getLister(), "0");
            if (fileList == null || fileList.size() < 0) {
                return -1;
            } else {
                setTag();
                return fileList.size();
            }
        } else {
            if (fileList == null || fileList.size() < 0) {
                return -1;
            } else {
                setTag();
                return fileList.size();
            }
        }

    }

    /**
     * Stores the count as text, e.g. 25 entries give "25", while an empty or null list gives "0".
     */
    private void setTag() {
        if (fileList != null && fileList.size() > 0) {
            startTag = fileList.size() + "";
        } else {
            startTag = "0";
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public int getHandleMode() {
        return Mode.QUICK_SEND_SENT_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        if (fileList == null || fileList.size() <= 0) {
            return null;
        }
        List<String> list = new LinkedList<String>();
        for (FeLogicFile f : fileList) {
            list.add(f.getName());
        }
        return list;
    }

    @Override
    public String getName(int position) {
        return fileList == null || fileList.size() <= position ? null
                : fileList.get(position).getName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        // The long-press is consumed even when no file exists at the position.
        FeLogicFile f = getWritableLogicFile(position);
        if (f == null) {
            return true;
        }
        CheckedTextView ctv_select_btn;
        // list mode uses ctv_sel, grid mode uses ctv_select
        if (this.getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
        } else {
            ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
        }
        // Only selects: a row that is already checked is left checked, so a long-press never
        // deselects.
        if (!ctv_select_btn.isChecked()) {
            this.setChecked(position, true);
            ctv_select_btn.toggle();
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        QkSendLogicFile f = getFile(position);
        // Audio is streamed from the file's URL on the music stream without looping, after any
        // current playback is stopped. An APK goes to the remote installer, and other types get no
        // action beyond the report below.
        String mime = FileOperator.getContentType(f);
        if (mime.startsWith("audio")) {
            if (player != null) {
                player.stop();
                player.play(getLister(),
                        Uri.parse(f.getPath()), false,
                        AudioManager.STREAM_MUSIC);
            }
        } else if (mime.equals("application/vnd.android.package-archive")) {
            FileOperator.install_remote_apk(f, getLister());
        }

        List<String> strList = new ArrayList<String>();
        strList.add(f.getId());
        Set<Object> set = new HashSet<Object>();
        set.add(f);

        // The portReceive call for this file's id runs on a new thread instead of the calling
        // thread.
        Thread td = new Thread() {
            @Override
            public void run() {
                QuickSend.portReceive(strList, getLister());
            }
        };
        td.start();
        return;
    }

    @Override
    public String getPath(int position) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int position) {
        return fileList == null || fileList.size() <= position ? null
                : fileList.get(position);
    }

    /**
     * The object must be a QkSendLogicFile. Any other type throws ClassCastException.
     */
    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        if (obj == null)
            return null;
        return (QkSendLogicFile) obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {

        return null;
    }

    @Override
    public String getReadablePath() {
        return getLister().getString(R.string.quick_send);
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        if (fileList == null || fileList.size() <= 0) {
            return null;
        }
        Set<Object> set = new HashSet<Object>();
        Set<Integer> indexs = this.getMulResult();
        for (Integer i : indexs) {
            set.add(fileList.get(i));
        }
        return set;
    }

    @Override
    public Object getSinglePasteDataCopy(int position) {
        return getWritableLogicFile(position);
    }

    public void removeFromLocalData(Set<?> mItems) {
        // Sizes of the removed entries are summed so the stored total can be lowered once at the
        // end. The loop stops as soon as fileList is empty. Because QkSendLogicFile does not
        // override equals, remove matches only the same instance.
        long sizeTotal = 0;
        for (Object object : mItems) {
            QkSendLogicFile f = (QkSendLogicFile) getWritableLogicFile(object);
            if (fileList == null || fileList.size() <= 0)
                break;
            sizeTotal += f.getSize();
            fileList.remove(f);
        }

        // The stored total is adjusted only when it is positive.
        long size = FeApp.getSettings().getQkTotalSize();
        // The stored total never drops below zero. For example, 1000 − 300
        // stores 700, while 1000 − 1000 stores 0.
        if (size > 0) {
            FeApp.getSettings().setQkTotalSize(Math.max(0, size - sizeTotal));
        }
    }

    public void removeSelected() {
        // Clears the selection by removing every index from the set returned by getMulResult, and
        // leaves fileList unchanged.
        Set<Integer> indexs = this.getMulResult();
        if (indexs == null || indexs.isEmpty()) {
            return;
        }
        for (Iterator<Integer> ite = indexs.iterator(); ite.hasNext(); ) {
            ite.next();
            ite.remove();
        }
    }

    public QkSendLogicFile createQkSendLogicFile(QuickSendFile file) {
        return new QkSendLogicFile(file);
    }

    /**
     * Flips the sign of the wrapped comparator. -(cmp>>>1 | cmp) gives 5 → -7, -3 → 1, 0 → 0 and 1
     * → -1. Integer.MIN_VALUE also becomes positive, where plain negation would overflow.
     */
    public class FeFileReverseComparator implements Comparator<QkSendLogicFile>, Serializable {
        private static final long serialVersionUID = 1665905433996074013L;

        private Comparator<QkSendLogicFile> comparator;

        public FeFileReverseComparator(Comparator<QkSendLogicFile> mComparator) {
            comparator = mComparator;
        }

        @Override
        public int compare(QkSendLogicFile o1, QkSendLogicFile o2) {
            int cmp = comparator.compare(o1, o2);
            return -(cmp >>> 1 | cmp);
        }
    }

    protected class TypeComparator implements Comparator<QkSendLogicFile> {
        @Override
        public int compare(QkSendLogicFile f1, QkSendLogicFile f2) {
            // Orders by the extension FileOperator extracts from each name, using case-sensitive
            // String order.
            return (FileOperator.getExtendFileName(f1.getName())).compareTo(FileOperator
                    .getExtendFileName(f2.getName()));
        }
    }

    protected class StringComparator implements Comparator<QkSendLogicFile> {
        @Override
        public int compare(QkSendLogicFile lhs, QkSendLogicFile rhs) {
            // Names are compared case-insensitively by lower-casing both sides.
            return lhs.getName().toLowerCase()
                    .compareTo(rhs.getName().toLowerCase());
        }
    }

    protected class SendTimeComparator implements Comparator<QkSendLogicFile> {
        @Override
        public int compare(QkSendLogicFile f1, QkSendLogicFile f2) {
            // Newest first: date2 is compared to date1, so a file sent at 2000 ms sorts before one
            // sent at 1000 ms.
            long d1 = f1.lastModified();
            long d2 = f2.lastModified();
            Date date1 = new Date(d1);
            Date date2 = new Date(d2);
            return date2.compareTo(date1);
        }

    }

    protected class SizeComparator implements Comparator<QkSendLogicFile> {
        @Override
        public int compare(QkSendLogicFile f1, QkSendLogicFile f2) {
            long size1 = f1.length();
            long size2 = f2.length();
            // Ascending by size. Comparing directly avoids the int overflow that subtracting two
            // longs and casting the result could cause.
            return (size1 == size2) ? 0 : (size1 > size2 ? 1 : -1);
        }
    }

    private Comparator<QkSendLogicFile> getComparator() {
        // Any sort mode other than the four listed falls back to send time.
        return (getSortMode() == R.string.sort_by_name) ? new StringComparator()
                : (getSortMode() == R.string.sort_by_type) ? new TypeComparator()
                : (getSortMode() == R.string.sort_by_send_time) ? new SendTimeComparator()
                : (getSortMode() == R.string.sort_by_size) ? new SizeComparator()
                : new SendTimeComparator();
    }

    @Override
    public void sortResultIfNeeded() {
        if (fileList == null || fileList.size() <= 0)
            return;
        Comparator<QkSendLogicFile> comparator = getComparator();
        if (comparator != null) {
            // order mode 1 means reversed order
            if (getOrderMode() == 1) {
                Collections
                        .sort(fileList,
                                new FeFileReverseComparator(comparator));
            } else {
                Collections.sort(fileList, comparator);
            }

        }
    }


    @Override
    public String getWaitMessage() {
        return getLister()
                .getString(R.string.quick_send_sent_wait_message);
    }
}
