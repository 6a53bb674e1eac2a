/*
 * Supplies the host and URLs of the local proxy on port 8080. The loopback URL is for players on
 * the device; the server URL uses the first non-loopback IPv4 address found on any network
 * interface.
 */
package obbetra.filexpert.view.activity.player.proxy;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import network.AddressValidator;

public class ProxyHelper {
    private static String TAG = "ProxyHelper";
    public static String getLocalUrl(){
        return "http://127.0.0.1:" + 8080;
    }

    public static String getServerUrl(){
        return "http://" + getLocalIpAddress() + ":8080";
    }

    public static String getLoopbackHost(){
        return "127.0.0.1";
    }

    /**
     * Walks interfaces and their addresses in the order the system lists them and returns the
     * first non-loopback address that passes the IPv4 check. It returns null when none is found or
     * listing fails, and getServerUrl then puts "null" in the host part.
     */
    public static String getLocalIpAddress(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && AddressValidator.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getLocalIpAddress: " + ex.getMessage());
        }
        return null;
    }

}
