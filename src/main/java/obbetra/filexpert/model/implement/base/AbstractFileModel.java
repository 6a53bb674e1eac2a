/*
 * Base model for one browsing mode: subclasses supply how a path becomes an entry and which path
 * to start at, and this class keeps the root, the current list of child entries and a
 * NavigationStack. doAction is the main path: it moves the stack, picks a new root and rebuilds
 * the list from the root's children, sorted with a comparator shared by all models.
 * getChildrenInfo sums sizes and counts of a whole subtree with three pool threads draining one
 * shared queue, while collectAll flattens a subtree on the calling thread.
 */
package obbetra.filexpert.model.implement.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderInfoCache;

public abstract class AbstractFileModel implements FileModel {
	/**
	 * Application context, set once in the static initializer and shared by all models.
	 */
	protected static Context context;
	/**
	 * Cached thread pool created on first use and shared by every instance; only traverseParallel
	 * uses it.
	 */
	private static ExecutorService executor;
	/**
	 * One comparator for all instances; getComparator re-targets it on each sort, so the most
	 * recent sort mode and order win.
	 */
	private static FileComparator comparator;
	/**
	 * Displayed children of root; null until getItem or doAction first builds it.
	 */
	protected List items;
	protected int mode;
	protected FileInfo root;
	protected String path;
	protected NavigationStack pathStack;
	private static ArrayMap bundleCache;

	static {
		context = FeApplication.getInstance();
		bundleCache = new ArrayMap();
	}

	/**
	 * defaultPathFor and createItem run from this constructor, before any subclass field
	 * initializers, so overrides must not depend on their own instance fields.
	 */
	public AbstractFileModel(int pMode) {
		mode = pMode;
		path = defaultPathFor(mode);
		root = createItem(path, mode);
	}

	/*
	 * Breadth-first walk: adds pRoot and everything below it to pResult.
	 */
	public static List collectAll(FileInfo pRoot,
			ConcurrentLinkedQueue pPendingDirQueue, List pResult) {
		// A missing root leaves pResult unchanged. Every direct child, file or directory, is
		// queued; below that level files are added at once and only directories are queued, so
		// each entry is added once.
		if (pRoot.exists3()) {
			List children = pRoot.listChildren(true);
			int size = children.size();
			for (int i = 0; i < size; i++) {
				pPendingDirQueue.add(children.get(i));
			}
			pResult.add(pRoot);
			while (!pPendingDirQueue.isEmpty()) {
				FileInfo fileInfo = (FileInfo) pPendingDirQueue.poll();
				if (fileInfo != null) {
					pResult.add(fileInfo);
					List subChildren;
					if (fileInfo.isDirectory()) {
						subChildren = fileInfo.listChildren(true);
					} else {
						subChildren = null;
					}
					if ((subChildren != null) && (subChildren.size() != 0)) {
						int subSize = subChildren.size();
						for (int i = 0; i < subSize; i++) {
							FileInfo child = (FileInfo) subChildren.get(i);
							if (child.isDirectory()) {
								pPendingDirQueue.add(child);
							} else {
								pResult.add(child);
							}
						}
					}
				}
			}
		}
		return pResult;
	}

	/**
	 * Worker loop run by each pool thread: it pulls a directory, lists its children including
	 * hidden ones, and visits each; it returns as soon as it finds the queue empty.
	 */
	private void traverseChildren(ConcurrentLinkedQueue pEntryQueue,
			SizeCounter pSizeCounter, boolean pCountChildrenEntries) {
		while (!pEntryQueue.isEmpty()) {
			FileInfo fileInfo = (FileInfo) pEntryQueue.poll();
			// poll can return null when another worker takes the last entry between the isEmpty
			// check and the poll.
			if (fileInfo != null) {
				List children = fileInfo.listChildren(true);
				if ((children != null) && (children.size() != 0)) {
					int len = children.size();
					int i = 0;
					// partly unrolled: four entries per step, then the rest one by one
					while (i < len / 4) {
						visitEntry(pEntryQueue, pSizeCounter,
								pCountChildrenEntries,
								(FileInfo) children.get(i));
						visitEntry(pEntryQueue, pSizeCounter,
								pCountChildrenEntries,
								(FileInfo) children.get(i + 1));
						visitEntry(pEntryQueue, pSizeCounter,
								pCountChildrenEntries,
								(FileInfo) children.get(i + 2));
						visitEntry(pEntryQueue, pSizeCounter,
								pCountChildrenEntries,
								(FileInfo) children.get(i + 3));
						i += 4;
					}
					while (true) {
						if (i >= len) {
							break;
						}
						visitEntry(pEntryQueue, pSizeCounter,
								pCountChildrenEntries,
								(FileInfo) children.get(i));
						i += 1;
					}
				}
			}
		}
	}

