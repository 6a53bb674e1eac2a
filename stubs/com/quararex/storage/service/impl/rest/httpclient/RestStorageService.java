// Stand-in for the SNDA Cloud Storage Java SDK (com.quararex.storage): the REST service that stores an object
// with an HTTP PUT signed in the S3 way (HMAC-SHA1 over method, type, date, prefixed headers and resource).
package com.quararex.storage.service.impl.rest.httpclient;

import android.util.Base64;

import com.quararex.storage.security.ProviderCredentials;
import com.quararex.storage.service.model.StorageObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class RestStorageService {
    protected final ProviderCredentials credentials;

    public RestStorageService(ProviderCredentials credentials) {
        this.credentials = credentials;
    }

    public abstract String getRestHeaderPrefix();

    public abstract String getRestMetadataPrefix();

    protected abstract String getSignatureIdentifier();

    protected abstract int getHttpPort();

    protected abstract int getHttpsPort();

    public abstract String getEndpoint();

    public StorageObject putObject(String bucketName, StorageObject object) throws Exception {
        String resource = "/" + bucketName + "/" + URLEncoder.encode(object.getKey(), "UTF-8").replace("+", "%20").replace("%2F", "/");
        HttpURLConnection conn = (HttpURLConnection) new URL("https", getEndpoint(), getHttpsPort(), resource).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = fmt.format(new Date());
        String type = object.getContentType() == null ? "" : object.getContentType();
        conn.setRequestProperty("Date", date);
        conn.setRequestProperty("Content-Type", type);
        long length = object.getContentLength();
        if (length >= 0)
            conn.setFixedLengthStreamingMode(length);
        TreeMap<String, String> amz = new TreeMap<String, String>();
        for (Map.Entry<String, Object> e : object.getMetadataMap().entrySet()) {
            String name = e.getKey();
            if (name.equalsIgnoreCase("Content-Type") || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Last-Modified"))
                continue;
            if (!name.toLowerCase(Locale.US).startsWith(getRestHeaderPrefix()) && !name.equalsIgnoreCase("Content-Disposition"))
                name = getRestMetadataPrefix() + name;
            conn.setRequestProperty(name, String.valueOf(e.getValue()));
            if (name.toLowerCase(Locale.US).startsWith(getRestHeaderPrefix()))
                amz.put(name.toLowerCase(Locale.US), String.valueOf(e.getValue()));
        }
        StringBuilder toSign = new StringBuilder("PUT\n\n").append(type).append('\n').append(date).append('\n');
        for (Map.Entry<String, String> e : amz.entrySet())
            toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        toSign.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(toSign.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", getSignatureIdentifier() + " " + credentials.getAccessKey() + ":" + signature);
        InputStream in = object.getDataInputStream();
        try {
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            out.close();
            if (conn.getResponseCode() / 100 != 2)
                throw new IOException("PUT " + resource + ": " + conn.getResponseCode() + " " + conn.getResponseMessage());
        } finally {
            if (in != null)
                in.close();
            conn.disconnect();
        }
        object.setBucketName(bucketName);
        return object;
    }
}
