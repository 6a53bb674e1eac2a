/*
 * Contract for choosing toolbar resource ids per state and drawing the current one.
 */
package obbetra.filexpert.pagertab.client.toolbar;

public interface ToolbarClient {
    public int getDefaultToolbarId();

    public int getSelectToolbarId();

    public int getPasteToolbarId();

    public int getCurrentToolbarId();

    public void initToolbar();
}
