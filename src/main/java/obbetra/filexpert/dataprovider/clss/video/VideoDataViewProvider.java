/*
 * Renders the two fixed video category rows for list and grid layouts, taking each row's icon from
 * VideoDataProvider's table and its text from string resources; the tab title and the readable
 * path both show the same video label.
 */
package obbetra.filexpert.dataprovider.clss.video;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class VideoDataViewProvider extends LegacyDataViewProviderBase {

    public VideoDataViewProvider() {

    }

    @Override
    public String getReadablePath() {
        return getLister().getString(R.string.video);
    }

    @Override
    public int getMenuBarId() {
        return 123;
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.video);
    }

    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position) {
        final VideoDataProvider p = (VideoDataProvider) getDataSource();
        // Any position other than 0 is drawn as the YouTube row, while the icon lookup still uses
        // the raw position, so positions must stay 0 or 1.
        if (position == 0) {
            lvh.tv.setText(R.string.video_local);
            lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
                    p.getClassImageResource(position)));
        } else {
            lvh.tv.setText(R.string.video_youtube);
            lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
                    p.getClassImageResource(position)));
        }

    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder gvh, int position) {
        final VideoDataProvider p = (VideoDataProvider) getDataSource();
        // Same split as the list view: 0 is local and every other position is YouTube.
        if (position == 0) {
            gvh.tv.setText(R.string.video_local);
            gvh.iv.setImageDrawable(getLister().getResources().getDrawable(
                    p.getClassImageResource(position)));
        } else {
            gvh.tv.setText(R.string.video_youtube);
            gvh.iv.setImageDrawable(getLister().getResources().getDrawable(
                    p.getClassImageResource(position)));
        }
    }

}
