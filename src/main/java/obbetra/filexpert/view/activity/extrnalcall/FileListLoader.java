/*
 * Builds the entries shown for one directory and keeps them in the items field, which subclasses'
 * views read directly. loadDirectory treats the "//" marker as the storage root. With several
 * storages it lists one entry per storage; with exactly one it lists that storage's directory and
 * makes its path the new root; when no storage list is returned it lists the "//" path itself.
 * Other paths get a first entry without a file that points to the parent, followed by folders and
 * then files sorted by lowercase name, with dot-names hidden unless showHidden is set. Subclasses
 * hear of changes through onPathChanged, onRootsListed and onDataChanged, and supply the
 * empty-state view in initViews.
 */
package obbetra.filexpert.view.activity.extrnalcall;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.choicefile.FileEntry;

public abstract class FileListLoader {
    protected Context context;
    /**
     * Null until the first load creates it; after that each load clears and refills the same list.
     */
    protected List items;
    protected List storages;
    protected RelativeLayout emptyView;
    /**
     * Starts as the "//" marker and is replaced by the storage path when exactly one storage is
     * listed from the root.
     */
    protected String rootPath;
    protected String currentPath;
    /**
     * Every entry of a directory listing carries this as its stack; the first row uses it as the
     * directory to go up to.
     */
    protected String parentPath;
    /**
     * Set by the owning activity to remember where to scroll; this class assigns it only in the
     * constructor.
     */
    protected int scrollPosition;
    protected boolean showHidden;
    protected Map historyPositions;

    public FileListLoader(Context context, Map historyPositions) {
        items = null;
        storages = null;

        rootPath = "//";
        currentPath = rootPath;
        scrollPosition = 0;
        showHidden = false;
        this.context = context;
        this.historyPositions = historyPositions;
        // Called from the constructor, so subclass overrides run before their own constructor
        // bodies and must not rely on subclass state.
        initViews();
    }

    private void loadStorages() {
        storages = ModelRegistry.getItemsByType(1);
    }

    protected abstract void onRootsListed();

    protected abstract void onDataChanged();

    protected abstract void onPathChanged();

    protected abstract void initViews();

