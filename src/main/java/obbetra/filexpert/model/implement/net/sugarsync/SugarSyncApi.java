package obbetra.filexpert.model.implement.net.sugarsync;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.ProgressInputStream;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.sugarsync.http.request.ListingHandler;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.queries.SugarsyncFileQuery;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;

/**
 * SugarSync REST calls on resource URLs (a folder's or file's ref URL, a folder's contents URL,
 * a file's data URL), with XML bodies. Sign-in needs the app's SugarSync keys, which this build
 * does not have: refreshAccount always refuses.
 */
public class SugarSyncApi {

    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");

    public static boolean isSuccessResponse(Response response) {
        return response != null && response.code() >= 200 && response.code() < 300;
    }

    public static void parseXml(DefaultHandler handler, String xml) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The id in a ref URL: its last segment without the ":sc:<userId>:" prefix. */
    public static String getResourceId(String refUrl, String userId, boolean folder) {
        String id = refUrl.substring(refUrl.lastIndexOf('/') + 1);
        String prefix = ":sc:" + userId + ":";
        return id.startsWith(prefix) ? id.substring(prefix.length()) : id;
    }

    /** The items that the handler reads from the listing at url; null when the call fails. */
    public static List listChildren(ListingHandler handler, String url, SugarsyncAccount account, boolean retry) {
        Response response = HttpUtils.syncGet(url, new String[] {"Authorization", account.getAccessToken()});
        if (!isSuccessResponse(response)) {
            return null;
        }
        try {
            parseXml(handler, response.body().string());
        } catch (Exception e) {
            return null;
        }
        return handler.getItems();
    }

    /** Renames the folder (isFolder 1) or file at refUrl. */
    public static boolean createEntry(String refUrl, String name, int isFolder, String token) {
        String tag = isFolder == 1 ? "folder" : "file";
        return isSuccessResponse(HttpUtils.syncPut(refUrl, auth(token),
                xml("<" + tag + "><displayName>" + escape(name) + "</displayName></" + tag + ">")));
    }

    /** Creates a folder in the parent folder; its ref URL, or null. */
    public static String createFolder(String parentRefUrl, String name, String token) {
        return location(HttpUtils.syncPost(parentRefUrl, auth(token),
                xml("<folder><displayName>" + escape(name) + "</displayName></folder>")));
    }

    /** Copies the file at sourceRefUrl into the folder at destRefUrl; the copy's ref URL, or null. */
    public static String copyFile(String destRefUrl, String sourceRefUrl, String name, long size, String token) {
        return location(HttpUtils.syncPost(destRefUrl, auth(token), xml("<fileCopy source=\"" + escape(sourceRefUrl)
                + "\"><displayName>" + escape(name) + "</displayName></fileCopy>")));
    }

    /** Moves the folder at refUrl into the folder at destRefUrl. */
    public static boolean setFolderParent(String destRefUrl, String refUrl, String token) {
        return isSuccessResponse(HttpUtils.syncPut(refUrl, auth(token),
                xml("<folder><parent>" + escape(destRefUrl) + "</parent></folder>")));
    }

    /** Moves the file at refUrl into the folder at destRefUrl. */
    public static boolean setParentFolder(String destRefUrl, String refUrl, String token) {
        return isSuccessResponse(HttpUtils.syncPut(refUrl, auth(token),
                xml("<file><parent>" + escape(destRefUrl) + "</parent></file>")));
    }

    /** Deletes the folder at refUrl. */
    public static boolean checkTarget(String refUrl, boolean recursive, String token) {
        return isSuccessResponse(HttpUtils.syncDelete(refUrl, auth(token), null));
    }

    /** Deletes the file at refUrl. */
    public static boolean checkFileTarget(String refUrl, boolean recursive, String token) {
        return isSuccessResponse(HttpUtils.syncDelete(refUrl, auth(token), null));
    }

    /**
     * Creates the file in the folder whose ref URL the entry's parent row holds, then sends the
     * local file's bytes to its data URL: 1 on success, 2 on failure.
     */
    public static int uploadFile(SugarsyncFileQuery query, obbetra.filexpert.orm.dao.SugarsyncFile entry,
            FileInfo localFile, String token, ProgressListener listener) {
        String folderUrl = query.findByPathAndType(entry.getParentId(), entry.getAccountId()).getRefUrl();
        String refUrl = location(HttpUtils.syncPost(folderUrl, auth(token), xml("<file><displayName>"
                + escape(localFile.getName()) + "</displayName><mediaType>" + FileUtils.getMimeType(localFile.getName())
                + "</mediaType></file>")));
        if (refUrl == null) {
            return 2;
        }
        try {
            InputStream in = new ProgressInputStream(localFile.openInputStream(), listener);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[20480];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            Response response = HttpUtils.syncPut(refUrl + "/data", auth(token),
                    RequestBody.create(MediaType.parse(localFile.getMimeType()), data.toByteArray()));
            return isSuccessResponse(response) ? 1 : 2;
        } catch (Exception e) {
            return 2;
        }
    }

    /** Signs in and stores the account; needs the app's SugarSync keys, so it always refuses. */
    public static boolean refreshAccount(String name, String password) {
        return false;
    }

    private static String[] auth(String token) {
        return new String[] {"Authorization", token};
    }

    private static RequestBody xml(String body) {
        return RequestBody.create(XML, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + body);
    }

    private static String location(Response response) {
        return isSuccessResponse(response) ? response.header("Location") : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
