/*
 * Draws list rows and grid cells for EmailListDataProvider, using its per-position label and
 * last-send time and a fixed contacts icon. The fill methods also switch menuID: list rows set it
 * to 123 and grid cells set it back to 56. As a result, getMenuBarId reports whichever view mode
 * last filled an item.
 */
package obbetra.filexpert.dataprovider.quicksend.recentemail;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class EmailListDataViewProvider extends LegacyDataViewProviderBase {
    /**
     * Stays 56 until a list row is filled.
     */
    private int menuID = 56;

    @Override
    public String getReadablePath() {
        return getLister().getString(R.string.quick_send_email_list);
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.quick_send_email_list);
    }

    @Override
    public int getMenuBarId() {
        return menuID;
    }

    @Override
    public void fillListItemView(ListViewHolder lvh, int position) {
        if (lvh.ctv_fav != null) {
            lvh.ctv_fav.setVisibility(View.GONE);
        }
        menuID = 123;
        lvh.ctv_sel.setVisibility(View.VISIBLE);
        lvh.tv_file_info.setVisibility(View.VISIBLE);
        // The data source must be an EmailListDataProvider, because getName and getLastSendTime
        // exist only there.
        EmailListDataProvider p = (EmailListDataProvider) this.getDataSource();
        lvh.tv.setText(p.getName(position));
        processThumbnails(getLister().getResources().getDrawable(
                R.drawable.img_qk_contacts_icon), lvh.iv, position);
        // The provider returns 0 when no send time is recorded, and in that case the info line is
        // hidden instead of showing a time.
        if (p.getLastSendTime(position) > 0) {
            lvh.tv_file_info.setText(FeUtil.getLastModifiedString(p
                    .getLastSendTime(position)));
        } else {
            lvh.tv_file_info.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        menuID = 56;
        EmailListDataProvider p = (EmailListDataProvider) this.getDataSource();
        gvh.tv.setText(p.getName(position));
        processThumbnails(getLister().getResources().getDrawable(
                R.drawable.img_qk_contacts_icon), gvh.iv, position);
    }
}
