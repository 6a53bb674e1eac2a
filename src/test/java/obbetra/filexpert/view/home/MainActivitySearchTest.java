package obbetra.filexpert.view.home;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertNull;

/**
 * The MainActivity toolbar search: the search item opens the search box and a submitted name opens the
 * results tab over the index the start-up scan fills. The screen is set up as in
 * MainActivityActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySearchTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void aSearchListsTheMatchingFile() {
        // the slave service's scan, started with the screen, indexes the storage
        screen.waitFor(() -> !DaoManager.getLogDao().createQueryBuilder()
                .where(SearchDao.Properties.name.eq("bell.mp3")).list().isEmpty());
        screen.activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0w));
        screen.activity.getSearchView().setQuery("bel", true);
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 768);
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        screen.waitFor(() -> list.getAdapter() != null && MainActivityActionsTest.scrollTo(list, R.id.gs, "bell.mp3") != null);
        assertNull(MainActivityActionsTest.scrollTo(list, R.id.gs, "a.txt"));
    }
}
