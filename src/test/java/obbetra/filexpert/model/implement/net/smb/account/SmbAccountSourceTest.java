package obbetra.filexpert.model.implement.net.smb.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** SMB accounts (#54): a saved account, its duplicate refused, and a host with no SMB server reported. */
@RunWith(RobolectricTestRunner.class)
public class SmbAccountSourceTest {

    @Test
    public void savedAccountIsKeptAndUnreachableHostFailsToConnect() {
        SmbAccountSource source = new SmbAccountSource(18176);
        assertEquals(1, source.addAccount("127.0.0.1", "WORKGROUP", "false", "bob", "pw"));
        assertEquals(3, source.addAccount("127.0.0.1", "WORKGROUP", "false", "bob", "pw"));

        SmbAccount saved = SmbManager.findAccount("127.0.0.1", "false", "bob", "pw");
        assertNotNull(saved);
        assertEquals("false", saved.getAnonymous());
        assertEquals("false", saved.getConnected());

        // Nothing serves SMB on 127.0.0.1 here: the logon fails and the row stays unconnected.
        assertEquals(-1, SmbManager.findOrSaveAccount("127.0.0.1", "WORKGROUP", "false", "bob", "pw"));
        assertEquals("false", SmbManager.findAccount("127.0.0.1", "false", "bob", "pw").getConnected());
    }
}