	/**
	 * Adds one entry's size, plus one to the count when counting, and queues directories for later
	 * listing; the traversal root itself never passes through here, so its own size and count are
	 * not added.
	 */
	private void visitEntry(ConcurrentLinkedQueue pEntryQueue,
			SizeCounter pSizeCounter, boolean pCountChildrenEntries,
			FileInfo pFileInfo) {

		if (pCountChildrenEntries) {
			pSizeCounter.incrementCount();
		}
		pSizeCounter.addSize(pFileInfo.getSize2());
		if (pFileInfo.isDirectory()) {
			pEntryQueue.add(pFileInfo);
		}
		return;

	}

	/**
	 * Reuses the static comparator and overwrites its mode and order, so every model sorts with
	 * whatever was set last.
	 */
	private FileComparator getComparator(int pSortMode, int pOrder) {
		if (comparator == null) {
			comparator = new FileComparator(pSortMode, pOrder);
		} else {
			comparator.setSort(pSortMode, pOrder);
		}
		return comparator;
	}

	public static ArrayMap getBundleCache() {
		return bundleCache;
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * Renames the entry created from name; on success it replaces the list item at position and
	 * moves the FolderInfoCache bundle from the old key to the entry's getPath3() key. Returns 1
	 * on success and 2 when renameTo2 fails; setEntry runs on a new thread, so this method returns
	 * before it finishes.
	 */
	public int renameItem(final String name, int position, String newName) {
		FileInfo fileInfo = createItem(name, this.mode);
		if (fileInfo.renameTo2(newName)) {
			items.remove(position);
			items.add(position, fileInfo);
			ArrayMap cache = FolderInfoCache.getCache();
			Bundle bundle = (Bundle) cache.remove(name);
			cache.put(fileInfo.getPath3(), bundle);

			final FileInfo info = fileInfo;

			new Thread(new Runnable() {
				public void run() {

					setEntry(name, info);
				}
			}).start();

			return 1;
		}
		return 2;
	}

	/**
	 * Builds the list on first use from root's children, creating root from path if needed and
	 * honouring the show_hide preference; an index out of range, such as -1 or getCount(), returns
	 * null.
	 */
	public FileInfo getItem(int pIndex) {

		if (this.items == null) {
			if (this.root == null) {
				this.root = getItemByPath(this.path);
			}
			boolean isshow = PreferenceUtils.getBoolean2("show_hide", false);

			this.items = new ArrayList();
			this.items.addAll(this.root.listChildren(isshow));

		}
		if ((this.items.size() > pIndex) && (pIndex > -1)) {
			return (FileInfo) this.items.get(pIndex);
		}
		return null;
	}

	/**
	 * Appends root's children without clearing, so items must be non-null and already emptied, as
	 * doAction ensures.
	 */
	protected void reloadSorted(int pSortMode, int pOrder) {

		boolean isshow = PreferenceUtils.getBoolean2("show_hide", false);

		this.items.addAll(this.root.listChildren(isshow));
		sortItems(this.items, pSortMode, pOrder);

	}

	/**
	 * Action codes: 8 pushes each missing level toward pFullName, 0 pushes it, 4 pops and takes
	 * the new top, 1 calls onRefresh, 6 takes the current path and calls onPathChanged, 3 saves
	 * pTopVisiblePos on the top entry and pushes pFullName with it, 7 only re-sorts, 5 pops back
	 * to pFullName, and 9 rebuilds the stack from path down to pFullName.
	 */
	public void doAction(int pAction, String pFullName, int pTopVisiblePos,
			int pSortMode, int pOrder) {

		switch (pAction) {
		default:
			// Unknown codes change nothing and skip the reload.
			return;
		case 8:
			expandPath(pFullName);
			break;

		case 0:
			getPathStack().push(pFullName, 0);
			break;

		case 4:
			pFullName = getPathStack().popPath();
			break;

		case 1:
			onRefresh();
			break;

		case 6:
			pFullName = getPathStack().getCurrentPath();
			onPathChanged(pFullName);
			break;

		case 3:
			NavigationStack stack = getPathStack();
			stack.setTopPosition(pTopVisiblePos);
			stack.push(pFullName, pTopVisiblePos);
			break;

		case 7:
			sortItems(this.items, pSortMode, pOrder);
			// Re-sorts the loaded list in place without touching root or reloading.
			return;
		case 5:
			pFullName = getPathStack().popUntil(pFullName);
			break;

		case 9:
			navigateTo(NavigationStack.toStackSpec(path, pFullName));
			break;
		}
		// Root follows the resulting path unless that path is empty, as when 4 pops the last
		// entry, or the action is 3, which keeps the current root.
		if ((!TextUtils.isEmpty(pFullName)) && (pAction != 3)) {
			this.root = getItemByPath(pFullName);
		}

		// Every action except 7 and unknown codes ends here by rebuilding the list from root's
		// children, sorted by pSortMode and pOrder.
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList();
		}
		reloadSorted(pSortMode, pOrder);

	}

