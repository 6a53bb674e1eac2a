/*
 * Orders FileInfo entries by their click_time property, newest first: the arguments are compared
 * in reverse, so click times 5 and 9 put the 9 entry ahead.
 */
package obbetra.filexpert.model.implement.b.recent;

import java.util.Comparator;

import obbetra.filexpert.model.implement.FileInfo;

public class RecentClickComparator implements Comparator {

    public int compareByClickTime(FileInfo fileInfo, FileInfo fileInfo2) {
        Long clickTime2 = Long.valueOf(fileInfo2.getProperties("click_time").getLong("click_time"));
        Long clickTime1 = Long.valueOf(fileInfo.getProperties("click_time").getLong("click_time"));
        return clickTime2.compareTo(clickTime1);
    }

    /**
     * Elements must be FileInfo, or the casts throw ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        FileInfo fileInfo = (FileInfo) o1;
        FileInfo fileInfo1 = (FileInfo) o2;
        return compareByClickTime(fileInfo, fileInfo1);
    }
}
