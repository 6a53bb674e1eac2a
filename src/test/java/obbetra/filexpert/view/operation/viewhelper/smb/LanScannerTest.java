package obbetra.filexpert.view.operation.viewhelper.smb;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.view.customview.circleanim.CircleLayoutAnimator;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * LAN discovery: the scan, pointed at this machine by the setting smbScanAddresses, finds samba on 127.0.0.1
 * (tools/smb-server.sh: port 139 and its NetBIOS name) and stores it as an anonymous scanned server, which the SMB
 * page (18176) lists. The scan dialog's radar animation is left out: its animators never stop.
 */
@RunWith(RobolectricTestRunner.class)
public class LanScannerTest {

    @Test
    public void scanPointedAtThisMachineStoresTheServerFound() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("smbScanAddresses", "127.0.0.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanScanner.getInstance().startScan(activity, new TextView(activity), new TextView(activity), new CircleLayoutAnimator(activity));
        for (int i = 0; i < 3000 && SmbManager.findAccount("127.0.0.1", "true", null, null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        SmbAccount found = SmbManager.findAccount("127.0.0.1", "true", null, null);
        assertNotNull(found);
        assertEquals("true", found.getIsScanner());

        FileModel page = ModelProvider.getModel(18176);
        page.getItem(0);
        assertEquals(1, page.getCount());
        assertEquals("127.0.0.1", page.getItem(0).getName());
    }
}
