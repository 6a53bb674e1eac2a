package obbetra.filexpert.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvolio.fejmdns.NetworkDiscovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wi-Fi send discovery: a connectivity change announces this device again; a peer finds it over mDNS. */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void networkChangeAnnouncesTheDeviceToPeers() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        new BootCompleteReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        JmDNS peer = JmDNS.create(InetAddress.getLoopbackAddress(), "peer");
        try {
            ServiceInfo[] found = new ServiceInfo[0];
            for (int i = 0; i < 20 && found.length == 0; i++) {
                found = peer.list(NetworkDiscovery.SERVICE_TYPE, 1000);
            }
            assertTrue(found.length > 0);
            assertEquals(NetworkDiscovery.SYS_HOST, found[0].getPort());
        } finally {
            peer.close();
        }
    }
}
