/*
 * Contract for a page's toolbar logic: menu ids for the paste, selected, all-selected, default and
 * current states, plus a click callback.
 */
package obbetra.filexpert.toolbar;

public interface ToolbarClient {
    public int getPasteToolbarId();
    public int getSelectedToolbarId();
    public void onItemClick(int id);
    public int getAllSelectedToolbarId();
    public int getDefaultToolbarId();
    public int getCurrentToolbarId();
}
