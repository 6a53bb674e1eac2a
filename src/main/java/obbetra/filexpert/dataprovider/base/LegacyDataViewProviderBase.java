/*
 * Turns a LegacyDataViewProviderBase data source into file-browser rows or grid cells and handles
 * the clicks and scrolling on them. The per-item getView picks list or grid rendering from the
 * data source's list mode. It recycles views through ListViewHolder or GridViewHolder, resets
 * shared widgets and the selection, tag and favorite state, and then calls the subclass fill
 * method. Select and favorite check boxes report back through onClick, which updates the
 * provider's checked state or the bookmarks. For quick-send providers, a scroll that stops on the
 * last row starts a worker thread that loads another batch into a static temp list, and
 * QuiciSendHandler merges it into the provider and refreshes.
 */
package obbetra.filexpert.dataprovider.base;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvolio.java.L;
import com.valvolio.quicksend.QuickSend;
import com.valvolio.tag.TagManager;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.CheckedTextView;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileAdapter;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FileOperator;

public abstract class LegacyDataViewProviderBase implements DataViewProvider, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Read once from FeApp in each constructor. GridViewHolder also reads it to pick the theme.
     */
    protected final FileExpertSettings mSettings;
    /**
     * Holds the loading footer most recently inflated for a quick-send page, so the handler can
     * hide it once a batch has arrived.
     */
    private LinearLayout layout_qk_loading;

    /**
     * Supplies the FileAdapter and the FileLister. getView, getCount and onScrollStateChanged all
     * dereference it.
     */
    protected LegacyPageData<?> mPageData;
    protected LegacyDataProviderBase dataProvider;
    /**
     * Replaced with a new QuiciSendHandler each time a quick-send load starts. The worker thread
     * posts its result through whichever instance is current.
     */
    public Handler handler;
    /**
     * Set to true before a quick-send worker starts and cleared only in QuiciSendHandler, so a
     * second load can't start while one is running.
     */
    private boolean qkLoading = false;
    /**
     * 标记该DataViewProvider是否是第一次显示数据
     */
    protected boolean firstShow;

    /**
     * 标记为第一次显示
     */
     public void setFirstShow() {
        // Together with cleared4FirstView, this makes the next getView call reset the pos log, but
        // only once.
        this.firstShow = true;
    }

    /**
     * 标记是否完成过第一次show清空操作
     */
    protected boolean cleared4FirstView = false;

    /**
     * firstShow阶段处理缩略图
     */
    public void processThumb4FirstShow() {

    }

    @Override
    public void onSettingsChanged() {
        // Re-reads the list style so that isSimpleList reflects a changed setting without
        // rebuilding this provider.
        simpleList = mSettings.getSimpleListShow();
    }

    /**
     * 设置当前style的数据源
     */
    @Override
    public void setDataSource(FeDataProvider dataProvider) {
        // The argument must be a LegacyDataProviderBase; any other FeDataProvider fails the cast
        // with ClassCastException.
        this.dataProvider = (LegacyDataProviderBase) dataProvider;
    }

    /**
     * Starts at 1, which isSimpleList treats as not simple, until a constructor or
     * onSettingsChanged reads the setting.
     */
    private int simpleList = 1;

    /**
     * Leaves mPageData and dataProvider null. dataProvider can be supplied later through
     * setDataSource, but mPageData must also be set before any view is built or counted.
     */
    public LegacyDataViewProviderBase() {
        mSettings = FeApp.getSettings();
        simpleList = mSettings.getSimpleListShow();
    }

    public LegacyDataViewProviderBase(LegacyPageData<?> pageData, LegacyDataProviderBase dataProvider) {
        this.mPageData = pageData;
        this.dataProvider = dataProvider;
        mSettings = FeApp.getSettings();
        simpleList = mSettings.getSimpleListShow();
    }

    /**
     * Called only for non-empty items, after the base class has reset visibility, tags and
     * selection, so a subclass can override any of them.
     */
    public abstract void fillListItemView(ListViewHolder viewHolder, int position);

    public abstract void fillGridItemView(GridViewHolder viewHolder, int position);

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching, so the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_my_file, container, false);
    }

    private int posIndex = 0;
    /**
     * Holds item indices. getView appends a running call count to it, and onScrollStateChanged
     * replaces it with the visible range when scrolling stops.
     */
    protected List<Integer> pos;

    /**
     * 获取列表项视图
     */
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (pos == null) {
            pos = new ArrayList<Integer>();
        }
        // Only the first call after setFirstShow resets the log. This class never clears
        // cleared4FirstView, so later setFirstShow calls do not reset it again.
        if (firstShow && !cleared4FirstView) {
            pos.clear();
            posIndex = 0;
            cleared4FirstView = true;
        }
        // Records how many times getView has been called, not the adapter position. For example,
        // three calls after a reset leave pos = [0, 1, 2].
        pos.add(posIndex);
        posIndex++;
        View list = null;

        // Shows the loading footer for a quick-send provider whose static endTag is not 1, at the
        // slot just past the last real item. For example, with 20 real items, position 20 gets the
        // footer. With no real items, no footer is shown.
        if (((dataProvider instanceof QkReciveFileDataProvider) && (QkReciveFileDataProvider.endTag != 1)
                || (dataProvider instanceof QkSendFilesDataProvider) && (QkSendFilesDataProvider.endTag != 1))
                && (position == getCount()) && (getCount() >= 1)) {
            // A fresh footer is inflated on every such call and carries no holder tag. Because of
            // that, a later list or grid bind always inflates a new view instead of reusing it.
            layout_qk_loading = (LinearLayout) inflater.inflate(R.layout.qk_data_loading, null);
            TextView tV_qk_data = (TextView) layout_qk_loading.findViewById(R.id.tv_qk_data);
            ProgressBar pBar_qk_data = (ProgressBar) layout_qk_loading.findViewById(R.id.pbar_qk_data);
            list = layout_qk_loading;
        } else {
            list = this.getDataSource().getListMode() == LegacyPageData.LIST_MODE ? getListView(inflater, position, convertView, parent) : getGridView(inflater, position, convertView,
                    parent);
        }
        return list;

    }

    /**
     * Reuses convertView only when it carries a ListViewHolder. Grid cells and the untagged
     * quick-send footer are replaced with a newly inflated row.
     */
    protected View getListView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(listItemLayout(), null);
            holder = new ListViewHolder();
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (!(tag instanceof ListViewHolder)) {
                convertView = inflater.inflate(listItemLayout(), null);
                holder = new ListViewHolder();
                convertView.setTag(holder);
            } else
                holder = (ListViewHolder) convertView.getTag();
        }
        // On first use, init looks up the child views. On reuse it restores the visibility that an
        // earlier empty or non-pasteboard bind may have hidden. Both paths re-register this
        // provider as the click listener.
        holder.init(this, convertView);
        // The icon tag is cleared on every bind, so nothing stored on it for an earlier position
        // carries over to this one.
        holder.iv.setTag(null);
        // Placeholder rows use INVISIBLE rather than GONE for the text and icon so the row keeps
        // its normal height. The favorite button and tag icon are removed entirely.
        if (mPageData.mFileAdapter.isEmptyItem(position)) {
            holder.ctv_sel.setVisibility(View.INVISIBLE);
            holder.tv_file_info.setVisibility(View.INVISIBLE);
            holder.tv.setVisibility(View.INVISIBLE);
            holder.iv.setVisibility(View.INVISIBLE);
            if (holder.ctv_fav != null) {
                holder.ctv_fav.setVisibility(View.GONE);
            }
            holder.tag.setVisibility(View.GONE);
            setEmptyLineListSelector(holder.ll);
        } else {
            // The position stored in the tag is what onClick casts back to an Integer to find the
            // item.
            holder.ctv_sel.setTag(position);// 勾选框
            if (holder.ctv_fav != null) {
                holder.ctv_fav.setTag(position);// 收藏按钮
            }
            // File info starts hidden on every bind, and fillListItemView may show it again.
            holder.tv_file_info.setVisibility(View.GONE);
            // Only pasteboard-style sources show the check state, tag icon and favorite state.
            // Every other source hides the check box and favorite button and shows no selection.
            if (getDataSource() instanceof PasteboardDataProvider) {
                boolean checked = getDataSource().isChecked(position);
                holder.ctv_sel.setChecked(checked);
                // 显示标签和收藏状态
                if (holder.ctv_fav != null && this.getDataSource() instanceof FeLogicFileDataProvider) {
                    FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
                    FeLogicFile file = p.getWritableLogicFile(position);
                    if (file != null) {
                        // The tag icon is shown only when the path has a tag. Otherwise it stays
                        // GONE, as ListViewHolder.init set it on reuse. Theme mode 1 selects the
                        // dark drawable.
                        boolean tagExist = TagManager.isFileHasTag(file.getPath());
                        if (tagExist) {
                            if (FeApp.getSettings().getFeThemeMode() == 1) {
                                holder.tag.setImageResource(R.drawable.img_tag_little_dark);
                            } else {
                                holder.tag.setImageResource(R.drawable.img_tag_little);
                            }
                            holder.tag.setVisibility(View.VISIBLE);
                        }
                        // Set on every bind because a recycled row still carries the check state
                        // of the item it showed before.
                        boolean isFav = FeBookmarkMgr.isFileFav(file.getPath());
                        holder.ctv_fav.setChecked(isFav);
                    }
                }
                setListSelector(holder.ll, checked);
            } else {
                holder.ctv_sel.setVisibility(View.GONE);
                if (holder.ctv_fav != null) {
                    holder.ctv_fav.setVisibility(View.GONE);
                }
                setListSelector(holder.ll, false);
                holder.tag.setVisibility(View.GONE);
            }

            // Runs last, so the subclass sees a row whose visibility and selection are already
            // reset.
            fillListItemView(holder, position);
        }

        return convertView;
    }

    private void setListSelector(View v, boolean checked) {
    }

    private void setGridItemSelected(GridViewHolder holder, boolean selected) {
        setListSelector(holder.ll, selected);
    }

    /**
     * Uses the same reuse pattern as getListView, but keyed on GridViewHolder, and the layout
     * comes from gridItemLayout.
     */
    protected View getGridView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder = null;
        FileAdapter adapter = mPageData.mFileAdapter;
        if (convertView == null) {
            convertView = inflater.inflate(gridItemLayout(), null);
            gridViewHolder = new GridViewHolder(convertView);
            convertView.setTag(gridViewHolder);
        } else {
            Object object = convertView.getTag();
            if (!(object instanceof GridViewHolder)) {
                convertView = inflater.inflate(gridItemLayout(), null);
                gridViewHolder = new GridViewHolder(convertView);
                convertView.setTag(gridViewHolder);
            } else
                gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        gridViewHolder.init(this);
        gridViewHolder.iv.setTag(null);
        if (adapter.isEmptyItem(position)) {
            gridViewHolder.iv.setVisibility(View.INVISIBLE);
            gridViewHolder.tv.setVisibility(View.INVISIBLE);
            setEmptyLineListSelector(gridViewHolder.ll);
            gridViewHolder.ctv_select.setVisibility(View.GONE);
        } else {
            // The check box is visible only for pasteboard-style sources. The position tag is
            // still set on every non-empty cell.
            if (this.getDataSource() instanceof PasteboardDataProvider) {
                boolean checked = (this.getDataSource().isChecked(position));
                gridViewHolder.ctv_select.setChecked(checked);
                gridViewHolder.ctv_select.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.ctv_select.setVisibility(View.GONE);
            }
            gridViewHolder.ctv_select.setTag(position);
            LegacyDataProviderBase p = this.getDataSource();
            // Checked state is read from the provider for every source type, not only pasteboard
            // ones.
            boolean selected = p.isChecked(position);
            setGridItemSelected(gridViewHolder, selected);
            fillGridItemView(gridViewHolder, position);
        }
        return convertView;

    }

    public LegacyDataProviderBase getDataSource() {
        return this.dataProvider;
    }

    /**
     * Both this method and GridViewHolder reach the lister through mPageData, while
     * ListViewHolder.init uses FileLister.getInstance() instead.
     */
    public FileLister getLister() {
        return this.mPageData.getLister();
    }

    /**
     * Tests the item name against each file type in turn, and the first match wins. Audio, image,
     * APK and video names go through processThumbnails so a subclass can replace the default icon
     * with a thumbnail. Other types get a fixed icon, and a null name leaves the ImageView
     * unchanged.
     */
    protected void setImageBasedOnFileType(int position, ImageView imageView) {
        FileLister instance = getLister();
        Resources resources = instance.getResources();

        LegacyDataProviderBase p = this.getDataSource();
        String name = p.getName(position);
        if (name != null) {
            if (FileOperator.isAudioFile(name)) {
                processThumbnails(resources.getDrawable(R.drawable.img_class_music_icon), imageView, position);
            } else if (FileOperator.isImageFile(name)) {
                processThumbnails(resources.getDrawable(R.drawable.img_class_gallery_icon), imageView, position);
            } else if (FileOperator.isPdfFile(name)) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_type_pdf_icon));
            } else if (FileOperator.isRarFile(name)) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_class_rar_icon));
            } else if (FileOperator.isWordFile(name)) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_type_doc_icon));
            } else if (FileOperator.isPowerPointFile(name)) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_type_ppt_icon));
            } else if (FileOperator.isExcelFile(name)) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_type_xls_icon));
            } else if (FileOperator.isExcel07File(name)) {
                // Both Excel checks map to the same spreadsheet icon.
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_type_xls_icon));
            } else if (FileOperator.isApkPackage(name)) {
                processThumbnails(resources.getDrawable(R.drawable.img_class_apk_icon), imageView, position);
            } else if (FileOperator.isVideoFile(name)) {
                processThumbnails(resources.getDrawable(R.drawable.img_class_video_icon), imageView, position);
            } else {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.img_class_file_icon));
            }
        }
    }

    /**
     * Matches audio, image and video by prefix and other types by the exact string. For example,
     * "image/png" takes the thumbnail path, while "application/x-zip" falls through to the generic
     * file icon. A null type also gets the generic icon.
     */
    protected void setImageBasedOnMimeType(String mimeType, int position, ImageView iv) {
        FileLister instance = getLister();
        Resources resources = instance.getResources();
        if (mimeType == null) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_class_file_icon));
        } else if (mimeType.startsWith("audio")) {
            processThumbnails(R.drawable.img_class_music_icon, iv, position);
        } else if (mimeType.startsWith("image")) {
            processThumbnails(R.drawable.img_class_gallery_icon, iv, position);
        } else if (mimeType.equals("application/pdf")) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_type_pdf_icon));
        } else if (mimeType.equals("application/zip")) {
            // zip and rar share the archive icon.
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_class_rar_icon));
        } else if (mimeType.equals("application/rar")) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_class_rar_icon));
        } else if (mimeType.equals("application/msword")) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_type_doc_icon));
        } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_type_ppt_icon));
        } else if (mimeType.equals("application/vnd.ms-excel")) {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_type_xls_icon));
        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            processThumbnails(resources.getDrawable(R.drawable.img_class_apk_icon), iv, position);
        } else if (mimeType.startsWith("video")) {
            processThumbnails(R.drawable.img_class_video_icon, iv, position);
        } else {
            iv.setImageDrawable(resources.getDrawable(R.drawable.img_class_file_icon));
        }
    }

    /**
     * Resolves the resource id through the lister's Resources and then defers to the overridable
     * Drawable version.
     */
    private void processThumbnails(int defaultIconId, ImageView iv, int position) {
        processThumbnails(getLister().getResources().getDrawable(defaultIconId), iv, position);
    }

    /**
     * 处理缩略图，根据数据源重载此函数
     * 默认函数只设置了默认文件类型图标
     */
    public void processThumbnails(Drawable defaultIcon, ImageView iv, int position) {
        // Subclasses override this to load a real thumbnail into iv. The base version only shows
        // the type icon.
        iv.setImageDrawable(defaultIcon);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id: favorite button, then select box. Any other view falls
        // through to the list or grid handler chosen by the current list mode.
        final int favId = R.id.ctv_file_fav;
        final int selectId = R.id.ctv_select;
        if (v.getId() == favId) {
            CheckedTextView ctv_fav_btn = (CheckedTextView) v;
            if (this.getDataSource() instanceof FeLogicFileDataProvider) {
                FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
                // getListView stored the item position in this tag.
                int i = (Integer) ctv_fav_btn.getTag();
                FeLogicFile file = p.getWritableLogicFile(i);
                if (file != null) {
                    boolean isFav = FeBookmarkMgr.isFileFav(file.getPath());
                    if (isFav) {
                        // The statistics call records the click before the bookmark change and
                        // whether or not that change succeeds.
                        StatisticsHelper.recordActionIdClick(this.getDataSource().getHandleMode(),
                                40,
                                3);
                        // The button toggles only when the bookmark change succeeds, so it stays
                        // in step with FeBookmarkMgr.
                        if (FeBookmarkMgr.remove(file.getPath())) {
                            ctv_fav_btn.toggle();
                        }
                    } else {
                        StatisticsHelper.recordActionIdClick(this.getDataSource().getHandleMode(),
                                21,
                                3);
                        if (FeBookmarkMgr.addFeLogicFile(file)) {
                            ctv_fav_btn.toggle();
                        }
                    }
                }
            }


        } else if (v.getId() == selectId) {
            CheckedTextView ctv_select_btn = (CheckedTextView) v;
            if (this.getDataSource() instanceof PasteboardDataProvider) {
                int posi = (Integer) ctv_select_btn.getTag();
                // 拷贝粘贴场景
                LegacyDataProviderBase providerBase = this.getDataSource();
                // For TypeItemDataProvider, clearing all selections first makes the selection
                // single-choice.
                if (providerBase instanceof TypeItemDataProvider) {
                    providerBase.deselectAll();
                }
                // The state is read before toggling: a checked box clears the item, and an
                // unchecked box selects it. The provider is updated first and then the view.
                if (ctv_select_btn.isChecked()) {
                    providerBase.setChecked(posi, false);
                    ctv_select_btn.toggle();
                } else {
                    providerBase.setChecked(posi, true);
                    ctv_select_btn.toggle();
                }
            }
        } else if (this.getDataSource().getListMode() == LegacyPageData.LIST_MODE) {
            onListViewClick(v);
        } else {
            onGirdViewClick(v);
        }

    }

    /**
     * Unlike the select branch, this toggles the view first and then copies its new state into the
     * provider at the position taken from the tag.
     */
    private void onListViewClick(View v) {
        CheckedTextView ctv = (CheckedTextView) v;
        ctv.toggle();
        LegacyDataProviderBase providerBase = this.getDataSource();
        if (providerBase instanceof TypeItemDataProvider) {
            providerBase.deselectAll();
        }
        if (ctv.isChecked()) {
            providerBase.setChecked((Integer) ctv.getTag(), true);
        } else {
            providerBase.setChecked((Integer) ctv.getTag(), false);
        }
    }

    private void onGirdViewClick(View v) {



    }

    @Override
    public String getTabName() {
        // Default tab title, meant to be overridden by subclasses.
        return "NoName";
    }


    /**
     * Caches the child views of a list row. It is an inner class, and instances live in the row's
     * tag across recycling.
     */
    public class ListViewHolder {
        public ImageView tag;
        public TextView tv;
        public TextView tv_file_info;
        public ImageView iv;
        public CheckedTextView ctv_sel;
        public CheckedTextView ctv_fav;//收藏按钮
        public ImageView iv_new_img;
        public LinearLayout ll;
        /**
         * Once set, later init calls skip the lookups and only reset visibility.
         */
        boolean init = false;

        void init(LegacyDataViewProviderBase viewProvider, View v) {
            // The root is reassigned on every call, because it is the only field set outside the
            // first-time path.
            this.ll = (LinearLayout) v;
            if (!this.init) {
                FileLister lister = FileLister.getInstance();
                Resources resources = lister.getResources();
                tv = (TextView) v.findViewById(R.id.tv_list_file_name);
                tv_file_info = (TextView) v.findViewById(R.id.tv_list_file_size);
                iv = (ImageView) v.findViewById(R.id.iv_list_file_icon);
                ctv_sel = (CheckedTextView) v.findViewById(R.id.ctv_sel);
                try {
                    ctv_fav = (CheckedTextView) v.findViewById(R.id.ctv_file_fav);
                } catch (NoSuchFieldError e) {
                    e.printStackTrace();
                }
                iv_new_img = (ImageView) v.findViewById(R.id.iv_list_new_icon);
                iv_new_img.setImageDrawable(resources.getDrawable(R.drawable.new_spot));

                // Set Checkbox icon
                ctv_sel.setCheckMarkDrawable(resources.getDrawable(R.drawable.checkbox));
                // Theme mode 1 replaces the checkbox drawable set on the line above with the dark
                // variant.
                if (FeApp.getSettings().getFeThemeMode() == 1) {
                    ctv_sel.setCheckMarkDrawable(resources.getDrawable(R.drawable.checkbox_dark));
                } else {
                    ctv_sel.setCheckMarkDrawable(resources.getDrawable(R.drawable.checkbox));
                }
                if (ctv_fav != null) {
                    if (FeApp.getSettings().getFeThemeMode() == 1) {
                        ctv_fav.setCheckMarkDrawable(resources.getDrawable(R.drawable.fav_selector_dark));
                    } else {
                        ctv_fav.setCheckMarkDrawable(resources.getDrawable(R.drawable.fav_selector));
                    }
                }

                tag = (ImageView) v.findViewById(R.id.tv_tags);
                iv_new_img.setVisibility(View.GONE);

                this.init = true;
            } else {
                // The reuse path undoes any hiding left by an earlier bind: the tag icon and
                // new-spot go back to GONE and the rest back to VISIBLE.
                this.tv.setVisibility(View.VISIBLE);
                this.tv_file_info.setVisibility(View.VISIBLE);
                this.iv.setVisibility(View.VISIBLE);
                this.ctv_sel.setVisibility(View.VISIBLE);
                this.tag.setVisibility(View.GONE);
                if (ctv_fav != null) {
                    ctv_fav.setVisibility(View.VISIBLE);
                }
                iv_new_img.setVisibility(View.GONE);
            }
            // Re-registered on every bind so clicks always reach the provider that bound this row.
            ctv_sel.setOnClickListener(viewProvider);
            if (ctv_fav != null) {
                ctv_fav.setOnClickListener(viewProvider);
            }

        }
    }

    /**
     * An inner class, so the constructor can reach the outer getLister() and mSettings to choose
     * theme drawables.
     */
    public class GridViewHolder {
        public RelativeLayout ll;
        public ImageView iv;
        public TextView tv;
        public ImageView iv_new_img;
        public CheckedTextView ctv_select;

        GridViewHolder(View v) {
            FileLister instance = getLister();
            Resources resources = instance.getResources();
            this.ll = (RelativeLayout) v;
            this.iv = (ImageView) v.findViewById(R.id.grid_item_iv);
            this.tv = (TextView) v.findViewById(R.id.grid_item_tv);
            this.iv_new_img = (ImageView) v.findViewById(R.id.grid_item_new_iv);
            this.iv_new_img.setImageDrawable(resources.getDrawable(R.drawable.new_spot));
            try {
                this.ctv_select = (CheckedTextView) v.findViewById(R.id.ctv_select);
            } catch (NoSuchFieldError ex) {
                ex.printStackTrace();
            }
            if (mSettings.getFeThemeMode() == 1) {
                ctv_select.setCheckMarkDrawable(resources.getDrawable(R.drawable.checkbox_dark));
            } else {
                ctv_select.setCheckMarkDrawable(resources.getDrawable(R.drawable.checkbox));
            }


        }

        /**
         * Called on every grid bind to restore visibility after an empty-cell bind and to rebind
         * the select listener.
         */
        void init(LegacyDataViewProviderBase viewProvider) {
            this.iv_new_img.setVisibility(View.GONE);
            this.iv.setVisibility(View.VISIBLE);
            this.tv.setVisibility(View.VISIBLE);
            this.ctv_select.setOnClickListener(viewProvider);
        }
    }

    private void setEmptyLineListSelector(View v) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the window for onScrollStateChanged. For example, firstVisibleItem 10 with 8
        // visible gives lastVisibleIndex 17.
        fvi = firstVisibleItem;
        vic = visibleItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private int fvi;
    private int vic;
    private int lastVisibleIndex;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state 0 is SCROLL_STATE_IDLE, so this block runs only when scrolling stops with
        // at least one item visible.
        if ((scrollState == 0) && (vic > 0)) {
            L.dFrank("scrollState==" + scrollState);
            if (pos != null) {
                this.pos.clear();
            } else {
                pos = new ArrayList<Integer>();
            }
            // The bound is inclusive of fvi + vic. For example, fvi 10 with vic 8 stores 10
            // through 18, which is nine entries.
            for (int i = fvi; i <= fvi + vic; i++) {

                pos.add(i);

            }
            // Starts a load only when the footer is within the visible range and no load is
            // running. For example, with 20 items the footer is at 20, so fvi 13 with vic 8 gives
            // a last index of 20, which is at least 20, and the load starts.
            if (((dataProvider instanceof QkReciveFileDataProvider) && (QkReciveFileDataProvider.endTag != 1)
                    || (dataProvider instanceof QkSendFilesDataProvider) && (QkSendFilesDataProvider.endTag != 1))
                    && (lastVisibleIndex >= getCount()) && (getCount() >= 1) && !qkLoading) {
                qkLoading = true;
                // The handler is created here, on the thread that delivers scroll callbacks, so
                // handleMessage runs on that thread.
                handler = new QuiciSendHandler();
                QkSendThread qThread = new QkSendThread();
                qThread.start();

            }
        }
        L.dFrank("mPageData.setPos==");
        // Runs on every scroll state change, not only when scrolling stops.
        mPageData.setPos(mPageData.getVisiablePosition());
    }

    /**
     * Runs off the UI thread. It fetches the next quick-send batch from the static startTag into
     * the static tampList, then posts to handler. The message code tells the handler which list,
     * if any, holds new data.
     */
    class QkSendThread extends Thread {

        @Override
        public void run() {
            if (dataProvider instanceof QkReciveFileDataProvider) {
                if (QkReciveFileDataProvider.tampList == null) {
                    QkReciveFileDataProvider.tampList = new ArrayList<>();
                } else if (QkReciveFileDataProvider.tampList.size() >= 0) {
                    QkReciveFileDataProvider.tampList.clear();
                }

                // A fresh provider instance is passed to QuickSend, and the returned list replaces
                // tampList.
                QkReciveFileDataProvider.tampList = QuickSend.getReveiveList(new QkReciveFileDataProvider(), getLister(),
                        QkReciveFileDataProvider.startTag);
                Message msg;
                if (QkReciveFileDataProvider.tampList != null && QkReciveFileDataProvider.tampList.size() > 0) {
                    // A string resource id serves only as a message code so the handler knows the
                    // received list is non-empty.
                    msg = handler.obtainMessage(R.string.quick_send_receive);

                } else {
                    // An empty result sends code 0. The handler then merges nothing but still
                    // hides the footer and refreshes.
                    msg = handler.obtainMessage();
                }

                handler.sendMessage(msg);
            } else if (dataProvider instanceof QkSendFilesDataProvider) {
                if (QkSendFilesDataProvider.tampList == null) {
                    QkSendFilesDataProvider.tampList = new ArrayList<>();
                } else if (QkSendFilesDataProvider.tampList.size() >= 0) {
                    QkSendFilesDataProvider.tampList.clear();
                }

                QkSendFilesDataProvider.tampList = QuickSend.getSentList(new QkSendFilesDataProvider(), getLister(),
                        QkSendFilesDataProvider.startTag);
                Message msg;
                if (QkSendFilesDataProvider.tampList != null && QkSendFilesDataProvider.tampList.size() > 0) {
                    // The same string-id message code scheme is used for the sent list.
                    msg = handler.obtainMessage(R.string.quick_send_sent);

                } else {
                    msg = handler.obtainMessage();
                }

                handler.sendMessage(msg);
            }

        }


    }

    /**
     * Merges the batch that the worker left in the static tampList into the current provider's
     * fileList, then hides the footer and redraws.
     */
    public class QuiciSendHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread, so no new worker can start before this method returns.
            qkLoading = false;

            // Entries already present by equals are skipped, so overlapping batches add no
            // duplicates.
            if (message.what == R.string.quick_send_sent) {
                for (int m = 0; m < QkSendFilesDataProvider.tampList.size(); m++) {
                    if (!((QkSendFilesDataProvider) (dataProvider)).fileList.contains(QkSendFilesDataProvider.tampList
                            .get(m))) {
                        ((QkSendFilesDataProvider) (dataProvider)).fileList
                                .add(QkSendFilesDataProvider.tampList.get(m));

                    }
                }

            } else if (message.what == R.string.quick_send_receive) {
                for (int n = 0; n < QkReciveFileDataProvider.tampList.size(); n++) {
                    if (!((QkReciveFileDataProvider) (dataProvider)).fileList
                            .contains(QkReciveFileDataProvider.tampList.get(n))) {
                        ((QkReciveFileDataProvider) (dataProvider)).fileList.add(QkReciveFileDataProvider.tampList
                                .get(n));

                    }
                }

            }
            // Hides only the most recently inflated footer.
            layout_qk_loading.setVisibility(View.GONE);
            // The adapter is notified first, then the lister refreshes its own view.
            mPageData.mFileAdapter.notifyDataSetChanged();
            getLister().refresh();

        }
    }

    /**
     * Any setting value other than 1 counts as simple. For example, 0 returns true.
     */
    public boolean isSimpleList() {
        return simpleList != 1;
    }

    /**
     * By default the path is shown, and subclasses can override this.
     */
    @Override
    public boolean shouldShowPath() {
        return true;
    }

    /**
     * Grid size setting 3 selects element_grid3. Every other value keeps element_grid.
     */
    private int gridItemLayout() {
        int layoutId = R.layout.element_grid;
        int gridItemSize = FeApp.getSettings().getGridItemSize();
        switch (gridItemSize) {
            case 3:
                layoutId = R.layout.element_grid3;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * List size setting 3 selects element_list3. Every other value keeps element_list.
     */
    private int listItemLayout() {
        int layoutId = R.layout.element_list;
        int gridItemSize = FeApp.getSettings().getListItemSize();
        switch (gridItemSize) {
            case 3:
                layoutId = R.layout.element_list3;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * Uses the adapter's true item count and clamps negative values to 0. getView and
     * onScrollStateChanged compare positions against this to place and trigger the quick-send
     * footer.
     */
    public int getCount() {
        int n = 0;
        n = mPageData.mFileAdapter.getCountTrue();
        if (n <= 0) {
            n = 0;
        }
        return n;
    }

}
