/*
 * Callback for a tap and a long press on a list item, each identified by the item's path.
 */
package obbetra.filexpert.view.callback;

public interface ItemActionListener {

    void onItemClicked(String path);

    void onItemLongClicked(String path);
}
