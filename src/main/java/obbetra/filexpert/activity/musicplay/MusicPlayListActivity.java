/*
 * Lists the service's current playback queue and highlights the track now playing. On creation it
 * takes the queue, its size and the current index from MusicPlayService's static accessors. Those
 * values feed the toolbar title and a MusicPlayListAdapter. An InnerReceiver listens for the
 * list-specific track-changed action, re-reads the index and redraws the highlight. The toolbar
 * menu can lead to a confirmation dialog, and confirming it clears the queue. stopPlaybackAndClose
 * then broadcasts to stop the service and to close MusicPlayActivity.
 */
package obbetra.filexpert.activity.musicplay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpertcore.dialog.FeDialog;

/**
 * 播放列表
 */


public class MusicPlayListActivity extends AppCompatActivity {

    /**
     * Snapshot of the service's queue, taken once in loadData; it is not reloaded when the track
     * changes.
     */
    ArrayList<MusicItem> musicItems;
    private ListView listView;
    /**
     * Index of the playing track within the queue, refreshed only through InnerReceiver.
     */
    int currentIndex;
    int count;
    Toolbar toolbar;
    MusicPlayListAdapter adapter;
    private InnerReceiver receiver;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play_list_view);
        activity = this;
        if (null != getSupportActionBar()){
            getSupportActionBar().hide();
        }
        // loadData must run first, because setupToolbar uses count in the title and currentIndex
        // through refreshAdapter. bindViews must run before setupToolbar and setupList, which need
        // toolbar and listView.
        loadData();
        bindViews();
        setupToolbar();
        setupList();
        receiver = new InnerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED_MUSIC_LIST");
        registerReceiver(receiver, filter);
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

    private void setupList() {
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    private void loadData() {
        musicItems = MusicPlayService.getPlaylist();
        count = MusicPlayService.getPlaylistSize();
        currentIndex = MusicPlayService.getCurrentIndex();
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new ToolbarBackListListener(this));
        // The title reads as the queue label followed by the track count in full-width
        // parentheses, for example label（12 + the "head" string）.
        toolbar.setTitle(getString(R.string.music_player_playback_queue) + "（" + count + getString(R.string.music_player_head) + "）");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The adapter is created here rather than in setupList, and it gets its first highlight
        // before it is attached to the list.
        adapter = new MusicPlayListAdapter(this);
        refreshAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Pushes the current index into the adapter and refreshes the list so the highlight is
     * redrawn.
     */
    final void refreshAdapter() {
        adapter.setCurrentIndex(currentIndex);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        toolbar.inflateMenu(R.menu.menu_musicplay);
        toolbar.setOnMenuItemClickListener(new MenuItemListener(this));
        listView = (ListView) findViewById(R.id.music_listview);
    }

    final void showClearDialog() {
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.clear);
        builder.setMessage(R.string.clear_music_list);
        // The cancel button has no listener of its own; only confirm runs ClearConfirmListener.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new ClearConfirmListener(this));
        builder.create().show();
    }

    /**
     * 停止播放服务并关闭播放页面
     */
    final void stopPlaybackAndClose() {
        Intent intent = new Intent();
        intent.setAction("obbetra.filexpert.action.STOP_SERVICE");
        sendBroadcast(intent);
        // CLOSE_PLAY_ACTIVITY is one of the actions MusicPlayActivity's receiver is registered
        // for, so the player screen closes along with the service.
        Intent closeIntent = new Intent();
        closeIntent.setAction("obbetra.filexpert.action.CLOSE_PLAY_ACTIVITY");
        sendBroadcast(closeIntent);
    }

    /**
     * Static nested class holding an explicit activity reference; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static class InnerReceiver extends BroadcastReceiver {
        final MusicPlayListActivity activity;
        public InnerReceiver(MusicPlayListActivity activity){
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED_MUSIC_LIST".equals(action)){
                // The index is read from the service instead of the broadcast extras, so the
                // highlight always matches the service's current state.
                activity.currentIndex = MusicPlayService.getCurrentIndex();
                activity.refreshAdapter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
