/*
 * A download list tab that chooses its adapter by title. A title equal to the no_completed string
 * gets UnfinishedAdapter and any other title gets FinishedAdapter; both use the tab's loader id.
 */
package obbetra.filexpert.activity.download;

import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.FinishedAdapter;
import obbetra.filexpert.adapter.UnfinishedAdapter;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * 下载机社
 */
public class FeDownloaderFragment extends FeFragmentBase {

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // 取出点击tab的文字
        String tabName = getTitle();
        // The count label is set before the adapter exists, so both tabs use the same label.
        setCountNameText(getActivity().getString(R.string.count_num));
        return CommonUtils.getString(getActivity(), R.string.no_completed).equals(tabName) ?
                new UnfinishedAdapter(getActivity(), getLoaderId(), this) :
                new FinishedAdapter(getActivity(), getLoaderId(), this);
    }
}
