package obbetra.filexpert.view.activity.feprivatecloud;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** Private cloud: the drawer's entry opens the sign-in screen, which lists the stored account. */
@RunWith(RobolectricTestRunner.class)
public class FePrivateCloudLoginActivityTest {

    @Test
    public void drawerEntryOpensSignInWithStoredAccount() {
        DaoManager.getCacheDao().insertOrReplace(new FolderMapping(null, "Bob", "bob@example.org", "token", "", 0L, 0L, 0L));
        // DrawerPresenter's result 6: a plain intent for the screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FePrivateCloudLoginActivity.class);
        FePrivateCloudLoginActivity activity = Robolectric.buildActivity(FePrivateCloudLoginActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.gu);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob@example.org", list.getAdapter().getItem(0));
    }
}
