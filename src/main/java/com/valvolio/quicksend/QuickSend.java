/*
 * Wraps a quick-send web service that uploads local files to cloud storage and asks the server to
 * email links to the chosen recipients. It can also list, delete and re-send files already sent or
 * received. On the send path a background task calls the worker. The worker posts file metadata to
 * the "before" endpoint, uploads each file the server marks for upload to the storage location it
 * names, reports the uploaded file ids to the "after" endpoint, and finally posts the recipient
 * list, keeping the returned link in the static groupUrl. The result dialog's OK handler reads
 * that field to text the link by SMS, then clears it. Every call except device registration and
 * thumbnail generation carries a Token header taken from app settings, and checkStatus turns a
 * Status other than "200" into an IOException.
 */
package com.valvolio.quicksend;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.holoeverywhere.app.AlertDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider.QkReceiveLogicFile;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QuickSendReceiveFile;
import obbetra.filexpert.dataprovider.quicksend.recentemail.EmailInfo;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider.QkSendLogicFile;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QuickSendFile;
import obbetra.filexpert.socialshare.smsutils.SMSUtils;
import obbetra.filexpert.util.CloudUploadFile;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class QuickSend {
    /**
     * Per-file status codes found in the "before" reply. Only files marked STATUS_UPLOAD are
     * uploaded and later reported to the "after" endpoint.
     */
    public final static int STATUS_UPLOAD = 200;
    public final static int STATUS_SPACELESS = 400;
    public final static int STATUS_FORBIDDEN = 403;
    public final static int STATUS_ALREADY_EXIST = 201;

    /**
     * Storage location codes. The "Storage" value the server returns for each file is matched
     * against these to pick the upload routine.
     */
    public final static int S3 = 1;
    public final static int ALIYUN = 2;
    public final static int SNDA = 3;

    /**
     * Each endpoint is built once, when the class loads, from the configured server base plus a
     * trailing slash.
     */
    public final static String QUICK_SEND_API_BASE = ServerAddress.getQkServerBaseAddress() + "/";
    public final static String BEFORE_SEND_URL = QUICK_SEND_API_BASE + "send/before";
    public final static String AFTER_SEND_URL = QUICK_SEND_API_BASE + "send/after";
    public final static String QUICK_SEND_URL = QUICK_SEND_API_BASE + "send";
    public final static String QUICK_SEND_ADD_REG_ID = QUICK_SEND_API_BASE + "regid/add";
    /**
     * The two list endpoints end in a slash because the callers append a paging start tag to the
     * path.
     */
    public final static String QUICK_SEND_LIST_SENTFILES_REG_ID = QUICK_SEND_API_BASE + "list/send/";
    public final static String QUICK_SEND_LIST_RECEIVE_REG_ID = QUICK_SEND_API_BASE + "list/receive/";
    public final static String QUICK_SEND_LIST_MAIlLIST_REG_ID = QUICK_SEND_API_BASE + "list/maillist";
    public final static String QUICK_SEND_DELETE_SENTFILES_REG_ID = QUICK_SEND_API_BASE + "delete";
    public final static String QUICK_SEND_DELETE_RECEIVE_REG_ID = QUICK_SEND_API_BASE + "delete/receivedfile";
    public final static String QUICK_SEND_RECEIVE_POTE_REG_ID = QUICK_SEND_API_BASE + "send/receive";
    public final static String QUICK_SEND_USER_INFO_REG_ID = QUICK_SEND_API_BASE + "send/info";
    public final static String QUICK_SEND_RECEIVE_NOT_READ_REG_ID = QUICK_SEND_API_BASE + "send/receiveinfo";
    public final static String GENERATE_THUMBNAIL = "http://msg.filehost.example:8080/webapps/thumbnail";

    /**
     * Sent to the server as SupportedLocations, so only the S3 and SNDA codes are offered as
     * upload targets.
     */
    public final static int[] supported_upload_locations = new int[]{S3, SNDA};
    /**
     * Shared link from the latest send, held for the whole process. Each doWork sets it to null
     * first, the worker or re-send fills it after success, and the dialog's OK handler clears it
     * once the SMS has gone out.
     */
    public static String groupUrl = null;

    /**
     * Runs the whole send in a BackgroudTask. doWork leaves either a success text or a failure
     * text in the task tag, and onEnd shows that text in a dialog.
     */
    public static void sendFiles2Group(final List<FeLogicFile> files, final List<String> emailGroup,
                                       final String fileMessage, final Context context, final List<String> mPhoneList) {
        BackgroudTask tk = new BackgroudTask(new BackgroudCallbacks() {
            // Makes sure the "upload stopped" dialog appears only once, even if onCancel is called
            // more than once for the same task.
            boolean hasShowCancel = false;

            @Override
            public void onStart(BackgroudTask task) {
                task.setDlgTitle(R.string.quick_send, FileLister.getInstance());
            }

            @Override
            public void doWork(BackgroudTask task) {
                // Clears any link left from an earlier send, so a failed send cannot text an old
                // link.
                groupUrl = null;
                try {
                    boolean result = QuickSend.sendFiles2GroupWoker(files, emailGroup, fileMessage, task, context);
                    if (result) {
                        String retmsg = FileLister.getInstance().getString(R.string.quick_send_success_tip);
                        task.setTag(retmsg);
                    } else if (task.getTag() == null) {
                        task.setTag(FileLister.getInstance().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    String retmsg;
                    // XML error bodies carry the readable text inside <Message>
                    if (e.getMessage() != null && e.getMessage().contains("<?")
                            && e.getMessage().indexOf("<Message>") >= 0
                            && e.getMessage().indexOf("</Message>") >= e.getMessage().indexOf("<Message>") + 9) {
                        // 9 is the length of "<Message>". A body containing "<?xml
                        // ...><Message>Denied</Message>" therefore yields "Denied". The guard
                        // needs the end tag to start at or after the text start, so empty tags
                        // give an empty string.
                        retmsg = e.getMessage().substring(
                                e.getMessage().indexOf("<Message>") + 9,
                                e.getMessage().indexOf("</Message>"));
                    } else {
                        retmsg = e.getMessage();
                    }
                    // Every failure text starts with the fail tip, followed by the extracted or
                    // raw exception message.
                    retmsg = FileLister.getInstance().getString(R.string.quick_send_fail_tip) + retmsg;
                    task.setTag(retmsg);
                }
            }

            @Override
            public void onEnd(BackgroudTask task) {
                // When the user cancelled, no result dialog is shown here; onCancel shows its own
                // notice instead.
                if (task.isCancelByUser()) {
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(FileLister.getInstance());
                    b.setMessage((String) task.getTag());
                    b.setTitle(R.string.quick_send);
                    b.setPositiveButton(FileLister.getInstance().getString(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The SMS goes out only when phone numbers were supplied and a
                                    // non-empty link was returned. Numbers are joined with
                                    // semicolons, so ["123","456"] becomes "123;456;".
                                    if (mPhoneList != null && mPhoneList.size() > 0 && groupUrl != null && !"".equals(groupUrl)) {
                                        String msg = fileMessage + "\n" + FileLister.getInstance().getString(R.string.qk_share_file) + groupUrl;
                                        String phones = "";
                                        for (int i = 0; i < mPhoneList.size(); i++) {
                                            phones = phones + (String) mPhoneList.get(i) + ";";
                                        }
                                        SMSUtils.sendShortMessage(phones, msg);
                                        groupUrl = null;
                                    }
                                }
                            });
                    b.show();
                }
            }

            @Override
            public void onCancel(BackgroudTask task) {
                // Fires only for a cancel made by the user. Once the dialog is dismissed it still
                // texts any link the worker already obtained.
                if (task.isCancelByUser() && !hasShowCancel) {
                    hasShowCancel = true;

                    AlertDialog.Builder b = new AlertDialog.Builder(FileLister.getInstance());
                    b.setMessage(FileLister.getInstance().getString(R.string.qk_data_upload_stop_tip));
                    b.setTitle(R.string.quick_send);
                    b.setPositiveButton(FileLister.getInstance().getString(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (mPhoneList != null && mPhoneList.size() > 0 && groupUrl != null && !"".equals(groupUrl)) {
                                        // Unlike the onEnd path, this message puts the share text
                                        // straight after the user's message, with no newline
                                        // between them.
                                        String msg = fileMessage + FileLister.getInstance().getString(R.string.qk_share_file) + groupUrl;
                                        String phones = "";
                                        for (int i = 0; i < mPhoneList.size(); i++) {
                                            phones = phones + (String) mPhoneList.get(i) + ";";
                                        }
                                        SMSUtils.sendShortMessage(phones, msg);
                                        groupUrl = null;
                                    }
                                }
                            });
                    b.show();
                }
            }
        }, true, true);
        tk.start(FileLister.getInstance());
    }

    /**
     * Returns true only after the server accepts the final send request. For known failures it
     * returns false and leaves a readable reason in the task tag. It throws on malformed JSON, an
     * unknown storage code, upload errors, or a non-"200" status from the "after" or send
     * endpoints.
     */
    static boolean sendFiles2GroupWoker(List<FeLogicFile> files, List<String> emailGroup, String fileMessage,
                                        BackgroudTask task, Context context) throws Exception {
        // Two lookups over the same FileInfo objects. infoMap keeps the caller's order when
        // building requests, and intMap resolves the reply entries, which refer to files only by
        // Index.
        HashMap<FeLogicFile, FileInfo> infoMap = new HashMap<>();
        SparseArray<FileInfo> intMap = new SparseArray<>();
        if (task != null)
            task.setText(R.string.plreparing_to_send, FileLister.getInstance());
        int index = 0;
        for (FeLogicFile file : files) {
            FileInfo info = new FileInfo();
            info.size = file.length();
            info.mime = FileOperator.getContentType(file);
            info.index = index;
            info.name = file.getName();
            // A status of -1 means the server has not answered for this file yet. Such a file is
            // neither uploaded nor reported to the "after" endpoint.
            info.status = -1;
            info.file = file;
            infoMap.put(file, info);
            intMap.put(index, info);
            index++;
        }

        JSONObject preJson = new JSONObject();
        JSONArray fileArray = new JSONArray();
        long totalSize = 0;
        for (FeLogicFile file : files) {
            FileInfo info = infoMap.get(file);
            JSONObject fileJson = new JSONObject();
            fileJson.put("Index", info.index);
            fileJson.put("FileName", info.name);
            fileJson.put("Size", info.size);
            fileJson.put("Mime", info.mime);
            fileArray.put(fileJson);
            // TotalSize is the plain sum of the sizes; three files of 100, 200 and 300 bytes give
            // 600.
            totalSize += info.size;
        }
        preJson.put("List", fileArray);
        preJson.put("TotalSize", totalSize);

        JSONArray destArray = new JSONArray();
        for (int i : supported_upload_locations)
            destArray.put(i);
        preJson.put("SupportedLocations", destArray);

        JSONObject retJson = NetworkUtil.postJsonThenGetResultJson(BEFORE_SEND_URL,
                getTokenHeader(context), preJson, true);

        if (retJson == null) {
            task.setTag(FileLister.getInstance().getString(R.string.server_error));
            return false;
        }

        // optString returns an empty string when Status is missing, so a reply without a top-level
        // Status goes on to per-file processing.
        String codeStr = retJson.optString("Status");

        // Top-level codes checked first: "400" means no space left, "403" a login failure, "500" a
        // network or server notice. Each one aborts before any upload starts.
        if (codeStr.equals("400")) {
            task.setTag(FileLister.getInstance().getString(R.string.quick_send_space_tip));
            return false;
        } else if (codeStr.equals("403")) {
            task.setTag(FileLister.getInstance().getString(R.string.login_info_error));
            return false;
        } else if (codeStr.equals("500")) {
            task.setTag(FileLister.getInstance().getString(R.string.sevencbox_network_info));
            return false;
        }

        if (task != null)
            task.setText(R.string.uploading_transffere, FileLister.getInstance());

        // getJSONArray throws if List is missing. doWork catches that and shows it as a failure
        // message.
        JSONArray list = retJson.getJSONArray("List");

        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            int fi = j.getInt("Index");
            String fid = j.getString("Fid");

            final FileInfo finfo = intMap.get(fi);
            // A reply entry whose Index matches no local file is skipped.
            if (finfo == null)
                continue;

            finfo.objectName = j.getString("ObjectName");
            int status = j.getInt("Status");
            finfo.dest = j.getInt("Storage");
            // A space or forbidden status on any one file aborts the whole send, even if earlier
            // files in the list were already uploaded. Other statuses, such as
            // STATUS_ALREADY_EXIST, cause no upload, but the status and Fid are still recorded
            // below.
            switch (status) {
                case STATUS_SPACELESS:
                    task.setTag(FileLister.getInstance().getString(R.string.quick_send_space_tip));
                    return false;
                case STATUS_FORBIDDEN:
                    task.setTag(FileLister.getInstance().getString(R.string.login_info_error));
                    return false;
                case STATUS_UPLOAD:
                    // The progress display is turned on only for the length of each single upload.
                    task.enableProgress(true, FileLister.getInstance());
                    switch (finfo.dest) {
                        case S3:
                            uploadFileUseS3(finfo, task);
                            break;
                        case SNDA:
                            uploadFileUseSnda(finfo, task);
                            break;
                        default:
                            // A storage code other than S3 or SNDA stops the send. doWork reports
                            // the resulting exception as a failure.
                            throw new IOException("Quick Send API returns an unsupported storage location");
                    }
                    task.enableProgress(false, FileLister.getInstance());
                    break;
                default:
                    break;
            }
            finfo.status = status;
            finfo.fid = fid;
        }

        JSONObject reportJson = new JSONObject();
        JSONArray upArray = new JSONArray();
        // Only files uploaded during this run go into the "after" report. Files the server already
        // had are sent without being reported.
        for (FeLogicFile file : files) {
            FileInfo info = infoMap.get(file);
            if (info.status == STATUS_UPLOAD) {
                JSONObject fileJson = new JSONObject();
                fileJson.put("Fid", info.fid);
                upArray.put(fileJson);
            }
        }
        // If nothing was uploaded, the "after" call is skipped entirely.
        if (upArray.length() > 0) {
            reportJson.put("List", upArray);
            final JSONObject result = NetworkUtil.postJsonThenGetResultJson(AFTER_SEND_URL,
                    getTokenHeader(context), reportJson, true);
            if (result == null) {
                task.setTag(FileLister.getInstance().getString(R.string.server_error));
                return false;
            }
            checkStatus(result);
        }
        if (task != null)
            task.setText(R.string.sending_to_recipants, FileLister.getInstance());
        JSONObject sendJson = new JSONObject();
        JSONArray emailArray = new JSONArray();
        JSONArray objArray = new JSONArray();
        // ObjectList lists every local file by its Fid, in the caller's order, whether or not it
        // was uploaded in this run.
        for (FeLogicFile file : files) {
            FileInfo info = infoMap.get(file);
            JSONObject fileJson = new JSONObject();
            fileJson.put("Fid", info.fid);
            objArray.put(fileJson);
        }

        for (String email : emailGroup) {
            JSONObject json = new JSONObject();
            json.put("Email", email);
            emailArray.put(json);
        }

        sendJson.put("SendList", emailArray);
        sendJson.put("ObjectList", objArray);
        sendJson.put("Message", fileMessage);
        sendJson.put("Language", FileLister.getInstance().getString(R.string.language));
        final JSONObject sendResult = NetworkUtil.postJsonThenGetResultJson(QUICK_SEND_URL,
                getTokenHeader(context), sendJson, true);

        if (sendResult == null) {
            task.setTag(FileLister.getInstance().getString(R.string.server_error));
            return false;
        }
        checkStatus(sendResult);
        // getString throws when Url is missing, so after an accepted send a missing link still
        // ends in a failure message. reSentFiles instead catches this case.
        groupUrl = sendResult.getString("Url");
        if (groupUrl != null)
            groupUrl = NetworkUtil.getShortUrl(groupUrl);
        return true;
    }

    private static void uploadFileUseS3(FileInfo fileInfo, BackgroudTask task)
            throws Exception {
        // Uploads to S3 under the object name the server assigned, with the task passed along for
        // progress.
        CloudUploadFile.uploadFileToS3ForQS(fileInfo.file, task, true, fileInfo.objectName, "quicksend");
    }

    private static void uploadFileUseSnda(FileInfo file, BackgroudTask task)
            throws Exception {

        // Uploads to SNDA storage under the object name the server assigned.
        CloudUploadFile.uploadFileToSNDAForQS(file.file, task, file.objectName, "quicksend");
    }

    /**
     * getString throws JSONException if Status is missing. Any other value, for example "500",
     * throws IOException("Server return error. Status: 500").
     */
    static void checkStatus(JSONObject json) throws IOException, JSONException {
        String codeStr = json.getString("Status");
        if (!codeStr.equals("200"))
            throw new IOException("Server return error. Status: " + codeStr);
    }

    /**
     * Registers a push registration id against this device's id. It uses a fixed
     * FileExpert/QuickSend header instead of the token. It returns true whenever the server sends
     * back JSON, without reading that JSON.
     */
    public static boolean reportRegId(Context context, String regId) {
        String deviceId = FeUtil.getUniqueDeviceId(context);

        JSONObject j = new JSONObject();
        try {
            j.put("DeviceId", deviceId);
            j.put("RegId", regId);
            j.put("PID", "YOUR_GCM_PID");

            JSONObject json = NetworkUtil.postJsonThenGetResultJson(QUICK_SEND_ADD_REG_ID,
                    new Header[]{new BasicHeader("FileExpert", "QuickSend")}, j, true);
            return json != null;
        } catch (JSONException e) {
            return false;
        }
    }

    public static Header[] getTokenHeader(Context context) {
        // The token is read from settings on every call, so a token change applies from the next
        // request onward.
        return new Header[]{new BasicHeader("Token",
                FeApp.getSettings().getFeToken())};
    }

    /**
     * Fetches one page of sent files, starting at startTag. Returns null when there is no reply or
     * the reply has no List, and an empty list when List is empty.
     */
    public static List<QkSendLogicFile> getSentList(
            QkSendFilesDataProvider provider, Context context, String startTag) {
        List<QkSendLogicFile> fileList = null;
        JSONObject jsonRsp = NetworkUtil.getThenGetResultJson(
                QUICK_SEND_LIST_SENTFILES_REG_ID + startTag,
                getTokenHeader(context), true);
        if (jsonRsp != null) {
            try {
                // The End value is stored in the provider's static endTag to drive the next page.
                // If End is missing, the error is logged and the previous endTag stays.
                QkSendFilesDataProvider.endTag = jsonRsp.getInt("End");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jdat = jsonRsp.optJSONArray("List");
            if (jdat != null) {
                fileList = new ArrayList<>();
                int len = jdat.length();
                for (int i = 0; i < len; i++) {
                    // Missing fields become empty strings, and a missing Date becomes 0, because
                    // the opt getters are used.
                    QuickSendFile file = new QuickSendFile();
                    file.setFileName(jdat.optJSONObject(i).optString("FileName"));
                    file.setFid(jdat.optJSONObject(i).optString("Fid"));
                    file.setDate(jdat.optJSONObject(i).optLong("Date"));
                    file.setMime(jdat.optJSONObject(i).optString("Mime"));
                    file.setSelfUrl(jdat.optJSONObject(i).optString("Url"));
                    file.setSize(jdat.optJSONObject(i).optString("Size"));
                    file.setId(jdat.optJSONObject(i).optString("Id"));
                    fileList.add(provider.createQkSendLogicFile(file));
                }
            }
        }
        return fileList;
    }

    /**
     * Same paging and null rules as getSentList. Each entry also carries the sender (From) and a
     * DownLoad count, which defaults to 0.
     */
    public static List<QkReceiveLogicFile> getReveiveList(
            QkReciveFileDataProvider provider, Context context, String startTag) {
        List<QkReceiveLogicFile> fileList = null;
        JSONObject jsonRsp = NetworkUtil.getThenGetResultJson(
                QUICK_SEND_LIST_RECEIVE_REG_ID + startTag,
                getTokenHeader(context), true);
        if (jsonRsp != null) {
            try {
                QkReciveFileDataProvider.endTag = jsonRsp.getInt("End");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jdat = jsonRsp.optJSONArray("List");
            if (jdat != null) {
                fileList = new ArrayList<>();
                int len = jdat.length();
                for (int i = 0; i < len; i++) {
                    QuickSendReceiveFile file = new QuickSendReceiveFile();
                    file.setFileName(jdat.optJSONObject(i).optString("FileName"));
                    file.setFid(jdat.optJSONObject(i).optString("Fid"));
                    file.setDate(jdat.optJSONObject(i).optLong("Date"));
                    file.setMime(jdat.optJSONObject(i).optString("Mime"));
                    file.setSelfUrl(jdat.optJSONObject(i).optString("Url"));
                    file.setSize(jdat.optJSONObject(i).optString("Size"));
                    file.setFrom(jdat.optJSONObject(i).optString("From"));
                    file.setDownload(jdat.optJSONObject(i).optInt("DownLoad"));
                    file.setId(jdat.optJSONObject(i).optString("Id"));
                    fileList.add(provider.createQkReceiveLogicFile(file));
                }
            }
        }
        return fileList;
    }

    /**
     * Sends the Fids of the selected received files for deletion. The current provider must be a
     * FeLogicFileDataProvider that hands back QkReceiveLogicFile items, or the casts throw.
     * Returns false without a request when the set is null. Otherwise it returns true whenever any
     * JSON comes back, without checking Status.
     */
    public static boolean deleteReceiveMessage(final Set<?> mItems, final Context context) {
        boolean ok = false;
        if (mItems != null) {
            JSONObject jq = new JSONObject();
            JSONArray ja = new JSONArray();
            FeDataProvider provider = FileLister.getInstance().getCurrentProvider();
            FeLogicFileDataProvider delProvider = (FeLogicFileDataProvider) provider;
            for (Object object : mItems) {
                QkReceiveLogicFile file = (QkReceiveLogicFile) delProvider.getWritableLogicFile(object);
                try {
                    // A file whose Fid cannot be put into JSON is logged and left out, and the
                    // rest are still sent.
                    ja.put(new JSONObject().put("Fid", file.getFid()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jq.put("List", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonRsp = NetworkUtil.postJsonThenGetResultJson(
                    QUICK_SEND_DELETE_RECEIVE_REG_ID, getTokenHeader(context), jq, true);
            if (jsonRsp != null) {
                ok = true;
            } else {
                ok = false;
            }
        }
        return ok;

    }

    /**
     * Same flow as deleteReceiveMessage, but for sent files and their own delete endpoint. The
     * current provider must hand back QkSendLogicFile items.
     */
    public static boolean deleteSentFiles(final Set<?> mItems, final Context context) {
        boolean ok = false;
        if (mItems != null) {
            JSONObject jq = new JSONObject();
            JSONArray ja = new JSONArray();
            FeDataProvider provider = FileLister.getInstance().getCurrentProvider();
            FeLogicFileDataProvider delProvider = (FeLogicFileDataProvider) provider;
            for (Object object : mItems) {
                QkSendLogicFile file = (QkSendLogicFile) delProvider.getWritableLogicFile(object);
                try {
                    ja.put(new JSONObject().put("Fid", file.getFid()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jq.put("List", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonRsp = NetworkUtil.postJsonThenGetResultJson(
                    QUICK_SEND_DELETE_SENTFILES_REG_ID, getTokenHeader(context), jq, true);
            if (jsonRsp != null) {
                ok = true;
            } else {
                ok = false;
            }
        }
        return ok;

    }

    /**
     * Sends files already stored on the server again, by Fid, to a new list of addresses, without
     * any upload. If either the Fid set or the address list is null, it shows a failure toast and
     * starts no task.
     */
    public static void reSentFiles(final Set<String> fidSet, final List<String> mSendList, final String fileMessage, final Context context, final List<String> mPhoneList) {
        if (fidSet != null && mSendList != null) {
            BackgroudTask tk = new BackgroudTask(new BackgroudCallbacks() {
                @Override
                public void onStart(BackgroudTask task) {
                    task.setDlgTitle(R.string.quick_send, FileLister.getInstance());
                    task.setText(R.string.uploading_transffere,
                            FileLister.getInstance());
                }

                @Override
                public void doWork(BackgroudTask task) {
                    // Clears any earlier link so the SMS step cannot reuse it.
                    groupUrl = null;
                    task.setText(R.string.uploading_transffere,
                            FileLister.getInstance());
                    JSONObject reqJson = new JSONObject();
                    JSONArray emailArray = new JSONArray();
                    JSONArray objArray = new JSONArray();
                    try {
                        for (String fid : fidSet) {
                            JSONObject fileJson = new JSONObject();
                            fileJson.put("Fid", fid);
                            objArray.put(fileJson);
                        }

                        for (String email : mSendList) {
                            JSONObject json = new JSONObject();
                            json.put("Email", email);
                            emailArray.put(json);
                        }
                        reqJson.put("SendList", emailArray);
                        reqJson.put("ObjectList", objArray);
                        reqJson.put("Message", fileMessage);
                        reqJson.put("Language", FileLister.getInstance().getString(R.string.language));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String retmsg = FileLister.getInstance().getString(R.string.quick_send_fail_tip) + e.getMessage();
                        task.setTag(retmsg);
                        return;
                    }
                    JSONObject jsonRsp = NetworkUtil.postJsonThenGetResultJson(QUICK_SEND_URL, getTokenHeader(context), reqJson, true);
                    // No reply is reported with the generic send-failed text, and groupUrl stays
                    // null.
                    if (jsonRsp == null) {
                        String retmsg = FileLister.getInstance().getString(R.string.nfc_send_failed);
                        task.setTag(retmsg);
                    } else {
                        try {
                            checkStatus(jsonRsp);
                        } catch (IOException e) {
                            String retmsg = FileLister.getInstance().getString(R.string.quick_send_fail_tip) + e.getMessage();
                            task.setTag(retmsg);
                            return;
                        } catch (JSONException e) {
                            String retmsg = FileLister.getInstance().getString(R.string.quick_send_fail_tip) + e.getMessage();
                            task.setTag(retmsg);
                            return;
                        }
                        try {
                            // If Url is absent, the exception is logged, the send still counts as
                            // successful, and groupUrl stays null.
                            groupUrl = jsonRsp.getString("Url");
                            if (groupUrl != null)
                                groupUrl = NetworkUtil.getShortUrl(groupUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String retmsg = FileLister.getInstance().getString(R.string.quick_send_success_tip);
                        task.setTag(retmsg);
                    }
                }

                @Override
                public void onEnd(BackgroudTask task) {
                    // Shows whatever text doWork left in the tag. The OK handler then texts the
                    // link, following the same rules as the main send path.
                    AlertDialog.Builder b = new AlertDialog.Builder(FileLister.getInstance());
                    b.setMessage((String) task.getTag());
                    b.setTitle(R.string.quick_send);
                    b.setPositiveButton(FileLister.getInstance().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mPhoneList != null && mPhoneList.size() > 0 && groupUrl != null && !"".equals(groupUrl)) {
                                String msg = fileMessage + "\n" + FileLister.getInstance().getString(R.string.qk_share_file) + groupUrl;
                                String phones = "";
                                for (int i = 0; i < mPhoneList.size(); i++) {
                                    phones = phones + (String) mPhoneList.get(i) + ";";
                                }
                                SMSUtils.sendShortMessage(phones, msg);
                                groupUrl = null;
                            }
                        }
                    });
                    b.show();
                }

                @Override
                public void onCancel(BackgroudTask task) {
                }
            });
            tk.start(FileLister.getInstance());
        } else {
            FeUtil.showToastSafeWay(R.string.operate_failed);
        }
    }

    /**
     * Returns the recipients in the order the server lists them. Returns null when there is no
     * reply or no SendList. Missing counts and dates read as 0.
     */
    public static List<EmailInfo> getContactList(Context context) {
        JSONObject jsonRsp = NetworkUtil.getThenGetResultJson(
                QUICK_SEND_LIST_MAIlLIST_REG_ID, getTokenHeader(context), true);
        List<EmailInfo> emailList = null;
        if (jsonRsp != null) {
            JSONArray array = jsonRsp.optJSONArray("SendList");
            if (array != null) {
                int len = array.length();
                emailList = new LinkedList<>();
                for (int i = 0; i < len; i++) {
                    EmailInfo emailInfo = new EmailInfo();
                    emailInfo.setNickName(array.optJSONObject(i).optString("NickName"));
                    emailInfo.setEmail(array.optJSONObject(i).optString("Email"));
                    emailInfo.setLastSendTime(array.optJSONObject(i).optLong("Date"));
                    emailInfo.setCount(array.optJSONObject(i).optInt("Count"));
                    emailList.add(emailInfo);
                }
            }
        }
        return emailList;
    }

    /**
     * Posts the given ids as a plain string array to the receive endpoint. The reply is ignored,
     * and a null or empty list sends nothing.
     */
    public static void portReceive(List<String> mItems, Context context) {
        if (mItems == null || mItems.size() <= 0) {
            return;
        }
        JSONObject jsonReq = new JSONObject();
        JSONArray ja = new JSONArray();
        for (String string : mItems) {
            ja.put(string);
        }
        try {
            jsonReq.put("List", ja);
            NetworkUtil.postJson(QUICK_SEND_RECEIVE_POTE_REG_ID, getTokenHeader(context), jsonReq, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the used and maximum quota in settings. Returns false when there is no reply or
     * Status is not "200". Returns true even when the sizes are missing. Both values are read
     * before either is stored, so a missing MaxSize leaves both settings unchanged.
     */
    public static boolean getUserInfo(Context context) {
        boolean ok = false;
        JSONObject json = NetworkUtil.getThenGetResultJson(QUICK_SEND_USER_INFO_REG_ID, getTokenHeader(context), true);
        if (json != null) {
            try {
                checkStatus(json);
            } catch (IOException e) {
                e.printStackTrace();
                return ok;
            } catch (JSONException e) {
                e.printStackTrace();
                return ok;
            }

            try {
                long totalSize = json.getLong("TotalSize");
                long maxSize = json.getLong("MaxSize");
                FeApp.getSettings().setQkTotalSize(totalSize);
                FeApp.getSettings().setQkMaxSize(maxSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ok = true;
        }

        return ok;
    }

    /**
     * Runs on its own thread and returns at once. It gathers the object names of image files
     * uploaded to S3 in this send and posts them, with no headers, to the thumbnail service. JSON
     * errors are ignored.
     */
    public static void tryGenerateThumbnail(final SparseArray<FileInfo> files) {
        new Thread() {
            @Override
            public void run() {
                JSONArray target = new JSONArray();
                // Entries are looked up by the keys 0 through size()-1, the same contiguous
                // indexes that sendFiles2GroupWoker assigns.
                for (int i = 0; i < files.size(); i++) {
                    final FileInfo info = files.get(i);
                    if (FileOperator.getContentType(info.file).toLowerCase().startsWith("image") && info.status == STATUS_UPLOAD && info.dest == S3) {
                        target.put(info.objectName);
                    }
                }

                if (target.length() > 0) {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("List", target);
                        NetworkUtil.postJson(GENERATE_THUMBNAIL, null, j, true);
                    } catch (JSONException ignore) {
                    }
                }
            }
        }.start();
    }

    /**
     * Checks the cached quota values. A maximum of 0 returns false, and so does a negative total.
     */
    public boolean isSizeRight() {
        long totalSize = FeApp.getSettings().getQkTotalSize();
        long maxSize = FeApp.getSettings().getQkMaxSize();
        return maxSize > 0 && totalSize >= 0;
    }

    /**
     * Builds quota text: the used size, then a resource string whose "&" is replaced by the
     * maximum. A maximum that prints as "2.00 GB" has ".00" removed and becomes "2 GB". "1.50 GB"
     * stays unchanged.
     */
    public static String getPathString() {
        long totalSize = FeApp.getSettings().getQkTotalSize();
        long maxSize = FeApp.getSettings().getQkMaxSize();

        String maxStr = FeUtil.getPrettyFileSize(maxSize);
        if (maxStr.contains(".")) {
            maxStr = FeUtil.getPrettyFileSize(maxSize).replace(".00", "");
        }
        String str = FeUtil.getPrettyFileSize(totalSize)
                + FileLister.getInstance().getString(R.string.quick_send_send_path_tip);
        str = str.replace("&", maxStr);
        return str;
    }

    /**
     * Returns the unread count followed by a resource string whose "&" is replaced by the total.
     * With Unread 3 and Total 10 the result is "3", then the tip with 10 in place of "&". Returns
     * null when there is no reply or Status is not "200", and missing counts read as 0.
     */
    public static String getReceiveInfo(Context context) {
        String receiveInfo = null;
        JSONObject json = NetworkUtil.getThenGetResultJson(QUICK_SEND_RECEIVE_NOT_READ_REG_ID, getTokenHeader(context), true);
        if (json != null) {
            try {
                checkStatus(json);
            } catch (IOException e) {
                e.printStackTrace();
                return receiveInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                return receiveInfo;
            }

            int total = json.optInt("Total");
            int unread = json.optInt("Unread");
            receiveInfo = unread + context.getString(R.string.quick_send_receive_path_tip);
            receiveInfo = receiveInfo.replace("&", total + "");
        }
        return receiveInfo;
    }

}
