/*
 * Holds a shared OkHttp JSON media type and one static 30 KB byte buffer.
 */
package obbetra.filexpert.util;

import okhttp3.MediaType;

public class NetConstants {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static byte[] ioBuffer = new byte[30 * 1024];
}
