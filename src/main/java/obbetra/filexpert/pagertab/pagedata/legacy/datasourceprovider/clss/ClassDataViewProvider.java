package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class ClassDataViewProvider extends LegacyDataViewProviderBase {

    /**
     * Whitelist for processOptionsMenu: any system menu id not in this array is hidden, so at
     * present only SYS_MORE stays visible.
     */
    private int[] menuArr = {R.id.SYS_MORE,};

    @Override
    public String getTitle() {
        String path = mPageData.getCurrentPath();
        if (path == null) {
            return getLister().getString(R.string.file_dir);
        } else {
            if (path.equals("fe://myfile")) {
                return getLister().getString(R.string.file_dir);
            } else if (path.equals("fe://mydoc")) {
                return getLister().getString(R.string.my_file);
            } else if (path.equals("fe://tool")) {
                return getLister().getString(R.string.my_tool);
            } else if (path.equals("fe://sharing")) {
                return getLister().getString(R.string.share_my_contents);
            } else if (path.equals("fe://network")) {
                return getLister().getString(R.string.remote);
            } else {
                return getLister().getString(R.string.home);
            }

        }
    }

    @Override
    public void fillListItemView(ListViewHolder holder, int position) {
        // The cast assumes this view is paired with a ClassDataProvider; any other data source
        // throws ClassCastException here.
        ClassDataProvider provider = (ClassDataProvider) getDataSource();

        String name = provider.getName(position);
        holder.tv.setText(name);
        // Storage rows are recognised by their localized display name rather than by position;
        // every other row hides its info line.
        if (name.equals(getLister().getString(R.string.sdcard))) {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            holder.tv_file_info.setText(getSdCardInfo());
        } else if (name.equals(getLister().getString(R.string.emmc))) {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            holder.tv_file_info.setText(getEMMCInfo());
        } else if (name.equals(getLister().getString(R.string.sdcard_ext))) {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            holder.tv_file_info.setText(getSdcardExtInfo());
        } else {
            holder.tv_file_info.setVisibility(View.GONE);
        }

        // On the mydoc page the info line is shown again for every row, including rows the storage
        // branch just hid. A name matching no branch keeps count 0 and size 0, so it shows as
        // name(0) with the formatted zero size.
        if (mPageData.getCurrentPath().equals("fe://mydoc")) {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            FileExpertSettings mSetting = FileLister.getInstance().mSettings;
            int count = 0;
            long size = 0;
            if (name.equals(getLister().getString(R.string.images))) {
                count = mSetting.getPicCount();
                size = mSetting.getPicSize();
            }
            else if (name.equals(getLister().getString(R.string.video))) {
                count = mSetting.getVideoCount();
                size = mSetting.getVideoSize();
            }
            else if (name.equals(getLister().getString(R.string.music))) {
                count = mSetting.getMicCount();
                size = mSetting.getMicSize();
            }
            else if (name.equals(getLister().getString(R.string.e_book))) {
                count = mSetting.getEbookCount();
                size = mSetting.getEbookSize();
            }
            else if (name.equals(getLister().getString(R.string.documents))) {
                count = mSetting.getDocCount();
                size = mSetting.getDocSize();
            }
            else if (name.equals(getLister().getString(R.string.application))) {
                count = mSetting.getAppCount();
                size = mSetting.getAppSize();
            }
            else if (name.equals(getLister().getString(R.string.plugin_mgr))) {
                count = mSetting.getPluginCount();
                size = mSetting.getPluginSize();
            }
            else if (name.equals(getLister().getString(R.string.apk_package))) {
                count = mSetting.getAppFileCount();
                size = mSetting.getAppFileSize();
            }
            else if (name.equals(getLister().getString(R.string.compressed_package))) {
                count = mSetting.getZipFileCount();
                size = mSetting.getZipFileSize();
            }
            else if (name.equals(getLister().getString(R.string.favourite))) {
                count = mSetting.getFavFileCount();
                // A size of -1 marks favourites as having no total size, which hides the info line
                // below.
                size = -1;
            }
            // A negative count drops the bracket. For example, count 12 with size 4096 gives
            // name(12) on the first line and the formatted 4096 bytes on the info line.
            if (count < 0) {
                holder.tv.setText(name);
            } else {
                holder.tv.setText(name + "(" + count +")");
            }
            if (size < 0) {
                holder.tv_file_info.setVisibility(View.GONE);
            } else {
                holder.tv_file_info.setText(FeUtil.getFileSizeShowStr(size));
            }
        }

        // The icon is set for every row, whatever the current path.
        holder.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position)));

    }

    @Override
    public void fillGridItemView(GridViewHolder holder, int position) {
        ClassDataProvider provider = (ClassDataProvider) getDataSource();
        holder.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position)));

        String name = provider.getName(position);
        holder.tv.setText(name);

        // Unlike the list view, the grid picks each category by position, not by name. Positions 0
        // to 9 follow the same order as the list branches, so the provider must list categories in
        // exactly that order. Any other position keeps 0 and 0.
        if (mPageData.getCurrentPath().equals("fe://mydoc")) {
            FileExpertSettings mSetting = FileLister.getInstance().mSettings;
            int count = 0;
            long size = 0;
            switch (position) {
                case 0:
                    count = mSetting.getPicCount();
                    size = mSetting.getPicSize();
                    break;
                case 1:
                    count = mSetting.getVideoCount();
                    size = mSetting.getVideoSize();
                    break;
                case 2:
                    count = mSetting.getMicCount();
                    size = mSetting.getMicSize();
                    break;
                case 3:
                    count = mSetting.getEbookCount();
                    size = mSetting.getEbookSize();
                    break;
                case 4:
                    count = mSetting.getDocCount();
                    size = mSetting.getDocSize();
                    break;
                case 5:
                    count = mSetting.getAppCount();
                    size = mSetting.getAppSize();
                    break;
                case 6:
                    count = mSetting.getPluginCount();
                    size = mSetting.getPluginSize();
                    break;
                case 7:
                    count = mSetting.getAppFileCount();
                    size = mSetting.getAppFileSize();
                    break;
                case 8:
                    count = mSetting.getZipFileCount();
                    size = mSetting.getZipFileSize();
                    break;
                case 9:
                    count = mSetting.getFavFileCount();
                    size = -1;
                    break;
                default:
                    break;
            }
            // The grid has no separate info line here, so the size goes on a second line of the
            // same text. For example, count 3 and size 2048 give name(3), a newline, then the
            // formatted 2048.
            if (count < 0) {
                holder.tv.setText(name);
            } else if (size < 0){
                holder.tv.setText(name + "(" + count +")");
            } else {
                holder.tv.setText(name + "(" + count +")" + "\n" + FeUtil.getFileSizeShowStr(size));
            }
        }
    }

    @Override
    public String getTabName() {
        String path = mPageData.getCurrentPath();
        if (path == null) {
            return getLister().getString(R.string.file_dir);
        } else {
            if (path.equals("fe://myfile")) {
                return getLister().getString(R.string.file_dir);
            } else if (path.equals("fe://mydoc")) {
                return getLister().getString(R.string.my_file);
            } else if (path.equals("fe://tool")) {
                return getLister().getString(R.string.my_tool);
            } else if (path.equals("fe://sharing")) {
                return getLister().getString(R.string.share_my_contents);
            } else if (path.equals("fe://network")) {
                return getLister().getString(R.string.remote);
            } else {
                return getLister().getString(R.string.home);
            }
        }
    }

    private String getSdCardInfo() {
        // The primary external storage path is used without an existence check, unlike
        // getDriveInfo.
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        return FeUtil.getInfo(getLister(), sdcardPath);
    }

    private String getEMMCInfo() {
        // Uses a fixed mount point; getDriveInfo returns an empty string when it does not exist.
        return getDriveInfo("/mnt/emmc");
    }

    private String getSdcardExtInfo() {
        ClassDataProvider p = (ClassDataProvider) getDataSource();
        return getDriveInfo(p.getExternalSdCardPath());
    }

    /**
     * When the path does not exist it returns an empty string, so the row's info line stays
     * visible but blank.
     */
    private String getDriveInfo(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            return FeUtil.getInfo(getLister(), dir.getAbsolutePath());
        }
        return "";
    }

    private boolean needMenu(int menuid) {
        // A linear scan is enough for the single-entry whitelist.
        for (int i = 0; i < menuArr.length; i++) {
            if (menuArr[i] == menuid)
                return true;
        }
        return false;
    }

    @Override
    public void processOptionsMenu(Menu menu) {
        // Column 0 of each SYS_MENU_IMG row is a menu id; each such item is made visible only if
        // needMenu accepts it.
        for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
            int m_id = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(m_id);
            if (needMenu(m_id)) {
                m.setVisible(true);
            } else {
                m.setVisible(false);
            }
        }

    }


    @Override
    public int getMenuBarId() {
        return R.id.toolbar_main_page;
    }
}
