/*
 * Shows the music player screen and controls a separately running MusicPlayService, mostly through
 * action broadcasts. onCreate binds views and listeners, then reads the launching Intent to decide
 * whether to start playback. It then starts the service and registers a MusicPlayReceiver for the
 * service's track, progress, state, seek and close actions. Button clicks, play-mode changes and
 * the start/stop lifecycle are each sent out as a broadcast. The shown icons are tracked by
 * playState and playMode, which also serve as keys into iconMap. A SeekBarListener, a toolbar back
 * listener and a delayed StartDelayTask are all handed this activity.
 */
package obbetra.filexpert.activity.musicplay;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.AppBootstrap;
import obbetra.filexpertcore.activity.extras.PlayExtras;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * 音乐播放主页面
 */
public class MusicPlayActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvMusicName;
    TextView tvMusicSinger;
    TextView tvPlayTime;
    TextView tvTotalTime;
    SeekBar sbProgress;
    ImageView btnPlayOrPause;
    String dataPath;
    private ImageView nextButton;
    private ImageView preButton;
    private ImageView listButton;
    private ImageView playModeButton;
    private Toolbar toolbar;
    private MusicPlayReceiver receiver;
    /**
     * Holds a string resource id that selects which icon btnPlayOrPause shows; it flips between
     * music_playing and music_pause on each play/pause click.
     */
    int playState = R.string.music_playing;
    /**
     * Current play mode, also as a string resource id, so it can index iconMap directly; it starts
     * at all-loop on every creation.
     */
    private int playMode = R.string.music_play_mode_all_loop;
    /**
     * Maps each state/mode string id to its drawable, so a state change only needs one lookup to
     * redraw a button.
     */
    static final ArrayMap<Integer, Integer> iconMap = new ArrayMap<Integer, Integer>();
    static {
        iconMap.put(R.string.music_playing, R.drawable.img_music_playing);
        iconMap.put(R.string.music_pause, R.drawable.img_music_pause);
        iconMap.put(R.string.music_play_mode_all_loop, R.drawable.img_music_play_all_loop);
        iconMap.put(R.string.music_play_mode_single_loop, R.drawable.img_music_play_single_loop);
        iconMap.put(R.string.music_play_mode_random, R.drawable.img_music_play_mode_random);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_play_main_activity);

        // The whole setup runs in one try block, so a failure at any step, such as a missing data
        // URI, skips all later steps, including receiver registration.
        try {
            bindViews();
            setListeners();
            Intent intent = getIntent();
            // A missing "canOpen" extra defaults to 1, which means play directly.
            int canPlay = intent.getIntExtra("canOpen", 1);
            String mime = intent.getStringExtra("mimeType");
            dataPath = intent.getStringExtra("image_data");
            boolean isNet = intent.getBooleanExtra("net_source", false);
            // When no "image_data" path is supplied, the path falls back to the path of the
            // Intent's data URI.
            if(TextUtils.isEmpty(dataPath)){
                dataPath = getIntent().getData().getPath();
            }

            //0:无法播放  1：播放  2：未知
            switch (canPlay) {
                case 0:
                    CommonUtils.showMessage(this, R.string.file_unable_open);
                    break;
                case 1:
                    MusicPlayService.startPlayback(this, dataPath, isNet);
                    break;
                // For the unknown case, playback starts only when the MIME type string contains
                // "audio"; any other type shows the unable-to-open message.
                case 2:
                    if (mime.contains("audio")) {
                        MusicPlayService.startPlayback(this, dataPath, isNet);
                    } else {
                        CommonUtils.showMessage(this, R.string.file_unable_open);
                    }
                    break;
            }
            // The service is started here even when the file could not be opened, so later
            // broadcasts have a running service to reach.
            startService(new Intent(this, MusicPlayService.class));
            receiver = new MusicPlayReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED");
            filter.addAction("obbetra.filexpert.action.UPDATE_PROGRESS");
            filter.addAction("obbetra.filexpert.action.RESPONSE_PLAY_STATE");
            filter.addAction("obbetra.filexpert.action.SEEK_TO_TV_PLAY");
            filter.addAction("obbetra.filexpert.action.CLOSE_PLAY_ACTIVITY");
            // Registered after the service start; onDestroy unregisters inside a try because this
            // line may never run if setup threw earlier.
            registerReceiver(receiver, filter);

            playModeButton.setImageDrawable(CommonUtils.getDrawable(this, iconMap.get(playMode)));
            // For the "no_loop" path, the play-time label is rebuilt from the seek bar's current
            // percent instead of waiting for a progress broadcast.
            if ("no_loop".equals(dataPath)) {
                if (sbProgress != null) {
                    int progress = sbProgress.getProgress();
                    MusicItem item = MusicPlayService.getCurrentMusic();
                    if (item != null) {
                        // Duration is stored as a string; a value outside the long range makes
                        // parseLong throw, and the outer catch absorbs it.
                        int max = (int) Long.parseLong(item.getDuration());
                        // Scales the percent back to a position, for example duration 240000 and
                        // progress 25 give 240000 * 25 / 100 = 60000, which is passed to
                        // formatTime.
                        progress = (int) max * progress / 100;
                        tvPlayTime.setText(CommonUtils.formatTime(progress));
                    }
                }
            }
            // The Handler is created on the UI thread, so StartDelayTask runs there half a second
            // after setup.
            new Handler().postDelayed(new StartDelayTask(this), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppBootstrap.onMusicPlayerOpened();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    /**
     * Sends PLAY flagged with "newstartplay" and switches the button icon to the pause state
     * before broadcasting.
     */
    final void startPlayback() {
        Intent intent = new Intent();
        intent.setAction("obbetra.filexpert.action.PLAY");
        intent.putExtra("newstartplay", true);
        playState = R.string.music_pause;
        btnPlayOrPause.setImageDrawable(CommonUtils.getDrawable(MusicPlayActivity.this, iconMap.get(playState)));
        sendBroadcast(intent);
    }


    private void setListeners() {
        btnPlayOrPause.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);

        sbProgress.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    private void bindViews() {
        tvMusicName = (TextView) findViewById(R.id.tv_music_name);
        tvMusicSinger = (TextView) findViewById(R.id.tv_music_singer);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        sbProgress = (SeekBar) findViewById(R.id.sbProgress);
        tvPlayTime.setText(CommonUtils.formatTime(0));
        btnPlayOrPause = (ImageView) findViewById(R.id.btnPlayOrPause);
        preButton = (ImageView) findViewById(R.id.tv_pre_music);
        nextButton = (ImageView) findViewById(R.id.tv_music_next);
        listButton = (ImageView)findViewById(R.id.img_music_list);
        playModeButton = (ImageView)findViewById(R.id.img_music_playmode);
        toolbar = (Toolbar)this.findViewById(R.id.top_toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new ToolbarBackListener(this));
    }

    /**
     * Each recognised view sets an action on one shared Intent, which is broadcast at the end.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        int viewId = view.getId();
        if (viewId == R.id.tv_pre_music) {
            intent.setAction("obbetra.filexpert.action.PREVIOUS");
            intent.putExtra(PlayExtras.KEY, PlayExtras.VALUE);
            playState = R.string.music_pause;
            btnPlayOrPause.setImageDrawable(CommonUtils.getDrawable(MusicPlayActivity.this, iconMap.get(playState)));
        } else if (viewId == R.id.btnPlayOrPause) {
            // When the shown state is music_playing, a PLAY action is sent and the state moves to
            // music_pause; otherwise PAUSE is sent and it moves back.
            if (R.string.music_playing == playState) {
                intent.setAction("obbetra.filexpert.action.PLAY");
                playState = R.string.music_pause;
                btnPlayOrPause.setImageDrawable(CommonUtils.getDrawable(MusicPlayActivity.this, iconMap.get(playState)));
            } else {
                intent.setAction("obbetra.filexpert.action.PAUSE");
                playState = R.string.music_playing;
                btnPlayOrPause.setImageDrawable(CommonUtils.getDrawable(MusicPlayActivity.this, iconMap.get(playState)));
            }
        } else if (viewId == R.id.tv_music_next) {
            intent.setAction("obbetra.filexpert.action.NEXT");
            intent.putExtra(PlayExtras.KEY, PlayExtras.VALUE);
            playState = R.string.music_pause;
            btnPlayOrPause.setImageDrawable(CommonUtils.getDrawable(MusicPlayActivity.this, iconMap.get(playState)));
        } else if (viewId == R.id.img_music_list) {
            startActivity(new Intent(this, MusicPlayListActivity.class));
        } else if(viewId == R.id.img_music_playmode){
            switchPlayMode();
        }
        sendBroadcast(intent);
    }

    /**
     * Cycles all-loop → random → single-loop → all-loop, sending the matching numeric mode 2, 3 or
     * 1 with PLAYMODE_CHANGED.
     */
    private void switchPlayMode() {
        Intent intent = new Intent();
        if (playMode == R.string.music_play_mode_all_loop) {
            playMode = R.string.music_play_mode_random;
            intent.putExtra("playMode", 2);
        } else if (playMode == R.string.music_play_mode_random) {
            playMode = R.string.music_play_mode_single_loop;
            intent.putExtra("playMode", 3);
        } else if (playMode == R.string.music_play_mode_single_loop) {
            playMode = R.string.music_play_mode_all_loop;
            intent.putExtra("playMode", 1);
        }
        playModeButton.setImageDrawable(CommonUtils.getDrawable(this, iconMap.get(playMode)));
        intent.setAction("obbetra.filexpert.action.PLAYMODE_CHANGED");
        sendBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the service the player screen is visible; onStop sends the matching stopped
        // action.
        Intent intent = new Intent("obbetra.filexpert.action.ACTIVITY_STARTED");
        sendBroadcast(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = new Intent("obbetra.filexpert.action.ACTIVITY_STOPED");
        sendBroadcast(intent);

    }

    /**
     * Integer percent with truncation, for example 30000 of 120000 gives 25; a zero or negative
     * total returns 0 instead of dividing by zero.
     */
    final int percent(int value, int total) {
        if (total <= 0) {
            return 0;
        }
        return (value * 100 / total);
    }

    /**
     * Returns false for a null item and, in that case, broadcasts STOP_SERVICE so the service
     * shuts down.
     */
    public boolean checkService(MusicItem info) {
        boolean result = true;
        if (null == info) {
            result = false;
            Intent intent = new Intent();
            intent.setAction("obbetra.filexpert.action.STOP_SERVICE");
            sendBroadcast(intent);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent!=null){
            Bundle bundle = intent.getExtras();
            if (bundle!=null)
                bundle.clear();
        }
    }
}
