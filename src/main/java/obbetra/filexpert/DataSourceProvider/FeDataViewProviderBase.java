/*
 * Turns a data provider's entries into list rows or grid cells for the shared file lister, picks
 * icons by file name or MIME type, and loads thumbnails on background threads. getView records
 * each requested position in pos. When scrolling settles, or when the first show is processed,
 * updateOnScreenThumbnail starts one ThumbThread per tagged position, and each thread posts its
 * drawable to the UI thread, where it goes to the view carrying the same tag and into the
 * thumbnail cache. For the new-app provider it adds a footer row and runs NewAppThread on a click
 * or, when auto-loading, on reaching the end; NewappHandler then merges the result into the
 * provider's list. Subclasses fill the rows and cells and supply the toolbar id.
 */
package obbetra.filexpert.DataSourceProvider;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppManager;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileAdapter;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.SysInfo;
import obbetra.filexpert.Thumbnails.ThumbHelper;
import obbetra.filexpert.Thumbnails.ThumbnailUtils;
import obbetra.filexpert.UiPainter.ToolbarPainter;
import obbetra.filexpert.skin.SkinUtil;

/**
 * Serves as the scroll listener for the contents view and as the click listener for row check
 * boxes; the check box listener is bound in ListViewHolder.init.
 */