    /**
     * The list is cleared and reused rather than replaced, so views holding the reference keep
     * seeing it; notify only controls the final onDataChanged call.
     */
    protected void loadDirectory(String path, boolean notify) {
        currentPath = path;
        if (items == null)
            items = new ArrayList();
        else
            items.clear();

        File dir = null;
        if (currentPath.equals(rootPath)) {
            loadStorages();
            if (storages == null) {
                dir = new File(currentPath);
                parentPath = dir.getParent();
            } else if (storages.size() > 1) {
                for (Iterator iterator = storages.iterator(); iterator.hasNext(); ) {
                    AccountInfo accountinfo = (AccountInfo) iterator.next();

                    FileEntry e1 = new FileEntry(context.getString(accountinfo.getNameId()), new File(accountinfo.getPath()), R.drawable.it, rootPath);
                    e1.setEnabled(false);
                    items.add(e1);
                }

                onRootsListed();
            } else {
                // A single storage becomes the root itself
                rootPath = ((AccountInfo) storages.get(0)).getPath();
                dir = new File(rootPath);
                parentPath = rootPath;
                currentPath = rootPath;
                // currentPath now equals the new rootPath, so the listing below adds no parent
                // row.
                onPathChanged();
            }
        } else {
            dir = new File(currentPath);
            parentPath = dir.getParent();
            onPathChanged();
            loadStorages();
            // A current path contained in any storage path is treated as top level, so its parent
            // row leads back to the root marker; e.g. with storage /storage/emulated/0, listing
            // /storage/emulated sets parentPath to rootPath.
            if (storages != null) {
                Iterator iterator1 = storages.iterator();
                do {
                    if (!iterator1.hasNext())
                        break;
                    AccountInfo accountinfo1 = (AccountInfo) iterator1.next();
                    if (!accountinfo1.getPath().contains(currentPath))
                        continue;
                    // With a single storage, currentPath also becomes rootPath, which drops the
                    // parent row from the listing while dir still points at the original path.
                    if (storages.size() == 1) {
                        parentPath = rootPath;
                        currentPath = rootPath;
                        break;
                    }
                    parentPath = rootPath;
                    break;
                } while (true);
            }
        }

        if (dir != null) {
            File files[] = dir.listFiles();
            ArrayList files_folder = new ArrayList();
            ArrayList files_norm = new ArrayList();

            if (!currentPath.equals(rootPath)) {
                // The parent row has no file and carries parentPath as its stack; the adapter
                // relies on it being the first entry.
                FileEntry parentDirItem = new FileEntry(currentPath, null, R.drawable.pw, parentPath);
                parentDirItem.setEnabled(false);
                items.add(parentDirItem);
            }

            if (files != null && files.length > 0) {
                File afile[] = files;
                int i = afile.length;
                for (int j = 0; j < i; j++) {
                    File file = afile[j];
                    // Names starting with a dot are skipped unless showHidden is set.
                    if (showHidden || !file.getName().startsWith(".")) {
                        if (file.isDirectory()) {
                            files_folder.add(new FileEntry(file.getName(), file, R.drawable.it, parentPath));
                        } else {
                            String mime = FileUtils.getMimeType(file.getName());
                            int imageId = ThumbnailLoader.getIconId(mime);
                            files_norm.add(new FileEntry(file.getName(), file, imageId, parentPath));
                        }
                    }
                }

            }
            // Both lists hold only entries with a file, so the comparators' fallback of 1 is never
            // reached from here; folders come first, then files, each ordered by lowercase title.
            Collections.sort(files_folder, new NameComparator());
            Collections.sort(files_norm, new DirFirstComparator());
            items.addAll(files_folder);
            items.addAll(files_norm);
            // The empty view shows when the list is empty or holds only the parent row.
            if (emptyView != null) {
                int size = items.size();
                if (size <= 0)
                    emptyView.setVisibility(View.VISIBLE);
                else if (size == 1) {
                    if (((FileEntry) items.get(0)).getFile() == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

        }
        if (notify)
            onDataChanged();
    }

    /**
     * Orders directories before files and otherwise by lowercase title; returns 1 whenever either
     * entry lacks a file.
     */
    private class DirFirstComparator implements Comparator {

        public int compareDirFirst(FileEntry e1, FileEntry e2) {
            if (e1.getFile() != null && e2.getFile() != null) {
                if (e1.getFile().isDirectory() && e2.getFile().isFile())
                    return -1;
                if (e1.getFile().isFile() && e2.getFile().isDirectory()) {
                    return 1;
                } else {
                    String name1 = e1.getTitle().toLowerCase();
                    String name2 = e2.getTitle().toLowerCase();
                    return name1.compareTo(name2);
                }
            } else {
                return 1;
            }
        }

        public int compare(Object _e1, Object _e2) {
            FileEntry e1 = (FileEntry) _e1;
            FileEntry e2 = (FileEntry) _e2;
            return compareDirFirst(e1, e2);
        }

    }

    /**
     * Orders by lowercase title only, e.g. "apps" before "Music" because "apps" sorts before
     * "music".
     */
    private class NameComparator implements Comparator {

        public int compareByName(FileEntry e1, FileEntry e2) {
            if (e1.getFile() != null && e2.getFile() != null) {
                String name1 = e1.getTitle().toLowerCase();
                String name2 = e2.getTitle().toLowerCase();
                return name1.compareTo(name2);
            } else {
                return 1;
            }
        }

        public int compare(Object _e1, Object _e2) {
            FileEntry e1 = (FileEntry) _e1;
            FileEntry e2 = (FileEntry) _e2;
            return compareByName(e1, e2);
        }

    }

}
