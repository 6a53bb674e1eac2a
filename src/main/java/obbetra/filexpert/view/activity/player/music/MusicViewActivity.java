/*
 * Runs the music player screen: a list of queued songs bound to a background MusicPlayService,
 * with controls for previous/next, play/pause, seeking, shuffle/repeat/sequential modes and a cast
 * ("full player") panel. onCreate sets up views, then handleIntent either restores the saved play
 * mode and binds the service at once, or first builds a playlist in the background from the
 * intent's file and binds afterwards. Once connected, the service and the list adapter report
 * integer event codes to playbackListener. View work from those codes is posted to MusicHandler,
 * which reaches the activity only between onResume and onPause. A shared-preferences flag marks
 * the screen as active, and events are ignored while it is false.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.model.implement.media.music.MusicNode;
import obbetra.filexpert.model.implement.net.smb.SmbFile;
import obbetra.filexpert.orm.dao.CloudFile;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.queries.DownloadMusicQuery;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.util.MediaUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.view.activity.player.util.RandomUtils;
import obbetra.filexpert.view.cast.MediaItem;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class MusicViewActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SelectionCallback {

    private static String TAG = "MusicViewActivity";
    /**
     * Created in initViews and fed from MusicPlayerHelper's playlist. It holds the songs plus two
     * indexes: the current position (the track being played) and the selected position (the row an
     * operation acts on).
     */
    private SongListAdapter playlistAdapter = null;
    /**
     * On connect, the saved position is restored into the list first, so getCurrentSong below
     * refers to the right track. An already running service is then either resumed in the UI or
     * stopped; a fresh one is initialised with the listener and left stopped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            playService = ((MusicPlayService.LocalBinder) service).getService();
            int position = MusicPlayerHelper.getSavedPosition();
            playlistAdapter.setCurrentPosition(position);
            playlistView.setSelection(position);
            // serviceRunning was sampled in bindPlayService before startService was called, so
            // true here means a playback session existed before this screen bound.
            if (serviceRunning) {
                playService.setProgressListener(playbackListener);
                FileInfo fileInfo = playlistAdapter.getCurrentSong();
                // Without a current song or path there is nothing to resume, so the screen closes
                // and the service is stopped rather than left running with no track.
                if (fileInfo == null || fileInfo.getPath3() == null) {
                    finish();
                    stopService(serviceIntent);
                    return;
                }
                final String path = MusicPlayerHelper.getSavedPath(appContext);
                // A matching saved path means the service is already on this song. INIT dismisses
                // the loading dialog and shows the duration; RUN, 500 later, refreshes the
                // play/pause icon and the notification.
                if (fileInfo.getPath3().equals(path)) {
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_INIT);
                    handler.sendEmptyMessageDelayed(MusicHandler.MESSAGE_What_RUN, 500);
                } else {
                    playService.stopPlayer();
                }
            } else {
                // A fresh service gets the listener through init, then stopPlayer keeps it idle
                // until the user picks a track.
                playService.init(playbackListener);
                playService.stopPlayer();
            }
            playService.updateNotification(playlistAdapter.getCurrentSong());
            playService.startCast(castButton);
            // chromecastNow comes from the "media_chromecast_now" intent extra. The delayed
            // message clicks the play button only if it is visible by then.
            if (chromecastNow) {
                handler.sendEmptyMessageDelayed(MusicHandler.MESSAGE_WHAT_CAST_EXPLICIT_START, 2500);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Null until onServiceConnected. The methods below check it before use; handler messages are
     * dropped while it is null.
     */
    private MusicPlayService playService;
    private ListView playlistView;
    private ImageView playButton;
    /**
     * Created in onCreate on the main thread, so its messages run there; attached to the activity
     * in onResume and detached in onPause.
     */
    private MusicHandler handler;
    /**
     * Tracks whether guideDialog is on screen, so show and dismiss are not repeated.
     */
    private boolean guideShowing = false;
    private Context appContext;
    private FrameLayout controlPanel;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    /**
     * The three mode flags always have exactly one set: sequential maps to play mode 6, repeat to
     * 7 and shuffle to 8. The toggles and handleIntent keep this rule.
     */
    private boolean sequentialMode = true;
    private boolean repeatEnabled = false;
    private boolean shuffleEnabled = false;
    private ImageView modeButton;
    private ImageView pauseButton;
    private ImageView repeatButton;
    private MediaRouteButton castButton;
    private LoadingDialog guideDialog;
    /**
     * Set once a track has been removed through the delete or recycle flow; onDestroy then asks
     * other screens to refresh.
     */
    private boolean needsRelease = false;
    private boolean serviceRunning = false;
    /**
     * True while the cast control panel is shown. Seeking, progress display and track switching
     * then use the cast calls instead of the local player.
     */
    private boolean fullPlayerShown = false;
    private boolean chromecastNow = false;
    /**
     * Assigned in bindPlayService and null before it, which is why removeCurrentTrack checks it
     * before stopping the service.
     */
    private Intent serviceIntent;
    /**
     * Only the release of the thumb seeks. Intermediate progress changes are ignored, so the
     * player is not flooded with seeks while dragging.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            Log.d(TAG, "onStopTrackingTouch");
            if (playService != null) {
                int progress = seekBar.getProgress();
                if (fullPlayerShown) {
                    // Maps the bar position onto the cast duration. For example, progress 500 of
                    // max 1000 with a cast duration of 240000 gives 120000.
                    int currentPosition = (int) (progress * playService.getCastDuration() / seekBar.getMax());
                    playService.setCastPosition(currentPosition);
                } else {
                    // The cast to long makes the multiplication run in long arithmetic, so a large
                    // progress times a long duration cannot overflow int before the division.
                    int currentPosition = (int) ((long) progress * playService.getDuration() / seekBar.getMax());
                    playService.sendCommand(currentPosition);
                }
            }
        }
    };
    /**
     * Shared by the service and SongListAdapter, so row actions and service events use the same
     * codes. Nothing happens while isMusicActive is false. Codes that touch views are routed
     * through the handler; the others call methods directly.
     */
    private ProgressListener playbackListener = new ProgressListener() {
        @Override
        public void onProgress(int type) {
            if (!isMusicActive()) {
                return;
            }
            switch (type) {
                case -1:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_WHAT_PLAY_ERROR);
                    break;
                case 2:
                    showTrackOperations();
                    break;
                // Codes 4 and 5 both show the loading dialog.
                case 4:
                case 5:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_BUFFER_START);
                    break;
                case 6:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_INIT);
                    break;
                case 8:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_REFRESH_PROGRESS);
                    break;
                case 9:
                    handler.sendEmptyMessageDelayed(MusicHandler.MESSAGE_What_RUN, 500);
                    break;
                case 10:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_DOWNLOAD_ERROR);
                    break;
                // 11 and 21 advance as an automatic advance (playNext(true)), which applies the
                // shuffle or repeat mode. Code 33 below advances as a manual skip.
                case 11:
                case 21:
                    playNext(true);
                    break;
                case 12:
                    showOperationMenu();
                    break;
                case 13:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_REMOVE_CURRENT_TRACK);
                    break;
                // Refreshes the notification, for example after the current song's details change.
                case 14:
                    if (playService != null) {
                        playService.updateNotification(playlistAdapter.getCurrentSong());
                    }
                    break;
                case 15:
                    setAsRingtone();
                    break;
                case 16:
                    shareTrack();
                    break;
                case 17:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_WHAT_CAST_START);
                    break;
                case 18:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_WHAT_CAST_STOP);
                    break;
                case 19:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_ACTIVATE_CAST);
                    break;
                case 20:
                    handler.sendEmptyMessage(MusicHandler.MESSAGE_What_SHOW_FULL_PLAYER);
                    break;
                case 22:
                    handleBack();
                    break;
                case 31:
                    playPrevious();
                    break;
                case 32:
                    if (playService != null) {
                        playService.togglePlayPause();
                    }
                    break;
                case 33:
                    playNext(false);
                    break;
                // Toggles the favourite flag of the current song, not the selected row.
                case 34:
                    toggleTrackFlag(true);
                    break;
                case 35:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Static, holding the activity only weakly, so delayed messages such as the 2500 delay for an
     * explicit cast start do not keep a finished activity alive.
     */
    private static class MusicHandler extends Handler {

        public final static int MESSAGE_What_REFRESH_PROGRESS = 0;
        public final static int MESSAGE_What_INIT = 1;
        public final static int MESSAGE_What_RUN = 2;
        public final static int MESSAGE_What_BUFFER_START = 3;
        public final static int MESSAGE_What_DOWNLOAD_ERROR = 4;
        public final static int MESSAGE_What_REMOVE_CURRENT_TRACK = 5;
        public final static int MESSAGE_WHAT_PLAY_ERROR = 6;
        public final static int MESSAGE_What_SHOW_FULL_PLAYER = 7;
        public final static int MESSAGE_What_ACTIVATE_CAST = 8;
        public final static int MESSAGE_WHAT_CAST_START = 9;
        public final static int MESSAGE_WHAT_CAST_STOP = 10;
        public final static int MESSAGE_WHAT_CAST_EXPLICIT_START = 11;

        /**
         * Null between onPause and onResume, so messages delivered then are discarded rather than
         * queued.
         */
        private WeakReference activityRef;

        public void clearActivity() {
            activityRef = null;
        }

        public void setActivity(MusicViewActivity musicActivity) {
            activityRef = new WeakReference(musicActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                MusicViewActivity musicActivity = (MusicViewActivity) activityRef.get();
                // Both the activity and a bound service are required; otherwise the message is
                // dropped.
                if (musicActivity != null && musicActivity.playService != null) {
                    switch (msg.what) {
                        case MESSAGE_What_REFRESH_PROGRESS:
                            musicActivity.updateProgress();
                            break;
                        case MESSAGE_What_INIT:
                            musicActivity.dismissGuideDialog();
                            musicActivity.durationView.setText(MediaUtils.formatDuration(musicActivity.playService.getDuration()));
                            break;
                        case MESSAGE_What_RUN:
                            musicActivity.updatePlayButton();
                            musicActivity.playService.updateNotification(musicActivity.playlistAdapter.getCurrentSong());
                            break;
                        case MESSAGE_What_BUFFER_START:
                            musicActivity.showGuideDialog();
                            break;
                        // A download error shows the loading dialog again and tells the service to
                        // resume its proxy.
                        case MESSAGE_What_DOWNLOAD_ERROR:
                            musicActivity.showGuideDialog();
                            musicActivity.playService.resumeProxy();
                            break;
                        case MESSAGE_What_REMOVE_CURRENT_TRACK:
                            musicActivity.removeCurrentTrack();
                            break;
                        case MESSAGE_WHAT_PLAY_ERROR:
                            musicActivity.showPlaybackError();
                            break;
                        case MESSAGE_What_SHOW_FULL_PLAYER:
                            musicActivity.showFullPlayer();
                            break;
                        case MESSAGE_What_ACTIVATE_CAST:
                            musicActivity.castButton.performClick();
                            break;
                        // Casting has started, so the play button becomes usable; when
                        // chromecastNow was requested, it is clicked at once, which goes to
                        // playSelected.
                        case MESSAGE_WHAT_CAST_START:
                            musicActivity.playButton.setVisibility(View.VISIBLE);
                            if (musicActivity.chromecastNow) {
                                musicActivity.playButton.performClick();
                            }
                            break;
                        case MESSAGE_WHAT_CAST_STOP:
                            musicActivity.playButton.setVisibility(View.GONE);
                            break;
                        // isShown is false if the button or any of its ancestors is hidden, so the
                        // explicit start does nothing unless casting already revealed the button.
                        case MESSAGE_WHAT_CAST_EXPLICIT_START:
                            if (musicActivity.playButton.isShown()) {
                                musicActivity.playButton.performClick();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Copies the track into the player cache and records it in the FTP DAO table. The album tag
     * goes into the etag field and the duration tag into the account id field. Copy errors are
     * logged and the partial file is deleted, so it is not recorded. The cache path is returned
     * either way.
     */
    private String cacheTrackFile(FileInfo songInfo) {
        File cacheFile = FileUtils2.getCacheFile(songInfo.getName());
        // The stream is handed to copyStream together with a buffered file output stream wrapped
        // around the cache file.
        InputStream is = songInfo.openInputStream();
        try {
            FileUtils.copyStream(is, new BufferedOutputStream(new FileOutputStream(cacheFile)), 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            cacheFile.delete();
        }
        // Because the catch deletes the partial file, this existence check is what keeps failed
        // copies out of the table.
        if (cacheFile.exists()) {
            Bundle bd = new Bundle();
            MediaMetadataReader.getInstance().readAudioTags(cacheFile.getPath(), bd);
            Object album = bd.get("album");
            Object time = bd.get("media_duration");
            // A missing album tag becomes "Unknown" and a missing duration becomes "0", so
            // parseLong below always has a value to parse.
            String venderFixed = album != null ? album.toString() : "Unknown";
            String timeVarParsed = time != null ? time.toString() : "0";
            DownloadMusicQuery ftpFileQuery = DaoManager.getFtpDao();
            CloudFile cloudFile = new CloudFile();
            cloudFile.setName(cacheFile.getName());
            cloudFile.setPath(cacheFile.getPath());
            cloudFile.setIsFolder(false);
            cloudFile.setLastModified(DateUtils.currentTimeMillis());
            cloudFile.setSize(songInfo.getSize2());
            cloudFile.setMimeType(songInfo.getMimeType());
            // The parent id is filled with the current time as well, not with a folder id.
            cloudFile.setParentId(DateUtils.currentTimeMillis());
            cloudFile.setEtag(venderFixed);
            cloudFile.setAccountId(Long.parseLong(timeVarParsed));
            ftpFileQuery.insert(cloudFile);
        }
        return cacheFile.getPath();
    }

    /**
     * Shows toast fb when the file at path is absent and toast f_ when it exists; this is how
     * shareTrack reports the copy result.
     */
    private void showFileStatus(String path) {
        File trackFile = new File(path);
        if (!trackFile.exists()) {
            ToastHelper.showInfoToast(this, R.string.fb);
        } else {
            ToastHelper.showInfoToast(this, R.string.f_);
        }
    }

    /**
     * autoplayed means the track advanced on its own. In sequential mode this is the same as a
     * manual skip. Shuffle picks and saves an index from RandomUtils. In repeat mode the position
     * is left unchanged, so the same track is selected again; for example, position 3 stays 3.
     * Nothing happens with an empty playlist or no service.
     */
    private void playNext(boolean autoplayed) {
        if (playService != null) {
            int position = playlistAdapter.getCurrentPosition();
            final int sizeOfPlaylist = playlistAdapter.getCount();
            if (sizeOfPlaylist > 0) {
                if (autoplayed) {
                    if (sequentialMode) {
                        playNext(false);
                        return;
                    } else if (shuffleEnabled) {
                        position = RandomUtils.nextRandomIndex(position, sizeOfPlaylist);
                        MusicPlayerHelper.setSavedPosition(position);
                    }
                } else {
                    // A manual skip takes the next index from MusicPlayerHelper, which owns the
                    // saved position.
                    position = MusicPlayerHelper.getNextPosition();
                }
                Log.d(TAG, "playNext: position is " + position);
                resetProgressViews();
                playlistAdapter.setCurrentPosition(position);
                playlistView.setSelection(position);
                // In the cast panel the new track is loaded for casting; otherwise the local
                // player is stopped after the selection moves.
                if (fullPlayerShown) {
                    playSelected();
                } else {
                    playService.stopPlayer();
                }
                playService.updateNotification(playlistAdapter.getCurrentSong());
            }
        }
    }

    /**
     * Same sequence as a manual playNext, with the index taken from
     * MusicPlayerHelper.getPreviousPosition().
     */
    private void playPrevious() {
        if (playService != null) {
            int position = MusicPlayerHelper.getPreviousPosition();
            Log.d(TAG, "playPrevious: position is " + position);
            resetProgressViews();
            playlistAdapter.setCurrentPosition(position);
            playlistView.setSelection(position);
            if (fullPlayerShown) {
                playSelected();
            } else {
                playService.stopPlayer();
            }
            playService.updateNotification(playlistAdapter.getCurrentSong());
        }
    }

    /**
     * Loads the current song for casting only when MediaItem accepts its path; otherwise shows
     * toast yi.
     */
    private void playSelected() {
        FileInfo fileInfo = playlistAdapter.getCurrentSong();
        if (fileInfo != null && playService != null) {
            if (MediaItem.isSupported(fileInfo.getPath3())) {
                playService.loadCastMedia(fileInfo);
            } else {
                ToastHelper.showInfoToast(this, R.string.yi);
            }
        }
    }

    /**
     * Both branches build the playlist on a new thread and then, on the main thread, refresh the
     * list and bind the service. Binding comes last so that onServiceConnected finds the playlist
     * already filled. The Observable.just arguments are evaluated on the calling thread; only the
     * map runs in the background.
     */
    private void addLocalTrack(boolean isFromOtherApp, final String mediaUrl) {
        if (isFromOtherApp) {
            Observable.just(new PlaylistLoader(mediaUrl))
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<PlaylistLoader, Boolean>() {
                        @Override
                        public Boolean call(PlaylistLoader playlistLoader) {
                            // A path under another storage root is added in remote mode, otherwise
                            // in local mode; the loader supplies the opened track and its
                            // playlist.
                            final int mode = SafFileOps.isInOtherRoot(mediaUrl) ? MusicPlayerHelper.MODE_REMOTE : MusicPlayerHelper.MODE_LOCAL;
                            MusicPlayerHelper.addTracks(mode, playlistLoader.getCurrentMusic(), playlistLoader.getPlaylist(0));
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            playlistAdapter.setSongs(MusicPlayerHelper.getPlaylist());
                            bindPlayService();
                        }
                    });
        } else {
            // Opened from inside the app: the helper's current folder is listed, and its children
            // are queued along with the requested file.
            Observable.just(MusicPlayerHelper.getCurrentFileInfo(MusicViewActivity.this.getApplicationContext()))
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Boolean>() {
                        @Override
                        public Boolean call(FileInfo file) {
                            MusicPlayerHelper.addTracks(MusicPlayerHelper.MODE_LOCAL, new MusicNode(mediaUrl), file.listChildren(false));
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            playlistAdapter.setSongs(MusicPlayerHelper.getPlaylist());
                            bindPlayService();
                        }
                    });
        }

    }

    /**
     * Despite its name, this finishes removing the selected row after a delete choice. With
     * keepMedia false, a readable file is forgotten by the helper and dropped from the media
     * store, but only while playback is not active. Afterwards the row is removed and needsRelease
     * is set.
     */
    private void startPlayback(final boolean keepMedia) {
        final int selectedPosition = playlistAdapter.getSelectedPosition();
        if (selectedPosition >= 0) {
            FileInfo song = playlistAdapter.getSongs().get(selectedPosition);
            if (song != null) {
                final boolean isSmb = song instanceof SmbFile;
                // For an SMB song the service's proxy is stopped during the background work and
                // restarted before the row is removed.
                if (isSmb && playService != null) {
                    playService.stopProxy();
                }
                Observable.just(song)
                        .observeOn(Schedulers.newThread())
                        .map(new Func1<FileInfo, Boolean>() {
                            @Override
                            public Boolean call(FileInfo fileInfo) {
                                if (!keepMedia) {
                                    final String path = fileInfo.getPath3();
                                    if (fileInfo.canRead() && !MusicPlayerHelper.isPlaybackActive()) {
                                        MusicPlayerHelper.forgetPath(path);
                                        MediaScanHelper.removeMissingMedia(path);
                                    }
                                }
                                return true;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                if (isSmb && playService != null) {
                                    playService.startProxy();
                                }
                                removeCurrentTrack();
                                needsRelease = true;
                            }
                        });
            }
        }
    }

    /**
     * fromCurrent picks the playing song; otherwise it picks the selected row. Either way the call
     * returns quietly when there is none. The favourite flag is flipped on a background thread,
     * and the boolean result is not used for the UI.
     */
    private void toggleTrackFlag(final boolean fromCurrent) {
        FileInfo fileInfo = null;
        if (fromCurrent) {
            if (playlistAdapter != null && playlistAdapter.getCurrentSong() != null) {
                fileInfo = playlistAdapter.getCurrentSong();
            } else {
                return;
            }
        } else {
            if (playlistAdapter != null && playlistAdapter.getSelectedPosition() >= 0) {
                fileInfo = playlistAdapter.getSongs().get(playlistAdapter.getSelectedPosition());
            } else {
                return;
            }
        }
        Observable.just(fileInfo)
                .observeOn(Schedulers.newThread())
                .map(new Func1<FileInfo, Boolean>() {
                    @Override
                    public Boolean call(FileInfo fileInfo) {
                        if (MusicPlayerHelper.isFavourite(fileInfo)) {
                            return MusicPlayerHelper.removeFavourite(fileInfo);
                        } else {
                            return MusicPlayerHelper.addFavourite(fileInfo);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isFav) {
                        // The notification and list refresh only with a bound service, since
                        // updateNotification needs it.
                        if (playService != null) {
                            playService.updateNotification(playlistAdapter.getCurrentSong());
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Must run before handleIntent: the adapter and views are used by the playlist loading and by
     * the service callbacks. The adapter gets playbackListener so that row actions raise the same
     * event codes.
     */
    private void initViews() {
        findViewById(R.id.rf).setOnClickListener(this);
        findViewById(R.id.rb).setOnClickListener(this);
        findViewById(R.id.rd).setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.rg);
        castButton = (MediaRouteButton) findViewById(R.id.rh);
        modeButton = (ImageView) findViewById(R.id.ra);
        pauseButton = (ImageView) findViewById(R.id.rc);
        playlistView = (ListView) findViewById(R.id.r7);
        controlPanel = (FrameLayout) findViewById(R.id.qk);
        currentTimeView = (TextView) findViewById(R.id.r8);
        durationView = (TextView) findViewById(R.id.r_);
        progressBar = (SeekBar) findViewById(R.id.r9);
        repeatButton = (ImageView) findViewById(R.id.re);
        playlistAdapter = new SongListAdapter(this, playbackListener);
        playlistView.setAdapter(playlistAdapter);
        playlistAdapter.setSongs(MusicPlayerHelper.getPlaylist());
        playlistView.setOnItemClickListener(this);
        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Stored in the private preference file "music_activity_active_state" with apply, which writes
     * asynchronously. The value is set to true in onCreate and onResume and to false in onPause.
     */
    private void setActiveState(boolean isActive) {
        SharedPreferences settings = getSharedPreferences("music_activity_active_state", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", isActive);
        editor.apply();
    }

    /**
     * A launch from the notification or a net-disk source reuses the existing playlist: the saved
     * mode is restored (8 shuffle, 7 repeat, anything else keeps sequential) and the service is
     * bound immediately. Any other launch needs a file path from the intent data. An empty path
     * binds nothing, leaving playService null.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            final boolean fromPlayNotify = intent.getBooleanExtra("music_from_notification", false);
            final boolean musicFromNetdsic = intent.getBooleanExtra("music_netdisc_media", false);
            // Defaults to true when the extra is absent, so an intent without it is treated as
            // coming from another app.
            final boolean isFromOtherApp = intent.getBooleanExtra("from_other_app", true);
            chromecastNow = intent.getBooleanExtra("media_chromecast_now", false);
            if (fromPlayNotify || musicFromNetdsic) {
                final int playMode = MusicPlayerHelper.getPlayMode();
                if (playMode == 8) {
                    shuffleEnabled = true;
                    sequentialMode = false;
                    repeatEnabled = false;
                } else if (playMode == 7) {
                    shuffleEnabled = false;
                    sequentialMode = false;
                    repeatEnabled = true;
                }
                updateModeIcons();
                bindPlayService();
            } else {
                final String mediaUrl = MediaUtils.getFilePath(this, intent.getData());
                if (!TextUtils.isEmpty(mediaUrl)) {
                    addLocalTrack(isFromOtherApp, mediaUrl);
                }
            }
        }
    }

    /**
     * Starting the service, rather than only binding, keeps it running after onDestroy unbinds.
     * The running state is read before starting so that onServiceConnected can tell an old session
     * from a new one.
     */
    private void bindPlayService() {
        serviceIntent = new Intent(appContext, MusicPlayService.class);
        serviceRunning = MusicPlayerHelper.isServiceRunning(appContext);
        if (!serviceRunning) {
            startService(serviceIntent);
        }
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * In the cast panel, back leaves cast mode: it stops casting, hides the panel, restarts the
     * local progress timer, clears both cast flags and stops the player. Outside it, back closes
     * the screen. With the panel shown but no service, nothing happens.
     */
    private void handleBack() {
        if (fullPlayerShown) {
            if (playService != null) {
                playService.stopCast();
                controlPanel.setVisibility(View.GONE);
                playService.restartProgressTimer();
                fullPlayerShown = false;
                chromecastNow = false;
                playService.setCastActive(false);
                playService.stopPlayer();
            }
        } else {
            finish();
        }
    }

    /**
     * Triggered by event code 20. It toggles playback, stops the service's progress timer, zeroes
     * the bar and shows the cast panel with the play button hidden until a cast-start message
     * reveals it.
     */
    private void showFullPlayer() {
        if (playService != null) {
            playService.togglePlayPause();
            playService.stopProgressTimer();
            resetProgressViews();
            controlPanel.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            fullPlayerShown = true;
            playService.setCastActive(true);
        }
    }

    /**
     * Only shuffle and repeat change the icons; the sequential state keeps the layout's default
     * images.
     */
    private void updateModeIcons() {
        if (shuffleEnabled) {
            modeButton.setImageResource(R.drawable.oc);
            repeatButton.setImageResource(R.drawable.os);
        } else if (repeatEnabled) {
            modeButton.setImageResource(R.drawable.oc);
            repeatButton.setImageResource(R.drawable.of);
        }
    }

    /**
     * Cycles between shuffle and repeat. Starting from sequential or repeat, it selects shuffle
     * (mode 8); from shuffle, it selects repeat (mode 7). Three presses from the start give
     * shuffle, repeat, shuffle.
     */
    private void toggleRepeatMode() {
        modeButton.setImageResource(R.drawable.oc);
        sequentialMode = false;
        if (shuffleEnabled) {
            repeatButton.setImageResource(R.drawable.of);
            shuffleEnabled = false;
            repeatEnabled = true;
            MusicPlayerHelper.setPlayMode(7);
        } else {
            repeatButton.setImageResource(R.drawable.os);
            shuffleEnabled = true;
            repeatEnabled = false;
            MusicPlayerHelper.setPlayMode(8);
        }
    }

    /**
     * Returns to sequential mode (6) from either shuffle or repeat; if already sequential it does
     * nothing. The repeat button's icon depends on which mode is being left.
     */
    private void toggleShuffleMode() {
        if (!sequentialMode) {
            modeButton.setImageResource(R.drawable.od);
            if (repeatEnabled) {
                repeatButton.setImageResource(R.drawable.oe);
                repeatEnabled = !repeatEnabled;
            }
            if (shuffleEnabled) {
                repeatButton.setImageResource(R.drawable.or);
                shuffleEnabled = !shuffleEnabled;
            }
            sequentialMode = !sequentialMode;
            repeatEnabled = shuffleEnabled = false;
            MusicPlayerHelper.setPlayMode(6);
        }
    }

    /**
     * Shows icon nf while audio plays locally or through a cast, and ne otherwise.
     */
    private void updatePlayButton() {
        if (playService != null && (playService.isPlaying() || playService.isCasting())) {
            pauseButton.setImageResource(R.drawable.nf);
        } else {
            pauseButton.setImageResource(R.drawable.ne);
        }
    }

    /**
     * Reads position and duration from the cast or the local player. It returns early if the
     * duration is not positive or the position overshoots it, which avoids a division by zero and
     * a bar beyond its maximum.
     */
    private void updateProgress() {
        if (playService != null) {
            long position = 0;
            long duration = 0;
            if (fullPlayerShown) {
                position = playService.getCastPosition();
                duration = playService.getCastDuration();
                durationView.setText(MediaUtils.formatDuration(duration));
                // Near the end of a cast the output is muted. For example, a duration of 180000
                // and a position of 178500 passes the 178000 threshold.
                if (position > duration - 2000) {
                    playService.setCastMuted(true);
                }
            } else {
                position = playService.getPosition();
                duration = playService.getDuration();
            }
            if (duration <= 0 || position > duration) {
                return;
            }
            // Scales the position to the bar: with max 1000, position 45000 and duration 180000,
            // the bar shows 250.
            long pos = progressBar.getMax() * position / duration;
            currentTimeView.setText(MediaUtils.formatDuration(position));
            progressBar.setProgress((int) pos);
            // The buffer level is shown only for local playback while the helper reports playback
            // active.
            if (!fullPlayerShown && MusicPlayerHelper.isPlaybackActive()) {
                progressBar.setSecondaryProgress(playService.getBufferPercent());
            }
        }
    }

    /**
     * Called before every track switch and when the cast panel opens, so stale times from the
     * previous track are never shown.
     */
    private void resetProgressViews() {
        currentTimeView.setText(MediaUtils.formatDuration(0));
        durationView.setText(MediaUtils.formatDuration(0));
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
    }

    /**
     * Built anew on each show, and only while playback is active. The activity is its action
     * listener, so clicks arrive in onClick.
     */
    private void showGuideDialog() {
        if (!guideShowing && MusicPlayerHelper.isPlaybackActive()) {
            guideDialog = new LoadingDialog.LoadingDialogBuilder(this).setMessage(getString(R.string.lo))
                    .setActionText(getString(R.string.c5))
                    .setActionListener(this).build();
            guideDialog.show();
            guideShowing = true;
        }
    }

    /**
     * Uses hide, not dismiss, and clears the flag so the next buffering event builds a new dialog.
     */
    private void dismissGuideDialog() {
        if (guideShowing) {
            guideDialog.hide();
            guideShowing = false;
        }
    }

    /**
     * Removes the selected row, which may differ from the playing one, then fixes the current
     * index. With 5 songs and current 2: removing 2 sets current to 1 and then skips to the next
     * track; removing 1 sets current to 2 less one, i.e. 1; removing 4 keeps 2. If the current
     * song is the first or last one and is removed, the index becomes size minus 2 before
     * skipping. Removing the only song stops the service and closes the screen.
     */
    private void removeCurrentTrack() {
        if (playlistAdapter == null || playlistAdapter.getSelectedPosition() < 0) {
            return;
        }
        int positionToRemove = playlistAdapter.getSelectedPosition();
        int oldPosition = playlistAdapter.getCurrentPosition();
        int size = playlistAdapter.getCount();
        MusicPlayerHelper.removeTrackAt(positionToRemove);
        playlistAdapter.setSongs(MusicPlayerHelper.getPlaylist());
        if (size == 1) {
            if (MusicPlayerHelper.isServiceRunning(this) && serviceIntent != null) {
                stopService(serviceIntent);
            }
            finish();
        } else if (size > 1) {
            if (positionToRemove == oldPosition) {
                if (oldPosition == 0 || oldPosition == size - 1) {
                    oldPosition = size - 2;
                } else {
                    oldPosition--;
                }
                MusicPlayerHelper.setSavedPosition(oldPosition);
                playlistAdapter.setCurrentPosition(oldPosition);
                playNext(false);
            } else if (positionToRemove < oldPosition) {
                playlistAdapter.setCurrentPosition(--oldPosition);
                playlistView.setSelection(oldPosition);
            } else {
                playlistAdapter.setCurrentPosition(oldPosition);
                playlistView.setSelection(oldPosition);
            }
        }
    }

    /**
     * Shares the selected row only, wrapped in a one-element list.
     */
    private void showTrackOperations() {
        if (playlistAdapter == null || playlistAdapter.getSelectedPosition() < 0) {
            return;
        }
        List<FileInfo> file = new ArrayList<>();
        file.add(playlistAdapter.getSongs().get(playlistAdapter.getSelectedPosition()));
        OperationViewHelper.shareFiles(this, file, false, null, null);
    }

    /**
     * Rejects a missing or out-of-range selection with failure toast q9. On API 23 and above,
     * WRITE_SETTINGS permission is needed, otherwise a dialog is shown. A file under another
     * storage root is first copied locally and scanned; if the copy yields no path, the original
     * path is used with no wait.
     */
    private void setAsRingtone() {
        if (playlistAdapter == null || playlistAdapter.getSelectedPosition() < 0 || playlistAdapter.getSelectedPosition() > playlistAdapter.getCount() - 1) {
            ToastHelper.showInfoToast(this, R.string.q9);
            return;
        }
        FileInfo fileInfo = playlistAdapter.getSongs().get(playlistAdapter.getSelectedPosition());
        String path = fileInfo.getPath3();
        int delay = 0;
        if (AppInfoUtils.isApi23OrAbove()) {
            if (!Settings.System.canWrite(this)) {
                new PlayerDialogs().showWriteSettingsDialog(this);
                return;
            }
            if (SafFileOps.isInOtherRoot(path)) {
                path = FileUtils2.saveStream(fileInfo.getName(), fileInfo.openInputStream());
                if (!TextUtils.isEmpty(path)) {
                    MediaScanHelper.scanFile(path);
                    delay = 1;
                } else {
                    path = fileInfo.getPath3();
                }
            }
        }
        // Give the media scanner time to index a freshly copied file
        Observable.just(path)
                .delay(delay != 0 ? 3000 : 10, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String path) {
                        boolean success = false;
                        // Runs on the main thread, because delay emits on
                        // AndroidSchedulers.mainThread(). The media store row is looked up by its
                        // DATA path, and the value of the first column is parsed as the row id for
                        // the ringtone Uri.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                        Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
                        // A path not yet indexed returns no row, so success stays false and the
                        // failure toast is shown.
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            String id = cursor.getString(0);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                                    new String[]{path});
                            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
                            RingtoneManager.setActualDefaultRingtoneUri(MusicViewActivity.this,
                                    RingtoneManager.TYPE_RINGTONE, newUri);
                            success = true;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        return success;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            ToastHelper.showInfoToast(MusicViewActivity.this, R.string.q_);
                        } else {
                            ToastHelper.showInfoToast(MusicViewActivity.this, R.string.q9);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Shows toast fr first, then copies the selected song into the cache on a background thread
     * and reports whether the copy exists.
     */
    private void shareTrack() {
        if (playlistAdapter == null || playlistAdapter.getSelectedPosition() < 0) {
            return;
        }
        FileInfo fileInfo = playlistAdapter.getSongs().get(playlistAdapter.getSelectedPosition());
        ToastHelper.showInfoToast(MusicViewActivity.this, R.string.fr);
        Observable.just(fileInfo)
                .observeOn(Schedulers.newThread())
                .map(new Func1<FileInfo, String>() {
                    @Override
                    public String call(FileInfo fileInfo) {
                        return cacheTrackFile(fileInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        showFileStatus(path);
                    }
                });

    }

    /**
     * Reads the flag written by setActiveState; it defaults to false if the flag was never stored.
     */
    private boolean isMusicActive() {
        return getSharedPreferences("music_activity_active_state", 0).getBoolean("active", false);
    }

    private void showPlaybackError() {
        dismissGuideDialog();
        ToastHelper.showInfoToast(this, R.string.mt);
    }

    /**
     * Shows the delete dialog with the activity as its SelectionCallback. The last argument is the
     * inverse of whether playback is active.
     */
    private void showOperationMenu() {
        final boolean fromPlayer = MusicPlayerHelper.isPlaybackActive();
        if (fromPlayer) {
            new PlayerDialogs().showDeleteDialog(this, this, false);
        } else {
            new PlayerDialogs().showDeleteDialog(this, this, true);
        }
    }

    /**
     * Delete choice: removes the row and, if allowed, the media store entry, without recycling the
     * file.
     */
    @Override
    public void onSelectionMade() {
        startPlayback(false);
    }

    /**
     * Moves the selected file into a recycle folder derived from its path, the current time and
     * the primary storage path. SAF locations on API 21 and above use moveItemInto; other paths
     * are renamed into the folder. Only on success is the media store entry removed and the row
     * dropped; a failure leaves the list unchanged.
     */
    @Override
    public void onSelectionCancelled() {
        int selectedPosition = playlistAdapter.getSelectedPosition();
        if (selectedPosition >= 0) {
            final FileInfo fileInfo = playlistAdapter.getSongs().get(selectedPosition);
            if (fileInfo != null) {
                Observable.just(fileInfo)
                        .observeOn(Schedulers.newThread())
                        .map(new Func1<FileInfo, Boolean>() {
                            @Override
                            public Boolean call(FileInfo fileInfo) {
                                final String primaryStoragePath = VolumeManager.getInstance().getPrimaryPath();
                                final long currentTimeMillis = System.currentTimeMillis();
                                final String recycleBinPath = RecycleBinUtils.resolveRecycleDir(fileInfo.getPath3(), currentTimeMillis, primaryStoragePath);
                                final String path = fileInfo.getPath3();
                                boolean success;
                                if (AppInfoUtils.isApi21OrAbove() && SafFileOps.isInSafRoot(fileInfo.getPath3())) {
                                    success = RecycleBinUtils.moveItemInto(fileInfo, recycleBinPath);
                                } else {
                                    String topath = recycleBinPath + "/" + fileInfo.getName();
                                    success = fileInfo.renameTo2(topath);
                                }
                                if (success) {
                                    MediaScanHelper.removeMissingMedia(path);
                                }
                                return success;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                if (success) {
                                    // keepMedia is true because the media entry was already
                                    // removed above.
                                    startPlayback(true);
                                }
                            }
                        });
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rf:
                handleBack();
                break;
            case R.id.rb:
                playPrevious();
                break;
            case R.id.rg:
                playSelected();
                break;
            case R.id.ra:
                toggleShuffleMode();
                break;
            case R.id.rc:
                if (playService != null) {
                    playService.togglePlayPause();
                }
                break;
            case R.id.rd:
                playNext(false);
                break;
            case R.id.re:
                toggleRepeatMode();
                break;
            // Hides the loading dialog when its action is pressed.
            case R.id.gp:
                guideDialog.hide();
                guideShowing = false;
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: appContext and the handler must exist before handleIntent can bind the
     * service, and initViews must create the adapter first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackground(null);
        ThemeHelper.applySkinTheme(this);
        setActiveState(true);
        setContentView(R.layout.ds);
        appContext = this.getApplicationContext();
        handler = new MusicHandler();
        initViews();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that was never bound, for
        // example when the intent gave no path; this case is only logged.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onDestroy", e);
        }
        if (needsRelease) {
            UiEvents.refreshFragmentTypeThree();
        }
    }

    /**
     * Sets both the list and the saved index, so the helper's next and previous calculations start
     * from the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playlistAdapter.setCurrentPosition(position);
        MusicPlayerHelper.setSavedPosition(position);
        if (fullPlayerShown) {
            playSelected();
        } else if (playService != null) {
            playService.stopPlayer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // In full-player mode the back key returns to the list view and is consumed.
        if (fullPlayerShown && keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Clears the active flag and detaches the handler, so service events and queued messages no
     * longer touch the views.
     */
    @Override
    protected void onPause() {
        setActiveState(false);
        handler.clearActivity();
        super.onPause();
    }

    /**
     * Marks the screen active and reattaches the handler; the play button is refreshed first
     * because events were dropped while paused.
     */
    @Override
    protected void onResume() {
        setActiveState(true);
        updatePlayButton();
        handler.setActivity(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a stats event each time the screen starts.
        StatsRecorder.countPositiveEvent(426);
    }
}
