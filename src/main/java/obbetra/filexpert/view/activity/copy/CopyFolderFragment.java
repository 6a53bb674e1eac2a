/*
 * Shows a RecyclerView listing either accounts (copy mode, through CopyListAdapter) or the folders
 * under a location (through FolderAdapter, which also receives the loader callbacks). Each open
 * method builds a Bundle with the ids, the timestamp, a fixed sort, the orientation and
 * only_folder set to true, then restarts the loader whose id is dataId plus the int-cast
 * timestamp. ScrollEvents posted on EventBus with that same key scroll the list and switch or stop
 * the two refresh layouts. onCreate reads the arguments and builds both adapters before any load,
 * and onViewCreated injects the views and registers for events before setting up the list.
 */
package obbetra.filexpert.view.activity.copy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaredrummler.fastscrollrecyclerview.FastScrollRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.ScrollEvent;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.view.activity.copy.account.CopyItemClickListener;
import obbetra.filexpert.view.activity.copy.account.CopyListAdapter;
import obbetra.filexpert.view.activity.copy.folder.FolderAdapter;
import obbetra.filexpert.view.activity.copy.folder.FolderClickListener;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.customview.FeSwipeRefreshLayout;

public class CopyFolderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SelectionController {
   /**
    * Number of grid columns, read from the arguments; used only when orientation is not 1.
    */
   private int gridCount;
   private int dataId;
   private int accountId;
   private int orientation;
   /**
    * Set in onCreate and again in switchToCopyMode; its low 32 bits plus dataId form both the
    * loader id and the session key, so each new value gives a new key.
    */
   private long timestamp;
   /**
    * True shows copyAdapter's account list with nested scrolling off; false shows fileAdapter's
    * folder listing.
    */
   private boolean copyMode;
   private FolderAdapter fileAdapter;
   private CopyListAdapter copyAdapter;
   @ViewInject(R.id.en)
   public FastScrollRecyclerView recyclerView;
   @ViewInject(R.id.m3)
   public FeSwipeRefreshLayout feRefreshLayout;
   @ViewInject(R.id.m4)
   public SwipeRefreshLayout swipeRefreshLayout;

   @ViewInject(R.id.m5)
   public RelativeLayout loadingLayout;    // 加载进度条
   @ViewInject(R.id.m8)
   public RelativeLayout emptyLayout;     //空页面
   @ViewInject(R.id.m9)
   public ImageView emptyImage;   //空页面图片
   @ViewInject(R.id.m_)
   public TextView emptyText;     // 空页面文本
   @ViewInject(R.id.ma)
   private RelativeLayout errorLayout;   //错误页面

   /**
    * Written back into the arguments' type after onCreate opens the stack, so a later onCreate
    * reading the same arguments takes the default branch and starts in copy mode instead of
    * reopening the stack.
    */
   private static final int INSTANCE_TYPE_CLEARLOADER = -3;

   private void setupRefreshLayout(SwipeRefreshLayout layout) {
      layout.setOnRefreshListener(this);
      layout.setDistanceToTriggerSync(400);
      layout.setColorSchemeResources(new int[]{android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light});
   }

   /**
    * Every load starts from these keys, so the open methods differ only in the type, path,
    * position, click position and stack keys they add.
    */
   private void fillArguments(Bundle args) {
      this.putIdentityArgs(args);
      this.putSortArgs(args);
      args.putInt("orientation", this.orientation);
      args.putBoolean("only_folder", true);
   }

   /**
    * Visibility values are View constants, 0 being VISIBLE and 8 GONE. Both layouts are
    * null-checked because startLoader can run from onCreate, before onViewCreated injects them.
    */
   private void setRefreshVisibility(int feVisibility, int swipeVisibility) {
      if(this.feRefreshLayout != null) {
         this.feRefreshLayout.setVisibility(feVisibility);
      }

      if(this.swipeRefreshLayout != null) {
         this.swipeRefreshLayout.setVisibility(swipeVisibility);
         if(swipeVisibility == 0) {
            DensityUtils.animateIn(this.swipeRefreshLayout, 0, null);
         }
      }

   }

   private void putIdentityArgs(Bundle args) {
      args.putInt("data_id", this.dataId);
      args.putInt("account_id", this.accountId);
      args.putLong("id", this.timestamp);
   }

   private void putSortArgs(Bundle args) {
      args.putInt("sort_type", 1);
      args.putInt("sort_order", 1);
   }

