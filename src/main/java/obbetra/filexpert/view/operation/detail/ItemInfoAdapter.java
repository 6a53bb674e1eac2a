/*
 * Fills a list with one row per file, pairing each entry of items with the entry at the same index
 * in compareItems and showing the name plus the size and modified time of both. getView inflates
 * the row layout only when no view can be recycled and caches the row's child views in a
 * ViewHolder kept as the view's tag, so later calls just rebind text.
 */
package obbetra.filexpert.view.operation.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;

/**
 * Description:each item shows various information about a file
 */
public class ItemInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements are cast to FileInfo in getView; a null list gives zero rows.
     */
    private List items;
    /**
     * Read at the same index as items, so it must hold an entry at every position items has, or
     * get throws IndexOutOfBoundsException.
     */
    private List compareItems;

    public ItemInfoAdapter(Context context, List items, List compareItems) {
        this.context = context;
        this.items = items;
        this.compareItems = compareItems;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FileInfo at it, so getItem callers receive
        // an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The holder looks up child views once and is stored as the tag, so recycled rows skip
            // findViewById.
            convertView = View.inflate(context,R.layout.au, null);
            viewHolder = new ViewHolder(convertView);
            viewHolder.setPosition(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FileInfo fileInfo = (FileInfo) items.get(position);
        FileInfo compareFileInfo = (FileInfo) compareItems.get(position);

        viewHolder.getNameView().setText(fileInfo.getName());
        // Label from a string resource, a colon, then the compared file's formatted size; the next
        // view gets the compared file's modified time, and the two after show the same pair for
        // fileInfo.
        viewHolder.getCreatedView().setText(context.getString(R.string.a2q).concat(":").concat(StorageUtils.formatSize(compareFileInfo.getSize2())));
        viewHolder.getSizeView().setText(DateUtils.formatTime(compareFileInfo.getModifiedTime(),DateUtils.DEFAULT_PATTERN));
        viewHolder.getExtraView().setText(context.getString(R.string.a0c).concat(":").concat(StorageUtils.formatSize(fileInfo.getSize2())));
        viewHolder.getHiddenView().setText(DateUtils.formatTime(fileInfo.getModifiedTime(),DateUtils.DEFAULT_PATTERN));
        // The holder's path field receives the file's MIME type.
        viewHolder.setPath(fileInfo.getMimeType());
        // Hidden for the first row only, so dividers sit between rows and never above the first.
        viewHolder.getDivider().setVisibility(position==0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public class ViewHolder {
        private RelativeLayout root;
        private TextView nameView;  //display name of a file
        private TextView createdView;
        private TextView sizeView;
        private TextView extraView;
        private TextView hiddenView;
        private View divider;//divider

        private int position;
        private String path;


        public ViewHolder(View v) {
            root = (RelativeLayout) v;
            this.nameView = (TextView) v.findViewById(R.id.gs);
            this.createdView = (TextView) v.findViewById(R.id.i9);
            this.sizeView = (TextView) v.findViewById(R.id.i_);
            this.extraView = (TextView) v.findViewById(R.id.ia);
            this.hiddenView = (TextView) v.findViewById(R.id.ib);
            this.divider = v.findViewById(R.id.ev);
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public TextView getCreatedView() {
            return createdView;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public TextView getExtraView() {
            return extraView;
        }

        public TextView getHiddenView() {
            return hiddenView;
        }

        public View getDivider() {
            return divider;
        }
    }
}
