/*
 * Previews directories like the base handler, then, for entries whose is_label property is true,
 * calls UiEvents.controlFam with 17152 and false.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class LabelItemHandler extends DefaultItemHandler {

    public LabelItemHandler(HomeFragment fragment) {
        super(fragment);
    }

    @Override
    protected void previewItem(FileItemHolder holder) {
        super.previewItem(holder);

        if (holder.getFileInfo().getProperties("is_label").getBoolean("is_label")) {
            UiEvents.controlFam(17152, false);
        }
    }
}
