/*
 * Posts a one-off JSON report of a shared cloud file to the service address on its own thread. The
 * report holds the file name, link, device id, formatted size, language and version code, wrapped
 * with a type tag and an encrypted device code. Any failure is only logged.
 */
package obbetra.filexpert.dataprovider.cloud;

import android.content.Context;

import com.valvolio.java.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

class CloudShareInfoThread extends Thread {

    private final Context context;
    private final long filesize;
    private final String shareLink;
    private final String fileName;
    final CloudLongClickListener.sharePopup popup;

    CloudShareInfoThread(CloudLongClickListener.sharePopup popup, Context context,
            String fileName, String shareLink, long filesize) {
        this.popup = popup;
        this.context = context;
        this.fileName = fileName;
        this.shareLink = shareLink;
        this.filesize = filesize;
    }

    @Override
    public void run() {
        try {
            String server = ServerAddress.getServiceAddress(context);
            DES mydes = new DES();
            String mDeviceId = FeUtil.getUniqueDeviceId(context);
            // The device id is sent twice: encrypted under Code, and as plain text under Name in
            // the inner object.
            String mDesCode = mydes.encrypt(mDeviceId);
            JSONObject data = new JSONObject();
            String fileNameUTF8 = new String(fileName.getBytes(), "UTF-8");
            L.d("hha",fileNameUTF8);
            data.put("FileName", fileNameUTF8);
            data.put("ShareLink", shareLink);
            data.put("Name", mDeviceId);
            data.put("Size", FeUtil.getPrettyFileSize(filesize));
            data.put("Language", context.getString(R.string.language));
            data.put("Version", FeUtil.getVersionCodeStr(context));

            JSONObject json = new JSONObject();
            json.put("Type", "FileShare");
            json.put("Code", mDesCode);
            json.put("Data", data);
            json.put("PID", "YOUR_PID");
            // The whole JSON envelope goes as the string value of one form field, Msg.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("Msg", json.toString()));
            NetworkUtil.post(server, nameValuePairs, false);
        } catch (Exception e) {
            L.d("FE", "send file info error - " + e.toString());
        }
    }

}
