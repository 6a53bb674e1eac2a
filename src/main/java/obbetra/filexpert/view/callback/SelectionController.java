/*
 * Contract for a selection-mode controller. It selects and deselects single indices or start-end
 * ranges, supports select-all and clearing, exits the mode, and restores from a saved Bundle. It
 * also inserts and removes items and reports counts, title, selected and all items, visible
 * positions, scroll offset and a last-update time.
 */
package obbetra.filexpert.view.callback;

import android.os.Bundle;

import java.util.List;

public interface SelectionController {

    boolean isSelectionMode();

    int getTotalCount();

    void selectItem(int index);

    void deselectItem(int index);

    void selectRange(int start, int end);

    void deselectRange(int start, int end);

    void exitSelectionMode();

    void restoreState(Bundle savedInstanceState);

    int getSelectedCount();

    String getTitle();

    List getSelectedItems();

    void setSelectAll(boolean selectAll);

    void clearSelection();

    void insertItem(int index);

    void removeItem(int id);

    List getAllItems();

    int getCurrentPosition();

    int getLastVisible();

    int getFirstVisible();

    int getScrollOffset();

    long getLastUpdated();

}
