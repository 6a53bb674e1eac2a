/*
 * Builds JSON request bodies for the app's server API and reports usage statistics. The builders
 * combine a machine code, a signed or 3DES-encrypted form of it, and call-specific fields.
 * Statistics follow one path: StatsCollector gathers events, sendUserAction wraps them in a body
 * under a freshly generated flag and posts it asynchronously, and the response decides whether
 * stored records with that flag are deleted or saved. sendPendingRecords later reads the stored
 * records, regroups them per useTime entry and resends each group under its own flag.
 * StatsCollector's static state (events, session time, user id) and the record table behind
 * DaoManager.getFolderDao() are shared by these methods.
 */
package obbetra.filexpert.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.codec.TripleDesCrypto;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.dao.StatRecord;
import obbetra.filexpert.orm.dao.base.StatisticsDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpertcore.utils.http.ApiUrls;

public class StatsReporter {

    /**
     * Media type attached to every body this class creates.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Sends the machine code, its 3DES-encrypted form as Code, the email and the language; any
     * exception is printed and null is returned, so callers must check for null.
     */
    public static RequestBody buildEmailRequest(Context ctx, String email) {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            String mcode = StreamUtils.getMachineCode(ctx);
            json.put("Mcode", mcode);
            json.put("Code", TripleDesCrypto.encrypt(mcode));
            json.put("Email", email);
            json.put("Lang", LocaleUtils.getLanguage());
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Carries the same identity fields as the email request plus SafeCode, but no Lang; returns
     * null on any exception.
     */
    public static RequestBody buildSafeCodeRequest(Context ctx, String code, String email) {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            String mcode = StreamUtils.getMachineCode(ctx);
            json.put("Mcode", mcode);
            json.put("Code", TripleDesCrypto.encrypt(mcode));
            json.put("Email", email);
            json.put("SafeCode", code);
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Rebuilds one statistics body from stored values for sendPendingRecords; Data is a single
     * object here, not the one-element array built by buildStatArrayRequest. If the package lookup
     * or a put throws, the body is still created from whatever fields were set before the
     * exception.
     */
    private static RequestBody buildStatRequest(Context ctx, String date, String flag, String usingTime, String userAction) {
        JSONObject json = new JSONObject();
        try {
            String ver;
            String pkgName = ctx.getPackageName();
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            ver = String.valueOf(pinfo.versionCode);
            String mcode = StreamUtils.getMachineCode(ctx);
            // Code here is the machine code signed with a key, unlike the encrypted Code in the
            // email and safe-code requests.
            String code = StreamUtils.sign(mcode, "YOUR_SIGN_KEY");
            json.put("Mcode", mcode);
            json.put("Code", code);
            json.put("Pid", "fe");
            json.put("Channel", StreamUtils.getChannel(ctx));
            JSONObject data = new JSONObject();
            data.put("Dt", date);
            data.put("Flag", flag);
            data.put("Ver", ver);
            data.put("St", usingTime);
            data.put("Da", userAction);
            json.put("Data", data);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return RequestBody.create(jsonMediaType, json.toString());
    }

    /**
     * Feedback body: Data is attached to the root before it is filled, and later puts still show
     * in the output because the root holds that same object. Returns null on any exception.
     */
    public static RequestBody buildFeedbackRequest(Context context, String feedback, String subject, String email, JSONArray attachments) {
        JSONObject json = null;
        RequestBody body = null;
        try {
            json = new JSONObject();
            JSONObject data = new JSONObject();
            json.put("Data", data);
            String mcode = StreamUtils.getMachineCode(context);
            json.put("Mcode", mcode);
            json.put("Code", StreamUtils.sign(mcode, "YOUR_SIGN_KEY"));
            json.put("Pid", "fe");
            json.put("Lang", LocaleUtils.getLanguage());
            // Only the path of the first folder mapping is used; an empty or null list leaves path
            // null.
            final List<FolderMapping> folderList = DaoManager.getCacheDao().loadAll();
            String path = null;
            if (folderList != null && folderList.size() > 0) {
                path = folderList.get(0).getPath();
            }
            data.put("Ver", String.valueOf(AppInfoUtils.getVersionCode(context)));
            data.put("Os", AppInfoUtils.getSystemVersion());
            data.put("Device", Build.MODEL);
            // With path "/sdcard/x" and feedback "hi", Message becomes "/sdcard/x\r\nhi"; a null
            // or empty path sends the feedback unchanged.
            if (TextUtils.isEmpty(path)) {
                data.put("Message", feedback);
            } else {
                data.put("Message", path + "\r\n" + feedback);
            }
            data.put("Subject", subject);
            data.put("Email", email);
            data.put("Channel", StreamUtils.getChannel(context));
            data.put("Attachments", attachments);
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The data argument is stored as a plain string under Data, not as a nested object.
     */
    public static RequestBody buildTagRequest(String tag, String type, String data, Context context) {
        RequestBody body = null;
        try {
            String mc = StreamUtils.getMachineCode(context);
            String ce = StreamUtils.sign(mc, "YOUR_SIGN_KEY");
            JSONObject json = new JSONObject();
            json.put("Mcode", mc);
            json.put("Code", ce);
            json.put("Pid", "fe");
            json.put("Data",data);
            json.put("Tag",tag);
            json.put("Type",type);
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Returns the value of the first record whose key name and flag both match, or "1" when none
     * match.
     */
    public static String findStatValue(String keyName, String flag) {
        List<StatRecord> statList = DaoManager.getFolderDao().queryBuilder()
                .where(StatisticsDao.Properties.keyName.eq(keyName), StatisticsDao.Properties.flag.eq(flag)).list();
        if (statList.size() > 0) {
            return statList.get(0).getValue();
        } else {
            return String.valueOf("1");
        }
    }

    /**
     * Elapsed milliseconds since the collector's start time are turned into whole seconds by
     * integer division (125,999 ms gives 125), stored as the session time, and then the collected
     * events are sent under a new flag.
     */
    public static void reportUseTime(Context context) {
        long useTime = DateUtils.currentTimeMillis() - StatsCollector.getStartTime();
        useTime = useTime / 1000;
        StatsCollector.setSessionTime(useTime);
        sendUserAction(context, null, null);
    }

    /**
     * Counts the given event and sends the collected user actions on a new thread.
     */
    public static void reportOpen(final Context context, final int quickEvent) {
        // observeOn moves the counting, database and network work to a new thread; errors are only
        // printed.
        Observable.just(context).observeOn(Schedulers.newThread()).
                subscribe(new Action1<Context>() {
                    @Override
                    public void call(Context ctx) {
                        StatsCollector.countEvent(quickEvent);
                        // Session time is fixed at 1 here instead of being measured.
                        StatsCollector.setSessionTime(1L);
                        sendUserAction(ctx, null, null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Works in two modes: with a flag and body it posts them as given; otherwise it builds the
     * body from the collector's events.
     */
    public static void sendUserAction(Context ctx, String flag, RequestBody userJson) {
        // The event mode is chosen when either argument is null, so a body passed with a null flag
        // is replaced.
        final boolean fromEvents = userJson == null || flag == null;
        if (fromEvents) {
            // build the request from the events collected so far under a new flag
            flag = StreamUtils.generateFlag();
            // The new flag also becomes the collector's user id.
            StatsCollector.setUserId(flag);
            // Returns null when there are no events, in which case nothing is sent, saved or
            // cleared.
            userJson = buildStatArrayRequest(ctx, flag);
        }

        // A null body ends the call without a request or any database change.
        if (userJson != null) {
            // Final copy of flag so the anonymous callback can read it.
            final String saveFlag = flag;
            HttpUtils.asyncPost(ApiUrls.getActionsUrl(), null, userJson, new HttpUtils.HttpCallback() {
                @Override
                public void onResponse(Response response) {
                    Log.e("sendUserAction", response.toString());
                    // A successful status removes stored records with this flag; any other status
                    // stores records unless some already exist under it.
                    if (response.isSuccessful()) {
                        deleteRecords(saveFlag);
                    } else {
                        saveIfMissing(saveFlag);
                    }
                    // Events are cleared only in event mode and only after saveIfMissing has run,
                    // so the collector still holds its state while records are built.
                    if (fromEvents) {
                        StatsCollector.clearEvents();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sendUserAction", e.toString());
                    // Network failure treats the data as unsent and stores it the same way as an
                    // unsuccessful status.
                    saveIfMissing(saveFlag);
                    if (fromEvents) {
                        StatsCollector.clearEvents();
                    }
                }
            });
        }
    }

    /**
     * Posts the device body to the contact URL; handling of the result is left to the caller's
     * callback.
     */
    public static void sendDeviceInfo(final Context ctx, HttpUtils.HttpCallback callback) {
        final RequestBody body = buildDeviceRequest(ctx);
        HttpUtils.asyncPost(ApiUrls.getContactUrl(), null, body, callback);
    }

    /**
     * Skips insertion when any record already has this flag, so resending stored records never
     * duplicates them; otherwise inserts the collector's records, with the current session time as
     * a string, in one transaction.
     */
    public static void saveIfMissing(String flag) {
        List<StatRecord> oldList = DaoManager.getFolderDao().queryBuilder().where(StatisticsDao.Properties.flag.eq(flag)).list();
        if (oldList.size() <= 0) {
            String usingTime = String.valueOf(StatsCollector.getSessionTime());
            final List<StatRecord> recordList = StatsCollector.buildRecords(usingTime);
            DaoManager.getFolderDao().insertInTx(recordList);
        }
    }

    /**
     * The email comes from the "cryptoguard_email" preference, decoded before use; Type marks the
     * request as applock.
     */
    public static RequestBody buildAppLockRequest(Context ctx, String code) {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            String mcode = StreamUtils.getMachineCode(ctx);
            json.put("Mcode", mcode);
            json.put("Code", TripleDesCrypto.encrypt(mcode));
            String email = StreamUtils.decodeEmail(PreferenceUtils.getString(ctx, "cryptoguard_email", null));
            json.put("Email", email);
            json.put("SafeCode", code);
            json.put("Type", "applock");
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Scans all stored records in query order, appending each non-useTime entry as "key:value,";
     * each useTime record closes a group and sends it under that record's flag. Example: a:3, b:1,
     * useTime (flag F) sends "a:3,b:1," under F. Entries after the last useTime are not sent, and
     * all groups reuse the first record's date and the useTime found for the first record's flag.
     */
    public static void sendPendingRecords(Context ctx) {
        String date = null;
        String flag = null;
        String userAction = "";
        final List<StatRecord> recordList = DaoManager.getFolderDao().queryBuilder().list();
        int recordCount = recordList.size();
        boolean sendUserAction = false;
        if (recordCount > 0) {
            StatRecord sRecord = recordList.get(0);
            date = sRecord.getTime();
            flag = sRecord.getFlag();
            // findStatValue gives "1" when no useTime record exists for this flag.
            String usingTime = findStatValue("useTime", flag);
            for (int i = 0; i < recordCount; i++) {
                StatRecord record = recordList.get(i);
                String ke = record.getKeyName();
                String va = record.getValue();
                if (!ke.equals("useTime")) {
                    userAction += ke + ":" + va + ",";
                } else {
                    flag = record.getFlag();
                    sendUserAction = true;
                }
                if (sendUserAction) {
                    //  send user action if got a new "useTime" key
                    Log.e("sendLeftUserInfo", "date=" + date + " flag=" + flag + " userAction" + userAction);
                    RequestBody json = buildStatRequest(ctx, date, flag, usingTime, userAction);
                    // Passing both flag and body makes sendUserAction post them as given; success
                    // deletes the records under this flag, failure leaves them in place because
                    // they already exist.
                    sendUserAction(ctx, flag, json);
                    sendUserAction = false;
                    userAction = "";
                }
            }
        }
    }

    /**
     * Same identity and email as the app-lock request, with Lang in place of SafeCode; returns
     * null on any exception.
     */
    public static RequestBody buildAppLockInfoRequest(Context ctx) {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            String mcode = StreamUtils.getMachineCode(ctx);
            json.put("Mcode", mcode);
            json.put("Code", TripleDesCrypto.encrypt(mcode));
            String email = StreamUtils.decodeEmail(PreferenceUtils.getString(ctx, "cryptoguard_email", null));
            json.put("Email", email);
            json.put("Lang", LocaleUtils.getLanguage());
            json.put("Type", "applock");
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Identifies this install by id, channel and version code; returns null on any exception.
     */
    public static RequestBody buildIdRequest(Context ctx, String id) {
        RequestBody body = null;
        try {
            String mcode = StreamUtils.getMachineCode(ctx);
            String code = StreamUtils.sign(mcode, "YOUR_SIGN_KEY");
            String pkgName = ctx.getPackageName();
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            String ver = String.valueOf(pinfo.versionCode);
            JSONObject json = new JSONObject();
            json.put("Mcode", mcode);
            json.put("Code", code);
            json.put("Pid", "fe");
            json.put("Id", id);
            json.put("Channel",StreamUtils.getChannel(ctx));
            json.put("Ver",ver);
            body = RequestBody.create(jsonMediaType, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Bulk-deletes every record with the flag without detaching cached entities; a null flag
     * deletes nothing.
     */
    private static void deleteRecords(String flag) {
        if (flag != null) {
            DaoManager.getFolderDao().queryBuilder().where(StatisticsDao.Properties.flag.eq(flag)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Machine code and signature are computed outside the try, so failures there are not caught
     * here. Major is fixed at 8, Os is the numeric SDK level, and Spn is the SIM operator reported
     * by TelephonyManager.
     */
    private static RequestBody buildDeviceRequest(Context ctx) {
        final JSONObject root = new JSONObject();
        final JSONObject data = new JSONObject();
        final JSONObject device = new JSONObject();

        final String mcode = StreamUtils.getMachineCode(ctx);
        final String code = StreamUtils.sign(mcode, "YOUR_SIGN_KEY");
        String pkgName = ctx.getPackageName();
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            String ver = String.valueOf(pinfo.versionCode);
            root.put("Mcode", mcode);
            root.put("Code", code);
            root.put("Pid", "fe");
            root.put("Major", 8);
            data.put("Channel", StreamUtils.getChannel(ctx));
            data.put("Ver", ver);
            data.put("Os", android.os.Build.VERSION.SDK_INT);
            data.put("Lang", LocaleUtils.getLanguage());
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            device.put("Brand", android.os.Build.BRAND);
            device.put("Model", android.os.Build.MODEL);
            device.put("Scr", getScreenSize(ctx));
            device.put("Spn", tm.getSimOperator());
            data.put("Device", device);
            root.put("Data", data);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return RequestBody.create(jsonMediaType, root.toString());
    }

    /**
     * Returns null when the collector has no event summary, which is how sendUserAction knows
     * there is nothing to send. St is the session time as a number and Dt the current date-time.
     */
    private static RequestBody buildStatArrayRequest(Context ctx, String flag) {
        final String userAction = StatsCollector.getEventSummary();
        RequestBody json = null;
        if (!TextUtils.isEmpty(userAction)) {
            JSONObject root = new JSONObject();
            try {
                String pkgName = ctx.getPackageName();
                PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
                String ver = String.valueOf(pinfo.versionCode);
                String mcode = StreamUtils.getMachineCode(ctx);
                String code = StreamUtils.sign(mcode, "YOUR_SIGN_KEY");
                root.put("Mcode", mcode);
                root.put("Code", code);
                root.put("Pid", "fe");
                root.put("Channel", StreamUtils.getChannel(ctx));
                root.put("Major", 8);
                JSONObject statItem = new JSONObject();
                statItem.put("Dt", DateUtils.currentDateTimeString());
                statItem.put("Flag", flag);
                statItem.put("Ver", ver);
                statItem.put("St", StatsCollector.getSessionTime());
                statItem.put("Da", userAction);
                final JSONArray dataArray = new JSONArray();
                dataArray.put(statItem);
                Log.e("sendUserJson", dataArray.toString());
                root.put("Data", dataArray);
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            json = RequestBody.create(jsonMediaType, root.toString());
        }
        return json;
    }

    /**
     * Reads the default display size as "width*height", for example "1080*1920".
     */
    private static String getScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width + "*" + height;
    }
}
