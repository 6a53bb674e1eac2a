/*
 * Backs the music player's song list. It keeps its own copy of the songs, highlights the playing
 * row through `currentPosition`, and shows each row's number, name, detail line and favorite icon.
 * One shared click listener serves both the favorite and menu buttons, reading the row position
 * from the tapped view's tag. The favorite check runs on a background thread via RxJava and
 * updates the icon on the main thread. The menu button records `selectedPosition` before opening
 * MenuDialog, so the receiver of a menu action can look up which row it targets.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;

public class SongListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<FileInfo> songs = new ArrayList<FileInfo>();
    /**
     * A value of -1 means no row is playing, and `getCurrentSong` then returns null.
     */
    private int currentPosition = -1;
    /**
     * Stays -1 until a menu button is tapped, and holds the last tapped row afterwards.
     */
    private int selectedPosition = -1;

    private MenuDialog menu;
    private ProgressListener playerActivity;

    /**
     * One instance is shared by all rows. The position is read from the view tag at click time
     * because recycled views move between rows.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer stored by `setTag(position)` in `getView`; `toString` and
            // `parseInt` turn it back into an int.
            int position = Integer.parseInt(v.getTag().toString());
            switch (v.getId()) {
                case R.id.r1:
                    FileInfo item = (FileInfo) songs.get(position);
                    ImageView imageView = (ImageView) v;

                    // The favorite lookup runs on a new thread, and the result is delivered on the
                    // main thread because it changes the ImageView.
                    Observable.just(item).observeOn(Schedulers.newThread()).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return checkFavorite((FileInfo) o);
                        }

                        // Toggles the favorite state; true only when the song was newly added.
                        public Boolean checkFavorite(FileInfo info) {
                            if(MusicPlayerHelper.isFavorite(item)){
                                if(MusicPlayerHelper.isLocked(item)){
                                    return false;
                                }else{
                                    return false;
                                }
                            }else{
                                // A song not yet a favorite yields whatever `canFavorite` reports.
                                if(MusicPlayerHelper.canFavorite(item)){
                                    return true;
                                }else{
                                    return false;
                                }
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            updateIcon((Boolean)o);
                        }

                        public void updateIcon(Boolean selected){
                            if(selected){
                                imageView.setImageResource(R.drawable.n0);
                            }else{
                                imageView.setImageResource(R.drawable.n2);
                            }

                            // The activity is sent code 14 only when the tapped row is the one
                            // currently playing.
                            if(position == currentPosition){
                                if(playerActivity != null){
                                    playerActivity.onProgress(14);
                                }
                            }
                        }
                    });
                    break;
                case R.id.r4:
                    // Stored before the menu opens because a menu action carries only a code, not
                    // the row.
                    selectedPosition = position;
                    menu.showMenu();
                    break;
            }
        }
    };

    public SongListAdapter(Context context, ProgressListener progressListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // The menu shares this adapter's ProgressListener, so menu actions and favorite updates
        // reach the same receiver.
        this.menu = new MenuDialog(context, progressListener);
        this.playerActivity = progressListener;
    }

    /**
     * A null or empty duration is treated as "0". Any other text must parse as a long, or
     * `Long.parseLong` throws NumberFormatException.
     */
    private String formatDuration(String duration) {
        String _duration = (TextUtils.isEmpty(duration) ? "0" : duration);
        return DateUtils.formatDuration(Long.parseLong(_duration));
    }

    /**
     * Returns the internal list itself, so changes made through it do not trigger
     * `notifyDataSetChanged`.
     */
    public List<FileInfo> getSongs() {
        return songs;
    }

    /**
     * The refresh makes the playing highlight move to the new row.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * do not affect it. Every element must be a FileInfo, or the casts in `getView` fail.
     */
    public void setSongs(List songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public FileInfo getCurrentSong() {
        // Guards both ends of the range. For example, with 3 songs, a position of 3 or -1 gives
        // null.
        if (currentPosition < 0 || currentPosition > songs.size() - 1) return null;
        return (FileInfo) songs.get(currentPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SongViewHolder holder;
        FileInfo item = (FileInfo) songs.get(position);
        if (convertView == null) {
            holder = new SongViewHolder();
            convertView = inflater.inflate(R.layout.dr, null);

            holder.playingIcon = (ImageView) convertView.findViewById(R.id.qz);
            holder.indexText = (TextView) convertView.findViewById(R.id.r0);
            holder.titleText = (TextView) convertView.findViewById(R.id.r2);
            holder.detailText = (TextView) convertView.findViewById(R.id.r3);
            holder.menuButton = (FrameLayout) convertView.findViewById(R.id.r4);
            holder.favoriteButton = (ImageView) convertView
                    .findViewById(R.id.r1);

            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        // The playing row shows the icon instead of its number and uses color bo. Every other row
        // is explicitly reset because a recycled view may have been the playing row.
        if (position == currentPosition) {
            holder.indexText.setVisibility(View.GONE);
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(ContextCompat.getColor(context,
                    R.color.bo));
        } else {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.playingIcon.setVisibility(View.GONE);
            holder.titleText.setTextColor(ContextCompat.getColor(context,
                    R.color.bn));
        }

        // The number shown is 1-based, so position 0 displays "1".
        holder.indexText.setText(String.valueOf(position + 1));
        holder.titleText.setText(item.getName());

        // In date mode the detail is size plus modified time. Otherwise it is duration plus size,
        // or size alone when no duration is stored.
        String detail = null;
        if (MusicPlayerHelper.isDateMode()) { // 时间模式
            detail = FileUtils.formatSize(
                    item.getSize2())
                    + " , " + DateUtils.formatTime(item.getModifiedTime(), "yyyy-MM-dd HH:mm");
        } else {
            // The duration is read from the map returned by `getProperties` under the
            // "media_duration" key.
            Object durationObj = item.getProperties("media_duration").get("media_duration");
            String duration = durationObj != null ? durationObj.toString() : null;
            if (duration == null) {
                detail = FileUtils.formatSize(
                        item.getSize2());
            } else {
                detail = formatDuration(duration) + " , " + FileUtils.formatSize(
                        item.getSize2());
            }
        }
        holder.detailText.setText(detail);

        // The favorite button is hidden in date mode and while searching, so no tag or listener is
        // bound to it then.
        if (MusicPlayerHelper.isDateMode() || MusicPlayerHelper.isSearching()) {
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            holder.favoriteButton.setVisibility(View.VISIBLE);
            if (MusicPlayerHelper.isFavorite(item)) {
                holder.favoriteButton.setImageResource(R.drawable.n0);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.n2);
            }

            holder.favoriteButton.setTag(position);
            holder.favoriteButton.setOnClickListener(clickListener);
        }

        // The menu button always gets the current position, so a recycled row never opens the menu
        // for its previous row.
        holder.menuButton.setTag(position);
        holder.menuButton.setOnClickListener(clickListener);

        return convertView;
    }

    private static class SongViewHolder {
        ImageView playingIcon;
        TextView indexText;
        TextView titleText;
        TextView detailText;
        ImageView favoriteButton;
        FrameLayout menuButton;
    }
}