	/**
	 * Pushes one stack entry per level below the current path, each at position 0; for current
	 * /sdcard and fullName /sdcard/a/b the remainder a/b splits into a and b, pushing two entries.
	 * Needs pathStack to exist already; does nothing when fullName is empty or already current.
	 */
	protected void expandPath(String fullName) {

		if (TextUtils.isEmpty(fullName))
			return;
		String currentPath = pathStack.getCurrentPath();
		if (currentPath.equals(fullName))
			return;

		String path = null;
		// From the root /, only the leading slash is dropped; otherwise the current prefix and its
		// slash are removed, and a path outside it is split whole.
		if (currentPath.equals("/")) {
			path = fullName.substring(1);
		} else {
			path = fullName.startsWith(currentPath.concat("/")) ? fullName
					.substring(currentPath.length() + 1) : fullName;
		}

		String[] items = path.split("/");

		for (String item : items) {
			currentPath = FileUtils.ensureTrailingSlash(currentPath).concat(item);
			pathStack.push(currentPath, 0);
		}

	}

	public void setPath(String pPath) {
		this.path = pPath;
	}

	/**
	 * A negative index appends; any other index follows List.add and throws when beyond the size.
	 * The list must already be built.
	 */
	public void addPathItem(String pPath, int pIndex) {
		if (pIndex < 0) {
			this.items.add(createItem(pPath, this.mode));
			return;
		}
		this.items.add(pIndex, createItem(pPath, this.mode));
	}

