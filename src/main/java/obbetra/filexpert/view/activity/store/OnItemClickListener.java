/*
 * Declares the callback that receives a store row's position and kind when that row is clicked.
 */
package obbetra.filexpert.view.activity.store;

public interface OnItemClickListener {

    void onItemClick(int position, int kind);

}
