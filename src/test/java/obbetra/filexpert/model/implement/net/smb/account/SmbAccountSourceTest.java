package obbetra.filexpert.model.implement.net.smb.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.net.smb.SmbFileSystem;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * SMB accounts against samba on 127.0.0.1 (tools/smb-server.sh, user fxsmb): an account is saved and its
 * duplicate refused; a wrong password is refused by the server, the account stays unconnected and its page reports
 * the failure (level 9, which the SMB page's list shows as a message).
 */
@RunWith(RobolectricTestRunner.class)
public class SmbAccountSourceTest {

    @Test
    public void wrongPasswordIsRefusedAndReported() {
        SmbAccountSource source = (SmbAccountSource) ModelProvider.getModel(18176);
        assertEquals(1, source.addAccount("127.0.0.1", "WORKGROUP", "false", "fxsmb", "wrong"));
        assertEquals(3, source.addAccount("127.0.0.1", "WORKGROUP", "false", "fxsmb", "wrong"));

        assertEquals(-1, SmbManager.findOrSaveAccount("127.0.0.1", "WORKGROUP", "false", "fxsmb", "wrong"));
        SmbAccount saved = SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "wrong");
        assertEquals("false", saved.getConnected());

        SmbFileSystem page = (SmbFileSystem) ModelProvider.getCachedModel(13056, saved.getId().intValue(), 54L);
        assertNull(page.getItem(0));
        assertEquals(9, page.getLevel());
    }
}
