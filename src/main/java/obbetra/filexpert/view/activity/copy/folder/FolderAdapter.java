/*
 * Shows the folders of a FileModel in a RecyclerView and also acts as the loader callbacks that
 * supply that model. onCreateLoader starts a 500 ms check and returns a FileLoader. onLoadFinished
 * stores the result, posts scroll-state and path events through UiEvents, and refreshes the list.
 * The dataLoaded flag is shared by the timer and onLoadFinished, so the timer only posts its event
 * when no result came first. Every non-empty list gets one extra footer row after the model's
 * items; it has view type -1 and is never bound.
 */
package obbetra.filexpert.view.activity.copy.folder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;
import obbetra.filexpert.view.activity.copy.OperationHeaderView;
import obbetra.filexpert.view.list.FileLoader;

public class FolderAdapter extends RecyclerView.Adapter<CopyViewHolder> implements LoaderManager.LoaderCallbacks<FileModel> {

    private Context context;
    private FileModel model;
    private FolderClickListener clickListener;
    private int loaderId;
    /**
     * Set to false when a loader is created and to true when its result arrives; the delayed check
     * in scheduleLoad reads it.
     */
    private AtomicBoolean dataLoaded;


    public FolderAdapter(Context context, FolderClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.dataLoaded = new AtomicBoolean(false);
    }


    /**
     * The footer inflates layout d4 as an OperationHeaderView with no click listener, while folder
     * rows get a CopyViewHolder wired to the shared FolderClickListener.
     */
    public CopyViewHolder createHolder(ViewGroup parent, int viewType) {
        CopyViewHolder holder = null;
        // view type -1 is the footer row
        if (viewType == -1) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.d4, parent, false);
            holder = new OperationHeaderView(view, false, false, null);
        } else {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.b0, parent, false);
            holder = new CopyViewHolder(view, false, false, clickListener);
        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // With a model of 3 items, positions 0 to 2 get RecyclerView's default type 0 and position
        // 3 gets -1, the footer.
        return isFooterPosition(position) ? -1 : super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        // Without a model there are no rows at all, not even a footer, so bindHolder is never
        // asked to read from a null model.
        int size = 0;
        if (model != null) {
            // one extra row for the footer
            size = model.getCount() + 1;
        }
        return size;
    }

    @Override
    public void onLoadFinished(Loader<FileModel> loader, FileModel newData) {
        // The flag is set before anything else, so a pending 500 ms timer for this load will not
        // post scroll state two after the result is in.
        dataLoaded.set(true);
        this.model = newData;
        loaderId = loader.getId();
        UiEvents.postScrollStateThree(loaderId);
        // Scroll state three is posted for every result, and scroll state one is added when the
        // model is null or has no items.
        if (model == null) {
            UiEvents.postScrollStateOne(loaderId);
        } else {
            // Only a NetSession whose level is 9 triggers bottom action 3; other models skip this.
            if (model instanceof NetSession && ((NetSession) model).getLevel() == 9) {
                UiEvents.showBottomAction(3);
            }
            if (model.getCount() == 0) {
                UiEvents.postScrollStateOne(loaderId);
            }
            UiEvents.updateParentPath(model.getRoot().getPath3());
        }
        notifyDataSetChanged();
    }

    public void bindHolder(CopyViewHolder holder, int position) {
        // The footer row has no backing item, so it is left as inflated.
        if (isFooterPosition(position)) {
            return;
        }
        FileInfo file = model.getItem(position);
        if (file != null) {
            holder.getItemLayout().setVisibility(View.VISIBLE);
            holder.getTitleView().setText(file.getName());
            holder.setFileItem(file);
        }
    }

    public boolean isAtRoot() {
        // True only when the root's getPath3 equals the model's getPath. It is false while no
        // model is loaded.
        return model != null && model.getRoot().getPath3().equals(model.getPath());
    }

    @Override
    public Loader<FileModel> onCreateLoader(int id, Bundle args) {
        // The timer starts before the loader is returned, so the 500 ms count begins when the load
        // is created.
        scheduleLoad(id);
        return new FileLoader(context, args);
    }

    @Override
    public void onLoaderReset(Loader<FileModel> loader) {
        // Dropping the model sets the item count back to 0, and the notify call clears the rows.
        model = null;
        loaderId = 0;
        notifyDataSetChanged();
    }

    @Override
    public CopyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CopyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public int getCount() {
        return model != null ? model.getCount() : 0;
    }

    protected boolean isFooterPosition(int position) {
        // Any position at or past the model's item count is a footer. Without a model, every
        // position counts as one.
        return position >= getCount() ? true : false;
    }

    public String getCurrentPath() {
        // Falls back to "/" when no model is loaded or the model has no root.
        if (model != null) {
            FileInfo file = model.getRoot();
            if (file != null) {
                return file.getPath3();
            }
        }
        return "/";
    }


    public String getExtraInfo() {
        // The model's path stack rendered with toString, or null before any load.
        return model != null ? model.getPathStack().toString() : null;
    }

    public String getRootPath() {
        return model != null ? model.getPath() : "/";
    }

    private void scheduleLoad(final int id) {
        // The timer fires once, on the main thread, 500 ms after the loader is created. If
        // onLoadFinished has not run by then, it posts scroll state two with the id this loader
        // was created with.
        dataLoaded.set(false);
        rx.Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (!dataLoaded.get()) {
                    UiEvents.postScrollStateTwo(id);
                }
            }
        });
    }
}
