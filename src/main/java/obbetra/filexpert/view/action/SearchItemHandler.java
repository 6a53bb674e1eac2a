/*
 * Adds no behaviour of its own; every click and long click follows ItemClickHandler.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.view.home.HomeFragment;

public class SearchItemHandler extends ItemClickHandler {

    public SearchItemHandler(HomeFragment fragment) {
        super(fragment);
    }

}
