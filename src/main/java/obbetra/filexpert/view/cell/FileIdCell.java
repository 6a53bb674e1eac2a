/*
 * A MediaCell with preview turned off whose thumbnail tags are keyed by the file_id property
 * instead of the path.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;

public class FileIdCell extends MediaCell {
    public FileIdCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx, itemListener);
    }

    @Override
    public boolean supportsPreview() {
        return false;
    }

    @Override
    protected String buildItemTag(boolean isGrid, FileInfo info){
        // For loaderId 2 and file_id "x9", the tag is "true2x9", whatever isGrid is.
        return String.valueOf(true) + loaderId + info.getProperties("file_id").getString("file_id");
    }
}