public abstract class FeDataViewProviderBase implements DataViewProvider, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Null after the no-arg constructor until setDataSource is called; getListerRunningMode then
     * returns 0, which sends getView down the grid path.
     */
    protected FeDataProvider dataProvider;

    /**
     * Replaced by a new NewappHandler each time a load starts; NewAppThread posts its result
     * through whichever handler is current.
     */
    public Handler handler;
    // Set on the UI thread while a NewAppThread is running; cleared when its message is handled.
    private static boolean loadingNewApps = false;
    /**
     * Footer views, assigned each time getView builds the footer row and toggled by NewappHandler
     * when a load finishes.
     */
    private LinearLayout loadingLaout;
    private TextView textViewMore;

    /**
     * Makes getView empty pos only once per first show, so positions collected for the first
     * screen start fresh; updateOnScreenThumbnail resets it.
     */
    private boolean cleared4FirstView = false;

    /**
     * Read from settings only for DataThumbViewProvider instances; other subclasses keep false.
     */
    private boolean showThumb = false;
    private boolean showApkIcon = false;

    private boolean simpleList = false;

    /**
     * Reads settings from the lister singleton, so the lister must exist before any provider is
     * built.
     */
    public FeDataViewProviderBase() {
        retriveThumbSettings();
        simpleList = getLister().mSettings.isSimpleList();
    }

    public FeDataViewProviderBase(FeDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        retriveThumbSettings();
        simpleList = getLister().mSettings.isSimpleList();
    }

    /**
     * Set by setFirstShow and consumed once by processThumb4FirstShow, which starts thumbnail
     * loading for the positions getView has gathered.
     */
    private boolean firstShow;

    public void setFirstShow() {
        this.firstShow = true;
    }

    public void processThumb4FirstShow() {
        if (firstShow) {
            firstShow = false;
            updateOnScreenThumbnail();
        }
    }

    /**
     * Called from both constructors and on every settings change, so the thumbnail flags follow
     * the current settings.
     */
    private void retriveThumbSettings() {
        if (this instanceof DataThumbViewProvider) {
            showThumb = getLister().mSettings.isShowThumbnails();
            showApkIcon = getLister().mSettings.isShowApkIcon();
        }
    }

    @Override
    public void onSettingsChanged() {
        retriveThumbSettings();
        simpleList = getLister().mSettings.isSimpleList();
    }

    /**
     * Replaces the adapter contents with the provider's names; a null name list leaves the adapter
     * empty.
     */
    public void fillViewData(ArrayAdapter<String> aa) {
        FeDataProvider provider = getDataSource();
        aa.clear();

        List<String> names = provider.getContentsNames();
        if (names != null) {
            for (String n : names) {
                aa.add(n);
            }
        }
    }

    public void setDataSource(FeDataProvider provider) {
        this.dataProvider = provider;
    }

    /**
     * Positions of rows taken to be on screen, which thumbnail loading walks. getView fills it as
     * rows are built, and onScrollStateChanged refills it when scrolling stops.
     */
    private List<Integer> pos;

    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (pos == null) {
            pos = new ArrayList<Integer>();
        }
        // Building position 0 starts a new pass, so positions recorded earlier are dropped.
        if (position == 0) {
            pos.clear();
        }

        // On the first show after setFirstShow, pos is cleared once, so processThumb4FirstShow
        // loads only positions built since then.
        if (firstShow && !cleared4FirstView) {
            pos.clear();
            cleared4FirstView = true;
        }

        pos.add(position);

        View view;
        // The footer sits one past the last real item. With 20 items, position 20 becomes the
        // footer when the provider is the new-app one, there is at least one item, and startIndex
        // is not "-1".
        if (dataProvider instanceof NewAppDataProvider && position == getCount() && getCount() >= 1
                && !NewAppManager.startIndex.equals("-1")) {
            LinearLayout foot_Layout = (LinearLayout) inflater.inflate(R.layout.list_footer, null);

            loadingLaout = ((LinearLayout) foot_Layout.findViewById(R.id.loading));

            TextView textViewLoding = (TextView) foot_Layout.findViewById(R.id.loadingText);
            textViewLoding.setTextColor(Color.parseColor(SkinUtil.getColor("autoLoading_data_text")));
            textViewMore = (TextView) foot_Layout.findViewById(R.id.tv_msg);
            textViewMore.setTextColor(Color.parseColor(SkinUtil.getColor("autoLoading_data_text")));

            // Without auto-loading, the footer shows the more text and a tap starts the load; with
            // auto-loading, onScrollStateChanged starts it instead.
            if (!NewAppManager.autoLoading) {
                textViewMore.setVisibility(View.VISIBLE);
                loadingLaout.setVisibility(View.VISIBLE);
                textViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The static flag keeps a second tap from starting another thread while
                        // one load is running.
                        if (loadingNewApps) {
                            return;
                        }
                        loadingNewApps = true;
                        handler = new NewappHandler();
                        NewAppThread newAppThread = new NewAppThread();
                        newAppThread.start();
                    }
                });
            }

            view = foot_Layout;
        } else {
            // Lister mode 1 builds a list row; any other value, including 0 when there is no data
            // provider, builds a grid cell.
            if (getListerRunningMode() == 1) {
                view = getListView(inflater, position, convertView, parent);
            } else {
                view = getGridView(inflater, position, convertView, parent);
            }
        }

        return view;
    }

    /**
     * Never reuses a LinearLayout convertView (the footer root is one), so a recycled footer is
     * not turned into a row. A reused view without a ListViewHolder tag gets a fresh holder.
     */
    private View getListView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ListViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(listItemLayout(), null);
            vh = new ListViewHolder();
            convertView.setTag(vh);
        } else if (convertView instanceof LinearLayout) {
            convertView = inflater.inflate(listItemLayout(), null);
            vh = new ListViewHolder();
            convertView.setTag(vh);
        } else {
            Object o = convertView.getTag();
            if (!(o instanceof ListViewHolder)) {
                vh = new ListViewHolder();
                convertView.setTag(vh);
            } else {
                vh = (ListViewHolder) convertView.getTag();
            }
        }

        // On reuse, init makes the children visible again after an empty-item pass hid them, and
        // it rebinds the check box listener.
        vh.init(convertView);
        // A stale thumbnail tag would let a finishing ThumbThread draw another item's image into
        // this recycled row.
        vh.iv.setTag(null);         // 清空标记

        // Empty filler items keep their slot but show nothing and get a transparent background.
        if (getLister().mContentsContainer.isEmptyItem(position)) {
            vh.ctv_sel.setVisibility(View.INVISIBLE);
            vh.tv_file_info.setVisibility(View.INVISIBLE);
            vh.tv.setVisibility(View.INVISIBLE);
            vh.iv.setVisibility(View.INVISIBLE);
            setEmptyLineListSelector(vh.ll);
        } else {
            // The check box carries its position so that onListViewClick knows which entry to
            // toggle.
            vh.ctv_sel.setTag(position);
            vh.tv_file_info.setVisibility(View.GONE);

            // Only the pasteboard provider shows the check box and its checked background; all
            // other providers hide it and use the plain selector.
            if (getDataSource() instanceof PasteboardDataProvider) {
                boolean checked = ((FeDataProviderBase) getDataSource()).isChecked(position);
                vh.ctv_sel.setChecked(checked);

                setListSelector(vh.ll, checked);
            } else {
                vh.ctv_sel.setVisibility(View.GONE);
                setListSelector(vh.ll, false);
            }

            fillListItemView(vh, position);
        }
        return convertView;
    }

    private void setGridItemSelected(GridViewHolder vh, boolean selected) {
        if (selected) {
            vh.iv_sel.setVisibility(View.VISIBLE);
        } else {
            vh.iv_sel.setVisibility(View.GONE);
        }
        setListSelector(vh.ll, selected);
    }

    /**
     * Follows the same reuse rules as getListView, so a footer LinearLayout is never reused as a
     * grid cell.
     */
    private View getGridView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        FileAdapter fa = getLister().mContentsContainer;
        GridViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(gridItemLayout(), null);
            vh = new GridViewHolder(convertView);
            convertView.setTag(vh);
        } else if (convertView instanceof LinearLayout) {
            convertView = inflater.inflate(gridItemLayout(), null);
            vh = new GridViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            Object o = convertView.getTag();
            if (!(o instanceof GridViewHolder)) {
                vh = new GridViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (GridViewHolder) convertView.getTag();
            }
        }

        vh.init();
        vh.iv.setTag(null);

        // Empty filler cells hide their icon, text and selection mark.
        if (fa.isEmptyItem(position)) {
            vh.iv.setVisibility(View.INVISIBLE);
            vh.tv.setVisibility(View.INVISIBLE);
            vh.iv_sel.setVisibility(View.GONE);
            setEmptyLineListSelector(vh.ll);
        } else {
            // The selection mark carries its position, as the list check box does.
            vh.iv_sel.setTag(position);
            boolean selected = false;
            FeDataProvider p = getDataSource();
            // Any FeDataProviderBase reports checked state; cells of other providers are drawn
            // unselected.
            if (p instanceof FeDataProviderBase) {
                selected = ((FeDataProviderBase) p).isChecked(position);
            }

            setGridItemSelected(vh, selected);
            fillGridItemView(vh, position);
        }

        return convertView;
    }

    private void setEmptyLineListSelector(View v) {
        v.setBackgroundDrawable(SkinUtil.Drawables.TRANSPARENT);
    }

    /**
     * A size setting of 2 or 3 picks the matching layout; any other value falls back to
     * element_list.
     */
    private int listItemLayout() {
        int layout = R.layout.element_list;
        switch (getLister().mSettings.getListItemSize()) {
            case 2:
                layout = R.layout.element_list2;
                break;
            case 3:
                layout = R.layout.element_list3;
                break;
        }
        return layout;
    }

    /**
     * Same mapping as listItemLayout, applied to the grid size setting.
     */
    private int gridItemLayout() {
        int layout = R.layout.element_grid;
        switch (getLister().mSettings.getGridItemSize()) {
            case 2:
                layout = R.layout.element_grid2;
                break;
            case 3:
                layout = R.layout.element_grid3;
                break;
        }
        return layout;
    }

    abstract public int getToolbarId();

    abstract public boolean isToolbarAlwaysOnTop();

    // Getters
    public FeDataProvider getDataSource() {
        return dataProvider;
    }

    /**
     * Casts to FeDataProviderBase, so any non-null data provider must be of that type.
     */
    public int getListerRunningMode() {
        if (dataProvider != null) {
            return ((FeDataProviderBase) dataProvider).getLister().getListerMode();
        } else {
            return 0;
        }
    }

    public FileLister getLister() {
        return FileLister.getInstance();
    }

    abstract public void fillListItemView(ListViewHolder vh, int index);

    abstract public void fillGridItemView(GridViewHolder vh, int index);

    /**
     * Tests the name in a fixed order and stops at the first match. Audio, image, APK and video go
     * through processThumbnails so that a real thumbnail may replace the default; the other known
     * types get a fixed skin icon, and unknown names get the generic file icon.
     */
    protected void setImageBasedOnFileType(int index, ImageView imgView) {
        String informationName = getDataSource().getName(index);

        if (FileOperator.isAudioFile(informationName)) {
            processThumbnails(R.drawable.audio, imgView, index);

        } else if (FileOperator.isImageFile(informationName)) {
            processThumbnails(R.drawable.image, imgView, index);

        } else if (FileOperator.isPdfFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.pdf_icon));

        } else if (FileOperator.isZipFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.zip));

        } else if (FileOperator.isRarFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.rar));

        } else if (FileOperator.isWordFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.doc));

        } else if (FileOperator.isPowerPointFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.ppt));

        } else if (FileOperator.isExcelFile(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));

        } else if (FileOperator.isExcel07File(informationName)) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));

        } else if (FileOperator.isApkPackage(informationName)) {
            // The APK default comes from the skin, while the audio, image and video defaults are
            // loaded by resource id from the app's resources.
            processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), imgView, index);

        } else if (FileOperator.isVideoFile(informationName)) {
            processThumbnails(R.drawable.video, imgView, index);

        } else {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.file));
        }
    }

    /**
     * Audio, image and video match by prefix, so "image/png" counts as an image; the other types
     * must match exactly. A null type gets the generic file icon.
     */
    protected void setImageBasedOnMimeType(String mimeType, int index, ImageView imgView) {
        if (mimeType == null) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.file));
        } else if (mimeType.startsWith("audio")) {
            processThumbnails(R.drawable.audio, imgView, index);

        } else if (mimeType.startsWith("image")) {
            processThumbnails(R.drawable.image, imgView, index);

        } else if (mimeType.equals("application/pdf")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.pdf_icon));

        } else if (mimeType.equals("application/zip")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.zip));

        } else if (mimeType.equals("application/rar")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.rar));

        } else if (mimeType.equals("application/msword")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.doc));

        } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.ppt));

        } else if (mimeType.equals("application/vnd.ms-excel")) {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.xls));

        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), imgView, index);

        } else if (mimeType.startsWith("video")) {
            processThumbnails(R.drawable.video, imgView, index);

        } else {
            imgView.setImageDrawable(SkinUtil.getDrawable(R.drawable.file));
        }
    }

    private void setListSelector(View v, boolean selected) {
        if (selected) {
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.list_selector_checked));
        } else {
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
        }
    }

    /**
     * Expects the view to be the row's CheckedTextView, whose tag holds the position set in
     * getListView. It reaches the row's ll_list layout through the check box's parent, then
     * recolours that layout's parent to match the new checked state.
     */
    private void onListViewClick(View view) {
        final CheckedTextView ctv = (CheckedTextView) view;
        ctv.toggle();
        LinearLayout ll = (LinearLayout) ((RelativeLayout) view.getParent()).findViewById(R.id.ll_list);
        RelativeLayout ll_main = (RelativeLayout) ll.getParent();
        FeDataProviderBase providerBase = (FeDataProviderBase) getDataSource();
        if (ctv.isChecked()) {
            providerBase.setChecked((Integer) ctv.getTag(), true);
            setListSelector(ll_main, true);
        } else {
            providerBase.setChecked((Integer) ctv.getTag(), false);
            setListSelector(ll_main, false);
        }
    }

    private void onGirdViewClick(View view) {
    }

    /**
     * After the click is handled, the toolbar state is reprocessed with this provider's toolbar id
     * and top-pinning flag.
     */
    @Override
    public void onClick(View view) {
        if (getLister().getListerMode() == 1) {
            onListViewClick(view);
        } else {
            onGirdViewClick(view);
        }

        ToolbarPainter.processToolbarState(getToolbarId(), isToolbarAlwaysOnTop());
    }

    /**
     * Loads the default drawable from the lister's resources rather than from the skin.
     */
    private void processThumbnails(int normalDefaultImageId, ImageView iv, int pos) {
        Resources res = getLister().getResources();
        Drawable d = res.getDrawable(normalDefaultImageId);

        processThumbnails(d, iv, pos);
    }

    /**
     * Shows the default image when this is not a thumb provider, when thumbnails are off for a
     * FeDataProviderBase source, or when the item has no thumb tag. A cached thumbnail is shown at
     * once.
     */
    public void processThumbnails(Drawable normalDefaultImage, ImageView iv, int pos) {
        if (this instanceof DataThumbViewProvider) {
            FeDataProvider p = getDataSource();
            if (p instanceof FeDataProviderBase && !showThumb) {
                iv.setImageDrawable(normalDefaultImage);
                return;
            }
        } else {
            iv.setImageDrawable(normalDefaultImage);
            return;
        }

        DataThumbViewProvider provider = (DataThumbViewProvider) this;
        String thumbId = provider.getThumbTag(pos);
        if (thumbId == null) {
            iv.setImageDrawable(normalDefaultImage);
            return;
        }

        Drawable d = ThumbHelper.getCachedThumb(thumbId);
        if (d != null) {
            iv.setImageDrawable(d);
        } else {
            // The tag lets the loader thread find this view once the thumbnail is ready
            iv.setTag(thumbId);
            // The default stays until the thumbnail arrives; nothing is loaded here, because
            // updateOnScreenThumbnail starts the load.
            iv.setImageDrawable(normalDefaultImage);
        }
    }

    /**
     * Static, so all view providers share it; every thumbnail update replaces it with a new pool.
     */
    private static ExecutorService threadPool;

    /**
     * Task handed to the pool that loads one thumbnail, identified by its tag, off the UI thread.
     */
    private class ThumbThread extends Thread {
        private String tag;

        public ThumbThread(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            super.run();

            DataThumbViewProvider tvp = (DataThumbViewProvider) FeDataViewProviderBase.this;
            // getThumb runs on the pool thread, which keeps the loading work off the UI thread.
            final Drawable d = tvp.getThumb(tag);
            if (d != null) {
                // Views may only be touched on the UI thread, so the result is posted there.
                FileLister.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbsListView v = FileLister.getInstance().mContentsListView;
                        // The target view is looked up by tag at delivery time, because the row
                        // that asked for it may since have been recycled or scrolled away. If no
                        // view carries the tag, the image is still cached for the next time the
                        // row is drawn.
                        if (v != null && v.getVisibility() == View.VISIBLE) {
                            ImageView iv = (ImageView) v.findViewWithTag(tag);
                            if (iv != null) {
                                iv.setImageDrawable(d);
                            }
                        }

                        ThumbHelper.cacheThumbDrawable(tag, d);
                    }
                });

            }
        }
    }

    /**
     * shutdownNow interrupts tasks still running in the old pool, so loads for rows that have left
     * the screen stop before a new pool is made.
     */
    private void stopAllThumbThread() {
        if (threadPool != null) {
            threadPool.shutdown();
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    /**
     * Last values reported by onScroll, read when scrolling stops.
     */
    private int fvi, vic;

    /**
     * Index of the last visible item: a first visible item of 10 with 8 visible gives 17.
     */
    private int lastItem = 0;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fvi = firstVisibleItem;
        vic = visibleItemCount;
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Loading starts only when the list is idle and shows items, so thumbnails are not started
        // while the user is still scrolling.
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && vic > 0) {
            if (pos != null) {
                pos.clear();
            } else {
                pos = new ArrayList<Integer>();
            }

            // The loop runs to fvi + vic inclusive, so fvi 10 and vic 8 record positions 10
            // through 18.
            for (int n = fvi; n <= fvi + vic; n++) {
                pos.add(n);
            }

            updateOnScreenThumbnail();

            NewAppManager.last_selector_index = getCount();

            if (dataProvider instanceof NewAppDataProvider && NewAppManager.autoLoading) {
                // With 20 items, the footer at position 20 is visible once lastItem reaches 20.
                // Loading then starts only if startIndex is not "-1" and no load is already
                // running.
                if (lastItem >= getCount() && getCount() >= 1 && !NewAppManager.startIndex.equals("-1")
                        && !loadingNewApps) {
                    loadingNewApps = true;
                    handler = new NewappHandler();
                    NewAppThread newAppThread = new NewAppThread();
                    newAppThread.start();

                }
            }

        }

        // Runs on every scroll state change, whether or not the list is idle.
        getLister().setPos(getLister().getVisiablePosition());
    }

    /**
     * Cancels the previous pool, then sizes a new one to one thread per recorded position so
     * visible thumbnails load in parallel. Positions at or beyond the real item count, such as the
     * footer row, are skipped, as are items without a thumb tag.
     */
    private void updateOnScreenThumbnail() {
        stopAllThumbThread();
        // Clearing the flag lets the next first show empty pos again.
        cleared4FirstView = false;
        if (pos == null || pos.size() == 0) {
            return;
        }
        threadPool = Executors.newFixedThreadPool(pos.size());
        if (this instanceof DataThumbViewProvider) {
            DataThumbViewProvider tvp = (DataThumbViewProvider) this;

            for (Integer i : pos) {
                String tag;

                int item_count = getLister().mContentsContainer.getCountTrue();
                if (i < item_count) {
                    tag = tvp.getThumbTag(i);
                    if (tag == null) {
                        continue;
                    }
                    if (tag != null) {
                        ThumbThread worker = new ThumbThread(tag);
                        threadPool.execute(worker);
                    }
                }
            }
        }
        // shutdown lets the queued tasks finish but accepts no more, so the pool winds down on its
        // own after the last thumbnail.
        threadPool.shutdown();
    }

    public String getTabName() {
        return "NoName";
    }

    /**
     * Hides every system menu item listed in SYS_MENU_IMG. Each listed id must be present in the
     * menu, because the found item is used without a null check.
     */
    public void processOptionsMenu(Menu menu) {
        for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
            MenuItem mi = menu.findItem(FileLister.SYS_MENU_IMG[i][0]);
            mi.setVisible(false);
        }
    }

    /**
     * The position-based variant returns the package manager's default activity icon whatever the
     * position.
     */
    public Drawable getApkIcon(int pos) {
        PackageManager pm = getLister().getPackageManager();
        return pm.getDefaultActivityIcon();
    }

    /**
     * Hides each menu item whose id is in the set; ids that are not in the menu are ignored.
     */
    public void setMenuItemVisable(Set<Integer> mapKeys, Menu menu) {
        Iterator<Integer> i = mapKeys.iterator();
        while (i.hasNext()) {
            Integer res = i.next();
            MenuItem mi = menu.findItem(res);
            if (mi != null) {
                mi.setVisible(false);
            }
        }
    }

    /**
     * Uses the container's true count and clamps a negative count to 0.
     */
    public int getCount() {
        int count = getLister().mContentsContainer.getCountTrue();
        if (count <= 0) {
            count = 0;
        }
        return count;
    }

    /**
     * Only thumb providers build image thumbnails; other providers get null.
     */
    public Drawable getImageThumb(String path) {
        if (this instanceof DataThumbViewProvider) {
            return ThumbnailUtils.getImageThumb(getLister(), path);
        }
        return null;
    }

    /**
     * Requires SDK 8 or newer and a thumb provider. Returns null otherwise, or when no frame could
     * be taken from the file.
     */
    public Drawable getVideoThumb(String path) {
        BitmapDrawable d = null;
        if (SysInfo.getSDKVersion() >= 8 && this instanceof DataThumbViewProvider) {
            Bitmap bitmap = android.media.ThumbnailUtils.createVideoThumbnail(path, 3);
            if (bitmap != null) {
                d = new BitmapDrawable(getLister().getResources(), bitmap);
            }
        }
        return d;
    }

    /**
     * Follows the same SDK and provider checks as getVideoThumb, with the bitmap read from the
     * audio file.
     */
    public Drawable getMusicThumb(String path) {
        BitmapDrawable d = null;
        if (SysInfo.getSDKVersion() >= 8 && this instanceof DataThumbViewProvider) {
            Bitmap bitmap = ThumbnailUtils.getMusicThumb(path);
            if (bitmap != null) {
                d = new BitmapDrawable(getLister().getResources(), bitmap);
            }
        }
        return d;
    }

    /**
     * For a thumb provider, returns the APK's own icon when the setting is on and the source is a
     * FeDataProviderBase, and the default activity icon otherwise. Other providers get null.
     */
    public Drawable getApkIcon(String apkFilePath) {
        if (this instanceof DataThumbViewProvider) {
            FeDataProvider p = getDataSource();
            if (p instanceof FeDataProviderBase && showApkIcon) {
                return FePackage.getLocalApkIcon(getLister().getPackageManager(), apkFilePath);
            } else {
                PackageManager pm = getLister().getPackageManager();
                return pm.getDefaultActivityIcon();
            }
        }

        return null;
    }

    /**
     * Holds a row's child views. They are looked up on the first init only, and later inits reuse
     * them.
     */
    public class ListViewHolder {
        public ImageView iv;
        public TextView tv;
        public RelativeLayout ll;
        public TextView tv_file_info;
        public CheckedTextView ctv_sel;

        /**
         * False until the first init looks up the children and applies the skin colours.
         */
        boolean init = false;

        protected ListViewHolder() {

        }

        void init(View view) {
            if (view instanceof LinearLayout) {
                ll = (RelativeLayout) getLister().getLayoutInflater().inflate(listItemLayout(), null);
            } else {
                ll = (RelativeLayout) view;
            }

            if (!init) {
                tv = (TextView) view.findViewById(R.id.tv_list_file_name);
                tv_file_info = (TextView) view.findViewById(R.id.tv_list_file_size);
                iv = (ImageView) view.findViewById(R.id.iv_list_file_icon);
                ctv_sel = (CheckedTextView) view.findViewById(R.id.ctv_sel);
                tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
                tv_file_info.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
                ctv_sel.setCheckMarkDrawable(SkinUtil.getDrawable(R.drawable.checkbox));
                init = true;
            } else {
                tv.setVisibility(View.VISIBLE);
                tv_file_info.setVisibility(View.VISIBLE);
                iv.setVisibility(View.VISIBLE);
                ctv_sel.setVisibility(View.VISIBLE);
            }

            // Check box clicks are handled by the current provider's view provider
            FeDataProvider dataProvider = FileLister.getCurrentProvider();
            // The listener comes from the current provider's view provider, not from this
            // instance, so clicks go to whichever view provider is active.
            DataViewProvider viewProvider = dataProvider.getViewProvider();
            // The cast requires that view provider to implement View.OnClickListener, as this
            // class does.
            ctv_sel.setOnClickListener((View.OnClickListener) viewProvider);
        }
    }

    /**
     * Looks up the cell's children once at construction and applies the skin colours; init only
     * restores visibility when the cell is reused.
     */
    public class GridViewHolder {
        public RelativeLayout ll;
        public ImageView iv;
        public TextView tv;
        public ImageView iv_sel;

        GridViewHolder(View view) {
            if (view instanceof LinearLayout) {
                ll = (RelativeLayout) getLister().getLayoutInflater().inflate(gridItemLayout(), null);
            } else {
                ll = (RelativeLayout) view;
            }

            iv = (ImageView) view.findViewById(R.id.grid_item_iv);
            tv = (TextView) view.findViewById(R.id.grid_item_tv);
            iv_sel = (ImageView) view.findViewById(R.id.grid_item_sel_iv);

            tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
            iv_sel.setImageDrawable(SkinUtil.getDrawable(R.drawable.grid_batch_select));
            init();
        }

        void init() {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSimpleList() {
        return simpleList;
    }

    //更新网络应用消息
    public class NewappHandler extends Handler {
        /**
         * Runs on the thread that created the handler, which is the UI thread in both start paths.
         * It clears loadingNewApps first, so another load can start whatever the outcome.
         */
        @Override
        public void handleMessage(Message msg) {
            loadingNewApps = false;
            switch (msg.what) {

                // The code R.string.get_new_app marks a fetch that returned entries.
                case R.string.get_new_app:
                    //若已存在，不再添加
                    for (int i = 0; i < NewAppManager.lists.size(); i++) {
                        // Each fetched entry is appended only if the provider's list does not
                        // already contain it by equals, so repeating a fetch adds no duplicates.
                        if (!((NewAppDataProvider) dataProvider).newApps.contains(NewAppManager.lists.get(i))) {
                            ((NewAppDataProvider) dataProvider).newApps.add(NewAppManager.lists.get(i));
                        }
                    }
                    //加载数据成功
                    loadingLaout.setVisibility(View.VISIBLE);
                    // Hides the more text after a successful load.
                    textViewMore.setVisibility(View.GONE);
                    //更新ui
                    getLister().mContentsContainer.notifyDataSetChanged();
                    // Notifies the adapter and then refreshes the lister, so the new entries and
                    // the moved footer are drawn.
                    getLister().refresh();

                    break;

                // Any other code means the fetch returned nothing, so the whole footer is hidden.
                default:
                    //未获取数据
                    loadingLaout.setVisibility(View.GONE);
                    textViewMore.setVisibility(View.GONE);
            }
        }
    }

    //获取网络应用
    class NewAppThread extends Thread {
        /**
         * Runs the fetch off the UI thread and reports through the current handler, which must be
         * set before start, as both start paths do.
         */
        @Override
        public void run() {
            Message msg;
            // 清空数据
            if (NewAppManager.lists.size() >= 0) {
                NewAppManager.lists.clear();
            }
            // 获取网络应用信息
            NewAppManager.lists = ((NewAppDataProvider) dataProvider).manager.getResult();
            // 判断是否获取到数据
            if (NewAppManager.lists.size() > 0) {
                // An empty result sends a message whose what is 0, which NewappHandler treats as
                // no data.
                msg = handler.obtainMessage(R.string.get_new_app);
            } else {
                msg = handler.obtainMessage();
            }
            handler.sendMessage(msg);
        }
    }

}
