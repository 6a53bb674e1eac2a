/*
 * Shows a file list with date header rows mixed in. A header is any listing item whose path is
 * "top". getItemViewType maps each index to a kind of row: 5 for indexes past the listing,
 * RecyclerView.INVALID_TYPE for headers, and the parent's type for files. inflateHolder turns that
 * type into a placeholder, detailed or compact holder, and bindItem fills either the header label
 * or the file fields. In a grid, headers span the full row.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.CompactItemHolder;
import obbetra.filexpert.view.list.DetailedItemHolder;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.list.PlaceholderItemHolder;

public class DateGroupedCell extends FileListAdapter {

    /**
     * Two localized labels that headers show verbatim. Any other header name is parsed as a
     * yyyy-MM-dd date.
     */
    private List labels;

    public DateGroupedCell(Context context, ItemClickHandler itemListener) {
        super(context, itemListener);
        this.labels=new ArrayList<String>();
        labels.add(this.context.getResources().getString(R.string.ng));
        labels.add(this.context.getResources().getString(R.string.nh));
    }

    @Override
    public FileItemHolder inflateHolder(ViewGroup parent, int i) {
        FileItemHolder holder;
        RelativeLayout layout;
        // INVALID_TYPE marks header rows here and is also what the span lookup tests for.
        if(i==RecyclerView.INVALID_TYPE){
            layout=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.d8,parent,false);
            holder=new PlaceholderItemHolder(layout,null,null);
        }else if(i==5){
            layout=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.d5,parent,false);
            holder=new PlaceholderItemHolder(layout,null,null);
        }else{
            // The holder class must match the cast made in bindItem, and both choices read
            // rankMode: 1 gives the detailed grid holder, anything else the compact list holder.
            if(1==rankMode){
                layout=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.d6,parent,false);
                holder=new DetailedItemHolder(layout,itemListener,itemListener);
            }else{
                layout=(RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.cm,parent,false);
                holder=new CompactItemHolder(layout,itemListener,itemListener);
            }
        }
        return holder;
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        // The MIME type is written but the title is hidden in this layout.
        titleView.setText(info.getMimeType());
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bindItem(FileItemHolder holder, int index) {
        // Indexes at or past the listing count are the trailing row of type 5 and get no binding.
        if(index<getListingCount()){
            if(destroyLoaderDelayed(index)){
                PlaceholderItemHolder placeholder=(PlaceholderItemHolder)holder;
                String title = listing.getItem(index).getName();
                // A header whose name is one of the two labels is shown as is.
                if(labels.contains(title)){
                    placeholder.getLabel().setText(title);
                }else{
                    // Any other header name is parsed as a date and formatted. The text after the
                    // last space is then dropped to keep only the day part, so the formatted text
                    // must contain a space.
                    title=DateUtils.formatTime(DateUtils.parseTime(title,"yyyy-MM-dd"),getDefaultTitle());
                    String time=title.substring(0,title.lastIndexOf(" "));
                    placeholder.getLabel().setText(time);
                }
                placeholder.getLabel().setVisibility(View.VISIBLE);
                animateItemEntrance(holder.getLayout(), index);
            }else{
                animateItemEntrance(holder.getLayout(), index);
                FileInfo info=listing.getItem(index);
                bindItemInfo(holder,info);
                // In select or range mode, a row whose path is among the selected keys is marked
                // in the selected-positions map. This keeps its selection once the row scrolls
                // back into view.
                if((selectionManager.isSelectMode()||selectionManager.isRangeMode())
                        &&selectionManager.getSelectedKeys().contains(holder.getPath())){
                    selectionManager.getSelectedPositions().put(index,true);
                }
                // The cast relies on the holder created by inflateHolder for the same rankMode. A
                // failed cast or bind is caught and logged, so the row keeps only the fields
                // bindItemInfo set.
                try {
                    if(1==rankMode){
                        bindGridItem((DetailedItemHolder)holder,info);
                    }else{
                        bindListLayout((CompactItemHolder)(holder),info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getPathAt(int index) {
        // Headers report a null path, which postTabTitle relies on to skip them. Every item must
        // have a non-null path.
        String path=listing.getItem(index).getPath3();
        if(path.equals("top")){
            path=null;
        }
        return path;
    }

    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {
        long size=info.getSize2();
        // A negative size is treated as unknown and shown as empty text.
        if(size<0){
            subTitle.setText("");
        }else
            subTitle.setText(StorageUtils.formatSize(size));
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        detail.setText(info.getPath3());
        detail.setVisibility(View.VISIBLE);
    }

    /**
     * Whether the item at the given index is a date header.
     * @param index
     * @return
     */
    public boolean destroyLoaderDelayed(int index){
        // Despite its name, this is the header test that bindItem, getItemViewType and getPathAt's
        // callers depend on.
        FileInfo info=listing.getItem(index);
        String path=info.getPath3();
        if("top".equals(path))
            return true;
        return false;
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        badgeText.setVisibility(View.VISIBLE);
        String modifiedTimeDesc=context.getString(R.string.a46);
        // The badge shows the increase_file_time property rather than the modified time.
        long increaseFileTime=info.getProperties("increase_file_time").getLong("increase_file_time");
        String time=modifiedTimeDesc.concat(DateUtils.formatTime(increaseFileTime,getDefaultTitle()));
        badgeText.setText(time);
    }

    @Override
    public int getItemViewType(int index) {
        // With 3 files after a header at index 0 and a listing count of 4, index 0 is a header,
        // indexes 1 to 3 keep the parent type, and index 4 is type 5.
        return index>=getListingCount()?5:(destroyLoaderDelayed(index)?RecyclerView.INVALID_TYPE:super.getItemViewType(index));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        // The span rule is installed only if a GridLayoutManager is set when the adapter is
        // attached. A manager set later keeps its default spans.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager=(GridLayoutManager)manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Date headers span the whole row
                    return getItemViewType(position)==RecyclerView.INVALID_TYPE?gridManager.getSpanCount():1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds through bindItem, so header and file handling apply to every
        // position.
        bindItem((FileItemHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    /**
     * Counts file rows by skipping headers, whose path is null. For 2 headers and 5 files it
     * returns 5.
     */
    public int postTabTitle() {
        int realSize=0;
        int totalSize=super.getListingCount();
        for(int i=0;i<totalSize;i++){
            String path=getPathAt(i);
            if(!TextUtils.isEmpty(path))
                realSize++;
        }
        return realSize;
    }

}
