/*
 * Adds no behaviour of its own; every click and long click follows ItemClickHandler.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.view.home.HomeFragment;

public class DefaultItemHandler extends ItemClickHandler {

    public DefaultItemHandler(HomeFragment fragment) {
        super(fragment);
    }

}
