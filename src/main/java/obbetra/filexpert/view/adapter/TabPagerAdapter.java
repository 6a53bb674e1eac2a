/*
 * Backs a tabbed pager of HomeFragment pages, each described entirely by an arguments Bundle built
 * here. mFragments and mFragmentTitles are parallel lists: every add or remove touches both at the
 * same index, and the pager reads titles by the fragment's position. The add methods create tabs,
 * saveFragments persists them as UploadState records, and loadFromDatabase rebuilds them, mapping
 * the same bundle keys in the opposite direction. The remaining methods walk the fragments to
 * find, count, reset or refresh those matching given values.
 */
package obbetra.filexpert.view.adapter;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.orm.dao.UploadState;
import obbetra.filexpert.orm.dao.base.FragmentInfoDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.home.HomeFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages in tab order. getItem may replace an entry with a fresh instance, so references held
     * elsewhere can go stale.
     */
    private final List mFragments = new ArrayList();
    /**
     * Tab titles, kept at the same index as their fragment in mFragments.
     */
    private final List mFragmentTitles = new ArrayList();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // POSITION_NONE, so every page is recreated on a data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * On failure, all user records are deleted and no tab is added. Otherwise one tab per stored
     * record is appended in stored order, without clearing existing tabs, and currentIndex is the record
     * index marked current. Returns the number of records read.
     */
    public int loadFromDatabase(boolean failure, int orientation, int currentIndex) {
        if (failure) {
            DaoManager.getUserDao().deleteAll();
            return 0;
        }
        List records = DaoManager.getUserDao().getFolderDao().list();
        int size = records.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // The tab is current when i equals currentIndex.
                addFragmentFromRecord((UploadState) records.get(i), orientation, i, currentIndex);
            }
            // The loop adds tabs without notifying one by one; this single notify updates the
            // pager once.
            notifyDataSetChanged();
            return size;
        }
        return 0;
    }

    /**
     * A page that was shown before is added again as a new fragment with its arguments: a
     * fragment whose lifecycle has run starts no loader when it is added once more, so its list
     * would stay empty.
     */
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        HomeFragment fragment = (HomeFragment) mFragments.get(position);
        if (fragment.getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
            HomeFragment page = new HomeFragment();
            page.setArguments(fragment.getArguments());
            // Storing the replacement keeps later lookups, resets and saveFragments working on the
            // instance the pager now holds.
            mFragments.set(position, page);
            return page;
        }
        return fragment;
    }

    /**
     * Scans in tab order and returns the first fragment whose getLastUpdated equals the argument.
     * Returns null when none matches or the list is empty.
     */
    public HomeFragment findFragmentById(long lastUpdated) {
        HomeFragment fragment;
        Iterator iterator = mFragments.iterator();
        do {
            if (!iterator.hasNext()) {
                fragment = null;
                break;
            }
            fragment = (HomeFragment) iterator.next();
        } while (fragment.getLastUpdated() != lastUpdated);
        return fragment;
    }

    /**
     * Calls restoreState(null) on each fragment whose getSelectedCount equals dataId and whose
     * getTotalCount equals id; fragments that do not match are left untouched.
     */
    public void resetByAccount(int dataId, int id) {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            if (fragment.getSelectedCount() == dataId && fragment.getTotalCount() == id) {
                fragment.restoreState(null);
            }
        }
    }

    /**
     * Uses the same match as resetByAccount, further limited to fragments whose getTitle equals
     * stack. Fragments matching both counts must have a non-null title, since equals is called on
     * it.
     */
    public void resetByAccountAndPath(int dataId, int id, String stack) {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            if (fragment.getSelectedCount() == dataId && fragment.getTotalCount() == id && fragment.getTitle().equals(stack)) {
                fragment.restoreState(null);
            }
        }
    }

    /**
     * Each parameter goes to the key of its name. Callers pass by position, so this order decides
     * each value's key.
     */
    private void putArguments(Bundle bundle, int dataId, int accountId, long id, String fragmentTitle,
                              String accountTitle, int sortType, int sortOrder, int rankMode, int orientation, int gridCount) {
        bundle.putInt("data_id", dataId);
        bundle.putInt("account_id", accountId);
        // "id" is stored as a long. removeFragment and saveFragments use it as the stored record's
        // fragmentId.
        bundle.putLong("id", id);
        bundle.putInt("sort_type", sortType);
        bundle.putInt("sort_order", sortOrder);
        bundle.putInt("rank_mode", rankMode);
        bundle.putInt("orientation", orientation);
        bundle.putInt("grid_count", gridCount);
        bundle.putString("fragment_title", fragmentTitle);
        bundle.putString("account_title", accountTitle);
    }

    /**
     * Inserts at index when it is 0 or more, shifting later tabs right, and appends when it is -1
     * or less. An index above the current count throws IndexOutOfBoundsException. The pager is
     * notified after either case.
     */
    private void addFragment(Bundle bundle, int index, String titleAccount) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        if (index > -1) {
            mFragments.add(index, fragment);
            mFragmentTitles.add(index, titleAccount);
        } else {
            mFragments.add(fragment);
            mFragmentTitles.add(titleAccount);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds one tab from a stored record by mapping fields to keys: statusCode to data_id,
     * chunkIndex to account_id, totalBytes to id, uploadId to fragment_title and sessionUrl to
     * account_title. retryCount, progress and chunkSize go to sort_type, sort_order and rank_mode,
     * localPath to path, and remotePath to stack. grid_count is worked out from the orientation
     * and chunkSize. The tab is appended without notifying.
     */
    private void addFragmentFromRecord(UploadState record, int screenOrientation, int position, int currentIndex) {
        Bundle bundle = new Bundle();
        putArguments(bundle, record.getStatusCode().intValue(), record.getChunkIndex().intValue(),
                record.getTotalBytes().longValue(), record.getUploadId(), record.getSessionUrl(),
                record.getRetryCount().intValue(), record.getProgress().intValue(), record.getChunkSize().intValue(),
                screenOrientation, IconResources.resolveMode(screenOrientation, record.getChunkSize().intValue()));
        bundle.putInt("type", -2);
        bundle.putString("path", record.getLocalPath());
        bundle.putString("stack", record.getRemotePath());
        // Only the matching record sets the flag; the key is absent on all other tabs.
        if (position == currentIndex) {
            bundle.putBoolean("is_current_fragment", true);
        }
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        mFragments.add(fragment);
        // The tab title is the stored uploadId, which is the value saveFragments writes from
        // mFragmentTitles.
        String titleAccount = record.getUploadId();
        mFragmentTitles.add(titleAccount);
    }

    /**
     * Adds a tab of type -1 with no path. Arguments land by position in putArguments: transid as
     * account_id and titleAccount as both titles. search, orderColumn and savedPage become
     * sort_type, sort_order and rank_mode, size becomes grid_count, and the current time becomes
     * id.
     */
    public void addTabFragment(int dataId, String titleAccount, int position, int transid, int search, int orderColumn,
                               int savedPage, int orientation, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", -1);
        putArguments(bundle, dataId, transid, DateUtils.currentTimeMillis(), titleAccount, titleAccount, search,
                orderColumn, savedPage, orientation, size);
        addFragment(bundle, position, titleAccount);
    }

    /**
     * Delegates to addPathFragment with type -9. Here dataId and transid come before titleAccount,
     * unlike in addPathFragment, so callers must follow each method's own order.
     */
    public void addTypedFragment(int dataId, int transid, String titleAccount, int position, int search, int orderColumn,
                                 int savedPage, int orientation, int size, String path) {
        addPathFragment(-9, dataId, titleAccount, position, transid, search, orderColumn,
                savedPage, orientation, size, path);
    }

    /**
     * Works like addTabFragment but with a caller-chosen type and an extra "path" key; the title
     * and id rules are the same.
     */
    public void addPathFragment(int type, int dataId, String titleAccount, int position, int transid, int search,
                                int orderColumn, int savedPage, int orientation, int size, String path) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("path", path);
        putArguments(bundle, dataId, transid, DateUtils.currentTimeMillis(), titleAccount, titleAccount,
                search, orderColumn, savedPage, orientation, size);
        addFragment(bundle, position, titleAccount);
    }

    /**
     * Adds a tab that opens at path. "path" holds FileUtils.getParentPath(path), "child_path"
     * holds the given path, and "stack" holds the given stack. The tab is always marked current.
     * titleServer becomes the tab title and fragment title, and titleAccount only the account
     * title.
     */
    public void restoreFragment(int dataId, int transid, String titleServer, String titleAccount, int search,
                                int orderColumn, int savedPage, int orientation, int size, int position,
                                String path, String stack) {
        Bundle bundle = new Bundle();
        putArguments(bundle, dataId, transid, DateUtils.currentTimeMillis(), titleServer, titleAccount,
                search, orderColumn, savedPage, orientation, size);
        String parentPath = FileUtils.getParentPath(path);
        bundle.putInt("type", -2);
        bundle.putString("path", parentPath);
        bundle.putString("child_path", path);
        bundle.putString("stack", stack);
        bundle.putBoolean("is_current_fragment", true);
        addFragment(bundle, position, titleServer);
    }

    /**
     * Adds a tab of type -10 carrying search settings: titleAccount as the key word, key as
     * search_data_id, categoryId as search_fragment_id and server as search_cur_path. titleServer
     * serves as the tab title and as both title arguments.
     */
    public void addSearchFragment(int dataId, int transid, String titleServer, int position, int search, int orderColumn,
                                  int savedPage, int orientation, int size, String server, String titleAccount, int key, long categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", -10);
        bundle.putString("search_key_word", titleAccount);
        bundle.putInt("search_data_id", key);
        bundle.putLong("search_fragment_id", categoryId);
        bundle.putString("search_cur_path", server);
        putArguments(bundle, dataId, transid, DateUtils.currentTimeMillis(), titleServer, titleServer, search, orderColumn, savedPage,
                orientation, size);
        addFragment(bundle, position, titleServer);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Walks in tab order, up to and including the first fragment whose getLastUpdated equals the
     * argument, counting those whose adapter exists and is not selectable. With no match, the
     * whole list is counted. Example: tabs A not selectable, B selectable, and C not selectable
     * and matching give 2.
     */
    public int countBeforeFragment(long lastUpdated) {
        Iterator iterator = mFragments.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            FileListAdapter adapter = fragment.getAdapter();
            if (adapter != null && !adapter.isSelectable()) {
                count++;
            }
            if (lastUpdated == fragment.getLastUpdated()) {
                break;
            }
        }
        return count;
    }

    /**
     * Returns a new list of the fragments that resetByAccount would match, or an empty list when
     * none match.
     */
    public List getFragmentsByAccount(int dataId, int id) {
        ArrayList list = new ArrayList();
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            if (fragment.getSelectedCount() == dataId && fragment.getTotalCount() == id) {
                list.add(fragment);
            }
        }
        return list;
    }

    /**
     * Calls exitSelectionMode on fragments that match the account values and whose title is
     * non-null and equal to title.
     */
    public void refreshByAccountAndPath(int dataId, int id, String title) {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            if (fragment.getSelectedCount() == dataId && fragment.getTotalCount() == id) {
                String fragmentTitle = fragment.getTitle();
                if (fragmentTitle != null && fragmentTitle.equals(title)) {
                    fragment.exitSelectionMode();
                }
            }
        }
    }

    /**
     * Delegates to addPathFragment with type -12, passing server as the path.
     */
    public void addFilteredFragment(int dataId, int transid, String titleServer, int position, int search, int orderColumn,
                                    int savedPage, int screenOrientation, int size, String server) {
        addPathFragment(-12, dataId, titleServer, position, transid, search, orderColumn, savedPage,
                screenOrientation, size, server);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) mFragmentTitles.get(position);
    }

    /**
     * Returns the live list, not a copy. Any change through it must keep mFragmentTitles at the
     * same indices and be followed by notifyDataSetChanged.
     */
    public List getFragments() {
        return mFragments;
    }

    public List getTitles() {
        return mFragmentTitles;
    }

    /**
     * Passes every fragment, through restoreState, a bundle with the new orientation and a
     * grid_count. The grid_count comes from IconResources.resolveMode using that orientation and
     * the fragment's getFirstVisible value.
     */
    public void updateOrientation(int orientation) {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            Bundle bundle = new Bundle();
            bundle.putInt("orientation", orientation);
            bundle.putInt("grid_count", IconResources.resolveMode(orientation, fragment.getFirstVisible()));
            fragment.restoreState(bundle);
        }
    }

    /**
     * Persists only fragments whose adapter exists and is selectable. For each one, either the
     * stored record is deleted or a new record is built with the reverse of the mapping in
     * addFragmentFromRecord, taking the title from mFragmentTitles and the local path from the
     * adapter. All built records go to saveAll in one call, even when the list is empty.
     */
    public void saveFragments() {
        int size = mFragments.size();
        ArrayList records = new ArrayList();
        for (int i = 0; i < size; i++) {
            HomeFragment fragment = (HomeFragment) mFragments.get(i);
            Bundle arguments = fragment.getArguments();
            FileListAdapter adapter = fragment.getAdapter();
            if (adapter != null && adapter.isSelectable()) {
                String stack = adapter.getCurrentQuery();
                // TextUtils.isEmpty treats null and "" alike, so either one deletes the stored
                // record whose fragmentId equals this tab's id.
                if (TextUtils.isEmpty(stack)) {
                    DaoManager.getUserDao().getFolderDao().where(FragmentInfoDao.Properties.fragmentId.eq(arguments.getLong("id"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
                } else {
                    UploadState record = new UploadState();
                    record.setRemotePath(stack);
                    record.setStatusCode(Integer.valueOf(arguments.getInt("data_id")));
                    record.setChunkIndex(Integer.valueOf(arguments.getInt("account_id")));
                    record.setTotalBytes(Long.valueOf(arguments.getLong("id")));
                    record.setUploadId((String) mFragmentTitles.get(i));
                    record.setSessionUrl(arguments.getString("account_title"));
                    record.setLocalPath(adapter.getCurrentPath());
                    record.setRetryCount(Integer.valueOf(arguments.getInt("sort_type")));
                    record.setProgress(Integer.valueOf(arguments.getInt("sort_order")));
                    record.setChunkSize(Integer.valueOf(arguments.getInt("rank_mode")));
                    records.add(record);
                }
            }
        }
        DaoManager.getUserDao().saveAll(records);
    }

    /**
     * Deletes the stored record matching the tab's data_id and id, then removes the title and
     * fragment at the same position so the lists stay parallel, and notifies the pager. A position
     * outside the list throws.
     */
    public void removeFragment(int position) {
        Bundle bundle = ((HomeFragment) mFragments.get(position)).getArguments();
        int id = bundle.getInt("data_id");
        long lastUpdated = bundle.getLong("id");
        DaoManager.getUserDao().getFolderDao().where(FragmentInfoDao.Properties.dataId.eq(id), FragmentInfoDao.Properties.fragmentId.eq(lastUpdated))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        mFragmentTitles.remove(position);
        mFragments.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Calls restoreState(null) on every fragment whose getSelectedCount equals dataId, whatever
     * its other values.
     */
    public void resetByDataId(int dataId) {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            if (fragment.getSelectedCount() == dataId) {
                fragment.restoreState(null);
            }
        }
    }

    public void resetAll() {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            ((HomeFragment) iterator.next()).restoreState(null);
        }
    }

    /**
     * Calls exitSelectionMode on every fragment, with no matching.
     */
    public void refreshAll() {
        Iterator iterator = mFragments.iterator();
        while (iterator.hasNext()) {
            HomeFragment fragment = (HomeFragment) iterator.next();
            fragment.exitSelectionMode();
        }
    }
}
