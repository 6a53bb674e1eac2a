/*
 * List fragment for the Wi-Fi send screen. It takes the file paths from its host activity's
 * intent. On resume it starts sending them over Wi-Fi when a connection or hotspot is present,
 * unless WifiSendState reports the send as already handled. When there is no connection, its empty
 * view offers a link to Wi-Fi settings. The count views are shown with the list and hidden with
 * the empty view.
 */
package obbetra.filexpert.activity.wifisend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.WifiSendAdapter;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.utils.CommonUtils;

public class WifiSendFragment extends FeFragmentBase {
    Activity attachedActivity;
    /**
     * Intent 传入的 dataList 数据
     */
    private ArrayList<String> dataList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
        // Read here rather than in onCreate, so the list is ready before any lifecycle callback
        // that uses it, such as onResume.
        dataList = activity.getIntent().getStringArrayListExtra("dataList");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The early return keeps each resume from starting the send again once WifiSendState
        // reports it handled.
        if (WifiSendState.isHandled()) {
            return;
        }

        if (CommonUtils.isWifiConnected(attachedActivity) ||
                CommonUtils.isHotspotEnabled(attachedActivity)) {
            FileOpener.sendOverWifi(attachedActivity, dataList);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter gets this fragment, so it can reach the data list through getDataList.
        return new WifiSendAdapter(getActivity(), getLoaderId(), this);
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    @Override
    public boolean canSelectAll() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }

    @Override
    public void initLinearLayout() {
        // The adapter flag is cleared before the linear layout is set up, so setup runs with the
        // flag off.
        setAdapterFlag(false);
        this.setupLinearLayout();
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        if (CommonUtils.isWifiConnected(attachedActivity) ||
                CommonUtils.isHotspotEnabled(attachedActivity)) {
            // Returning null when connected means no empty-state view is used.
            return null;
        } else {
            View noConnectView = inflater.inflate(R.layout.wifisend_noconnection, null);
            TextView wifiSettingTv = (TextView) noConnectView.findViewById(R.id.wifiSettingTv);
            // The settings link is wired only on the no-connection view, since that is the only
            // case where this view is built.
            wifiSettingTv.setOnClickListener(new WifiSettingClickListener(this));
            return noConnectView;
        }

    }

    @Override
    public void showSwipeView() {
        super.showSwipeView();
        // The count label text is set before the count views are shown, so they never appear with
        // stale text.
        setCountNameText(getString(R.string.count_num));
        getCountView().setVisibility(View.VISIBLE);
        getCountNameView().setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        getCountView().setVisibility(View.GONE);
        getCountNameView().setVisibility(View.GONE);
    }
}
