/*
 * Renders the safe box category list for SafeBoxDataProvider. Each list or grid cell gets the
 * category name, a stored item count in parentheses, and the category icon.
 */
package obbetra.filexpert.dataprovider.safebox;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.settings.FileExpertSettings;

public class SafeBoxDataViewProvider extends LegacyDataViewProviderBase {
    public String getReadablePath() {
        return getLister().getString(R.string.safe_box);
    }

    public String getTabName() {
        return getLister().getString(R.string.safe_box);
    }

    public int getMenuBarId() {
        return 123;
    }

    /**
     * The data source is cast to SafeBoxDataProvider, so this view provider only works when paired
     * with that data class; the list and grid fill methods differ only in holder type.
     */
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder iv, int position) {
        SafeBoxDataProvider provider = (SafeBoxDataProvider) getDataSource();
        iv.tv.setText(display(provider, position));
        iv.iv
                .setImageDrawable(getLister().getResources().getDrawable(
                        provider.getClassImageResource(position)));
    }

    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder iv, int position) {
        SafeBoxDataProvider provider = (SafeBoxDataProvider) getDataSource();
        iv.tv.setText(display(provider, position));
        iv.iv
                .setImageDrawable(getLister().getResources().getDrawable(
                        provider.getClassImageResource(position)));
    }

    /**
     * The category is chosen by the row's handle mode, not by its position, so reordering
     * safebox_kinds keeps each count with its own category.
     */
    public String display(SafeBoxDataProvider provider, int pos) {
        FileExpertSettings mSetting = FeApp.getSettings();
        int mode = provider.getModeType(pos);
        String name = provider.getName(pos);
        // Stays 0 when the mode matches none of the four constants, so such a row still shows
        // "(0)".
        int i = 0;
        if (mode == Mode.SAFE_BOX_IMAGE_MODE) {
            i = mSetting.getsafebox_images_Count();
        } else if (mode == Mode.SAFE_BOX_MUSIC_MODE) {
            i = mSetting.getsafebox_music_Count();
        } else if (mode == Mode.SAFE_BOX_VIDEO_MODE) {
            i = mSetting.getsafebox_video_Count();
        } else if (mode == Mode.SAFE_BOX_OTHER_MODE) {
            i = mSetting.getsafebox_other_Count();
        }
        // A negative stored count omits the suffix; a count of 3 on the images row gives the name
        // followed by "(3)".
        if (i >= 0) {
            name = name + "(" + i + ")";
        }
        return name;
    }
}
