package obbetra.filexpert.util;

import d.u;

public class NetConstants {
    public static final u jsonMediaType = u.a("application/json; charset=utf-8");
    /**
     * One 30,720-byte array is shared by every caller.
     */
    public static byte[] ioBuffer = new byte[30 * 1024];
}
