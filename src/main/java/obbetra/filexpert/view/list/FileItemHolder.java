/*
 * Holds the views of one file row for a RecyclerView, together with the FileInfo currently bound
 * to it. The constructor asks subclasses, through the abstract find methods, to locate each child
 * view in the row layout. It wires the click and long-click listeners to the whole row and stores
 * the holder as the row's tag, so a listener can get back to it from the clicked view. The path,
 * mime type and directory flag are read from the FileInfo given to setFileInfo, so those getters
 * need it set first.
 */
package obbetra.filexpert.view.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public abstract class FileItemHolder extends RecyclerView.ViewHolder implements Serializable {
    protected FileInfo fileInfo;
    protected RelativeLayout layout;
    protected TextView nameText;
    protected ImageView thumbnail;
    protected ImageView iconView = null;
    protected CircleLayout circleLayout = null;
    protected ImageView badge = null;

    /**
     * The find methods run inside this constructor, before any subclass field initializers or
     * constructor body, so an override can rely only on its layout argument and not on fields of
     * its own class.
     */
    public FileItemHolder(RelativeLayout layout, View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        super(layout);
        this.layout = null;
        this.thumbnail = null;
        this.layout = layout;
        this.nameText = findNameText(layout);
        this.thumbnail = findThumbnail(layout);
        this.iconView = findIconView(layout);
        this.circleLayout = findCircleLayout(layout);
        this.badge = findBadge(layout);
        this.layout.setOnClickListener(listener);
        this.layout.setOnLongClickListener(longClickListener);
        this.layout.setTag(this);
    }

    public RelativeLayout getLayout() {
        return this.layout;
    }

    protected abstract TextView findNameText(RelativeLayout relativeLayout);

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Reports true exactly for directories and reads the bound FileInfo, so setFileInfo must have
     * been called.
     */
    public boolean hasThumbnail() {
        return this.fileInfo.isDirectory();
    }

    protected abstract ImageView findThumbnail(RelativeLayout relativeLayout);

    public TextView getNameText() {
        return this.nameText;
    }

    public ImageView getThumbnail() {
        return this.thumbnail;
    }

    protected abstract ImageView findIconView(RelativeLayout relativeLayout);

    public ImageView getIconView() {
        return this.iconView;
    }

    protected abstract CircleLayout findCircleLayout(RelativeLayout relativeLayout);

    protected abstract ImageView findBadge(RelativeLayout relativeLayout);

    public CircleLayout getCircleLayout() {
        return this.circleLayout;
    }

    public ImageView getBadge() {
        return this.badge;
    }

    public String getPath() {
        return this.fileInfo.getPath3();
    }

    public FileInfo getFileInfo() {
        return this.fileInfo;
    }

    /**
     * The key is the mime type, not the path, so every file of the same type gives the same key;
     * the adapter tests it for previewable type prefixes.
     */
    public String getThumbnailKey() {
        return this.fileInfo.getMimeType();
    }
}
