/*
 * Builds and binds the rows of a details list for one file, one folder or a multi-item selection:
 * text rows, a checksum section and media metadata, ending in a footer. The row tables are built
 * once in the constructor. Binding the size row starts a background walk that adds to shared
 * counters, while an interval posts refresh messages to UpdateHandler, which copies the counters
 * into text views captured during binding. Checksum buttons compute a digest off the main thread,
 * and text watchers compare typed text against the stored digest. setCancelled sets the flag that
 * the walks check and that the digest helpers receive.
 */
package obbetra.filexpert.view.activity.detail;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.customview.progressbutton.CircularProgressButton;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.operation.ToastHelper;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ItemHolder> implements View.OnClickListener{

   private Activity activity;
   private FileInfo fileEntry;
   private FileModel entrySource;
   /**
    * True when more than one item was selected at construction; buildRows then shows the selection
    * summary instead of per-file rows.
    */
   private boolean selectionMode;
   /**
    * Captured from bound rows so UpdateHandler can write live totals; they stay null until those
    * rows are bound, and the handler skips updates until all three are set.
    */
   private TextView folderCountView;
   private TextView fileCountView;
   private TextView sizeView;
   /**
    * Filled on a computation thread by loadFirstChecksum and loadSecondChecksum; the watchers read
    * them when checking typed text.
    */
   private String firstChecksum;
   private String secondChecksum;
   /**
    * Running totals written by the walk thread and read by UpdateHandler on its looper thread; in
    * selection mode folderCount and fileCount already hold the top-level counts from
    * countSelection before the walk adds children.
    */
   private long totalSize;
   private int folderCount;
   private int fileCount;
   /**
    * Set once a digest is shown, so a later tap on that button copies instead of recomputing.
    */
   private boolean firstChecksumReady;
   private boolean secondChecksumReady;
   private AtomicBoolean cancelled;
   private UpdateHandler handler;
   private View headerView;
   private int fileType;
   private boolean fromOtherApp;
   /**
    * TYPE_FOOTER is used for the position equal to countRows(), the last one.
    */
   private static final int TYPE_FOOTER = -1;
   private static final int TYPE_INFO = 0;
   private static final int TYPE_ACTION_INFO = 1;
   private static final int TYPE_METADATA = 2;
   private boolean multiSelect;
   private boolean openWithFolder;
   /**
    * Five checksum rows. For a file, rows has four entries, so position parity equals index
    * parity: index 0 is a section header, odd indexes 1 and 3 become buttons, and even indexes 2
    * and 4 become text fields.
    */
   private int[] actionLabelIds = {R.string.en, R.string.m6, R.string.cr,
			R.string.a4u, R.string.cr,};
   /**
    * Active table for the top rows, pointing at fileRows or selectionRows; each entry is {label,
    * value}, and a null value is filled later by UpdateHandler or left blank.
    */
   private String[][] rows;
   private String[][] fileRows;
   /**
    * Stays null for folders and in selection mode; for a file buildMetadataRows always assigns it,
    * possibly empty.
    */
   private String[][] metaRows;
   private String[][] selectionRows;

   /**
    * Keeps a rebind of the size row from starting a second walk.
    */
   private boolean sizeCalculationStarted;

   public DetailAdapter(Activity activity, FileInfo fileEntry,
			FileModel entrySource, View headerView, int fileType,
			boolean fromOtherApp, boolean openDetailWithFolder) {
		this.activity = activity;
		this.fileEntry = fileEntry;
		// Read before buildRows, which branches on it.
		this.selectionMode = SelectionManager.getInstance().getSelectedCount() > 1;
		this.cancelled = new AtomicBoolean(false);
		this.entrySource = entrySource;
		this.headerView = headerView;
		this.fileType = fileType;
		this.fromOtherApp = fromOtherApp;
		this.openWithFolder  = openDetailWithFolder;
		buildRows();
		// Handler() binds to the looper of the constructing thread, so refreshes posted from
		// worker threads run there.
		createHandler();
   }

   private String getLabel(int resId) {
		return activity.getResources().getString(resId);
   }

   /**
    * Adds each selected position to folderCount or fileCount by its entry type; with no
    * entrySource every position counts as a folder. Only top-level items are counted here; their
    * contents are added later by accumulateSize.
    */
   private void countSelection(List<Integer> positions) {

		for (Integer position : positions) {
			if (entrySource == null) {
				folderCount++;
				continue;
			}
			FileInfo selectedEntry = entrySource.getItem(position);
			if (selectedEntry.isDirectory()) {
				folderCount++;
			} else {
				fileCount++;
			}
		}
   }

   /**
    * Walks a folder depth-first on the calling thread, counting subfolders and files and summing
    * file sizes into the shared totals. Each call, including each recursive one, runs its own 80
    * ms interval on RxJava's computation scheduler that posts refresh messages, so the size text
    * updates during a deep walk; that interval ends when the call returns. For a non-folder entry
    * nothing is added.
    */
   private void loadFolderSize(FileInfo entry) {

		if (cancelled == null || (cancelled != null && !cancelled.get())) {
			Subscription folderSizeSubscription =  Observable.interval(0, 80, TimeUnit.MILLISECONDS)
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long aLong) {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					});

			if (entry.isDirectory()) {
				// The show_hide preference, default false, decides whether hidden children are
				// listed and counted.
				Boolean isShowingHideL = PreferenceUtils.getBoolean(activity, "show_hide", false);
				List<FileInfo> list = entry.listChildren(isShowingHideL);
				if (list != null) {
					for (FileInfo it : list) {
						// Checked before each child, so a cancel stops the walk at the next child
						// and stops this call's interval before returning.
						if (cancelled != null && cancelled.get()) { folderSizeSubscription.unsubscribe(); return; }

						if (it.isDirectory()) {
							folderCount++;
							loadFolderSize(it);
						} else {
							fileCount++;
							// For children a/ (holding one 10-byte file) and b (5 bytes), this
							// adds 1 to folderCount, 2 to fileCount and 15 to totalSize.
							totalSize += it.getSize2();
						}
					}
				}
				// The interval is stopped once the walk of this entry ends, after a final refresh.
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
			folderSizeSubscription.unsubscribe();
		}
   }

   /**
    * Adds one selected item to the totals. A folder's children are counted here (the folder itself
    * was already counted by countSelection), and deeper levels are counted through loadFolderSize;
    * a file only adds its size. On the last item it stops the given interval and posts a final
    * refresh.
    */
   private void accumulateSize(FileInfo entry, boolean isLast, Subscription folderSizeSubscription) {
		if (cancelled != null) {
			if (cancelled.get()) return;
		}
		if (entry.isDirectory()) {
			List<FileInfo> list = entry.listChildren(PreferenceUtils.getBoolean(activity, "show_hide", false));
			if (list != null) {
				for (FileInfo it : list) {
					if (cancelled != null && cancelled.get()) return;

					if (it.isDirectory()) {
						folderCount++;
						loadFolderSize(it);
					} else {
						fileCount++;
						totalSize += it.getSize2();
					}
				}
			}
		} else {
			totalSize = totalSize + entry.getSize2();
		}
		if (isLast) {
			folderSizeSubscription.unsubscribe();
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

   /**
    * After each edit, checks the field against secondChecksum on a later main-thread pass; the
    * emitted value is ignored, and the field is read at that time. Any differing text, including
    * when secondChecksum is still null, sets the R.string.m7 error; a match sets helper text.
    * Storing the watcher in the holder lets bindRow remove it on rebind.
    */
   private void watchSecondChecksumField(final DetailAdapter.ItemHolder holder) {
		holder.editField.addTextChangedListener(holder.checksumWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				Observable.just(secondChecksum).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<String>() {
							@Override
							public void call(String checksum) {
								if (!String.valueOf(editable).equals(secondChecksum)) {
									holder.editField.setError(activity.getText(R.string.m7));
								} else {
									holder.editField.setHelperText(activity.getString(R.string.cb));
								}
							}
						});

			}
		});
   }

   /**
    * Runs the same kind of check against firstChecksum from onTextChanged; while firstChecksum is
    * null or empty, any text gets helper text, so no error shows before a digest exists.
    */
   private void watchFirstChecksumField(final ItemHolder holder) {
		holder.editField.addTextChangedListener(holder.checksumWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				Observable.just(firstChecksum).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<String>() {
							@Override
							public void call(String checksum) {
								if (TextUtils.isEmpty(firstChecksum) || String.valueOf(s).equals(firstChecksum)) {
									holder.editField.setHelperText(activity.getString(R.string.cb));
								} else {
									holder.editField.setError(activity.getText(R.string.rw));
								}
							}
						});

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

   private void createHandler() {
		handler = new UpdateHandler(this);
   }

   /**
    * Every message, whatever its what value, copies the three totals into the captured views. For
    * a single file, whose rows hold none of the count labels, the walk's refreshes change nothing
    * on screen.
    */
   static class UpdateHandler extends Handler {

		private final WeakReference adapterRef;
		private DetailAdapter adapter;

		public UpdateHandler(DetailAdapter adapter) {
			adapterRef = new WeakReference<>(adapter);
			this.adapter = (DetailAdapter)adapterRef.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if (adapter.sizeView != null && adapter.folderCountView != null
					&& adapter.fileCountView != null) {
				adapter.sizeView.setText(StorageUtils.formatSize(adapter.totalSize));
				adapter.folderCountView.setText(String.valueOf(adapter.folderCount));
				adapter.fileCountView.setText(String.valueOf(adapter.fileCount));
			}
		}
	}

   /**
    * The last position is the footer, whose holder has no child views.
    */
   private boolean isLastRow(int position) {
		return (position == getItemCount() - 1);
   }
	/**
	 * Fills rows once. With several items selected it builds the selection summary. A folder gets
	 * six rows, whose size and count values start null until UpdateHandler fills them. A file gets
	 * four rows plus its metadata table.
	 */
	private void buildRows() {
		if (selectionMode) {
			loadSelection();
			return;
		}
		if (fileEntry.isDirectory()) {
			String fileCountText = activity.getResources().getString(R.string.ii);
			fileRows = new String[][] { // 文件夹显示的信息
					{ getLabel(R.string.xo), fileCountText },
					{ getLabel(R.string.s1), null },
					{
							getLabel(R.string.lh),
							DateUtils.formatTime(fileEntry.getModifiedTime(),
									DateUtils.DEFAULT_PATTERN) },
					{ getLabel(R.string.i9),
							FileUtils.formatPath(fileEntry.getPath3()) },
					{ getLabel(R.string.ii), null },
					{ getLabel(R.string.i6), null } };
		} else {
			String name = FileUtils.getDisplayName(fileEntry.getName());
			fileRows = new String[][] { // 文件显示的信息
					{ getLabel(R.string.xo), name },
					{
							getLabel(R.string.s1),
							StorageUtils.formatSize(fileEntry.getSize2()) + "(" + fileEntry.getSize2() + " bytes)"  },
					{
							getLabel(R.string.lh),
							DateUtils.formatTime(fileEntry.getModifiedTime(),
									DateUtils.DEFAULT_PATTERN) },
					{ getLabel(R.string.i9),
							FileUtils.formatPath(fileEntry.getPath3()) } };
		}
		rows = fileRows;
		if (!fileEntry.isDirectory()) {
			buildMetadataRows();
		}
	}

   /**
    * Sets multiSelect so calculateSizes walks each selected item, and builds four summary rows
    * from the top-level counts; the size value starts null, and the path row shows fileEntry's raw
    * path.
    */
   private void loadSelection() {
		ArrayList<Integer> positions = SelectionManager.getInstance()
				.getSortedPositions();
		multiSelect = true;
		countSelection(positions);
		selectionRows = new String[][] { { getLabel(R.string.s1), null },
				{ getLabel(R.string.i9), fileEntry.getPath3() },
				{ getLabel(R.string.ii), String.valueOf(folderCount) },
				{ getLabel(R.string.i6), String.valueOf(fileCount) } };
		rows = selectionRows;
   }

   /**
    * Picks the metadata rows by MIME checks in the order image, audio, video, package. Each kind
    * reads a property Bundle from fileEntry under its own key, and any other type gets an empty
    * table.
    */
   private void buildMetadataRows() {
		String fileMimeType = fileEntry.getMimeType();

		//图片类型
		if (FileUtils.isImageType(fileMimeType)) {
			if (FileUtils.isJpegFile(fileEntry.getPath3())) {
				Bundle properties = fileEntry.getProperties("image_jpeg");

				metaRows = new String[][] {
						{ getLabel(R.string.eo), null },
						{ getLabel(R.string.m3),
								properties.getString("DateTime") },
						{ getLabel(R.string.ys),
								properties.getString("ImageWidth") },
						{ getLabel(R.string.kl),
								properties.getString("ImageLength") },
						{ getLabel(R.string.lk),
								properties.getString("FNumber") },
						{ getLabel(R.string.ih),
								properties.getString("FocalLength") },
						{ getLabel(R.string.a3b),
								properties.getString("ISOSpeedRatings") },
						{ getLabel(R.string.h0), properties.getString("Make") },
						{ getLabel(R.string.c4), properties.getString("Model") },
						{ getLabel(R.string.ll), properties.getString("Flash") } };
			}else{
				Bundle properties = fileEntry.getProperties("image");

				// Keeps the same order and count as the JPEG table, with only date, width and
				// height filled.
				metaRows = new String[][] {
						{ getLabel(R.string.eo), null },
						{
								getLabel(R.string.m3),
								DateUtils.formatTime(fileEntry.getModifiedTime(), DateUtils.DEFAULT_PATTERN)},
						{ getLabel(R.string.ys),
								String.valueOf(properties.getInt("width")) },
						{ getLabel(R.string.kl),
								String.valueOf(properties.getInt("height")) },
						{ getLabel(R.string.lk),  null},
						{ getLabel(R.string.ih),  null},
						{ getLabel(R.string.a3b), null },
						{ getLabel(R.string.h0),  null},
						{ getLabel(R.string.c4), null},
						{ getLabel(R.string.ll),  null} };
			}
			return;
		}
		if (FileUtils.isAudioType(fileMimeType)) {
			Bundle properties = fileEntry.getProperties("music");
			String bitrate = properties.getString("bitrate");
			String duration = properties.getString("media_duration");
			// Bitrate and duration arrive as strings, and integer division truncates: "128000"
			// gives "128 kb/s" and "215999" gives "215s". A missing value gives an empty string,
			// and a non-numeric one makes parseInt throw.
			metaRows = new String[][] {
					{ getLabel(R.string.bx), bitrate != null ? Integer.parseInt(bitrate) / 1000 + " kb/s" : "" },
					{ getLabel(R.string.g6), duration != null ? Integer.parseInt(duration) / 1000 + "s" : "" },
					{ getLabel(R.string.bq), properties.getString("author") },
					{ getLabel(R.string.yv), properties.getString("year") },
					{ getLabel(R.string.xg), properties.getString("title") },
					{ getLabel(R.string.mg), properties.getString("album") } };
			return;
		}

		if (FileUtils.isVideoType(fileMimeType)) {
			Bundle properties = fileEntry.getProperties("video");
			String bitrate = properties.getString("bitrate");
			String duration = properties.getString("media_duration");
			// Parses bitrate and duration as in the audio case; width and height are read as
			// strings here.
			metaRows = new String[][] {
					{ getLabel(R.string.bx),
							bitrate != null ? Integer.parseInt(bitrate) / 1000
									+ " kb/s" : "" },
					{ getLabel(R.string.g6),
							duration != null ? Integer.parseInt(duration) / 1000
									+ "s" : "" },
					{ getLabel(R.string.ys), properties.getString("width") },
					{ getLabel(R.string.kl), properties.getString("height") } };
			return;
		}

		if (FileUtils.isApkType(fileMimeType)) {
			Bundle properties = fileEntry.getProperties("installed_app");

			metaRows = new String[][] {
					{ getLabel(R.string.c1), fileEntry.getName() },
					{ getLabel(R.string.oh),
							properties.getString("packageName") },
					{ getLabel(R.string.x_),
							"" + properties.getInt("target_sdk_version") },
					{ getLabel(R.string.yf),
							properties.getString("versionName") },
					{ getLabel(R.string.bh),
							properties.getString("signatureInfo") },
					{ getLabel(R.string.sj),
							properties.getString("sourcePath") },
					{ getLabel(R.string.a7c),
							"" + properties.getInt("uid") },
					{ getLabel(R.string.l9),
							properties.getString("install_time") },
					{ getLabel(R.string.y4),
							properties.getString("update_time") } };
			return;
		}
		metaRows = new String[][] {};

	}

   /**
    * Runs the walk on a new plain thread. It is started the first time the size row is bound.
    */
   private void calculateSizes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With several items, each selected position gets its own 200 ms refresh interval
				// while accumulateSize runs; otherwise the single entry is walked by
				// loadFolderSize, which manages its own intervals.
				if (multiSelect){
					List<Integer> positions = SelectionManager.getInstance()
							.getSortedPositions();
					int count = positions.size(); // 取返回列表的长度
					boolean isLast = false;
					for (Integer position : positions) { // 遍历列表查看选中列表元素
						FileInfo entry = entrySource.getItem(position);
						Subscription folderSizeSubscription =  Observable.interval(0, 200, TimeUnit.MILLISECONDS)
								.subscribe(new Action1<Long>() {
									@Override
									public void call(Long aLong) {
										Message message = Message.obtain();
										message.what = 1;
										handler.sendMessage(message);
									}
								});
						// once set, stays set for the remaining positions
						if (position.equals(positions.get(count - 1))) {
							isLast = true;
						}
						accumulateSize(entry, isLast, folderSizeSubscription);
						// Stops each item's interval even when isLast was false; a repeated
						// unsubscribe on the last item has no further effect.
						folderSizeSubscription.unsubscribe();
					}

				}else {
					loadFolderSize(fileEntry);
				}
			}
		}).start();
   }

   /**
    * Counts the rows before the footer. getItemViewType treats position countRows() as the footer,
    * and getItemCount is always this plus one.
    */
   public int countRows() {
		if (fileEntry.isDirectory()) {
			return rows.length;
		} else if (metaRows != null) {
			return rows.length + actionLabelIds.length + metaRows.length;
		}
		return rows.length + actionLabelIds.length;
   }

   /**
    * Footer holders get a null listener, so ItemHolder looks up no child views for them.
    */
   public DetailAdapter.ItemHolder createHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			return new DetailAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.d4, parent, false), null);
		} else {
			return new DetailAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.bj, parent, false), this);
		}
   }

   /**
    * Hides every child view and drops the old watcher first, because a recycled holder may last
    * have shown a different row.
    */
   public void bindRow(final ItemHolder holder, int position) {
		if (isLastRow(position)) return;
		holder.label.setVisibility(View.GONE);
		holder.value.setVisibility(View.GONE);
		holder.editField.setVisibility(View.GONE);
		holder.progressButton.setVisibility(View.GONE);
		holder.metaRow.setVisibility(View.GONE);
		if (holder.checksumWatcher != null) holder.editField.removeTextChangedListener(holder.checksumWatcher);

		// The holder's own view type decides how this row is bound.
		switch (holder.getItemViewType()) {
			case TYPE_INFO://展示信息
				holder.label.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.VISIBLE);
				final String label = rows[position][0];
				final String value = rows[position][1];
				holder.label.setText(label);
				holder.value.setText(value);
				// The size row is found by its label text. Its first bind starts the walk; later
				// binds only request a refresh so the newly captured view shows the current
				// totals.
				if (label.equals(activity.getString(R.string.s1))) {
					sizeView = holder.value;
					if (!sizeCalculationStarted) {
						sizeCalculationStarted = true;
						calculateSizes();
					} else {
						handler.sendEmptyMessage(1);
					}
				}
				if (label.equals(activity.getString(R.string.ii))) {
					folderCountView = holder.value;
				}
				if (label.equals(activity.getString(R.string.i6))) {
					fileCountView = holder.value;
				}
				//添加图片显示所在组的路径点击功能,当为图片，视频文件时
				if (getLabel(R.string.i9).equals(label) && !fromOtherApp && !openWithFolder && (fileType == 0x2100 || fileType == 0x2200
						|| fileType == 0x2300 || fileType == 0x2400 || fileType == 0x2600 || fileType == 0x4100 || fileType == 0x4300 || (fileType == 0x2500 && fileEntry.getProperties("is_apk_file").getBoolean("is_apk_file")))){
					final File file = new File(value);
					if(file.exists()) {
						holder.value.setTextColor(activity.getResources().getColor(R.color.t));
						holder.value.getPaint().setFlags(holder.value.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
						holder.value.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								AccountInfo accountInfo = ModelRegistry.findItemForPath(value);
								if(accountInfo != null) {
									activity.finish();
									UiEvents.addFragmentWithRootPath(accountInfo.getType(), accountInfo.getId(), file.getName(), value);
								}
							}
						});
					}
				}
				break;
			case TYPE_ACTION_INFO://展示校验值
				// With four file rows, positions 4 to 8 map to actionPos 0 to 4: 0 shows the
				// section header, 1 and 3 (positions 5 and 7) become buttons, and 2 and 4 become
				// text fields.
				int actionPos = position - rows.length;
				if (actionPos == 0) {
					holder.metaRow.setVisibility(View.VISIBLE);
					holder.label.setVisibility(View.GONE);
					holder.label.setText(actionLabelIds[actionPos]);
					break;
				}
				holder.editField.setVisibility(View.VISIBLE);
				holder.editField.setHint(actionLabelIds[actionPos]);
				if (position % 2 != 0) {
					holder.progressButton.setVisibility(View.VISIBLE);
					holder.progressButton.setText(activity.getResources().getText(R.string.c3));
					// Records whether the hint is R.string.m6. onClick sends true to
					// loadSecondChecksum and false to loadFirstChecksum, so the m6 button fills
					// secondChecksum.
					boolean isFirstChecksum = holder.editField.getHint().equals(activity.getResources().getString(R.string.m6));
					holder.progressButton.setTag(R.id.e, isFirstChecksum);
				} else {
					// The watcher row after the R.string.m6 button watches secondChecksum and the
					// other one watches firstChecksum. Each bind replaces the holder's listener.
					if (actionPos == 2) {
						watchSecondChecksumField(holder);
					} else {
						watchFirstChecksumField(holder);
					}
				}
				break;
			case TYPE_METADATA:
				holder.label.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.VISIBLE);
				// E.g. with 4 rows and 5 action rows, position 9 is metaPos 0, which also shows
				// the section header.
				int metaPos = position - rows.length - actionLabelIds.length;
				if (metaPos == 0) {
					holder.metaRow.setVisibility(View.VISIBLE);
				}
				holder.label.setText(metaRows[metaPos][0]);
				holder.value.setText(metaRows[metaPos][1]);
				break;
		}
   }

   /**
    * Nothing in this class resets the flag, so once set, later walks also stop at their first
    * check.
    */
   public void setCancelled(boolean cancelled) {
		this.cancelled.set(cancelled);
   }

   @Override
   public int getItemCount() {
		if (fileEntry.isDirectory()) {
			//Directories will contain: basic information, data/time, and a footer.
			return rows.length + 1;
		} else if (metaRows != null) {
			//Normal files will contain all of that, plus the action labels,
			//optional checksum result strings, and the actual metadata.
			return rows.length + actionLabelIds.length + metaRows.length + 1;
		}
		//If for some reason the metadata for a file is undefined:
		return rows.length + actionLabelIds.length + 1;
   }

   /**
    * Maps position ranges in order: footer, info rows, checksum rows, metadata rows. For a folder
    * the footer check catches the one position past rows, so the null metaRows is never read
    * there.
    */
   @Override
   public int getItemViewType(int position) {
		int viewType = TYPE_INFO;
		if (position == countRows()){
			viewType = TYPE_FOOTER;
		}else if (position < rows.length){
			// info positions keep the default TYPE_INFO
		}else if (position < rows.length + actionLabelIds.length) {
			viewType = TYPE_ACTION_INFO;
		} else if (position < rows.length + actionLabelIds.length + metaRows.length){
			viewType = TYPE_METADATA;
		}
		return viewType;
   }

   @Override
   public void onBindViewHolder(DetailAdapter.ItemHolder holder, int position) {
		bindRow(holder, position);
   }

   @Override
   public void onClick(View v) {
		// Only progress buttons get this listener, and their plain tag is the holder, set in
		// ItemHolder.
		DetailAdapter.ItemHolder holder = (DetailAdapter.ItemHolder) v.getTag();
		boolean isFirstChecksum = (Boolean) holder.progressButton.getTag(R.id.e);
		if (isFirstChecksum) {
			loadSecondChecksum(holder);
		} else {
			loadFirstChecksum(holder);
		}
   }

   @Override
   public DetailAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
   }

   static class ItemHolder extends RecyclerView.ViewHolder {

		TextView label;
		TextView value;
		MaterialEditText editField;
		CircularProgressButton progressButton;
		RelativeLayout metaRow;
		/**
		 * The watcher currently attached to editField, kept so bindRow can remove it.
		 */
		TextWatcher checksumWatcher;

		public ItemHolder(View itemView, View.OnClickListener listener) {
			super(itemView);
			// View lookups and button wiring happen only when a listener is given; footer holders
			// keep all fields null.
			if (listener != null) {
				label = (TextView) itemView.findViewById(R.id.j9);
				value = (TextView) itemView.findViewById(R.id.j_);
				editField = (MaterialEditText) itemView
						.findViewById(R.id.ja);
				progressButton = (CircularProgressButton) itemView
						.findViewById(R.id.jb);
				metaRow = (RelativeLayout) itemView.findViewById(R.id.j7);

				progressButton.setOnClickListener(listener);
				progressButton.setTag(this);
			}
		}
	}

   /**
    * Starts the digest only while the button is at progress 0 and no digest is ready. It shows
    * progress 50 in indeterminate mode, computes on the computation scheduler from a fresh input
    * stream, then on the main thread shows the digest in the field or resets the button text and
    * shows a toast. Once progress has left 0, a tap only copies, and only after a digest is ready.
    */
   private void loadFirstChecksum(final ItemHolder holder) {
		holder.progressButton.setIndeterminateProgressMode(true);
		if (holder.progressButton.getProgress() == 0 && !firstChecksumReady) {
			holder.progressButton.setProgress(50);

			Observable.just(firstChecksum)
					.observeOn(Schedulers.computation())
					.map(new Func1<String, String>() {
						@Override
						public String call(String s) {
							// Stored before the main-thread step, so the watcher for this digest
							// already sees it.
							firstChecksum = HashUtils.sha1OfStream(fileEntry.openInputStream(), cancelled);
							return firstChecksum;
						}
					}).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<String>() {
						@Override
						public void call(String checksum) {
							if (checksum != null) {
								holder.progressButton.setProgress(100);
								holder.progressButton
										.setCompleteText(activity
												.getString(R.string.di));
								holder.editField.setText(checksum);
								firstChecksumReady = true;
							} else {
								holder.progressButton.setProgress(100);
								holder.progressButton.setCompleteText(activity.getString(R.string.c3));
								ToastHelper.showSuccessToast(activity, R.string.o9);
								firstChecksumReady = false;
							}
						}
					});

		} else if (firstChecksumReady) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(firstChecksum);
			ToastHelper.showWarningToast(activity, R.string.dm);
		}
   }

   /**
    * Follows the loadFirstChecksum flow, using HashUtils.md5OfStream, secondChecksum and its own
    * ready flag.
    */
   private void loadSecondChecksum(final ItemHolder holder) {
		holder.progressButton.setIndeterminateProgressMode(true);
		if (holder.progressButton.getProgress() == 0 && !secondChecksumReady){
			holder.progressButton.setProgress(50);

			Observable.just(secondChecksum)
					.observeOn(Schedulers.computation())
					.map(new Func1<String, String>() {
						@Override
						public String call(String s) {
							secondChecksum = HashUtils.md5OfStream(fileEntry.openInputStream(), cancelled);
							return secondChecksum;
						}
					}).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<String>() {
						@Override
						public void call(String checksum) {
							if (checksum != null){
								holder.progressButton.setProgress(100);
								holder.progressButton.setCompleteText(activity.getString(R.string.di));
								holder.editField.setText(checksum);
								secondChecksumReady = true;
							}else {
								holder.progressButton.setProgress(100);
								holder.progressButton.setCompleteText(activity.getString(R.string.c3));
								ToastHelper.showSuccessToast(activity, R.string.o9);
								secondChecksumReady = false;
							}
						}
					});

		} else if (secondChecksumReady){
			ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(secondChecksum);
			ToastHelper.showWarningToast(activity, R.string.dm);
		}
   }

}