	/**
	 * Sort mode 0 or below keeps the listing order; a null list is skipped, and any exception from
	 * sorting is printed and then ignored.
	 */
	protected void sortItems(List pList, int pSortMode, int pOrder) {
		if (pList != null) {
			try {
				// Sets the process-wide java.util.Arrays legacy merge sort property; it stays set
				// for all later sorts.
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				if (pSortMode > 0) {
					Collections.sort(pList,
							getComparator(pSortMode, pOrder));
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	public void setRoot(FileInfo pRoot) {
		this.root = pRoot;
	}

	public void addItem(FileInfo pEntryInfo, int pInsertIndex) {
		if (pInsertIndex < 0) {
			items.add(pEntryInfo);
			return;
		}
		items.add(pInsertIndex, pEntryInfo);
	}

	/**
	 * Starts three workers on the shared pool that drain one queue seeded with pRootPath, then
	 * blocks the caller until all three report done. The atomic SizeCounter takes their concurrent
	 * additions.
	 */
	protected void traverseParallel(FileInfo pRootPath, SizeCounter sizeCounter,
			boolean pCountChildrenEntries) {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
		queue.add(pRootPath);
		final AtomicInteger finishedCount = new AtomicInteger(0);
		final int threadCount = 3;
		int i = 0;
		while (i < threadCount) {
			final SizeCounter sizeCounterInstance = sizeCounter;
			final boolean pCountChildren = pCountChildrenEntries;
			executor.submit(new Runnable() {

				public void run() {
					traverseChildren(queue, sizeCounterInstance,
							pCountChildren);

					// Only the last worker to finish sends the notify.
					if (finishedCount.incrementAndGet() == threadCount) {
						synchronized (finishedCount) {
							finishedCount.notify();
						}
					}
				}
			});
			i += 1;
		}
		// Rechecking the count in a loop also covers spurious wakeups, so the caller never returns
		// before all three workers have counted themselves done.
		synchronized (finishedCount) {
			boolean interrupted = false;
			// the workers may all be done before this thread starts waiting
			while (finishedCount.get() < threadCount) {
				try {
					finishedCount.wait();
				} catch (InterruptedException e) {
					// An interrupt does not end the wait; it is recorded and restored on this
					// thread once all workers have finished.
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}

		}
	}

	/**
	 * For a directory, size sums every entry below it, and count, when requested, is those entries
	 * plus one for the directory itself: a folder with two files and a subfolder holding one file
	 * gives count 5. Without counting, a directory reports count 0. A plain file reports its own
	 * size and count 1.
	 */
	public Bundle getChildrenInfo(String pPath, boolean pCountChildrenEntries) {
		SizeCounter sizeCounter = new SizeCounter();
		FileInfo fileInfo = createItem(pPath, this.mode);
		long size;
		int count;
		if (fileInfo.isDirectory()) {
			traverseParallel(fileInfo, sizeCounter,
					pCountChildrenEntries);
			size = sizeCounter.getSize();
			if (pCountChildrenEntries) {
				count = 1 + sizeCounter.getCount();
			} else {
				count = sizeCounter.getCount();
			}

		} else {

			size = fileInfo.getSize2();
			count = 1;

		}
		Bundle bundle = new Bundle();
		bundle.putLong("all_children_size", size);
		bundle.putInt("all_children_count", count);
		return bundle;

	}

	public FileInfo getRoot() {
		return root;
	}

	protected abstract FileInfo createItem(String path, int mode);

	public void removeItem(int pIndex) {
		this.items.remove(pIndex);
	}

	/**
	 * An empty spec pushes the model's path at position 0 on top of any existing entries;
	 * otherwise restoreFromString replaces the stack.
	 */
	public void navigateTo(String pStackSpec) {
		if (pathStack == null) {
			pathStack = new NavigationStack();
		}
		if (TextUtils.isEmpty(pStackSpec)) {
			pathStack.push(path, 0);
		} else {
			pathStack.restoreFromString(pStackSpec);
		}
	}

	/**
	 * Zero before the list is first built.
	 */
	public int getCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.size();
	}

	/**
	 * Creates a fresh entry on every call; nothing is cached.
	 */
	public FileInfo getItemByPath(String pFullName) {
		return createItem(pFullName, this.mode);
	}

	/**
	 * Filter 1 keeps only directories; any other value keeps only files. Both loops walk from the
	 * end so removals do not shift indexes still to visit, and after the first loop i is -1, so
	 * the second runs only for other filter values.
	 */
	public void filterItems(int pFilter) {
		boolean b = false;
		if (pFilter == 1) {
			b = true;
		}
		if (this.items != null) {
			int i = -1 + this.items.size();
			if (b) {
				while (i >= 0) {
					if (!((FileInfo) this.items.get(i)).isDirectory()) {
						this.items.remove(i);
					}
					i -= 1;
				}
			}
			while (i >= 0) {
				if (((FileInfo) this.items.get(i)).isDirectory()) {
					this.items.remove(i);
				}
				i -= 1;
			}
		}
	}

	public String getPath() {
		return path;
	}

	protected abstract String defaultPathFor(int mode);

	protected void onRefresh() {
	}

	protected void onPathChanged(String path) {
	}

	/**
	 * Atomic totals shared by the traversal workers so that their concurrent updates are not lost;
	 * reset clears both for reuse.
	 */
	public class SizeCounter {
		AtomicInteger count = new AtomicInteger(0);
		AtomicLong size = new AtomicLong(0L);

		public SizeCounter() {
		}

		public int getCount() {
			return this.count.get();
		}

		public void addCount(int count) {
			this.count.addAndGet(count);
		}

		public void addSize(long size) {
			this.size.addAndGet(size);
		}

		public long getSize() {
			return this.size.get();
		}

		public void incrementCount() {
			this.count.incrementAndGet();
		}

		public void reset() {
			this.size.set(0L);
			this.count.set(0);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller change the model.
	 */
	@Override
	public List getDisplayItems() {

		return this.items;
	}

	/**
	 * Creates the stack on first use; navigateTo creates it the same way.
	 */
	@Override
	public NavigationStack getPathStack() {
		if (this.pathStack == null) {
			this.pathStack = new NavigationStack();
		}
		return this.pathStack;
	}

}