   private void startLoader(Bundle args) {
      try {
         // The cast keeps the timestamp's low 32 bits, so the id may be negative and the sum wraps
         // on int overflow; for example dataId 3 with low bits 1000 gives 1003. This matches
         // getSessionKey, so ScrollEvents for this listing carry the same key.
         int loaderId = this.dataId + (int)this.timestamp;
         // drop the loader for this id before loading with the new arguments
         this.getLoaderManager().destroyLoader(loaderId);
         // initLoader would reuse a live loader with the same id and ignore the new Bundle, which
         // is why the destroy comes first.
         this.getLoaderManager().initLoader(loaderId, args, this.fileAdapter);
         this.setRefreshVisibility(0, 8);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void initRefreshLayout() {
      this.setupRefreshLayout(this.feRefreshLayout);
   }

   private void initViews() {
      this.setupRefreshLayout(this.swipeRefreshLayout);
      this.showEmptyState();
   }

   private void showEmptyState() {
      this.emptyLayout.setVisibility(View.VISIBLE);
      this.loadingLayout.setVisibility(View.GONE);
      this.errorLayout.setVisibility(View.GONE);
      this.emptyImage.setVisibility(View.VISIBLE);
      this.emptyText.setText(this.getString(R.string.g_));
   }

   private void setupRecyclerView() {
      boolean nestedScrolling = true;
      if(this.recyclerView != null) {
         // Orientation 1 gives a vertical list; any other value gives a grid, and
         // GridLayoutManager throws IllegalArgumentException if gridCount is below 1.
         if(1 == this.orientation) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
         } else {
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.recyclerView.getContext(), this.gridCount));
         }

         if(this.copyMode) {
            this.recyclerView.setAdapter(this.copyAdapter);
         } else {
            this.recyclerView.setAdapter(this.fileAdapter);
         }

         // Nested scrolling is turned off on both refresh layouts in copy mode and on in folder
         // mode.
         if(this.copyMode) {
            nestedScrolling = false;
         }

         this.setNestedScrolling(nestedScrolling);
      }

   }

   @Override
   public void onRefresh() {
      // The spinner goes on whichever layout is visible, then restoreState reloads; in copy mode
      // it only sets the adapter again and stops the fe spinner.
      if(this.feRefreshLayout.getVisibility() == 0) {
         this.feRefreshLayout.setRefreshing(true);
      } else {
         this.swipeRefreshLayout.setRefreshing(true);
      }

      this.restoreState((Bundle)null);
   }

   /**
    * These SelectionController callbacks only send change notices to fileAdapter at the given
    * positions; no selection state is kept here.
    */
   @Override
   public void selectItem(int position) {
      this.fileAdapter.notifyItemRemoved(position);
   }

   @Override
   public void selectRange(int start, int count) {
      this.fileAdapter.notifyItemRangeInserted(start, count);
   }

   public void openItem(int type, int clickPosition, int position) {
      Bundle args = new Bundle();
      this.fillArguments(args);
      args.putInt("type", type);
      args.putInt("click_position", clickPosition);
      args.putInt("position", position);
      this.startLoader(args);
   }

   public void openAccount(int dataId, int accountId, String path) {
      // The ids are assigned before openPath because fillArguments reads them into the load
      // arguments; clearing copyMode keeps fileAdapter in place when setupRecyclerView runs again,
      // as on refresh.
      this.recyclerView.setAdapter(this.fileAdapter);
      this.dataId = dataId;
      this.accountId = accountId;
      this.openPath(-1, path, 0);
      this.copyMode = false;
   }

   public void openPath(int type, String path, int position) {
      Bundle args = new Bundle();
      this.fillArguments(args);
      args.putInt("type", type);
      args.putString("path", path);
      args.putInt("position", position);
      this.startLoader(args);
   }

   @Override
   public void restoreState(Bundle bundle) {
      this.setupRecyclerView();
      if(this.copyMode) {
         this.feRefreshLayout.setRefreshing(false);
      } else {
         byte type = -7;
         int position = 0;
         String path = null;
         this.openPath(type, path, position);
      }

   }

   public void openFolder(String path) {
      Bundle args = new Bundle();
      this.fillArguments(args);
      args.putInt("type", -6);
      args.putString("path", path);
      args.putInt("position", 0);
      this.startLoader(args);
   }

   public void openStack(String path, String stack) {
      Bundle args = new Bundle();
      this.fillArguments(args);
      args.putInt("type", -2);
      args.putString("path", path);
      args.putString("stack", stack);
      this.startLoader(args);
   }

   public void setNestedScrolling(boolean enabled) {
      if(this.swipeRefreshLayout != null) {
         this.swipeRefreshLayout.setNestedScrollingEnabled(enabled);
      }

      if(this.feRefreshLayout != null) {
         this.feRefreshLayout.setNestedScrollingEnabled(enabled);
      }

   }

   public void switchToCopyMode() {
      this.copyMode = true;
      // A new timestamp gives a new session key, so ScrollEvents and loader ids keyed to the
      // previous value no longer match this fragment.
      this.timestamp = DateUtils.currentTimeMillis();
      this.recyclerView.setAdapter(this.copyAdapter);
      this.setRefreshVisibility(0, 8);
   }

   @Override
   public void deselectItem(int position) {
      this.fileAdapter.notifyItemInserted(position);
   }

   @Override
   public void deselectRange(int start, int count) {
      this.fileAdapter.notifyItemRangeChanged(start, count);
   }

   public void openSpecialPath(String path) {
      Bundle args = new Bundle();
      this.fillArguments(args);
      args.putInt("type", -14);
      args.putString("path", path);
      args.putInt("position", 0);
      this.startLoader(args);
   }

   @Override
   public void setSelectAll(boolean selectAll) {}

   /**
    * Same formula as the loader id in startLoader; onEventMainThread ignores events with any other
    * key.
    */
   public int getSessionKey() {
      return this.dataId + (int)this.timestamp;
   }

   @Override
   public void removeItem(int position) {
      this.fileAdapter.notifyItemChanged(position);
   }

   @Override
   public void insertItem(int position) {
      // Scrolls rather than inserting; with an empty adapter any position becomes 0.
      int itemCount = this.fileAdapter.getItemCount();
      // Positions past the end are clamped. For example, 12 with 10 items scrolls to 9.
      if(position >= itemCount) {
         position = Math.max(itemCount - 1, 0);
      }

      this.recyclerView.smoothScrollToPosition(position);
   }

   public boolean isListEmpty() {
      boolean empty;
      // True both when there is no fileAdapter and when it reports being at its root, so this
      // reflects the adapter's root state rather than an item count.
      if(this.fileAdapter == null || this.fileAdapter.isAtRoot()) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   public boolean isCopyMode() {
      return this.copyMode;
   }

   public String getCurrentPath() {
      String path;
      if(this.fileAdapter != null) {
         path = this.fileAdapter.getExtraInfo();
      } else {
         path = "";
      }

      return path;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The arguments must be set; without a Bundle this line fails with NullPointerException.
      Bundle arguments = this.getArguments();
      this.dataId = arguments.getInt("data_id");
      this.accountId = arguments.getInt("account_id");
      this.gridCount = arguments.getInt("grid_count");
      this.orientation = arguments.getInt("orientation");
      // The timestamp is set and both adapters built before the switch because openStack needs the
      // loader key and passes fileAdapter as the loader callbacks.
      this.timestamp = DateUtils.currentTimeMillis();
      int type = arguments.getInt("type");
      String path = arguments.getString("path");
      Context context = this.getContext();
      this.fileAdapter = new FolderAdapter(context, new FolderClickListener(this));
      this.copyAdapter = new CopyListAdapter(arguments, new CopyItemClickListener(this));
      // Type -2 opens the given stack at once in folder mode; any other type starts in copy mode
      // on the account list.
      switch(type) {
      case -2:
         String stack = arguments.getString("stack");
         this.openStack(path, stack);
         arguments.putInt("type", INSTANCE_TYPE_CLEARLOADER);
         this.copyMode = false;
         break;
      default:
         this.copyMode = true;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.ch, container, false);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEventMainThread(ScrollEvent event) {
      // Only events carrying this fragment's current session key are handled, and actions other
      // than 0 to 3 are ignored.
      if(event.getKey() == this.getSessionKey()) {
         int action = event.getAction();
         Bundle data = event.getData();
         switch(action) {
         // Scrolls to the sent position and offset; the LinearLayoutManager cast also holds for
         // the grid, since GridLayoutManager extends it.
         case 0:
            int scrollPosition = data.getInt("scrollPosition");
            int scrollOffset = data.getInt("scrollOffset");
            ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
            break;
         case 1:
            // Shows the swipe layout and hides the fe layout, the reverse of what startLoader
            // does.
            this.setRefreshVisibility(8, 0);
            break;
         // Action 2 turns both spinners on and action 3 turns both off, each only when its state
         // differs.
         case 2:
            if(!this.feRefreshLayout.isRefreshing()) {
               this.feRefreshLayout.setRefreshing(true);
            }

            if(!this.swipeRefreshLayout.isRefreshing()) {
               this.swipeRefreshLayout.setRefreshing(true);
            }
            break;
         case 3:
            if(this.feRefreshLayout.isRefreshing()) {
               this.feRefreshLayout.setRefreshing(false);
            }

            if(this.swipeRefreshLayout.isRefreshing()) {
               this.swipeRefreshLayout.setRefreshing(false);
            }
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Injection must come first because every later setup step reads the @ViewInject fields.
      ViewUtils.inject(this);
      // The check skips a second registration when the view is created again for the same
      // fragment, which EventBus would reject with an exception.
      if(!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
      this.initRefreshLayout();
      this.initViews();
      this.setupRecyclerView();
   }

   @Override
   public int getCurrentPosition() {
      return 1;
   }

   @Override
   public List getSelectedItems() {return null;}
   @Override
   public List getAllItems() {return null;}
   @Override
   public void clearSelection() {}
   @Override
   public void exitSelectionMode() {}

   @Override
   public long getLastUpdated() {
      return this.timestamp;
   }

   @Override
   public int getSelectedCount() {
      return this.dataId;
   }

   @Override
   public int getTotalCount() {
      return this.accountId;
   }

   @Override
   public int getFirstVisible() {
      return 0;
   }

   @Override
   public int getLastVisible() {
      return 1;
   }

   @Override
   public int getScrollOffset() {
      return this.fileAdapter.getCount();
   }

   @Override
   public String getTitle() {
      return this.fileAdapter.getCurrentPath();
   }

   @Override
   public boolean isSelectionMode() {
      return false;
   }

   public String getDisplayPath() {
      // Folder mode shows fileAdapter's root path; copy mode, or no adapter, shows "/".
      return !this.copyMode && this.fileAdapter != null ? this.fileAdapter.getRootPath() : "/";
   }

}
