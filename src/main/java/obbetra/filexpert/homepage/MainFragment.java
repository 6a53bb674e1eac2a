package obbetra.filexpert.homepage;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import obbetra.filexpert.R;
import obbetra.filexpert.adapter.AboutPagerAdapter;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

public class MainFragment extends ContentListFragmentBase implements AdapterView.OnItemClickListener {

    private FileView fileView;


    HomeView homeView;
    private CloudView cloudView;
    private AppsView appsView;

    @Override
    public boolean canSelectAll() {
        return false;
    }

    @Override
    public boolean canRefreshList() {
        return false;
    }


    @Override
    public RecyclerView.Adapter createAdapter() {
        getRecyclerView().setBackgroundColor(getResources().getColor(R.color.main_class_bg));
        AboutPagerAdapter adapter = new AboutPagerAdapter(getActivity(), createPageView(getTabUri()));
        return adapter;
    }

    @Override
    public boolean supportsViewPager() {
        return false;

    }

    public View createPageView(String position) {
        View v = null;
        int positon1 = Integer.parseInt(position);
        switch (positon1) {
            case 0:
                homeView = new HomeView((FeMainActivityBase) getActivity());
                v = homeView.createView();
                break;
            case 1:
                fileView = new FileView(getActivity());
                v = fileView.createView();
                break;
            case 2:
                cloudView = new CloudView(getActivity());
                v = cloudView.createView();
                break;
            case 3:
                appsView = new AppsView(getActivity());
                v = appsView.createView();
                break;
        }

        v.setTag(positon1);

        return v;

    }

    public CloudView getCloudView() {
        return cloudView;
    }

    public AppsView getAppsView() {
        return appsView;
    }

    public FileView getFileView() {
        return fileView;
    }

    public static void setToggleText(CheckedTextView toggle) {
        if (toggle.isChecked()) {
            toggle.setText(R.string.put_up);
        } else {
            toggle.setText(R.string.expand);
        }
    }

    public void refresh() {

        if (homeView != null) {
            new Handler().postDelayed(new DelayedRefreshTask(this), 1000);

            homeView.load();
            homeView.update();
        } else {
            homeView = new HomeView((FeMainActivityBase) getActivity());
            new Handler().postDelayed(new DelayedInitTask(this), 1000);
            homeView.load();
            homeView.update();

        }


    }

}
