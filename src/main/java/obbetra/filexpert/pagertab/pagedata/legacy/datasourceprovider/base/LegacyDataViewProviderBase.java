/*
 * Builds the row and cell views for a legacy file page from a data provider and loads thumbnails
 * for on-screen items in background threads. getView records each requested position in pos, then
 * renders a list row when the current view mode is 1 and a grid cell otherwise; subclasses fill in
 * the item content. When scrolling goes idle, onScrollStateChanged rebuilds pos from the last
 * onScroll values and updateOnScreenThumbnail queues one worker per valid position with a thumb
 * tag. Each worker hands its drawable to the UI thread, which finds the target ImageView through
 * the tag that processThumbnails set. Thumbnail and APK-icon behaviour applies only when the
 * instance is also a DataThumbViewProvider; for a NewAppDataProvider, going idle at the end of the
 * list may start a background load of more apps.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileAdapter;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.SysInfo;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppManager;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.thumbnail.ThumbHelper;
import obbetra.filexpert.thumbnail.ThumbnailUtils;

abstract public class LegacyDataViewProviderBase implements DataViewProvider, View.OnClickListener,
        AbsListView.OnScrollListener {
    private FileExpertSettings mSettings;


    /**
     * Set once getView has cleared pos during a first show, so later first-show calls keep adding
     * to it; updateOnScreenThumbnail resets it to false.
     */
    private boolean cleared4FirstView = false;
    /**
     * Both flags stay false unless this instance is a DataThumbViewProvider, as set by
     * retriveThumbSettings.
     */
    private boolean showThumb = false;
    private boolean showApkIcon = false;
    /**
     * First visible index and visible count from the latest onScroll call, read when scrolling
     * becomes idle.
     */
    private int fvi;
    private int vic;
    /**
     * Set by setFirstShow and consumed, once, by processThumb4FirstShow.
     */
    private boolean firstShow;
    /**
     * Raw setting value; isSimpleList reports true for any value other than 1.
     */
    private int simpleList = 1;


    /**
     * A new Handler is created each time a new-app load starts; NewAppThread posts its result to
     * it.
     */
    public Handler handler;
    /**
     * Index of the last visible row, first + visible_count - 1, compared with getCount to detect
     * the end of the list.
     */
    private int lastItem = 0;
    /**
     * Both views are checked for null before NewappHandler touches them.
     */
    private LinearLayout loadingLaout;
    private TextView textViewMore;
    /**
     * Blocks a second NewAppThread until NewappHandler has handled the running load's message.
     */
    private boolean newAppLoading = false;

    protected LegacyPageData mPageData;
    protected LegacyDataProviderBase dataProvider;



    /**
     * Inflates the page layout without attaching it, so rootView only supplies layout parameters.
     */
    public View getView(LayoutInflater layoutInflater, ViewGroup rootView) {
        View fileListOrGrid = layoutInflater.inflate(R.layout.fragment_my_file, rootView, false);

        return fileListOrGrid;
    }



    /**
     * mSettings must be assigned before retriveThumbSettings runs, since that method reads it;
     * mPageData and the data provider stay null until set elsewhere.
     */
    public LegacyDataViewProviderBase() {
        mSettings = FeApp.getSettings();
        retriveThumbSettings();
        simpleList = mSettings.getSimpleListShow();
    }

    public LegacyDataViewProviderBase(LegacyPageData pageData, LegacyDataProviderBase dataProvider) {
        mPageData = pageData;
        this.dataProvider = dataProvider;

        mSettings = FeApp.getSettings();
        retriveThumbSettings();
        simpleList = mSettings.getSimpleListShow();
    }

    public void setFirstShow() {
        firstShow = true;

    }

    /**
     * call this after UI constructed
     */

    public void processThumb4FirstShow() {
        // Runs the thumbnail pass only once per setFirstShow, using the positions that getView
        // collected while drawing the first screen.
        if (firstShow) {
            firstShow = false;
            updateOnScreenThumbnail();
        }
    }




    /**
     * For an instance that is not a DataThumbViewProvider, neither flag is changed, so both keep
     * their false defaults.
     */
    private void retriveThumbSettings() {
        if (this instanceof DataThumbViewProvider) {
            showThumb = mSettings.isShowThumbnails();
            showApkIcon = true;
        }
    }

    @Override
    public void onSettingsChanged() {
        retriveThumbSettings();
        simpleList = mSettings.getSimpleListShow();
    }

    /**
     * The adapter is always cleared first; a null name list leaves it empty, otherwise names are
     * added in provider order.
     */
    public void fillViewData(ArrayAdapter<String> aa) {
        LegacyDataProviderBase dp = getDataSource();
        aa.clear();
        List<String> names = dp.getContentsNames();
        if (names != null) {
            for (String s : names) {
                aa.add(s);
            }
        }
    }

    /**
     * Called after the base class has reset visibility and applied the selection state, so
     * implementations only set item content.
     */
    public abstract void fillGridItemView(GridViewHolder v, int position);

    public abstract void fillListItemView(ListViewHolder v, int position);

    @Override
    public void setDataSource(FeDataProvider dp) {
        // Throws ClassCastException if the provider is not a LegacyDataProviderBase.
        dataProvider = (LegacyDataProviderBase) dp;
    }

    /**
     * Positions believed to be on screen; these are the targets of the next thumbnail pass.
     */
    private List<Integer> pos;

    /**
     * Example: a fresh pass that requests positions 0 to 5 leaves pos as [0..5], because position
     * 0 drops any earlier entries.
     */
    public View getView(LayoutInflater inflater, int position, View convertView,
                        ViewGroup parent) {

        if (pos == null) {
            pos = new ArrayList<Integer>();
        }
        if (position == 0) {
            pos.clear();
        }
        // During a first show, the first call clears pos once so that only positions drawn for the
        // first screen remain.
        if (firstShow) {
            if (!cleared4FirstView) {
                pos.clear();
                cleared4FirstView = true;
            }
        }
        // No duplicate check is made, so a position drawn twice appears twice and gets two
        // thumbnail workers.
        pos.add(position);

        // View mode 1 means list; any other value renders the grid.
        if (FeApp.getSettings().getCurrentViewMode(
                mPageData.getCurrentMode(),
                mPageData.getCurrentPath()) == 1
                ) {
            // 列表模式
            return getListView(inflater, position, convertView, parent);

        } else {
            // 宫格模式
            return getGridView(inflater, position, convertView, parent);
        }
    }


    /**
     * The holder looks up its child views once; the init flag makes later calls on a recycled row
     * only restore visibility.
     */
    public static class ListViewHolder {
        public LinearLayout ll;
        public TextView tv;
        public TextView tv_file_info;
        public ImageView iv;
        public CheckedTextView ctv_sel;
        boolean init = false;

        protected ListViewHolder() {
        }

        /**
         * ll and the click listener are set again on every call, because the same holder can be
         * bound to a different row.
         */
        void init(LegacyDataViewProviderBase viewProvider, View parent) {
            ll = (LinearLayout) parent;
            if (!init) {
                tv = (TextView) parent.findViewById(R.id.tv_list_file_name);
                tv_file_info = (TextView) parent.findViewById(R.id.tv_list_file_size);
                iv = (ImageView) parent.findViewById(R.id.iv_list_file_icon);
                ctv_sel = (CheckedTextView) parent.findViewById(R.id.ctv_sel);
                // Color.parseColor throws IllegalArgumentException if the skin returns a color
                // string it cannot parse.
                tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
                tv_file_info.setTextColor(Color.parseColor(SkinUtil.getColor("listInfoText")));
                ctv_sel.setCheckMarkDrawable(SkinUtil.getDrawable(R.drawable.checkbox));
                init = true;
            } else {
                // reused holder: make views visible again after an empty item
                tv.setVisibility(View.VISIBLE);
                tv_file_info.setVisibility(View.VISIBLE);
                iv.setVisibility(View.VISIBLE);
                ctv_sel.setVisibility(View.VISIBLE);
            }
            ctv_sel.setOnClickListener(viewProvider);
        }
    }

    /**
     * Unlike ListViewHolder, child views are looked up in the constructor, and every reuse goes
     * through init.
     */
    public class GridViewHolder {
        public ImageView iv_sel;
        public RelativeLayout ll;
        public ImageView iv;
        public TextView tv;

        GridViewHolder(View parent) {
            ll = (RelativeLayout) parent;
            iv = (ImageView) parent.findViewById(R.id.grid_item_iv);
            tv = (TextView) parent.findViewById(R.id.grid_item_tv);
            iv_sel = (ImageView) parent.findViewById(R.id.grid_item_sel_iv);

            tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
            iv_sel.setImageDrawable(SkinUtil.getDrawable(R.drawable.grid_batch_select));
            init();
        }

        /**
         * Restores visibility, because getGridView hides both views for empty items.
         */
        void init() {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A recycled view is reused only if its tag is a ListViewHolder; a view that still carries a
     * GridViewHolder after a mode switch gets a new list holder.
     */
    private View getListView(LayoutInflater inflater, int position, View convertView,
                             ViewGroup parent) {
        ListViewHolder sViewHolder = null;
        if (convertView == null) {

            convertView = inflater.inflate(listItemLayout(), null);
            sViewHolder = new ListViewHolder();
            convertView.setTag(sViewHolder);
        } else {
            Object o = convertView.getTag();
            if (!(o instanceof ListViewHolder)) {
                sViewHolder = new ListViewHolder();
                convertView.setTag(sViewHolder);
            } else {
                sViewHolder = (ListViewHolder) convertView.getTag();
            }
        }
        sViewHolder.init(this, convertView);
        // Clears any old thumbnail tag so a finished worker's findViewWithTag cannot match this
        // recycled image; processThumbnails may set a new one.
        sViewHolder.iv.setTag(null);


        // INVISIBLE rather than GONE keeps the empty row's height while showing nothing in it.
        if (mPageData.mContentsContainer.isEmptyItem(position)) {
            sViewHolder.ctv_sel.setVisibility(View.INVISIBLE);
            sViewHolder.tv_file_info.setVisibility(View.INVISIBLE);
            sViewHolder.tv.setVisibility(View.INVISIBLE);
            sViewHolder.iv.setVisibility(View.INVISIBLE);
            setEmptyLineListSelector(sViewHolder.ll);
        } else {
            // 设置标识
            sViewHolder.ctv_sel.setTag(position);
            // 设置数据
            sViewHolder.tv_file_info.setVisibility(View.GONE);


            // 根据该item是否被选中，修改样式
            if (getDataSource() instanceof PasteboardDataProvider) {
                // Only PasteboardDataProvider sources show the check box; the position stored in
                // its tag is what onListViewClick later writes back to the provider.
                boolean isChecked = getDataSource().isChecked(position);
                sViewHolder.ctv_sel.setChecked(isChecked);
                setListSelector(sViewHolder.ll, isChecked);
            } else {

                // Other sources hide the check box and always get the unselected background.
                sViewHolder.ctv_sel.setVisibility(View.GONE);
                this.setListSelector(sViewHolder.ll, false);
            }
            // tv_file_info was set to GONE above, so a subclass must make it visible again if it
            // wants to show it.
            fillListItemView(sViewHolder, position);
        }

        return convertView;
    }

    /**
     * Shows or hides the selection overlay and applies the matching background.
     */
    private void setGridItemSelected(GridViewHolder gvh, boolean b) {
        if (b) {
            gvh.iv_sel.setVisibility(View.VISIBLE);

        } else {

            gvh.iv_sel.setVisibility(View.GONE);

        }
        setListSelector(gvh.ll, b);
    }

    private View getGridView(LayoutInflater inflater, int position, View convertView,
                             ViewGroup parent) {
        FileAdapter pc = mPageData.mContentsContainer;

        GridViewHolder gvh;
        if (convertView == null) {
            // 获取布局对象
            convertView = inflater.inflate(gridItemLayout(), null);
            gvh = new GridViewHolder(convertView);

            convertView.setTag(gvh);
        } else {
            Object o = convertView.getTag();
            if (!(o instanceof GridViewHolder)) {
                gvh = new GridViewHolder(convertView);
                // 添加标识
                convertView.setTag(gvh);
            } else {
                gvh = (GridViewHolder) convertView.getTag();
            }
        }
        // Always restore visibility first, because a recycled cell may have been an empty item.
        gvh.init();
        gvh.iv.setTag(null);


        if (pc.isEmptyItem(position)) { // 空白项

            gvh.iv.setVisibility(View.INVISIBLE);
            gvh.tv.setVisibility(View.INVISIBLE);
            gvh.iv_sel.setVisibility(View.GONE);
            setEmptyLineListSelector(gvh.ll);
        } else {
            // 设置标识
            gvh.iv_sel.setTag(position);

            // 根据该item是否被选中，修改样式

            boolean b = false;
            FeDataProvider dp = getDataSource();
            // The instanceof test fails only when the data source is null, in which case the cell
            // is drawn unselected.
            if (dp instanceof LegacyDataProviderBase) {
                b = ((LegacyDataProviderBase) dp).isChecked(position);
            }
            setGridItemSelected(gvh, b);
            fillGridItemView(gvh, position);
        }
        return convertView;
    }

    private void setEmptyLineListSelector(View ll) {
        ll.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.list_item_empty));
    }

    private int listItemLayout() {
        return R.layout.element_list;
    }

    private int gridItemLayout() {
        return R.layout.element_grid;
    }

    public LegacyDataProviderBase getDataSource() {
        return dataProvider;
    }

    public FileLister getLister() {
        return FileLister.getInstance();
    }

    /**
     * Checks run in order and the first match wins; audio, image, APK and video go through
     * processThumbnails and may get a real thumbnail, while the other types get a fixed skin icon.
     */
    protected void setImageBasedOnFileType(int index, ImageView img) {
        LegacyDataProviderBase dp = getDataSource();
        String name = dp.getName(index);
        if (FileOperator.isAudioFile(name)) {
            processThumbnails(R.drawable.class_music, img, index);
        } else if (FileOperator.isImageFile(name)) {
            processThumbnails(R.drawable.class_image, img, index);

        } else if (FileOperator.isPdfFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.pdf_icon));
        } else if (FileOperator.isZipFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_zip));
        } else if (FileOperator.isRarFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_zip));
        } else if (FileOperator.isWordFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_doc));
        } else if (FileOperator.isPowerPointFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.ppt));
        } else if (FileOperator.isExcelFile(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));
        } else if (FileOperator.isExcel07File(name)) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));
        } else if (FileOperator.isApkPackage(name)) {
            processThumbnails(SkinUtil.getDrawable(R.drawable.class_apk), img, index);
        } else if (FileOperator.isVideoFile(name)) {
            processThumbnails(R.drawable.class_video, img, index);
        } else {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_file));
        }
    }

    /**
     * Audio, image and video are matched by prefix, and the rest by exact type. For example,
     * "image/png" starts with "image", so it gets the image icon plus thumbnail handling; null or
     * unknown types get the generic file icon.
     */
    protected void setImageBasedOnMimeType(String mimeType, int index, ImageView img) {
        if (mimeType == null) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_file));
        } else if (mimeType.startsWith("audio")) {
            processThumbnails(R.drawable.class_music, img, index);
        } else if (mimeType.startsWith("image")) {
            processThumbnails(R.drawable.class_image, img, index);
        } else if (mimeType.equals("application/pdf")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.pdf_icon));
        } else if (mimeType.equals("application/zip")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_zip));
        } else if (mimeType.equals("application/rar")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_zip));
        } else if (mimeType.equals("application/msword")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_doc));
        } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.ppt));
        } else if (mimeType.equals("application/vnd.ms-excel")) {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));
        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            processThumbnails(SkinUtil.getDrawable(R.drawable.class_apk), img, index);
        } else if (mimeType.startsWith("video")) {
            processThumbnails(R.drawable.class_video, img, index);
        } else {
            img.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_file));
        }
    }

    /**
     * Both branches apply the same listselector drawable, so isChecked does not change which
     * drawable is used.
     */
    private void setListSelector(View v, boolean isChecked) {
        if (isChecked) {
            // 选中
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
        } else {
            // 未选中
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
        }
    }

    /**
     * The box is toggled before its new state is read, and that state is stored in the provider
     * under the Integer position that getListView put in the tag.
     */
    private void onListViewClick(View v) {
        CheckedTextView ctv = (CheckedTextView) v;
        ctv.toggle();

        LegacyDataProviderBase dp = getDataSource();
        if (ctv.isChecked()) {
            dp.setChecked((Integer) ctv.getTag(), true);
        } else {
            dp.setChecked((Integer) ctv.getTag(), false);
        }
    }

    private void onGirdViewClick(View v) {

    }

    /**
     * Uses the same view-mode test as getView, so clicks are routed to the layout that is
     * currently on screen.
     */
    public void onClick(View v) {
        if (FeApp.getSettings().getCurrentViewMode(
                mPageData.getCurrentMode(),
                mPageData.getCurrentPath()) == 1) {
            onListViewClick(v);
        } else {
            onGirdViewClick(v);
        }
    }

    /**
     * The default icon comes from FileLister's Resources rather than from SkinUtil.
     */
    private void processThumbnails(int defaultResId, ImageView iv, int position_in_result) {
        processThumbnails(getLister().getResources().getDrawable(defaultResId), iv, position_in_result);
    }

    /**
     * The default drawable is always shown first; a thumbnail replaces it at once only on a cache
     * hit, otherwise later when a worker finishes for the tag set here.
     */
    public void processThumbnails(Drawable d, ImageView iv, int position_in_result) {

        if (this instanceof DataThumbViewProvider) {
            FeDataProvider dp = getDataSource();
            // A null data source fails the instanceof test and falls through to the thumbnail path
            // even when showThumb is false.
            if (dp instanceof LegacyDataProviderBase && !showThumb) {
                iv.setImageDrawable(d);
            } else {
                String url = ((DataThumbViewProvider) this).getThumbTag(position_in_result);
                if (url == null) {
                    iv.setImageDrawable(d);
                } else {
                    Drawable thumb = ThumbHelper.getCachedThumb(url);
                    if (thumb != null) {
                        iv.setImageDrawable(thumb);
                    } else {
                        // tag the view so the loader thread can find it later
                        iv.setTag(url);
                        iv.setImageDrawable(d);
                    }

                }

            }

        } else {

            iv.setImageDrawable(d);
        }
    }

    /**
     * Static, so one pool is shared by every provider instance; starting a new pass on any
     * instance cancels the previous pass's workers.
     */
    private static ExecutorService threadPool;

    private void stopAllThumbThread() {
        if (threadPool != null) {
            threadPool.shutdown();
            // shutdownNow interrupts workers that are still running; setting the field to null
            // makes the next pass build a fresh pool.
            threadPool.shutdownNow();
            threadPool = null;
        }
    }


    /**
     * Only records the values; no work is done while the list is moving.
     */
    public void onScroll(AbsListView v, int first, int visible_count, int total_count) {

        fvi = first;
        vic = visible_count;
        this.lastItem = first + visible_count - 1;
    }

    /**
     * Example of the idle case: with fvi 10 and vic 5 the loop stores positions 10 through 15, six
     * entries, since the upper bound is inclusive; the extra entry is dropped later if it is past
     * the item count.
     */
    public void onScrollStateChanged(AbsListView v, int currentSSC) {
        switch (currentSSC) {
            case SCROLL_STATE_IDLE: {
                // A zero count means onScroll has not reported anything visible, so pos is left
                // alone.
                if (vic <= 0) {
                    break;
                }
                if (pos != null) {
                    pos.clear();
                } else {
                    pos = new ArrayList<Integer>();
                }
                for (int i = fvi; i <= fvi + vic; i++) {
                    pos.add(i);
                }
                updateOnScreenThumbnail();
                NewAppManager.last_selector_index = getCount();
                if (dataProvider instanceof NewAppDataProvider) {
                    // Example: with 20 items, first 16 and visible 5, lastItem is 20, which is at
                    // least 20, so a load may start; an empty list never triggers one.
                    if (NewAppManager.autoLoading == true && this.lastItem >= getCount()
                            && getCount() >= 1) {
                        // No load starts while startIndex equals "-1", or while another load is
                        // still pending.
                        if (!NewAppManager.startIndex.equals("-1") && !newAppLoading) {
                            newAppLoading = true;
                            handler = new NewappHandler();
                            Thread thread = new NewAppThread();
                            thread.start();
                        }

                    }
                }

                break;
            }
            default:
                break;
        }
        // Runs on every scroll-state change, not only when idle.
        mPageData.setPos(mPageData.getVisiablePosition());

    }


    /**
     * Runs off the UI thread: it replaces the shared NewAppManager.lists with the manager's result
     * and reports back through handler.
     */
    class NewAppThread extends Thread {
        @Override
        public void run() {
            if (NewAppManager.lists.size() >= 0) {
                NewAppManager.lists.clear();
            }
            NewAppManager.lists = ((NewAppDataProvider) dataProvider).manager.getResult();

            Message msg;
            // A non-empty result is reported with what = R.string.get_new_app; an empty one sends
            // what 0, which takes the handler's default branch.
            if (NewAppManager.lists.size() > 0) {
                msg = handler
                        .obtainMessage(R.string.get_new_app);
            } else {
                msg = handler.obtainMessage();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Created in onScrollStateChanged, so the no-argument Handler binds to that thread's Looper
     * and handleMessage runs there.
     */
    public class NewappHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so that the next idle-at-end scroll can start another load whatever
            // the message was.
            newAppLoading = false;
            switch (msg.what) {
                case R.string.get_new_app:
                    // New apps are appended only if not already present according to equals, so
                    // repeated loads do not add duplicates.
                    for (int i = 0; i < NewAppManager.lists.size(); i++) {
                        if (!((NewAppDataProvider) dataProvider).newApps.contains(NewAppManager.lists
                                .get(i))) {
                            ((NewAppDataProvider) dataProvider).newApps.add(NewAppManager.lists
                                    .get(i));
                        }
                    }
                    if (loadingLaout != null) {
                        loadingLaout.setVisibility(View.VISIBLE);
                        textViewMore.setVisibility(View.GONE);
                    }
                    // The adapter is notified before the page refreshes, so the added apps are
                    // counted.
                    mPageData.mContentsContainer.notifyDataSetChanged();
                    mPageData.refresh();
                    break;

                default:
                    if (loadingLaout != null) {
                        loadingLaout.setVisibility(View.GONE);
                        textViewMore.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Cancels the previous pass and resets cleared4FirstView before starting, so a later first
     * show can clear pos again.
     */
    private void updateOnScreenThumbnail() {
        stopAllThumbThread();
        cleared4FirstView = false;
        if (pos == null || pos.size() == 0) {
            return;
        }
        // One thread per entry in pos; for example, six on-screen positions give a pool of six
        // threads.
        threadPool = Executors.newFixedThreadPool(pos.size());

        if (this instanceof DataThumbViewProvider) {
            DataThumbViewProvider tvp = (DataThumbViewProvider) this;
            for (Integer i : pos) {
                int item_count = mPageData.mContentsContainer.getCountTrue();

                // Skips positions past the real item count, such as the extra index added by the
                // idle loop at the end of the list.
                if (i >= item_count) {
                    continue;
                }
                String url = tvp.getThumbTag(i);
                if (url == null) {
                    continue;
                }
                if (url != null) {
                    ThumbThread worker = new ThumbThread(url);
                    threadPool.execute(worker);
                }
            }
        }
        // Lets the queued workers finish while refusing new tasks; stopAllThumbThread can still
        // interrupt them.
        threadPool.shutdown();
    }

    /**
     * Submitted to the pool as a Runnable, so it is never started as a thread of its own.
     */
    private class ThumbThread extends Thread {
        private String tag;

        public ThumbThread(String url) {
            this.tag = url;
        }

        @Override
        public void run() {
            // Thread.run with no target does nothing, so this call has no effect.
            super.run();
            DataThumbViewProvider tvp = (DataThumbViewProvider) LegacyDataViewProviderBase.this;
            // getThumb runs on the worker thread; a null result posts nothing and leaves the
            // default icon in place.
            final Drawable d = tvp.getThumb(tag);
            if (d != null) {
                FileLister.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ImageView is found by its tag on the UI thread, so a row that was
                        // recycled in the meantime and lost its tag is not updated.
                        AbsListView v = mPageData.mContentsListView;
                        if (v != null && v.getVisibility() == View.VISIBLE) {
                            ImageView iv = (ImageView) v.findViewWithTag(tag);
                            if (iv != null) {
                                iv.setImageDrawable(d);
                            }
                        }
                        // The drawable is cached even when the list is hidden or the view is gone,
                        // so the next bind gets a cache hit in processThumbnails.
                        ThumbHelper.cacheThumbDrawable(tag, d);
                    }
                });
            }

        }
    }

    public String getTabName() {
        return "NoName";
    }




    /**
     * Hides every menu item whose id is in column 0 of FileLister.SYS_MENU_IMG.
     */
    public void processOptionsMenu(Menu menu) {
        for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++)
            menu.findItem(FileLister.SYS_MENU_IMG[i][0]).setVisible(false);
    }

    /**
     * The index is ignored; this always returns the package manager's default activity icon.
     */
    public Drawable getApkIcon(int index) {
        return getLister().getPackageManager().getDefaultActivityIcon();
    }

    /**
     * Clamps a negative count from the container to 0.
     */
    public int getCount() {
        int count = mPageData.mContentsContainer.getCountTrue();
        if (count <= 0) {
            count = 0;
        }
        return count;
    }


    /**
     * Returns null for providers without thumbnail support.
     */
    public Drawable getImageThumb(String path) {
        if (!(this instanceof DataThumbViewProvider)) {
            return null;
        }else{
            return ThumbnailUtils.getImageThumb( getLister(), path);
        }
    }

    /**
     * Returns null below API 8 or for providers without thumbnail support, and also when the
     * platform cannot decode a micro-size frame.
     */
    @SuppressLint("NewApi")
    @TargetApi(8)
    public Drawable getVideoThumb(String path) {
        if (SysInfo.getSDKVersion() < 8 || !(this instanceof DataThumbViewProvider)) {
            return null;
        }
        android.graphics.drawable.BitmapDrawable drawable = null;
        Bitmap bitmap = android.media.ThumbnailUtils.createVideoThumbnail(
                path,
                Thumbnails.MICRO_KIND);
        if (bitmap != null) {
            drawable = new BitmapDrawable(getLister().getResources(),
                    bitmap);
        }
        return drawable;

    }

    /**
     * Uses the same API-level and provider checks as getVideoThumb; a null bitmap gives a null
     * result.
     */
    public Drawable getMusicThumb(String path) {
        if (SysInfo.getSDKVersion() < 8 || !(this instanceof DataThumbViewProvider)) {
            return null;
        }
        android.graphics.drawable.BitmapDrawable drawable = null;
        Bitmap bitmap = ThumbnailUtils.getMusicThumb(path);
        if (bitmap != null) {
            drawable = new BitmapDrawable(getLister().getResources(),
                    bitmap);
        }
        return drawable;
    }

    /**
     * showApkIcon is true only for thumbnail providers, so this reads the icon from the APK file
     * when the data source is set; with a null data source it falls back to the default activity
     * icon.
     */
    public Drawable getApkIcon(String fileName) {
        if (!(this instanceof DataThumbViewProvider)) {
            return null;
        }
        if (dataProvider instanceof LegacyDataProviderBase && showApkIcon) {
            return FePackage.getLocalApkIcon(getLister()
                    .getPackageManager(), fileName);
        }
        Drawable drawable = getLister().getPackageManager()
                .getDefaultActivityIcon();
        return drawable;
    }

    /**
     * For example, a stored value of 0 gives true and a value of 1 gives false.
     */
    public boolean isSimpleList() {
        return !(simpleList == 1);
    }



}
