/*
 * Lists the files offered to this device through QuickSend and lets the user open, select, sort
 * and mark them. gotoDir fetches the receive list from QuickSend into fileList, where each record
 * is wrapped in the inner QkReceiveLogicFile. The list-view callbacks, the paste snapshot and the
 * sort all read that same list by position. A tap plays audio through one static AsyncPlayer or
 * hands an APK to the installer. Then, on a worker thread, it reports the receipt to QuickSend and
 * flags the entry read before refreshing the adapter on the UI thread. Sorting picks an inner
 * comparator from the page's sort mode and reverses it for descending order.
 */
package obbetra.filexpert.dataprovider.quicksend.receivefile;

import android.app.Activity;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.quicksend.QuickSend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.QkReceiveToolbsarClient;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class QkReciveFileDataProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider, FeLogicFileDataProvider {
	/**
	 * One player is shared by every instance. It is created on the first init and reused, so a new
	 * tap can stop the clip started by an earlier one.
	 */
	private static AsyncPlayer player;

	public static List<QkReceiveLogicFile> tampList = new ArrayList<QkReceiveLogicFile>();

	public static int endTag = 0;

	/**
	 * Holds the size of the current list as a string, written by setTag. Because the field is
	 * static, the last instance to load sets it for all of them.
	 */
	public static String startTag = "0";

	public List<QkReceiveLogicFile> fileList = new ArrayList<QkReceiveLogicFile>();
	/**
	 * Title text from QuickSend.getReceiveInfo, refreshed on every gotoDir. getReadablePath falls
	 * back to a string resource when this is null or empty.
	 */
	private String pathStr = null;

	public QkReciveFileDataProvider() {
		init();
	}

	public QkReciveFileDataProvider(LegacyPageData<?> pageData, DataViewProvider dataView) {
		super(pageData, (LegacyDataViewProviderBase) dataView);
		init();
	}

	/**
	 * Both constructors run this. It binds a toolbar client to this provider and creates the
	 * shared player only if none exists yet.
	 */
	private void init() {
		setToolbarClient(new QkReceiveToolbsarClient(this));
		if (player == null) {
			player = new AsyncPlayer("FileExpert Async Player");
		}
	}

	/**
	 * Read-only FeLogicFile view over one QuickSendReceiveFile, whose path is the file's own URL.
	 * delete, renameTo, create and mkdir report false, and exists is always true, so generic file
	 * operations cannot change the remote item.
	 */
	public class QkReceiveLogicFile implements FeLogicFile {
		private QuickSendReceiveFile file;

		public QkReceiveLogicFile(QuickSendReceiveFile file) {
			this.file = file;
		}

		public String getMime() {
			return file.getMime();
		}

		public String getFid() {
			return file.getFid();
		}

		public String getId() {
			return file.getId();
		}

		public String getFrom() {
			return file.getFrom();
		}

		public void setFid(String fid) {
			file.setFid(fid);
		}

		public void setDownloadTag(int tag) {
			file.setDownload(tag);
		}

		public int getIsDownload() {
			return file.getDownload();
		}

		/**
		 * Sends a GET to the file's URL with a client that NetworkUtil picks for that URL. It
		 * returns the body stream only on status 200, and null on any other status or after a
		 * caught protocol or I/O error, so callers must check for null and close the stream.
		 */
		public InputStream getInputStream() {
			InputStream stream = null;
			HttpClient c = NetworkUtil.getHttpClientBasedOnUrlType(file
					.getSelfUrl());
			HttpGet get = new HttpGet(file.getSelfUrl());
			try {
				HttpResponse resp = c.execute(get);
				if (resp.getStatusLine().getStatusCode() == 200) {
					stream = resp.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return stream;
		}

		public OutputStream getOutputStream() {
			return null;
		}

		public String getName() {
			return file.getFileName();
		}

		public String getPath() {
			return file.getSelfUrl();
		}

		public String getHumanReadablePath() {
			return null;
		}

		public boolean delete() {
			return false;
		}

		public boolean renameTo(String newName) {
			return false;
		}

		public boolean create(String name, int mode) {
			return false;
		}

		public boolean exists() {
			return true;
		}

		public int getType() {
			return FeLogicFile.TYPE_FILE;
		}

		/**
		 * The size arrives as a string: null or "" gives 0, and "2048" gives 2048. A non-numeric
		 * value makes Long.parseLong throw NumberFormatException. length() applies the same rule.
		 */
		public long getSize() {
			return file != null && file.getSize() != null
					&& !"".equals(file.getSize()) ? Long
					.parseLong(file.getSize()) : 0;
		}

		public long lastModified() {
			return file != null && file.getDate() != null ? file.getDate()
					: 0L;
		}

		public long length() {
			return file != null && file.getSize() != null
					&& !"".equals(file.getSize()) ? Long
					.parseLong(file.getSize()) : 0;

		}

		public boolean isSupported() {
			return false;

		}

		public boolean mkdir() {
			return false;
		}

		public FeLogicFile[] listFiles() {
			return null;
		}

		public FeLogicFile getFile(FeLogicFile parent, String name) {
			return null;
		}

		public FeLogicFile getParentLogicFile() {
			return null;
		}

		/**
		 * Returns the enclosing provider, which ties each entry to the list it came from.
		 */
		public FeDataProvider getAttachedDataProvider() {
			return QkReciveFileDataProvider.this;
		}

		public boolean isSupportFolderDelete() {
			return false;
		}

	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		pathStr = QuickSend.getReceiveInfo(getLister());

		if (mode.equals(DIR_ENTER_MODE.FORWARD)) {
			fileList = QuickSend.getReveiveList(this, getLister(), "0");
			if (fileList != null && fileList.size() >= 0) {
				setTag();
				return fileList.size();
			}
		} else {
			if (fileList != null && fileList.size() >= 0) {
				setTag();
				return fileList.size();
			}
		}

		return -1;
	}

	

	/**
	 * For example, 12 entries set startTag to "12", and a null or empty list sets it to "0".
	 */
	private void setTag() {
		if (fileList != null && fileList.size() > 0) {
			startTag = fileList.size() + "";
		} else {
			startTag = 0 + "";
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.QUICK_SEND_RECIVE_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null rather than an empty list when there are no entries.
		if (fileList != null && fileList.size() > 0) {
			List<String> list = new LinkedList<String>();
			for (QkReceiveLogicFile file : fileList) {
				list.add(file.getName());
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Returns null when index is at or past the end of the list.
	 */
	public QkReceiveLogicFile getFile(int index) {
		return fileList != null && fileList.size() > index ? fileList.get(index)
				: null;
	}

	@Override
	public String getName(int index) {
		return fileList != null && fileList.size() > index ? fileList.get(index)
				.getName() : null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only positions that map to an entry get selected. The checkbox view id differs between
		// the list layout and other layouts.
		FeLogicFile file = getWritableLogicFile(position);
		if (file != null) {
			CheckedTextView ctv_select_btn ;
			if(getListMode() == LegacyPageData.LIST_MODE){
				ctv_select_btn =  (CheckedTextView) view
						.findViewById(R.id.ctv_sel);
			}else{
				ctv_select_btn =  (CheckedTextView) view.findViewById(R.id.ctv_select);
			}
					
			
			// A long press only ever selects, and an item that is already checked stays checked.
			// Returning true marks the event as consumed.
			if (!ctv_select_btn.isChecked()) {
				setChecked(position, true);
				ctv_select_btn.toggle();
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		QkReceiveLogicFile file = getFile(position);
		String mime = FileOperator.getContentType(file);
		// For audio, whatever the shared player is playing is stopped first, then the URL streams
		// on the music stream without looping. An APK is passed to the remote install routine
		// instead.
		if (mime.startsWith("audio")) {
			if (player != null) {
				player.stop();
				player.play(getLister(), Uri.parse(file.getPath()), false,
						AudioManager.STREAM_MUSIC);
			}
		} else if (mime.equals("application/vnd.android.package-archive")) {
			FileOperator.install_remote_apk(file, getLister());
		}
		// Whatever the type, a worker thread reports the entry's id through QuickSend.portReceive
		// and then marks it read, which keeps the network call off the UI thread.
		final List<String> strList = new ArrayList<String>();
		strList.add(file.getId());
		final Set<Object> set = new HashSet<Object>();
		set.add(file);
		new Thread() {

			@Override
			public void run() {
				QuickSend.portReceive(strList, getLister());
				changeLocalDownloadTag(set, getLister());
			}

		}.start();
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position from getMulResult to its entry, and the set drops
		// duplicates. Returns null when the list is empty.
		if (fileList != null && fileList.size() > 0) {
			Set<Object> set = new HashSet<Object>();
			Set<Integer> selection = getMulResult();
			for (Integer i : selection) {
				set.add(fileList.get(i));
			}
			return set;
		} else {
			return null;
		}
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return fileList != null && fileList.size() > index ? fileList.get(index)
				: null;
	}

	@Override
	public String getPath(int index) {
		return null;
	}

	@Override
	public String getReadablePath() {
		return pathStr != null && !"".equals(pathStr) ? pathStr : getLister()
				.getString(R.string.quick_send_receive);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return fileList != null && fileList.size() > index ? fileList.get(index)
				: null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Casts without a type check, so any object other than a QkReceiveLogicFile throws
		// ClassCastException.
		return obj == null ? null : (QkReceiveLogicFile) obj;
	}

	public void removeFromLocalData(Set<?> mItems) {

		// remove relies on equals, and QkReceiveLogicFile defines none, so only the very instances
		// held in fileList are removed.
		for (Object object : mItems) {
			QkReceiveLogicFile file = (QkReceiveLogicFile) getWritableLogicFile(object);
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
		}

	}

	public void changeLocalDownloadTag(Set<?> mItems, Activity parent) {

		// Sets DOWNLOAD_READ on entries matched by identity. It then posts the adapter refresh to
		// parent's UI thread, because onItemClick calls this from a worker thread.
		for (Object object : mItems) {
			QkReceiveLogicFile file = (QkReceiveLogicFile) getWritableLogicFile(object);
			if (fileList != null && fileList.size() > 0) {
				if (fileList.contains(file)) {
					fileList.get(fileList.indexOf(file)).setDownloadTag(
							QuickSendReceiveFile.DOWNLOAD_READ);
				}
			}
		}
		parent.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mPageData.mFileAdapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}

	public QkReceiveLogicFile createQkReceiveLogicFile(
			QuickSendReceiveFile file) {
		return new QkReceiveLogicFile(file);
	}

	private Comparator<QkReceiveLogicFile> getComparator() {
		// Maps the sort-mode string id to a comparator. Unknown modes fall back to
		// ReadOrNotComparator, the same one used for put_not_read_file_first.
		Comparator<QkReceiveLogicFile> c = getSortMode() == R.string.sort_by_name ? new StringComparator()
				: getSortMode() == R.string.sort_by_type ? new TypeComparator()
						: getSortMode() == R.string.sort_by_recv_time ? new RecvTimeComparator()
								: getSortMode() == R.string.sort_by_size ? new SizeComparator()
										: getSortMode() == R.string.sort_by_sender ? new SenderComparator()
												: getSortMode() == R.string.put_not_read_file_first ? new ReadOrNotComparator()
														: new ReadOrNotComparator(); // 默认排序为未读优先
		return c;
	}

	@Override
	public void sortResultIfNeeded() {
		if (fileList != null && fileList.size()> 0) {
			Comparator<QkReceiveLogicFile> s = getComparator();
			if (s != null) {
				// Order mode 1 sorts in reverse by wrapping the comparator in
				// FeFileReverseComparator. The not-read-first mode is the exception and is always
				// sorted in its natural order.
				if (getOrderMode() == 1) {

					if (getSortMode() == R.string.put_not_read_file_first) { // 未读文件始终为正序
						Collections.sort(fileList, s);
					} else {
						Collections
								.sort(fileList,
										new FeFileReverseComparator(
												s));
					}
				} else {
					Collections.sort(fileList, s);
				}
			}
		}

	}

	protected class RecvTimeComparator implements
			Comparator<QkReceiveLogicFile> {
		/**
		 * Wrapping in Date compares only the millisecond values, so the oldest comes first. An
		 * entry with no date counts as 0 and sorts before all dated ones.
		 */
		public int compare(QkReceiveLogicFile f1, QkReceiveLogicFile f2) {
			long d1 = f1.lastModified(), d2 = f2.lastModified();
			Date date1 = new Date(d1), date2 = new Date(d2);
			return date1.compareTo(date2);
		}

	}

	protected class SenderComparator implements Comparator<QkReceiveLogicFile> {

		public int compare(QkReceiveLogicFile lhs, QkReceiveLogicFile rhs) {
			return lhs.getFrom().compareTo(rhs.getFrom());
		}
	}

	protected class SizeComparator implements Comparator<QkReceiveLogicFile> {
		public int compare(QkReceiveLogicFile f1, QkReceiveLogicFile f2) {
			// Uses length(), so entries with a missing or empty size count as 0 and sort first.
			long size1 = f1.length(), size2 = f2.length();
			return size1 == size2 ? 0 : (size1 > size2 ? 1 : -1);
		}
	}

	protected class StringComparator implements Comparator<QkReceiveLogicFile> {
		/**
		 * Lowercasing both names makes the order case-insensitive: "apple" sorts before "Banana".
		 */
		public int compare(QkReceiveLogicFile lhs, QkReceiveLogicFile rhs) {
			return lhs.getName().toLowerCase()
					.compareTo(rhs.getName().toLowerCase());
		}
	}

	protected class TypeComparator implements Comparator<QkReceiveLogicFile> {
		public int compare(QkReceiveLogicFile f1, QkReceiveLogicFile f2) {
			// Orders by file extension alone, as returned by FileOperator.getExtendFileName, so
			// names sharing an extension compare equal.
			return FileOperator.getExtendFileName(f1.getName()).compareTo(
					FileOperator.getExtendFileName(f2.getName()));
		}
	}

	protected class ReadOrNotComparator implements
			Comparator<QkReceiveLogicFile> {
		/**
		 * Entries with different download values sort by the difference, lower value first.
		 * Entries with equal values sort newest first, because date2 is compared against date1.
		 */
		public int compare(QkReceiveLogicFile f1, QkReceiveLogicFile f2) {
			int re = 0;
			if (f1.getIsDownload() == f2.getIsDownload()) {
				long d1 = f1.lastModified(), d2 = f2.lastModified();
				Date date1 = new Date(d1), date2 = new Date(d2);
				re = date2.compareTo(date1);
			} else {
				re = f1.getIsDownload() - f2.getIsDownload();
			}
			return re;
		}
	}

	public class FeFileReverseComparator implements
			Comparator<QkReceiveLogicFile>, Serializable {
		private static final long serialVersionUID = 1665905433996074013L;

		private Comparator<QkReceiveLogicFile> com;

		public FeFileReverseComparator(Comparator<QkReceiveLogicFile> mComparator) {
			com = mComparator;
		}

		public int compare(QkReceiveLogicFile object1, QkReceiveLogicFile object2) {
			int cmp = com.compare(object1, object2);
			// Flips the sign and keeps zero. For example, cmp=1 gives -(0|1)=-1, cmp=5 gives
			// -(2|5)=-7, and cmp=-1 gives -(0x7FFFFFFF|-1)=1. A negative cmp keeps its sign bit
			// and gains bit 30 from the OR, so the result is never Integer.MIN_VALUE and its
			// negation is always positive.
			return -(cmp >>> 1 | cmp);
		}
	}

	@Override
	public String getWaitMessage() {
		// Text for the wait state, since isNeedBackgroudRunning declares that this provider loads
		// in the background.
		return getLister().getString(R.string.quick_send_receive_wait_message);
	}
}
