/*
 * Keeps one shared selection state for the file list. It holds selected rows as positions in
 * insertion order, a separate set of per-position flags, the set of selected paths, and select,
 * range and pending mode flags. toggleSelection and selectToPosition update positions and paths
 * together. getSelectedCount counts paths, so two rows with the same path count once.
 * getLastPosition uses insertion order to find the anchor for range selection, and computeRange
 * turns that anchor and a tapped position into a start and a count.
 */
package obbetra.filexpert.view.contextmenu;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.view.list.FileListAdapter;

/**
 * SelectionManager: Singleton that holds the selection state.
 * Tracks selected positions (by index and key), selection mode/range mode
 * state, and provides range computation helpers.
 */
public class SelectionManager {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static SelectionManager instance;

    private boolean animating;
    private boolean selectMode;
    private boolean rangeMode;
    private String tag;
    private long rangeStart;
    private boolean pendingMode;
    /**
     * Keyed by position, and every stored value is true; only membership and key order matter.
     */
    private Map selectedPositions;
    /**
     * Set only by markSelected and read by isSelected. toggleSelection and clearSelection remove
     * flags but never add one.
     */
    private SparseBooleanArray selectedIds;
    private Set selectedKeys;
    private boolean autoScroll;
    private IntComparator comparator;

    private SelectionManager() {
        animating = false;
        autoScroll = true;
        selectedKeys = new HashSet();
        selectedPositions = new LinkedHashMap();
        selectedIds = new SparseBooleanArray();
        comparator = new IntComparator();
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /**
     * Both ends are inclusive, and rows whose path is empty are skipped. Re-putting an already
     * selected row keeps its place in the map's order. Example: start 2 and end 5 select rows 2,
     * 3, 4 and 5.
     */
    private void selectRange(FileListAdapter adapter, int start, int end) {
        for (; start <= end; start++) {
            String filePath = adapter.getPathAt(start);
            if (!TextUtils.isEmpty(filePath)) {
                selectedPositions.put(Integer.valueOf(start), Boolean.valueOf(true));
                selectedKeys.add(filePath);
            }
        }
    }

    /**
     * Flips one row. Removal drops the position, the flag and the path; adding records only the
     * position and the path. The position is returned unchanged.
     */
    public int toggleSelection(String uri, int position) {
        if (selectedPositions.containsKey(Integer.valueOf(position))) {
            selectedPositions.remove(Integer.valueOf(position));
            selectedIds.delete(position);
            selectedKeys.remove(uri);
        } else {
            selectedPositions.put(Integer.valueOf(position), Boolean.valueOf(true));
            selectedKeys.add(uri);
        }
        return position;
    }

    public void markSelected(int position) {
        selectedIds.put(position, true);
    }

    public void setRangeStart(long start) {
        rangeStart = start;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAutoScroll(boolean scroll) {
        autoScroll = scroll;
    }

    /**
     * Returns {first, count} for the rows between the two positions, leaving out from when moving
     * forward. From 3 to 7 gives {4, 4}, which is rows 4 to 7. From 7 to 3 gives {3, 4}, which is
     * rows 3 to 6. Equal positions give {from, 0}.
     */
    public int[] computeRange(int from, int to) {
        int count;

        if (to > from) {
            count = to - from;
            from++;
        } else {
            count = from - to;
            from = to;
        }
        return new int[]{from, count};
    }

    /**
     * Selects everything between the last selected position and the tapped one, in either
     * direction, unless the tapped row is already selected. The range is returned in both cases.
     * Example: with last 2 and tap 5, rows 2 to 5 are selected and {3, 3} is returned.
     */
    public int[] selectToPosition(FileListAdapter adapter, int position) {
        int lastPos = getLastPosition();
        if (!selectedPositions.containsKey(Integer.valueOf(position))) {
            if (position > lastPos) {
                selectRange(adapter, lastPos, position);
            } else {
                selectRange(adapter, position, lastPos);
            }
        }
        return computeRange(lastPos, position);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isSelected(int position) {
        return selectedIds.get(position, false);
    }

    public boolean isKeySelected(String uri) {
        return selectedKeys.contains(uri);
    }

    public String getTag() {
        return tag;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setPendingMode(boolean pending) {
        pendingMode = pending;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * Leaving range mode resets the start to -1. Entering it keeps the current start.
     */
    public void setRangeMode(boolean rangeMode) {
        this.rangeMode = rangeMode;
        if (!rangeMode) {
            rangeStart = -1L;
        }
    }

    public boolean isIdle() {
        return !rangeMode && !selectMode;
    }

    /**
     * True for select mode without range mode. isActive is true when either flag is set.
     */
    public boolean isMultiSelect() {
        return !rangeMode && selectMode;
    }

    public boolean isActive() {
        return selectMode || rangeMode;
    }

    /**
     * Reads and clears the pending flag in one call. It returns true only in multi-select with no
     * pending flag, and the flag is false after every call.
     */
    public boolean consumePending() {
        boolean result = isMultiSelect() && !pendingMode;
        pendingMode = false;
        return result;
    }

    public int getSelectedCount() {
        return selectedKeys.size();
    }

    public boolean isRangeMode() {
        return rangeMode;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getLastPosition() {
        int lastPos = -1;

        // the map keeps insertion order, so the last key is the most recently selected position
        if (selectedPositions.size() > 0) {
            for (Integer integer : (Set<Integer>) selectedPositions.keySet()) {
                lastPos = integer;
            }
        }
        return lastPos;
    }

    /**
     * Sorts a copy in ascending order; the stored order stays as inserted.
     */
    public ArrayList getSortedPositions() {
        ArrayList positions = getPositions();
        Collections.sort(positions, comparator);
        return positions;
    }

    /**
     * Builds a new list in insertion order, so changing the list does not change the selection.
     */
    public ArrayList getPositions() {
        ArrayList<Integer> result = new ArrayList();
        Set positions = selectedPositions.keySet();
        Iterator items = positions.iterator();
        while (items.hasNext()) {
            Integer pos = (Integer) items.next();
            result.add(Integer.valueOf(pos.intValue()));
        }
        return result;
    }

    /**
     * This and getSelectedKeys return the live collections, not copies, so a caller's changes
     * alter the shared selection.
     */
    public Map getSelectedPositions() {
        return selectedPositions;
    }

    public Set getSelectedKeys() {
        return selectedKeys;
    }

    /**
     * Resets positions, flags, paths, both modes, the range start and the tag. animating,
     * autoScroll and pendingMode keep their values.
     */
    public void clearSelection() {
        selectedPositions.clear();
        selectedIds.clear();
        selectedKeys.clear();
        selectMode = false;
        rangeMode = false;
        rangeStart = -1L;
        tag = null;
    }

    /**
     * Orders Integers ascending for getSortedPositions, using the sign of their difference.
     */
    static class IntComparator implements Comparator {
        public int compareIntegers(Integer i1, Integer i2) {
            long diff = (long) (i1.intValue() - i2.intValue());
            return diff > 0L ? 1 : (diff == 0L ? 0 : -1);
        }

        public int compare(Object o1, Object o2) {
            return compareIntegers((Integer) o1, (Integer) o2);
        }
    }
}
