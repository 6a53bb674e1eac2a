/*
 * Contract for a list host: it reports the item count and the layout type at each position, binds
 * or updates a position from a Bundle, and returns a SelectionController by id or its current one.
 */
package obbetra.filexpert.view.callback;

import android.os.Bundle;

public interface SelectionHost {

    int getItemCount();

    int getLayoutType(int position);

    void bindItem(int pos, Bundle args);

    void updateItem(int pos, Bundle args);

    SelectionController findItemById(long id);

    SelectionController getSelectionController();
}
