package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import obbetra.filexpert.orm.dao.AppFolderEntity;
import obbetra.filexpert.orm.dao.BoxFile;
import obbetra.filexpert.orm.dao.ORMFile;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.manager.queries.SmbAccountQuery;
import obbetra.filexpert.orm.queries.AssetSqlLoader;
import obbetra.filexpert.orm.queries.BoxFileQuery;
import obbetra.filexpert.orm.queries.SyncSettingQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionHolderTest {

    private FileExpertDaoSession session;

    @Before
    public void openSession() {
        DaoSessionHolder.init(RuntimeEnvironment.getApplication());
        session = DaoSessionHolder.getSession();
    }

    @Test
    public void sessionOpensOnceWithEveryTable() {
        DaoSessionHolder.init(RuntimeEnvironment.getApplication());
        assertSame(session, DaoSessionHolder.getDaoSession());
        Cursor tables = session.getDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        tables.moveToFirst();
        assertEquals(39, tables.getInt(0));
        tables.close();
    }

    @Test
    public void smbAccountIsInsertedFoundUpdatedAndDeleted() {
        SmbAccountQuery query = new SmbAccountQuery(session.getSmbAccountDao());
        SmbAccount account = new SmbAccount();
        account.setIp("dao-test-host");
        account.setUsername("guest");
        account.setAnonymous("false");
        query.insertSmbAccount(account);

        SmbAccount found = (SmbAccount) query.smbAccountQuery()
                .where(SmbAccountDao.Properties.Ip.eq("dao-test-host")).unique();
        assertEquals("guest", found.getUsername());
        found.setPassword("secret");
        query.update(found);
        SmbAccount reread = (SmbAccount) query.createQueryBuilder()
                .where(SmbAccountDao.Properties.id.eq(found.getId())).unique();
        assertEquals("secret", reread.getPassword());

        query.delete(reread);
        assertEquals(0, query.count());
    }

    @Test
    public void syncSettingKeepsItsFirstValueUntilDeleted() {
        SyncSettingQuery settings = new SyncSettingQuery(session.getSyncSettingDao());
        assertEquals(5, settings.getOrCreateInt(1, "syncNetwork", 5));
        assertEquals(5, settings.getOrCreateInt(1, "syncNetwork", 9));
        assertEquals(0, settings.getInt(2, "syncNetwork"));
        settings.deleteBySyncId(1);
        assertNull(settings.getString(1, "syncNetwork"));
    }

    @Test
    public void boxFilesUnderAFolderAreDeletedAndRowsReadAsORMFile() {
        BoxFileQuery files = new BoxFileQuery(session.getBoxFileDao());
        for (String path : new String[]{"/a", "/a/b", "/ab"}) {
            BoxFile file = new BoxFile();
            file.setPath(path);
            files.insert(file);
        }
        files.clearAccount("/a");
        List<BoxFile> left = files.createQueryBuilder().orderAsc(BoxFileDao.Properties.path).list();
        assertEquals(2, left.size());
        assertEquals("/a", left.get(0).getPath());
        assertEquals("/ab", left.get(1).getPath());
        assertTrue(left.get(0) instanceof ORMFile);
    }

    @Test
    public void appFoldersAreSeededFromTheAssetOnce() {
        AssetSqlLoader loader = new AssetSqlLoader(session.getAppFolderDao());
        loader.init(RuntimeEnvironment.getApplication());
        loader.init(RuntimeEnvironment.getApplication());
        assertEquals(4, loader.count());
        AppFolderEntity download = (AppFolderEntity) loader.getAppFolderQueryBuilder()
                .where(AppFolderDao.Properties.FolderName.eq("Download")).unique();
        assertEquals("com.android.providers.downloads", download.getPackageName());
    }
}
