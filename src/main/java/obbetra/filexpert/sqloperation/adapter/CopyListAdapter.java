/*
 * Shows the entries of a FileModel produced by a FileLoader, plus one extra trailing row drawn
 * with a header layout. onCreateLoader resets the shared ready flag and starts a 500 ms timer,
 * then builds the loader from the bundle. onLoadFinished hands the result to applyData, which sets
 * ready, stores the model, posts UiEvents for scroll state, bottom action and parent path, and
 * refreshes the list. If the timer fires before applyData has run, it posts scroll state two for
 * that loader. onLoaderReset drops the model, so the list becomes empty.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.sqloperation.controller.TableItemClickListener;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;
import obbetra.filexpert.view.activity.copy.OperationHeaderView;
import obbetra.filexpert.view.list.FileLoader;

public class CopyListAdapter extends RecyclerView.Adapter
        implements LoaderManager.LoaderCallbacks {

    private Context context;
    private FileModel model;
    private TableItemClickListener listener;
    /**
     * Written by scheduleLoad (false) and applyData (true), and read by the timer callback on the
     * main thread; it stays false from scheduling until a result is applied.
     */
    private AtomicBoolean ready;
    private int loaderId;
    private int dataId;

    public CopyListAdapter(Context context, TableItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.ready = new AtomicBoolean(false);
    }


    // 数据在500ms内未加载完成时，发送该loader的状态
    private void scheduleLoad(final int id) {
        // Cleared first, so a true left over from an earlier load cannot hide the delayed event
        // for this one.
        ready.set(false);
        // Emits once after 500 ms, and observeOn moves the check onto the main thread; the event
        // is posted only if no data has been applied in that time.
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!ready.get()) {
                            UiEvents.postScrollStateTwo(id);
                        }
                    }
                });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle arg) {
        scheduleLoad(id);
        // arg must be non-null, because getInt is called on it directly.
        dataId = arg.getInt("data_id");
        return new FileLoader(context, arg);
    }


    public int getDataCount() {
        int count = 0;
        if (model != null) {
            count = model.getCount();
        }
        return count;
    }


    public void applyData(Loader loader, FileModel model) {
        ready.set(true);
        this.model = model;
        this.loaderId = loader.getId();
        // State three is posted for every result, including null; state one is posted in addition
        // when the model is null or has no items.
        UiEvents.postScrollStateThree(loaderId);
        if(this.model == null){
            UiEvents.postScrollStateOne(loaderId);
        }else{
            if(this.model instanceof NetSession){
                    if(((NetSession) this.model).getLevel() == 9){
                        UiEvents.showBottomAction(3);
                    }
            }
            if(this.model.getCount() == 0){
               UiEvents.postScrollStateOne(loaderId);
            }
            // getRoot() must be non-null here, since it is dereferenced without the null check
            // that getCurrentPath makes.
            UiEvents.updateParentPath(this.model.getRoot().getPath3());
        }
        // Needed after the model swap so getItemCount and the bindings are read again from the new
        // model.
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        applyData(loader, (FileModel)result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // With model null, getItemCount returns 0, so not even the trailing row is shown.
        model = null;
        loaderId = 0;
        notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return (model != null && model.getRoot() != null) ? model.getRoot().getPath3() : "/";
    }

    public String getBasePath() {
        return model != null ? model.getPath() : "/";
    }

    public boolean isRootDirectory() {
        // False when there is no model; otherwise compares the root's getPath3 with the model's
        // getPath, so getRoot() must be non-null.
        return model != null && model.getRoot().getPath3().equals(model.getPath());
    }

    public CopyViewHolder createCopyHolder(ViewGroup parent,final int viewType){
        CopyViewHolder viewHolder;
            // -1 comes from getItemViewType for the trailing position; that row gets the d4 layout
            // and no listener, while data rows get b0 and the click listener.
            if (viewType == -1) {
                RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.d4, parent, false);
                viewHolder = new OperationHeaderView(rootView, false, false,
                        null);
            } else {
                RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.b0, parent, false);
                viewHolder = new CopyViewHolder(rootView, true, true,
                        listener);
            }
        return viewHolder;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        return createCopyHolder(parent,viewType);
    }

    protected void showPlaceholder(CopyViewHolder holder){
        holder.getIconView().setImageResource(R.drawable.iv);
    }

    protected void loadThumbnail(CopyViewHolder holder, FileInfo info) {
        try{
            // The icon is chosen by MIME type; an OutOfMemoryError while loading falls back to the
            // placeholder icon.
            Bitmap bitmap = ThumbnailLoader.getBitmap(context,info.getMimeType());
            holder.getIconView().setImageBitmap(bitmap);

        }catch (OutOfMemoryError e){
            e.printStackTrace();
            showPlaceholder(holder);
        }
    }


    /**
     * With 3 items, getItemCount is 4, so position 3 is the only placeholder.
     */
    protected boolean isPlaceholderPosition(int i) {
        final int count = getDataCount();
        return i >= count;
    }

    public void bindItem(CopyViewHolder holder, int position) {
        if (!isPlaceholderPosition(position)) {
            // If info is null, the holder is left untouched, so a recycled view keeps what it
            // showed before.
            FileInfo info = model.getItem(position);

            if (info != null) {
                if (info.isDirectory()) {
                    showPlaceholder(holder);
                } else {
                    loadThumbnail(holder, info);

                }
                holder.getItemLayout().setVisibility(View.VISIBLE);
                holder.getTitleView().setText(info.getName());
                holder.setFileItem(info);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing header row; when there is no model the count is 0.
        return model != null ? model.getCount() + 1 : 0;
    }

    @Override
    public int getItemViewType(int i) {
        // For data rows, super returns the default type 0.
        return isPlaceholderPosition(i) ? -1 : super.getItemViewType(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            // The cast holds for both types, because OperationHeaderView is assigned to a
            // CopyViewHolder in createCopyHolder.
            bindItem( (CopyViewHolder)holder, position);
    }
}
