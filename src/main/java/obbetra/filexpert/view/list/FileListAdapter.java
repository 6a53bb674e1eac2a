/*
 * Backs a RecyclerView with a FileModel that a FileLoader produces. onCreateLoader stores the load
 * arguments and arms a 500 ms check, and onLoadFinished hands the result to swapListing, which
 * stores it, posts scroll, toolbar and tab events and requests a full rebind. The RecyclerView
 * then sizes the list with getItemCount, picks holders through getItemViewType and inflateHolder,
 * and binds each row in bindItem along a tile or a list path chosen by rankMode. Thumbnails come
 * from ThumbnailCache or are queued on ThumbnailLoader. Selection state lives in the
 * SelectionManager singleton. Subclasses supply the five text binders used by tile rows.
 */
package obbetra.filexpert.view.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.core.util2.IconUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public abstract class FileListAdapter extends RecyclerView.Adapter implements LoaderManager.LoaderCallbacks {
    private int accountId;
    private int contentType;
    protected Context context;
    /**
     * Copied from the loader arguments in onCreateLoader; postToolbarInfo forwards it and hasLabel
     * compares it with 17152.
     */
    protected int dataId;
    protected FileModel listing;
    protected int loaderId;
    /**
     * Cleared for each new load; the first entrance animation to finish sets it, and after that no
     * row animates until onCreateLoader clears it again.
     */
    private boolean loadComplete = false;
    protected ItemClickHandler itemListener = null;
    protected SelectionManager selectionManager = null;
    /**
     * A value of 1 selects the tile layout with DetailedItemHolder; any other value uses
     * CompactItemHolder.
     */
    protected int rankMode = 0;
    protected int orientation;
    protected String title = null;
    /**
     * Set false when a load starts and true when its result arrives, which lets the 500 ms timer
     * in destroyLoaderDelayed tell whether the result came in time.
     */
    private AtomicBoolean loadPending = new AtomicBoolean(false);
    protected final int emptyPosition = -1;
    /**
     * Rows at positions below this value skip the entrance animation; swapListing zeroes it and
     * updateScrollOffset may raise it.
     */
    private int scrollOffset = 0;

    protected abstract void bindBadgeText(TextView textView, FileInfo fileInfo);

    protected abstract void bindDetail(TextView textView, FileInfo fileInfo);

    protected abstract void bindFooter(TextView textView, FileInfo fileInfo);

    protected abstract void bindSubtitle(TextView textView, FileInfo fileInfo);

    protected abstract void bindTitle(TextView textView, FileInfo fileInfo);

    public FileListAdapter(Context c, ItemClickHandler l) {
        this.context = null;
        this.context = c;
        this.itemListener = l;
        this.selectionManager = SelectionManager.getInstance();
    }

    /**
     * The first time a position is found not yet marked, plays an animation into the selected look
     * and then marks the position. A later rebind of a marked position applies the same colour and
     * icon at once, without animating.
     */
    private void updateSelection(final FileItemHolder holder) {
        SelectionManager sm = SelectionManager.getInstance();
        if (!sm.isSelected(holder.getLayoutPosition())) {
            final CircleLayout circleLayout = holder.getCircleLayout();
            ObjectAnimator clAnimator1 = ObjectAnimator.ofFloat(circleLayout, "alpha", 0.0f);
            ObjectAnimator clAnimator2 = ObjectAnimator.ofFloat(circleLayout, "scaleX", 0.0f);
            ObjectAnimator clAnimator3 = ObjectAnimator.ofFloat(circleLayout, "scaleY", 0.0f);
            ObjectAnimator clAnimator4 = ObjectAnimator.ofFloat(circleLayout, "alpha", 1.0f);
            ObjectAnimator clAnimator5 = ObjectAnimator.ofFloat(circleLayout, "scaleX", 1.1f);
            ObjectAnimator clAnimator6 = ObjectAnimator.ofFloat(circleLayout, "scaleY", 1.1f);
            ObjectAnimator clAnimator7 = ObjectAnimator.ofFloat(circleLayout, "scaleX", 1.0f);
            ObjectAnimator clAnimator8 = ObjectAnimator.ofFloat(circleLayout, "scaleY", 1.0f);
            // The colour and icon are swapped only after the circle has shrunk to nothing, so the
            // change falls between the first and second phases.
            clAnimator1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    circleLayout.setColor(FileListAdapter.this.context.getResources().getColor(R.color.t));
                    holder.getThumbnail().setImageResource(R.drawable.i6);
                    IconUtils.loadThumbnail(null, holder.getThumbnail());
                }
            });
            // setDuration on the set applies to every child, so each of the three phases lasts 120
            // ms: shrink and fade out, grow to 1.1 at full alpha, then settle at 1.0, about 360 ms
            // in all.
            AnimatorSet clAnimatorSet = new AnimatorSet();
            clAnimatorSet.setDuration(120L);
            clAnimatorSet.play(clAnimator1).with(clAnimator2).with(clAnimator3);
            clAnimatorSet.play(clAnimator4).with(clAnimator5).with(clAnimator6).after(clAnimator1);
            clAnimatorSet.play(clAnimator7).with(clAnimator8).after(clAnimator4);
            clAnimatorSet.start();
            // Marked right after start rather than at animation end, so a rebind during the
            // animation takes the direct path below.
            sm.markSelected(holder.getLayoutPosition());
            return;
        }
        holder.getCircleLayout().setColor(this.context.getResources().getColor(R.color.t));
        holder.getThumbnail().setImageResource(R.drawable.i6);
        IconUtils.loadThumbnail(null, holder.getThumbnail());
    }

    private void styleListItem(CompactItemHolder holder) {
        // 0 is View.VISIBLE and 8 is View.GONE throughout this class.
        holder.getThumbnail().setVisibility(0);
        holder.getCircleLayout().setVisibility(0);
        holder.getLayout().setBackgroundResource(ThemeHelper.getThemeColor(this.context));
        updateSelection(holder);
    }

    private void styleGridItem(DetailedItemHolder holder) {
        holder.getCircleLayout().setVisibility(0);
        holder.getLayout().setBackgroundResource(ThemeHelper.getThemeColor(this.context));
        // The tile's separate thumb view is hidden while selected; resetGridItem shows it again.
        holder.getThumbView().setVisibility(8);
        updateSelection(holder);
    }

    /**
     * Maps the selected paths back to positions in the new listing, because positions can shift
     * while paths stay the same. Example: if the item at index 4 has a path among the selected
     * keys, the entry 4 → true is put.
     */
    private void markSelectedPositions(boolean selection) {
        if (selection) {
            Map selectedPositions = this.selectionManager.getSelectedPositions();
            Set selectedKeys = this.selectionManager.getSelectedKeys();
            List<FileInfo> items = this.listing.getDisplayItems();
            int totalCount = items.size();
            for (int index = 0; index < totalCount; index++) {
                if (selectedKeys.contains(items.get(index).getPath3())) {
                    selectedPositions.put(index, true);
                }
            }
        }
    }

    private void bindListItem(CompactItemHolder holder, FileInfo info) {
        ImageView mText = holder.getThumbnail();
        holder.getIconView().setVisibility(8);
        mText.setVisibility(0);
        holder.getCircleLayout().setVisibility(0);
        if (info.isDirectory()) {
            loadThumbnail(holder, info, mText);
        } else {
            loadCachedThumbnail(holder, false, info);
        }
        // In range mode an item shows as selected only if its parent folder equals the selection
        // manager's tag and its own path is selected; if either fails it gets the plain
        // background.
        if (this.selectionManager.isRangeMode()) {
            String tag = FileUtils.getParentPath(holder.getPath());
            if (tag.equals(this.selectionManager.getTag()) && this.selectionManager.isKeySelected(holder.getPath())) {
                styleListItem(holder);
                return;
            } else {
                holder.getLayout().setBackgroundResource(R.color.fc);
                return;
            }
        }
        boolean selected = this.selectionManager.isKeySelected(holder.getPath());
        if (selected) {
            styleListItem(holder);
        } else {
            holder.getLayout().setBackgroundResource(R.color.fc);
        }
    }

    private void resetGridItem(DetailedItemHolder holder) {
        holder.getLayout().setBackgroundResource(R.color.fc);
        holder.getThumbView().setVisibility(0);
    }

    /**
     * Arms a 500 ms check on the main thread: if swapListing has not set loadPending by then,
     * postScrollStateTwo is posted for this loader id.
     */
    private void destroyLoaderDelayed(final int Id) {
        this.loadPending.set(false);
        Action1<Long> action = new Action1<Long>() {
            public void onTimeout(Long l) {
                if (!FileListAdapter.this.loadPending.get()) {
                    UiEvents.postScrollStateTwo(Id);
                }
            }

            @Override
            public void call(Long l) {
                onTimeout(l);
            }
        };
        Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    private void updateScrollOffset(int mType) {
        if (this.listing != null) {
            // packed as top * 10000 + index
            int pkgPos = this.listing.getPathStack().getCurrentPosition();
            // Example: 30007 gives index 7 and top 3. For type -5 or -6, scrollOffset becomes 2
            // when orientation is 1 and 1 otherwise; for -2 it stays 3; any other type sets 0. A
            // packed value of 0 leaves scrollOffset unchanged.
            if (pkgPos != 0) {
                int index = pkgPos % 10000;
                int top = pkgPos / 10000;
                // The top and index are posted before top is adjusted for scrollOffset.
                UiEvents.postScrollPosition(this.loaderId, top, index);
                switch (mType) {
                    case -6:
                    case -5:
                        if (this.orientation == 1) {
                            top--;
                        } else {
                            top -= 2;
                        }
                        this.scrollOffset = top;
                        return;
                    case -2:
                        this.scrollOffset = top;
                        return;
                    default:
                        this.scrollOffset = 0;
                        return;
                }
            }
        }
    }

    /**
     * Sends the root folder's name as the tab title for this loader id; without a listing nothing
     * is posted.
     */
    private void postTabTitle() {
        if (this.listing != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("loaderId", this.loaderId);
            bundle.putString("tabTitle", this.listing.getRoot().getName());
            EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.updateTabTitle, bundle));
        }
    }

    /**
     * Runs when a load starts. It arms the delayed check, re-enables entrance animation and copies
     * the arguments that binding later reads. args must be non-null, and the same bundle is passed
     * to the FileLoader.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        destroyLoaderDelayed(id);
        this.loadComplete = false;
        this.dataId = args.getInt("data_id");
        this.accountId = args.getInt("account_id");
        this.contentType = args.getInt("type");
        this.rankMode = args.getInt("rank_mode");
        this.orientation = args.getInt("orientation");
        return new FileLoader(this.context, args);
    }

    /**
     * Example: tile layout, loader 3 and path /sdcard/a.jpg give "true3/sdcard/a.jpg". The same
     * string tags the thumbnail view and keys the thumbnail cache, so cache entries are kept apart
     * per layout and per loader.
     */
    protected String buildItemTag(boolean isGrid, FileInfo item) {
        return String.valueOf(isGrid) + this.loaderId + item.getPath3();
    }

    /**
     * View type -1 marks rows past the listing and gets a placeholder with no listeners. Otherwise
     * rankMode picks the holder class, and bindItem casts back using the same rankMode test, so
     * both must agree.
     */
    public FileItemHolder inflateHolder(ViewGroup parent, int viewType) {
        FileItemHolder holder = null;
        if (viewType == -1) {
            RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.d4, parent, false);
            holder = new PlaceholderItemHolder(rootView, null, null);
        } else if (1 == this.rankMode) {
            RelativeLayout rootView2 = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.d6, parent, false);
            holder = new DetailedItemHolder(rootView2, this.itemListener, this.itemListener);
        } else {
            RelativeLayout rootView3 = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
            holder = new CompactItemHolder(rootView3, this.itemListener, this.itemListener);
        }
        return holder;
    }

    protected void onContentChanged() {
    }

    /**
     * With the listing dropped, getItemCount returns 0 and the view empties until the next
     * swapListing.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        this.listing = null;
        this.loaderId = 0;
        this.contentType = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        FileModel model = (FileModel) data;
        swapListing(loader, model);
    }

    /**
     * loadPending is set first, so the pending 500 ms check stays quiet. An empty or null model
     * posts state one after state three. scrollOffset is zeroed before notifyDataSetChanged, and
     * updateScrollOffset runs only for content types that have an entry in
     * IconResources.errorCodeMap.
     */
    public void swapListing(Loader loader, FileModel model) {
        this.loadPending.set(true);
        this.listing = model;
        this.loaderId = loader.getId();
        UiEvents.postScrollStateThree(this.loaderId);
        boolean isEmpty = this.listing == null || this.listing.getCount() == 0;
        if (isEmpty) {
            UiEvents.postScrollStateOne(this.loaderId);
        }
        this.scrollOffset = 0;
        notifyDataSetChanged();
        // While a selection is active the toolbar is left alone, and selected paths are mapped
        // onto the new positions instead; on an empty listing no mapping is done.
        if (this.selectionManager.isIdle()) {
            postToolbarInfo();
        } else {
            markSelectedPositions(!isEmpty);
        }
        postTabTitle();
        if (IconResources.errorCodeMap.get(this.contentType) != null) {
            updateScrollOffset(this.contentType);
        }
        onContentChanged();
    }

    /**
     * Rows below scrollOffset are not animated; the rest get a delay index counted from the
     * offset. Example: offset 2 and position 5 give 3, and offset 0 and position 4 give 4. Since
     * position is already at least the offset here, the first branch of the ternary only matters
     * when the offset is 0 or less.
     */
    protected void animateItemEntrance(View view, int position) {
        if (!this.loadComplete && position >= this.scrollOffset) {
            int delaySeq = this.scrollOffset <= 0 || position < this.scrollOffset ? position : position - this.scrollOffset;
            DensityUtils.animateView(view, delaySeq, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    FileListAdapter.this.loadComplete = true;
                }
            });
        }
    }

    public void setTitle(String _title) {
        this.title = _title;
    }

    /**
     * Positions past the listing are placeholder rows and get no binding.
     */
    public void bindItem(FileItemHolder holder, int position) {
        if (!isBeyondListing(position)) {
            animateItemEntrance(holder.getLayout(), position);
            FileInfo iInfo = this.listing.getItem(position);
            bindItemInfo(holder, iInfo);
            boolean isTile = 1 == this.rankMode;
            // This is the same string that loadCachedThumbnail uses as the cache key for this
            // item.
            holder.getThumbnail().setTag(buildItemTag(isTile, iInfo));
            // Any exception from the cast or from binding is printed, and the row keeps the name
            // and FileInfo set above.
            try {
                if (isTile) {
                    bindGridItem((DetailedItemHolder) holder, iInfo);
                } else {
                    bindListLayout((CompactItemHolder) holder, iInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void bindItemInfo(FileItemHolder holder, FileInfo info) {
        holder.getNameText().setText(info.getName());
        holder.setFileInfo(info);
    }

    /**
     * Folder path: shows a fixed drawable and a fixed circle colour, with no cache lookup or
     * queueing.
     */
    protected void loadThumbnail(FileItemHolder holder, FileInfo info, ImageView mText) {
        mText.setImageResource(R.drawable.iv);
        IconUtils.loadThumbnail(info.getName(), mText);
        holder.getCircleLayout().setColor(this.context.getResources().getColor(R.color.fc));
    }

    protected void queueThumbnail(FileItemHolder holder, FileInfo info, boolean isGrid) {
        ThumbnailLoader.getInstance().queueReload(this.loaderId, holder, info, isGrid);
    }

    /**
     * Returns false for a null bitmap and leaves the row untouched. Detail rows show the bitmap in
     * the thumbnail itself, while list rows hide the thumbnail and show it in the icon view
     * instead. In both cases the circle is hidden.
     */
    protected boolean applyThumbnail(FileItemHolder holder, Bitmap thumbnail, boolean isDetail) {
        if (thumbnail != null) {
            String name = "";
            if (holder.getFileInfo() != null) {
                name = holder.getFileInfo().getName();
            }
            if (isDetail) {
                holder.getThumbnail().setImageBitmap(thumbnail);
                IconUtils.loadThumbnail(name, holder.getThumbnail());
            } else {
                holder.getThumbnail().setVisibility(8);
                holder.getIconView().setVisibility(0);
                holder.getIconView().setImageBitmap(thumbnail);
                IconUtils.loadThumbnail(name, holder.getIconView());
            }
            holder.getCircleLayout().setVisibility(8);
            return true;
        }
        return false;
    }

    protected boolean applyCachedThumbnail(FileItemHolder holder, String itemPath, boolean isLoadDetails) {
        ThumbnailCache fc = ThumbnailCache.getInstance();
        Bitmap cachedBitmap = fc.getCachedBitmap(itemPath, isLoadDetails);
        return applyThumbnail(holder, cachedBitmap, isLoadDetails);
    }

    /**
     * On a cache hit the cached bitmap is shown and nothing more happens. On a miss the mime icon
     * is shown, and a real thumbnail is queued for previewable types. An OutOfMemoryError while
     * setting the icon is printed, and the queueing still runs.
     */
    protected void loadCachedThumbnail(FileItemHolder holder, boolean isLoadDetails, FileInfo info) {
        String itemPath = buildItemTag(isLoadDetails, info);
        holder.getBadge().setVisibility(8);
        if (!applyCachedThumbnail(holder, itemPath, isLoadDetails)) {
            Bitmap bitmap = null;
            try {
                bitmap = IconUtils.getMimeIcon(this.context, info.getMimeType());
                holder.getThumbnail().setImageBitmap(bitmap);
                IconUtils.loadThumbnail(info.getName(), holder.getThumbnail());
                holder.getCircleLayout().setColor(this.context.getResources().getColor(R.color.fc));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (isPreviewable(this.dataId, holder.getThumbnailKey())) {
                queueThumbnail(holder, info, isLoadDetails);
            }
        }
    }

    protected void bindGridItem(DetailedItemHolder holder, FileInfo info) {
        bindTitle(holder.getNameView(), info);
        bindSubtitle(holder.getSizeView(), info);
        bindDetail(holder.getTimeView(), info);
        bindFooter(holder.getPermView(), info);
        bindBadgeText(holder.getTypeView(), info);
        bindGridThumbnail(holder, info);
        bindGridTag(holder, info);
    }

    protected void bindListLayout(CompactItemHolder holder, FileInfo info) {
        bindListItem(holder, info);
    }

    protected boolean isBeyondListing(int position) {
        return position >= getListingCount();
    }

    /**
     * Only the mime type decides: a prefix of image, video or audio, or exactly application/ogg or
     * the Android package type. Example: video/mp4 passes and text/plain does not.
     */
    protected boolean isPreviewable(int type, String mType) {
        return mType.startsWith("image") || mType.startsWith("video") || mType.startsWith("audio") || mType.equals("application/ogg") || mType.equals("application/vnd.android.package-archive");
    }

    public int getListingCount() {
        return this.listing != null ? this.listing.getCount() : 0;
    }

    public String getPathAt(int id) {
        FileInfo info = this.listing.getItem(id);
        return info != null ? info.getPath3() : null;
    }

    protected void bindGridThumbnail(DetailedItemHolder holder, FileInfo fileInfo) {
        ImageView thumbView = holder.getThumbnail();
        holder.getCircleLayout().setVisibility(0);
        if (fileInfo.isDirectory()) {
            loadThumbnail(holder, fileInfo, thumbView);
        } else {
            loadCachedThumbnail(holder, true, fileInfo);
        }
        if (this.selectionManager.isRangeMode()) {
            String tag = FileUtils.getParentPath(holder.getPath());
            if (tag.equals(this.selectionManager.getTag()) && this.selectionManager.isKeySelected(holder.getPath())) {
                styleGridItem(holder);
                return;
            } else {
                resetGridItem(holder);
                return;
            }
        }
        boolean selected = this.selectionManager.isKeySelected(holder.getPath());
        if (selected) {
            styleGridItem(holder);
        } else {
            resetGridItem(holder);
        }
    }

    /**
     * Runs after bindGridThumbnail, so hiding the thumb view here takes effect over the visibility
     * that resetGridItem sets. This tag is the bare path, unlike the loader-qualified tag bindItem
     * puts on the thumbnail.
     */
    protected void bindGridTag(DetailedItemHolder holder, FileInfo fileInfo) {
        String itemPath = fileInfo.getPath3();
        ImageView mView = holder.getThumbView();
        mView.setTag(itemPath);
        mView.setVisibility(8);
        ThumbnailLoader.getInstance().queueIconLoad(itemPath, holder);
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Compares the root's path with the listing path; postToolbarInfo sends the same comparison as
     * its arrow flag.
     */
    public boolean isAtRoot() {
        return this.listing != null && this.listing.getRoot().getPath3().equals(this.listing.getPath());
    }

    public boolean supportsPreview() {
        return true;
    }

    /**
     * Falls back to "/" when there is no listing or no root.
     */
    public String getCurrentPath() {
        FileInfo root;
        return (this.listing == null || (root = this.listing.getRoot()) == null) ? "/" : root.getPath3();
    }

    public FileInfo getCurrentFolder() {
        if (this.listing != null) {
            return this.listing.getRoot();
        }
        return null;
    }

    public String getCurrentQuery() {
        return this.listing != null ? this.listing.getPathStack().toString() : null;
    }

    public Stack getPathStack() {
        return this.listing == null ? null : this.listing.getPathStack().getPathList();
    }

    /**
     * Example: 10 items with rankMode 1 and orientation 1 give 11 rows. Other modes add
     * IconResources.resolveMode plus one. Every row past the listing count becomes a placeholder.
     */
    @Override
    public int getItemCount() {
        if (this.listing != null) {
            if (this.rankMode == 1 && this.orientation == 1) {
                return this.listing.getCount() + 1;
            }
            return IconResources.resolveMode(this.orientation, this.rankMode) + 1 + this.listing.getCount();
        }
        return 0;
    }

    /**
     * Returns -1 past the listing, 1 in tile mode and otherwise the base adapter's default of 0;
     * inflateHolder branches on these values.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= getListingCount() ? -1 : (1 == this.rankMode ? 1 : super.getItemViewType(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public List getItems() {
        return this.listing.getDisplayItems();
    }

    public FileModel getListing() {
        return this.listing;
    }

    public void postToolbarInfo() {
        if (this.listing != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("toolbarLoaderId", this.loaderId);
            bundle.putInt("data_id", this.dataId);
            bundle.putInt("account_id", this.accountId);
            bundle.putBoolean("toolbarArrowVisible", this.listing.getRoot().getPath3().equals(this.listing.getPath()));
            EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.updateToolbarFileInfo, bundle));
        }
    }

    /**
     * Positions come from the SelectionManager singleton and are looked up in the current listing;
     * with no listing the result is empty.
     */
    public List getSelectedItems() {
        List items = new ArrayList();
        if (this.listing != null) {
            ArrayList<Integer> positions = (ArrayList<Integer>) SelectionManager.getInstance().getSortedPositions();
            Iterator<Integer> it = positions.iterator();
            while (it.hasNext()) {
                int position = it.next().intValue();
                items.add(this.listing.getItem(position));
            }
        }
        return items;
    }

    /**
     * True when a selected item is a folder.
     */
    public boolean containsFolder() {
        for (Object item : getSelectedItems()) {
            if (((FileInfo) item).isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a listing with a root exists, dataId is 17152 and the root's "is_label"
     * property holds true.
     */
    public boolean hasLabel() {
        FileInfo info;
        return (this.listing == null || (info = this.listing.getRoot()) == null || this.dataId != 17152) ? false : info.getProperties("is_label").getBoolean("is_label");
    }

    protected String getDefaultTitle() {
        return DateUtils.DEFAULT_PATTERN;
    }
}
