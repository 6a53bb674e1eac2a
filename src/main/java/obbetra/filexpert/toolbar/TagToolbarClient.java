/*
 * Handles the tag list toolbar. Each click first reads the lister and the tag name for
 * getCurrentId(). Delete and edit open a TagManager dialog, then reset the provider's tag list,
 * clear the selection and refresh the lister. Select-all toggles the selection and cancel clears
 * it.
 */
package obbetra.filexpert.toolbar;

import com.valvolio.tag.TagManager;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.tag.TagDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;

public class TagToolbarClient extends AbstractLegacyToolbarClient {
    private TagDataProvider mProvider;

    public TagToolbarClient(TagDataProvider provider) {
        super(provider);
        this.mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {

        return R.menu.toolbar_tag;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_tag;
    }

    @Override
    public void onItemClick(int id) {
        FileLister lister = mProvider.getLister();
        // Read on every click, though tagName is passed on only in the edit branch.
        String tagName = mProvider.getName(getCurrentId());
        if (id == R.id.toolbar_tag_delete) {
            StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
                    64,
                    1);
            // Delete works on the provider's selected tags, while edit below works on the single
            // name for getCurrentId().
            TagManager.showDeleteTagDialog(lister, mProvider.getSelectedTags());
            mProvider.resetTagList();
            mProvider.deselectAll();
            mProvider.getLister().refresh();

        } else if (id == R.id.toolbar_tag_selectall) {
            // If the selection already covers every item the tap deselects; otherwise it selects
            // all.
            if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
                mProvider.deselectAll();
            } else {
                mProvider.selectAll();
            }
            mProvider.getLister().refresh();

        } else if (id == R.id.toolbar_tag_cancel) {
            mProvider.deselectAll();
            mProvider.getLister().refresh();

        } else if (id == R.id.toolbar_tag_edit) {
            TagManager.showUpdateDialog(lister, tagName);
            mProvider.resetTagList();
            mProvider.deselectAll();
            mProvider.getLister().refresh();

        }

    }

}
