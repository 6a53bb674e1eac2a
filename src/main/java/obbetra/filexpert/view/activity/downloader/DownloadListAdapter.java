/*
 * Backs an expandable list of download tasks read from DownloadedTableDao. Tasks in state 5 form a
 * group with a clear-all action, all other tasks form a plain group shown first, and empty groups
 * are dropped. Rows are rebuilt on each getChildView call, and their ViewHolder is stored by task
 * URL so the TaskListener callbacks from the download manager can update progress in place.
 * Deletes first remove items from the in-memory groups and refresh the list. Then, on an RxJava IO
 * thread, startTask asks DownloadManager to delete the task and, once it reports success, clears
 * the search-index and media-store entries for the file path.
 */
package obbetra.filexpert.view.activity.downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.orm.dao.FileSyncRecord;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.circleview.CircleProgressBarView;
import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.model.DownloadItem;
import com.evtara.core.listener.DeleteListener;
import com.evtara.core.listener.TaskListener;
import com.download.task.DownloadManager;

public class DownloadListAdapter extends BaseExpandableListAdapter implements TaskListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds GroupInfo objects in display order; getGroupCount, getGroupView and getChildrenCount
     * all index into it, and the delete handlers change it directly before calling
     * notifyDataSetChanged.
     */
    private List groups;
    /**
     * Source of tasks for loadTasks; it is read when the adapter is built and again on reload.
     */
    private DownloadedTableDao taskStore;

    //按任务保存对应的ViewHolder
    private android.support.v4.util.ArrayMap holderMap=new android.support.v4.util.ArrayMap();

    /**
     * Tasks are loaded synchronously here, so the adapter is populated as soon as it exists.
     */
    public DownloadListAdapter(Context context){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.groups=new ArrayList();
        this.taskStore=new DownloadedTableDao(this.context);
        this.loadTasks();
    }


    /**
     * One section of the list: hasActions selects the title string and whether the clear-all
     * button is shown, and tasks is the live list that rows and delete handlers read and remove
     * from.
     */
    class GroupInfo{
        public boolean hasActions;
        public List tasks;

        public GroupInfo(boolean hasActions, List tasks){
            this.hasActions=hasActions;
            this.tasks=tasks;
        }

    }

    /**
     * 把任务添加入分组
     */
    private void addGroup(boolean hasActions,List taskList){
        // Empty lists never become groups, so after loading, groups holds zero, one or two entries
        // and each of them has at least one task.
        if(taskList.size()>0){
            GroupInfo item=new GroupInfo(hasActions,taskList);
            this.groups.add(item);
        }
    }

    /**
     * 删除下载任务
     * @param withFile 是否一并删除对应的文件
     */
    private void startTask(final DownloadItem item,final boolean withFile,final boolean withRecord){
        DownloadManager manager=DownLoadService.getDownloadManager();
        // Removal is handed to the manager with withFile and withRecord passed through unchanged;
        // the cleanup below runs only from the manager's success callback.
        manager.deleteTask(item,withFile,withRecord, new DeleteListener() {
            @Override
            public void onDeleted(DownloadItem taskItem) {
                // The path the manager reports for the deleted item is the key for both the
                // search-record delete and the media-store cleanup below.
                String filePath=taskItem.getFilePath();
                //将本地文件记录清理掉
                DaoManager.getSearchHelper().queryBuilder().where(SearchDao.Properties.path.eq(filePath))
                        .buildDelete().forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();


                //清除媒体库记录
                MediaScanHelper.removeMissingMedia(filePath);
                MediaScanHelper.removeFromFilesTable(filePath);
            }

            @Override
            public void onDeleteFailed(DownloadItem taskItem, int errorCode) {

            }
        });
    }


    /**
     * 加载下载项目
     */
    private void loadTasks(){
        // Each call reads the whole table afresh and only appends to groups, so existing groups
        // must be cleared first, as reload does, or they would appear twice.
        ArrayList<DownloadItem> list=this.taskStore.getAllTasks();
        //整理数据，将任务分类
        List finishs=new ArrayList();
        List downings=new ArrayList();
        for(DownloadItem item:list){
            // The split uses the raw state value only: state 5 goes to the group with actions, and
            // every other state goes to the plain group.
            if(item.getState()== 5){
                finishs.add(item);
            }
            else{
                downings.add(item);
            }
        }


        // The plain group is added first, so when both exist the state-5 group is last and
        // receives the extra blank row from getChildrenCount.
        this.addGroup(false,downings);
        this.addGroup(true,finishs);
    }




    public List getGroups(){
        return this.groups;
    }



    /**
     * Called only from onCompleted when the total size is positive. A FileSyncRecord is saved only
     * if the file is on disk, taking name, MIME type, size and modification time from the item and
     * file, and the file is then scanned into the media store.
     */
    private void saveFinishedTask(DownloadItem item){
        File file=new File(item.getFilePath());
        if(file.exists()){
            FileSyncRecord syncRecord=new FileSyncRecord();
            syncRecord.setName(item.getFileName());
            syncRecord.setMimeType(FileUtils.getMimeType(item.getFileName()));
            syncRecord.setModifiedTime(file.lastModified());
            syncRecord.setPath(item.getFilePath());
            syncRecord.setSize(file.length());
            DaoManager.getTransferDao().save(syncRecord);
            //执行媒体库扫描，加入媒体库。
            MediaScanHelper.scanSingleFile(FeApplication.getInstance(), item.getFilePath());
        }

    }


    /**
     * 下载任务添加
     *
     * @param task
     */
    @Override
    public void onQueued(DownloadItem task) {
        // Queue, start, pause and delete events all post the same UI event instead of updating
        // rows directly.
        UiEvents.postMessageTypeOne();
    }

    @Override
    public void onProgress(DownloadItem task, float ratio, float speed) {
        // Looks up the row by URL and drops the update if no row was built for that task. Both
        // values are truncated to int, so ratio 42.7 and speed 128.9 render as 42% and 128KB/s.
        ViewHolder holder = (ViewHolder)this.holderMap.get(task.getUrl());
        if(holder!=null){
            holder.progressView.setMax(task.getTotalSize());
            holder.progressView.setProgress(task.getDownloadedSize());
            holder.percentView.setText(String.format("%d%%",(int)ratio));
            holder.speedView.setText(String.format("%dKB/s",(int)speed));
        }
    }

    /**
     * The list is cleared before loading because loadTasks only appends.
     */
    public void reload(){
        this.groups.clear();
        this.loadTasks();
        this.notifyDataSetChanged();
    }

    @Override
    public void onStarted(DownloadItem task) {
        UiEvents.postMessageTypeOne();
    }



    @Override
    public void onPaused(DownloadItem task) {
        UiEvents.postMessageTypeOne();
    }

    @Override
    public void onDeleted(DownloadItem task) {
        UiEvents.postMessageTypeOne();
    }

    @Override
    public void onCompleted(DownloadItem task) {
        // A completed task with a total size of 0 or less has its file deleted (withRecord false)
        // and posts message type three with a string resource, instead of saving a sync record.
        if(task.getTotalSize()<=0){
            //删除记录及文件
            this.startTask(task,true,false);
            UiEvents.postMessageTypeThree(context.getString(R.string.fb));
        }
        else {
            UiEvents.postMessageTypeOne();
            //保存到同步记录
            this.saveFinishedTask(task);
        }

    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the position itself, not the task; rows fetch the DownloadItem from
        // GroupInfo.tasks instead.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 取得子项的视图
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new holder and layout are created on every call and convertView is ignored. The holder
        // map keeps one holder per URL, so each new bind of a URL replaces the earlier holder, and
        // onProgress writes to the row built last.
        ViewHolder holder=new ViewHolder();

        View view = inflater.inflate(R.layout.bz, null);
        RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.es);
        final GroupInfo groupInfo=(GroupInfo)this.groups.get(groupPosition);
        // The blank trailing row added by getChildrenCount lands here, with childPosition equal to
        // tasks.size(). It stays inflated but invisible and gets no holder or listeners.
        if(childPosition>=groupInfo.tasks.size()){
            layout.setVisibility(View.INVISIBLE);
        }
        else{
            layout.setVisibility(View.VISIBLE);
            layout.setBackgroundResource(ThemeHelper.resolveColorAttr(context, R.attr.m));
            holder.titleView=(TextView)view.findViewById(R.id.gy);
            holder.percentView=(TextView)view.findViewById(R.id.k5);
            holder.speedView=(TextView)view.findViewById(R.id.k6);
            holder.progressView=(CircleProgressBarView) view.findViewById(R.id.gw);
            holder.deleteView=(ImageView)view.findViewById(R.id.k7);
            holder.iconView=(ImageView)view.findViewById(R.id.et);
            holder.rootLayout=(RelativeLayout)view.findViewById(R.id.es);


            final DownloadItem item=(DownloadItem) groupInfo.tasks.get(childPosition);
            // The holder is registered before the row is filled so onProgress can find it by URL.
            holderMap.put(item.getUrl(),holder);

            holder.iconView.setImageResource(ThumbnailLoader.getIconResource(FileUtils.getMimeType(item.getFileName())));
            holder.titleView.setText(item.getFileName());
            // State-5 rows hide the ring and show total size with creation time, plus the file
            // path; all other states show the ring and a percentage.
            boolean isFinished=(item.getState()== 5);
            if(isFinished){
                holder.progressView.setVisibility(View.GONE);
                String type=item.getCreateTime();

                String info=StorageUtils.formatSize(item.getTotalSize())+" , "+type;
                holder.percentView.setText(info);
                holder.speedView.setText(item.getFilePath());
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloaderDialogs.showClearConfirm(context, new DownloaderDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirmed(final boolean deleteFile) {
                                //先将当前的项目从列表中清除
                                DownloadItem delItem=(DownloadItem)groupInfo.tasks.remove(childPosition);
                                // The index removed just above is the childPosition captured when
                                // this row was built. An emptied group is dropped so its header
                                // disappears too.
                                if(groupInfo.tasks.size()==0){
                                    groups.remove(groupInfo);
                                }
                                notifyDataSetChanged();
                                // When no groups remain, message type four is posted.
                                if(groups.size()==0){
                                    //下载列表为空
                                    UiEvents.postMessageTypeFour();
                                }
                                // The on-screen list is updated first, and the manager delete runs
                                // afterwards on the IO scheduler. For state-5 rows withRecord is
                                // false, while the other branch passes true.
                                Observable.just(delItem).observeOn(Schedulers.io()).subscribe(new Action1<DownloadItem>() {
                                    @Override
                                    public void call(DownloadItem o) {
                                        startTask(o,deleteFile,false);
                                    }
                                });
                            }
                        });
                    }
                });
            }
            else{
                // The ring takes its max and progress from the item. Its status is set to 1 for
                // states 1, 6 and 7 and to 0 for all others, and states 1 and 7 also put a string
                // in the speed view.
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setMax(item.getTotalSize());
                holder.progressView.setProgress(item.getDownloadedSize());

                //设置进度环
                switch (item.getState()){
                    case 1:
                        holder.progressView.setStatus(1);
                        holder.speedView.setText(R.string.fk);
                        holder.speedView.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        holder.progressView.setStatus(1);
                        break;
                    case 7:
                        holder.progressView.setStatus(1);
                        holder.speedView.setText(R.string.fa);
                        break;
                    default:
                        holder.progressView.setStatus(0);
                        break;
                }

                //计算下载百分比
                int percent=(int)(((float)item.getDownloadedSize()/(float)item.getTotalSize())*100f);
                // The percent on the line above is downloaded / total * 100, truncated: 300 of
                // 1200 bytes gives 25, shown as 25%. With both sizes 0 the float result is NaN,
                // which the int cast turns into 0.
                holder.percentView.setText(String.format("%s%%",Integer.toString(percent)));
                // Tapping the ring with no network only posts message type two. Otherwise, states
                // 1, 6 and 7 go through startOrConfirmDownload, and any other state pauses the
                // task by id.
                holder.progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isConnected=HttpUtils.isNetworkConnected(context);
                        if(!isConnected){
                            UiEvents.postMessageTypeTwo(context.getString(R.string.n5));
                        }
                        else{
                            // The state is read from the item captured at bind time, not queried
                            // from the manager.
                            switch (item.getState()){
                                case 1:
                                case 6:
                                case 7:
                                    //准备开始
                                    DownloaderDialogs.startOrConfirmDownload(context, item.getTaskId());
                                    break;
                                default:
                                    //进行中，暂停
                                    DownLoadService.getDownloadManager().pauseTask(item.getTaskId());
                                    break;
                            }
                        }

                    }
                });

                // Same removal flow as the state-5 branch, except that the manager delete passes
                // true for withRecord.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloaderDialogs.showClearConfirm(context, new DownloaderDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirmed(final boolean deleteFile) {
                                //先将当前的项目从列表中清除
                                DownloadItem delItem=(DownloadItem)groupInfo.tasks.remove(childPosition);
                                if(groupInfo.tasks.size()==0){
                                    groups.remove(groupInfo);
                                }
                                notifyDataSetChanged();
                                if(groups.size()==0){
                                    //下载列表为空
                                    UiEvents.postMessageTypeFour();
                                }
                                Observable.just(delItem).observeOn(Schedulers.io()).subscribe(new Action1<DownloadItem>() {
                                    @Override
                                    public void call(DownloadItem o) {
                                        startTask(o,deleteFile,true);
                                    }
                                });
                            }
                        });
                    }
                });
            }

        }

        return view;
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // Null or empty groups mean no children for any position.
        if(this.groups==null||this.groups.size()<1){
            return 0;
        }
        GroupInfo groupInfo=(GroupInfo)this.groups.get(groupPosition);
        List list=groupInfo.tasks;
        //最后一个分组补充一个空项目
        if(groupPosition==this.groups.size()-1){
            // The last group reports one extra child, the blank row hidden in getChildView. Groups
            // of 2 and 3 tasks report 2 and 4 children.
            return (list!=null?list.size()+1:0);
        }
        return (list!=null?list.size():0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Like getChild, this returns the position; getGroupView reads the GroupInfo from groups
        // directly.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return (this.groups!=null)?this.groups.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }



    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers reuse convertView, unlike child rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.by, null);
        }

        TextView titleText=(TextView)convertView.findViewById(R.id.eg);
        TextView clearText = (TextView)convertView.findViewById(R.id.k2);

        final GroupInfo groupInfo=(GroupInfo) this.groups.get(groupPosition);
        // Groups with actions show a count and a clear-all button. String.replace swaps every & in
        // the resource text for the count, so with 3 tasks each & becomes 3.
        if(groupInfo.hasActions){
            int taskCount=groupInfo.tasks!=null?groupInfo.tasks.size():0;
            titleText.setText(this.context.getString(R.string.bd).replace("&",String.valueOf(taskCount)));
            clearText.setVisibility(View.VISIBLE);
            clearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloaderDialogs.showDeleteConfirm(context, new DownloaderDialogs.ConfirmCallback() {
                        @Override
                        public void onConfirmed(final boolean deleteFile) {
                            // The tasks are copied before clear() because the background loop
                            // needs them after the shared list has been emptied.
                            final List tempList=new ArrayList();
                            tempList.addAll(groupInfo.tasks);
                            groupInfo.tasks.clear();
                            groups.remove(groupInfo);
                            notifyDataSetChanged();
                            if(groups.size()==0){
                                UiEvents.postMessageTypeFour();
                            }
                            // Each copied task is deleted on the IO scheduler with the checkbox
                            // choice as withFile and withRecord false.
                            Observable.just(tempList).observeOn(Schedulers.io()).subscribe(new Action1<List>() {
                                @Override
                                public void call(List o) {
                                    for(DownloadItem item:(List<DownloadItem>)o){
                                        startTask(item,deleteFile,false);
                                    }
                                }
                            });

                        }
                    });
                }
            });
        }
        else{
            int taskCount=groupInfo.tasks!=null?groupInfo.tasks.size():0;
            titleText.setText(this.context.getString(R.string.fp).replace("&", String.valueOf(taskCount)));
            // The plain group has no clear button; setting GONE also hides one left visible on a
            // reused header.
            clearText.setVisibility(View.GONE);
        }
        return convertView;
    }



    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift after every removal, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Row widget references, filled in getChildView and read by onProgress to update a row without
     * rebinding it.
     */
    class ViewHolder{
        TextView titleView;
        TextView speedView;
        TextView percentView;

        CircleProgressBarView progressView;
        ImageView iconView;
        ImageView deleteView;
        RelativeLayout rootLayout;
    }



}
