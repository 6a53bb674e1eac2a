/*
 * Binds rows of a media listing whose layout depends on an integer mediaType given at
 * construction. The code branches on 8448, 8704 and 8960, and any other value gets no media prefix
 * and no detail text. The title shows a child count for directories or a per-type prefix from
 * buildMediaPrefix. The name is recolored when it matches the track MusicPlayerHelper reports, and
 * for type 8704 some fixed paths get icons from a path-to-drawable map. Every value is bound
 * synchronously on the calling thread.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class MediaColumn extends FileListAdapter {
    /**
     * Fixed after construction; every type-dependent branch below reads it.
     */
    private int mediaType = -1;
    /**
     * Built in the constructor only for type 8704 and null otherwise; loadThumbnail reads it only
     * for that type, so that lookup never meets a null map.
     */
    private android.support.v4.util.ArrayMap<String, Integer> iconMap;

    public MediaColumn(Context context, ItemClickHandler clickHandler, int mediaType) {
        super(context, clickHandler);
        this.mediaType = mediaType;
        // Only this type needs the icon table.
        if (mediaType == 8704) {
            postTabTitle();
        }
    }

    /**
     * Returns the title text for a non-directory item, ending in " , " when not empty. Type 8448
     * uses the image_resolution string: "1920x1080" gives "1920x1080 , ", and an empty or missing
     * one gives "". Other types without a case return "".
     */
    private String buildMediaPrefix(FileInfo info) {
        String prefix = "";
        Bundle properties;
        String media_duration = "0";
        switch (mediaType) {
            case 8448: {
                properties = info.getProperties("image_resolution");
                String resolution = properties.getString("image_resolution");
                if (!TextUtils.isEmpty(resolution)) {
                    prefix = resolution + " , ";
                }
                break;
            }
            // The duration is stored as a long, defaulting to 0 when absent; it is turned into a
            // string and parsed back before formatting.
            case 8704:
                properties = info.getProperties("media_duration");
                media_duration = properties.getLong("media_duration", 0) + "";
                long duration = Long.valueOf(media_duration);
                media_duration = DateUtils.formatDuration(duration);
                prefix = media_duration + " , ";
                break;
            // Here the duration is stored as a string, default "0"; Long.valueOf throws
            // NumberFormatException if it is not a whole number.
            case 8960:
                properties = info.getProperties("media_duration");
                media_duration = properties.getString("media_duration", "0");
                duration = Long.valueOf(media_duration);
                media_duration = DateUtils.formatDuration(duration);
                prefix = media_duration + " , ";
                break;
            default:
                break;
        }
        return prefix;
    }

    /**
     * Only types 8448 and 8960 have a detail line, which is the item's getPath3 value; other types
     * get "".
     */
    private String getMediaSubtitle(FileInfo info) {
        String subtitle = "";
        switch (mediaType) {
            case 8448:
            case 8960: {
                subtitle = info.getPath3();
                break;
            }
            default:
                break;
        }
        return subtitle;
    }

    /**
     * Fills iconMap. loadThumbnail compares the keys with getPath3 by exact string equality, so
     * each key must match the stored path as written, including spelling and any trailing '?'.
     */
    private void postTabTitle() {
        iconMap = new android.support.v4.util.ArrayMap<>();
        iconMap.put("music_uri_query_all", R.drawable.n3);
        iconMap.put("music_uri_qyery_all_album", R.drawable.gq);
        iconMap.put("music_uri_query_all_artist", R.drawable.ou);
        iconMap.put("music_uri_query_all_ring", R.drawable.h6);
        iconMap.put("music_uri_query_all_record", R.drawable.o8);
        iconMap.put("music_uri_query_music_by_recent?", R.drawable.n4);
        iconMap.put("music_uri_query_music_by_favourate?", R.drawable.n1);
        iconMap.put("music_uri_query_music_by_download?", R.drawable.mz);
    }

    @Override
    protected void bindTitle(TextView title, FileInfo info) {
        // Directories show their child count with '&' in lb replaced by the number, followed by ",
        // ".
        if (info.isDirectory()) {
            int children = info.getProperties("all_children_count").getInt("all_children_count");
            title.setText(context.getString(R.string.lb).replace("&", String.valueOf(children)) + ", ");
        } else {
            title.setText(buildMediaPrefix(info));
        }
    }

    @Override
    protected void bindItemInfo(FileItemHolder holder, FileInfo info) {
        super.bindItemInfo(holder, info);
        // While playback is reported, the row whose getPath3 equals the current track's gets color
        // bo.
        if (MusicPlayerHelper.isMusicPlaying(context)) {
            FileInfo fileInfo = MusicPlayerHelper.getCurrentTrack();
            // If no current track is known, this returns before the color reset below.
            if (fileInfo == null || info == null) {
                return;
            }
            if (info.getPath3().equals(fileInfo.getPath3())) {
                holder.getNameText().setTextColor(context.getResources().getColor(R.color.bo));
                return;
            }
        }
        // Any other row gets the theme color resolved from attribute a0, so a reused holder does
        // not keep bo.
        holder.getNameText().setTextColor(context.getResources().getColor(ThemeHelper.resolveColorAttr(context, R.attr.a0)));
    }

    @Override
    protected void loadThumbnail(FileItemHolder holder, FileInfo info, ImageView thumbnail) {
        if (mediaType == 8704) {
            // Paths found in iconMap get their drawable and the fc circle color; any other item
            // falls back to the superclass.
            Integer icons = iconMap.get(info.getPath3());
            if (icons != null) {
                thumbnail.setImageResource(icons);
                holder.getCircleLayout().setColor(context.getResources().getColor(R.color.fc));
            } else {
                super.loadThumbnail(holder, info, thumbnail);
            }
        } else {
            super.loadThumbnail(holder, info, thumbnail);
        }
    }

    @Override
    protected void bindSubtitle(TextView subtitle, FileInfo info) {
        // Files and directories follow the same size rule; a negative size clears the line.
        long size = info.getSize2();
        if (size < 0) {
            subtitle.setText("");
        } else {
            subtitle.setText(StorageUtils.formatSize(size));
        }
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        // Directories of type 8704 hide the detail, other directories show getMediaSubtitle (which
        // may be empty), and files hide it.
        if (info.isDirectory()) {
            if (mediaType == 8704) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setText(getMediaSubtitle(info));
                detail.setVisibility(View.VISIBLE);
            }
        } else {
            detail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badge, FileInfo info) {
        // Directories of type 8704 show no modified-time badge.
        if (info.isDirectory() && mediaType == 8704) {
            badge.setVisibility(View.GONE);
        } else {
            long lastModify = info.getModifiedTime();
            String text = context.getString(R.string.a46) + DateUtils.formatTime(lastModify, getDefaultTitle());
            // Made visible again because the other branch may have hidden this reused view.
            badge.setVisibility(View.VISIBLE);
            badge.setText(text);
        }
    }
}
