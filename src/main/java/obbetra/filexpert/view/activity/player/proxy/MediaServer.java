/*
 * Serves the file that is currently playing as an HTTP response, from a NanoHTTPD server that the
 * proxy service binds to the loopback host. Each request first closes the stream left from the
 * previous request if it is a SocketInputStream. It then picks the target from the video playlist
 * or the music helper, according to ProxyService's media state, opens a fresh stream and hands it
 * to serveStream. serveStream answers with the whole body, a byte range, a not-modified or a
 * range-not-satisfiable response, using an ETag built from the file's path, modification time and
 * size. The last opened stream sits in one static field shared by all instances and by
 * closeCurrentStream.
 */
package obbetra.filexpert.view.activity.player.proxy;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.io.SocketInputStream;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.player.video.VideoPlaylist;

public class MediaServer extends NanoHTTPD {

    private static String TAG = "MediaLocalServer";
    /**
     * Holds the most recently opened request stream. It is static so closeCurrentStream can reach
     * it without an instance, and each request that finds a target replaces it.
     */
    private static InputStream currentStream = null;

    public MediaServer(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Builds a 200 response whose body length is the file's reported size, not a length measured
     * from the stream. It advertises byte-range support so players know they may seek with Range
     * requests.
     */
    private Response newFixedFileResponse(FileInfo file, String mime, InputStream stream) {
        Log.d(TAG, "newFixedFileResponse");
        Response response = newFixedLengthResponse(Response.Status.OK, mime, stream, file.getSize2());
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * Closes the shared stream on a one-shot background thread, so the caller, such as a service
     * being destroyed, does not block while a network stream closes. Only SocketInputStream
     * instances are closed; other stream types are left alone. shutdown lets the submitted task
     * finish and then releases the thread.
     */
    public static void closeCurrentStream(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if(currentStream != null && currentStream instanceof SocketInputStream){
                    try {
                        currentStream.close();
                        currentStream = null;
                    } catch (IOException e) {
                        Log.e(TAG, "closeStream: " + e.getMessage());
                    }
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.d(TAG, "serve");

        Response resp = null;
        // A new request means the player has moved on or is seeking, so the previous network
        // stream is closed before another one is opened.
        if(currentStream != null && currentStream instanceof SocketInputStream){
            try {
                currentStream.close();
                currentStream = null;
            } catch (IOException e) {
                Log.e(TAG, "closeStream: " + e.getMessage());
            }
        }

        FileInfo target = null;
        // State 0 serves the current video. State 1 serves the music helper's primary file, or
        // else its fallback. Any other state returns null without building a response.
        if(ProxyService.getMediaState() == 0){
            target = VideoPlaylist.getCurrent();
        } else if(ProxyService.getMediaState() == 1){
            if(MusicPlayerHelper.hasPrimaryFile()){
                target = MusicPlayerHelper.getPrimaryFile();
            } else if(MusicPlayerHelper.hasFallbackFile()){
                target = MusicPlayerHelper.getFallbackFile();
            }
        }  else
            return resp;

        if(target != null){
            // The stream goes into the shared field, so the next request or closeCurrentStream can
            // close it, and is also passed on for this response.
            InputStream stream = currentStream = target.openInputStream();
            Map<String, String> headers = session.getHeaders();
            session.getParms();
            String uri = session.getUri();
            // The request URI is passed in the parameter named mime. serveStream turns it into a
            // MIME type with NanoHTTPD's getMimeTypeForFile, which maps by the file extension in
            // the URI.
            return serveStream(Collections.unmodifiableMap(headers), target, uri, stream);
        }

        return resp;
    }

    public Response serveStream(Map<String, String> header, FileInfo target, String mime, InputStream stream) {

        Log.d(TAG, "serveStream");
        Response res;
        mime = getMimeTypeForFile(mime);
        Log.d(TAG, "serveStream: mine is " + mime);
        try {
            // Calculate etag

            String etagString;
            etagString = target.getPath3() + target.getModifiedTime() + target.getSize2();
            Log.d(TAG, "serveStream: etagString is " + etagString);
            // The ETag is the hex form of the hash code of path plus modification time plus size,
            // so it changes when any of the three changes. For example, a hash of 255 gives "ff".
            final String etag = Integer.toHexString(etagString.hashCode());
            Log.d(TAG, "serveStream: etag is " + etag);

            // Support (simple) skipping:

            long startFrom = 0;
            long endAt = -1;
            // NanoHTTPD stores header names in lower case. For "bytes=100-", startFrom becomes 100
            // and the empty end throws, which is ignored, so endAt stays -1. For "bytes=-500", the
            // dash is at index 0, so nothing is parsed and the range starts at 0.
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            long fileLen = target.getSize2();

            // Front-end Range check
            String ifRange = header.get("if-range");
            // If-Range allows a partial response only when it equals the current ETag. A
            // mismatched value drops to the whole-file branch below.
            boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));

            // Cache check
            String ifNoneMatch = header.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                // Return the requested chunk of bytes (range request)

                if (headerIfNoneMatchPresentAndMatching) {
                    // return the browser's cache
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    Log.d(TAG, "serveStream: +++headerIfNoneMatchPresentAndMatching is " + headerIfNoneMatchPresentAndMatching);
                    // An end of -1, or one past the file, is clamped to the last byte. For
                    // example, fileLen 1000 with "bytes=200-" gives endAt 999, newLen 800 and
                    // Content-Range "bytes 200-999/1000". If endAt were below startFrom, newLen is
                    // held at 0 instead of going negative.
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    InputStream is = stream;
                    long skipped = 0;
                    // skip may move fewer bytes than asked, or none, so it loops. When skip
                    // returns 0 or less, one read tells a stalled stream from its end. An end
                    // before startFrom throws, and the catch below turns that into a 403.
                    while (skipped < startFrom) {
                        long n = is.skip(startFrom - skipped);
                        if (n <= 0) {
                            if (is.read() < 0) {
                                throw new IOException("Unexpected end of stream");
                            }
                            n = 1;
                        }
                        skipped += n;
                    }

                    Log.d(TAG, "serveStream: startFrom is " + startFrom);
                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, is, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + newLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {

                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else {

                    // With no Range header, or with an If-Range that did not match, an
                    // If-None-Match hit still gives 304. Everything else gets the full stream.
                    if (range == null && headerIfNoneMatchPresentAndMatching) {
                        res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                        res.addHeader("ETag", etag);
                    } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                        res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                        res.addHeader("ETag", etag);
                    } else {
                        // supply the whole stream
                        res = newFixedFileResponse(target, mime, stream);
                        res.addHeader("Content-Length", "" + fileLen);
                        res.addHeader("ETag", etag);
                    }
                }
            }
        } catch (IOException ioe) {
            // Any IOException, such as the stream ending while skipping, becomes a 403 text
            // response.
            res = getForbiddenResponse("Reading file failed.");
        }

        // The 304 and 416 responses never read the stream, so it is closed here. The 200 and 206
        // responses keep it as their body.
        if (stream != null && (res.getStatus() == Response.Status.NOT_MODIFIED
                || res.getStatus() == Response.Status.RANGE_NOT_SATISFIABLE)) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "closeStream: " + e.getMessage());
            }
        }

        return res;
    }

    protected Response getForbiddenResponse(String s) {
        Log.d(TAG, "getForbiddenResponse");
        return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }
}
