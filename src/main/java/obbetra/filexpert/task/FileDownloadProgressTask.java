/*
 * Downloads a set of QuickSend files over HTTP into a local directory as a background progress
 * task. doInBackground calls downloadFE, which walks the selection and calls handleDownload for
 * each entry. handleDownload first calls initTemp to pick and clear the target file inside
 * dirPath, then getEntity to fetch the response body, and then streams that body into the target.
 * The target is held in the shared tempFile field between those calls, so entries are handled one
 * at a time. The Boolean result picks the toast in onPostExecute, and onFinished releases the
 * clipboard and refreshes the view.
 */
package obbetra.filexpert.task;

import com.valvolio.java.task.FeProgressTask;
import com.valvolio.quicksend.QuickSend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider.QkReceiveLogicFile;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider.QkSendLogicFile;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class FileDownloadProgressTask extends FeProgressTask<Void, Void, Boolean> {
    /**
     * Bytes read per chunk; the length of each read is what advances the progress count.
     */
    private static final int BUFFER = 16384;

    private Set<?> fileList;
    /**
     * Defaults to the received-files directory; the three-argument constructor replaces it with a
     * root chosen by the caller.
     */
    private String dirPath = FeUtil.getReceivedFilesDirName();
    /**
     * Target of the current download: set by initTemp, then written by handleDownload and deleted
     * by it on failure.
     */
    private File tempFile;

    public FileDownloadProgressTask(FileLister flister, Set<?> fList) {
        super(flister);
        fileList = fList;
    }

    public FileDownloadProgressTask(FileLister flister, Set<?> fList, String downloadRootPath) {
        super(flister);
        fileList = fList;
        dirPath = downloadRootPath;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!downloadFE()) {
            setMessage("Download failed!");
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            FeUtil.showToast(mLister, "OK ! Save as:"
                    + dirPath);

        } else {
            FeUtil.showToast(mLister, R.string.operate_failed);
        }
    }

    /**
     * Returns true only when the target was prepared, the server answered 2xx and the whole body
     * was copied without cancel or error. The progress maximum is reset to the body length, so
     * progress within one file counts bytes.
     */
    private boolean handleDownload(String fileName, String url) {
        boolean isOk = false;
        if (initTemp(fileName)) {
            HttpEntity entity = getEntity(url);
            if (entity != null) {
                long length = entity.getContentLength();
                setMax((int) length);
                InputStream input = null;
                RandomAccessFile output = null;
                try {
                    output = new RandomAccessFile(tempFile, "rw");
                    input = entity.getContent();
                    byte data[] = new byte[BUFFER];
                    int len = 0;
                    while ((len = input.read(data)) != -1) {
                        // A cancelled download counts as failed
                        if (isCancelled()) {
                            // Returning here still runs the finally block, so the streams are
                            // closed and the partial file is deleted, because isOk is still false.
                            return isOk;
                        }
                        output.write(data, 0, len);
                        incrementProgressBy(len);
                    }
                    isOk = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        if (entity != null) {
                            // Consuming the entity releases the HTTP connection even when reading
                            // stopped early.
                            entity.consumeContent();
                        }
                    } catch (IOException e) {
                    }
                    // Any failure after initTemp succeeded, including cancel, removes the partly
                    // written file, so no truncated copy is left under the download name.
                    if (!isOk) {
                        tempFile.delete();
                    }
                }
            }
        }
        return isOk;
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        FileOperator.releaseClipboard();
        // Runs whether the task succeeded or not; the listing is refreshed so that newly saved
        // files show up.
        refresh();
        FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
    }

    /**
     * Returns false for a null or empty selection or when a received file fails to download;
     * otherwise true. Entries are cast to the logic-file type of the current provider; any other provider
     * downloads nothing.
     */
    private boolean downloadFE() {
        boolean isOk = true;

        if (fileList == null || fileList.size() == 0) {
            return false;
        }
        // The maximum starts at the file count, but each handleDownload call resets it to the byte
        // length of its own file.
        setMax(fileList.size());
        FeDataProvider dataProvider = mLister.getCurrentProvider();
        setMessage(R.string.downloading);

        if (dataProvider instanceof QkReciveFileDataProvider) {
            Iterator<?> iterator = fileList.iterator();
            List<String> mItems = new ArrayList<String>();
            while (iterator.hasNext()) {
                QkReceiveLogicFile logicFile = (QkReceiveLogicFile) iterator.next();
                String fileName = logicFile.getName();
                String url = logicFile.getPath();
                // A failed entry makes the whole task report failure but does not stop the
                // remaining entries, and its id is not reported back.
                if (!handleDownload(fileName, url)) {
                    isOk = false;
                    continue;
                }
                // Only entries whose download flag is 0 are collected, so ids already marked as
                // downloaded are not reported again; portReceive is still called when the list is
                // empty.
                if (logicFile.getIsDownload() == 0) {
                    mItems.add(logicFile.getFid());
                }
            }
            QuickSend.portReceive(mItems, mLister);
        } else if (dataProvider instanceof QkSendFilesDataProvider) {
            Iterator<?> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                QkSendLogicFile logicFile = (QkSendLogicFile) iterator.next();
                String fileName = logicFile.getName();
                String url = logicFile.getPath();
                // Results are ignored on this branch, so a failed download here leaves isOk true.
                handleDownload(fileName, url);
            }
        }

        return isOk;
    }

    /**
     * Returns null when the request throws or the status is not 2xx. The client is picked by a case-insensitive "https"
     * prefix.
     */
    private HttpEntity getEntity(String url) {
        HttpEntity entity = null;
        HttpGet get = new HttpGet(url);
        HttpClient client = null;
        if (url.toLowerCase().startsWith("https")) {
            client = NetworkUtil.getHttpsClient();
        } else {
            client = NetworkUtil.getHttpClient();
        }
        HttpResponse response;
        try {
            response = client.execute(get);
            entity = response.getEntity();
            // Integer division keeps only the hundreds digit: 200 and 206 give 2 and pass, while
            // 304 gives 3 and 404 gives 4 and are rejected.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                HttpEntity body = entity;
                entity = null;
                // The body of a rejected response is consumed so that its connection is released
                // before null is returned.
                if (body != null) {
                    body.consumeContent();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return entity;
        } catch (IOException e) {
            e.printStackTrace();
            return entity;
        }
        return entity;
    }

    /**
     * Returns false when dirPath cannot be created, when the name resolves outside it, or when a
     * directory already has that name. An existing regular file with that name is deleted first,
     * so the new download replaces it.
     */
    private boolean initTemp(String tFileName) {
        boolean isOk = false;
        File dirFile = new File(dirPath);
        if (dirFile.exists() || dirFile.mkdirs()) {
            File target = new File(dirFile, tFileName);
            if (!isInsideDir(dirFile, target)) {
                return isOk;
            }
            tempFile = target;
            if (tempFile.exists()) {
                if (tempFile.isFile()) {
                    tempFile.delete();
                } else {
                    return isOk;
                }
            }
            isOk = true;
        }

        return isOk;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check;
     * an IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops sibling names from matching: for base /a/recv, the path
            // /a/recv2/f does not start with /a/recv/ and is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
