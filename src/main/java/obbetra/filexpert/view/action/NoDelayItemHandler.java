/*
 * Overrides the delayed click with nothing, so plain clicks never open or preview; only
 * select-mode toggles and long clicks act.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class NoDelayItemHandler extends ItemClickHandler {

    public NoDelayItemHandler(HomeFragment fragment) {
        super(fragment);
    }

    @Override
    protected void handleDelayedClick(FileItemHolder holder) {
        /* Do nothing */
    }
}
