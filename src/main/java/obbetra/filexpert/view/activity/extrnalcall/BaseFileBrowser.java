/*
 * Holds the listing state of a file chooser: load fills entries for a path. At the virtual root
 * the entries are the storage locations; in a folder they are an "up" entry, then sorted
 * directories, then sorted files. Subclasses supply the load and data-change hooks and create
 * emptyView in initEmptyView. The base constructor calls initEmptyView, before the subclass's own
 * field initializers run. The storage list is fetched from ModelRegistry on each load, and a lone
 * storage's path can replace rootPath.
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
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileInfo;

public abstract class BaseFileBrowser
{
    /**
     * One list of ChoiceFileInfo, created on the first load and then cleared and refilled in place
     * by each later load.
     */
    protected List entries;
    // "//" is the virtual root that lists the storage locations
    protected String rootPath = "//";
    protected String currentPath = rootPath;
    /**
     * Passed to every entry that load builds, and used as the target of the "up" entry.
     */
    protected String parentPath;
    protected int scrollOffset = 0;
    /**
     * The AccountInfo list from the last loadStorages call; it stays null when the registry
     * returns null.
     */
    protected List storageList = null;
    protected boolean showHidden = false;
    protected Context context;
    protected RelativeLayout emptyView;
    protected Map scrollPositions;
    
    public BaseFileBrowser(Context context, Map scrollPositions)
    {
        entries = null;
        showHidden = false;
        this.context = context;
        this.scrollPositions = scrollPositions;
        initEmptyView();
    }
    
    protected abstract void onDataChanged();
    
    protected abstract void onLoadStart();
    
    protected abstract void onLoadEnd();
    
    protected abstract void initEmptyView();
    
    /**
     * At the root there are three cases. With no storage list, the "//" folder itself is listed.
     * With several storages, one entry per storage is added. Otherwise the first storage's path
     * becomes the root and is listed. Away from the root, the folder is listed with its real
     * parent, unless a storage path contains the current path.
     */
    protected void load(String pathName, boolean notifyDataChange)
    {
        File folder = null;
        currentPath = pathName;
        
        if (entries == null)
        {
            entries = new ArrayList();
        }
        else
        {
            entries.clear();
        }
        
        if (currentPath.equals(rootPath))
        {
            loadStorages();
            
            if (storageList == null)
            {
                folder = new File(currentPath);
                parentPath = folder.getParent();
            }
            
            else if (storageList.size() > 1)
            {
                AccountInfo io;
                ChoiceFileInfo item;
                
                for (Iterator iterator = storageList.iterator(); iterator
                        .hasNext(); entries.add(item))
                {
                    io = (AccountInfo) iterator.next();
                    
                    // Each storage entry uses its title resource as the label, the folder icon and
                    // rootPath as its parent.
                    item = new ChoiceFileInfo(context.getString(io.getTitleRes()),
                            new File(io.getPath()), R.drawable.ih,
                            rootPath);
                    item.setSelected(false);
                }
                
                // folder stays null in this case, so the folder listing and the empty-view update
                // below are skipped.
                onLoadEnd();
            }
            else
            {
                // a single storage becomes the root itself
                rootPath = ((AccountInfo) storageList.get(0)).getPath();
                currentPath = rootPath;
                folder = new File(currentPath);
                parentPath = rootPath;
                onLoadStart();
            }
        }
        else
        {
            folder = new File(currentPath);
            parentPath = folder.getParent();
            onLoadStart();
            loadStorages();
            
            if (storageList != null)
            {
                Iterator iterator = storageList.iterator();
                do
                {
                    if (!iterator.hasNext())
                        break;
                    
                    AccountInfo info = (AccountInfo) iterator.next();
                    // contains is a substring test. With storage "/storage/emulated/0" and
                    // currentPath "/storage", the parent becomes the root. If currentPath equals
                    // the storage path and it is the only storage, currentPath is reset to the
                    // root, so no "up" entry is added.
                    if (info.getPath().contains(currentPath))
                    {
                        parentPath = rootPath;
                        if (storageList.size() == 1)
                        {
                            currentPath = rootPath;
                        }
                        break;
                    }
                } while (true);
            }
        }
        if (folder != null)
        {
            // listFiles returns null when the path is not a readable directory; the null check
            // below then lists no children.
            File children[] = folder.listFiles();
            List directories = new ArrayList();
            List files = new ArrayList();
            
            // Added first, above the children, with a null file and the current path as label. The
            // empty-view check below relies on that null file.
            if (!currentPath.equals(rootPath))
            {
                ChoiceFileInfo filesystemItem = new ChoiceFileInfo(
                        currentPath, null, R.drawable.pj,
                        parentPath);
                filesystemItem.setSelected(false);
                entries.add(filesystemItem);
            }
            
            if (children != null && children.length > 0)
            {
                for (int i = 0; i < children.length; i++)
                {
                    File file = children[i];
                    // Names starting with "." are kept only when showHidden is true.
                    if (showHidden || !file.getName().startsWith("."))
                    {
                        if (file.isDirectory())
                        {
                            directories.add(new ChoiceFileInfo(file.getName(),
                                    file, R.drawable.ih,
                                    parentPath));
                        }
                        else
                        {
                            // The file's icon comes from the MIME type derived from its name.
                            String type = PathUtils.getMimeType(file
                                    .getName());
                            files.add(new ChoiceFileInfo(file
                                    .getName(), file,
                                    ThumbnailLoader.getIconResource(type),
                                    parentPath));
                        }
                    }
                }
            }
            // Directories are sorted and added before files, and both are ordered by
            // case-insensitive name.
            Collections.sort(directories, new NameComparator());
            Collections.sort(files, new TypeNameComparator());
            
            entries.addAll(directories);
            entries.addAll(files);
            
            if (emptyView != null)
            {
                int size = entries.size();
                // The empty view shows when nothing was listed or only the "up" entry was. An
                // empty folder gives entries = [up], so size is 1 and its file is null, and the
                // view becomes visible.
                if (size <= 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else if (size == 1)
                {
                    ChoiceFileInfo first = (ChoiceFileInfo) entries.get(0);
                    if (first.getFile() == null)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                }
            }
            
        }
        // The subclass is told of the change only when notifyDataChange is true; otherwise the
        // caller must refresh the view itself.
        if (notifyDataChange)
        {
            onDataChanged();
        }
    }
    
    private void loadStorages()
    {
        // Called on every load, so the previous list is replaced each time.
        storageList = ModelRegistry.getItemsByType(1);
    }
    
    /**
     * Orders directories before files and otherwise compares names case-insensitively; if either
     * entry has a null file the result is 1.
     */
    private class TypeNameComparator implements Comparator
    {
        @Override
        public int compare(Object left, Object right)
        {
            return compareByType((ChoiceFileInfo) left, (ChoiceFileInfo) right);
        }
        
        public int compareByType(ChoiceFileInfo left, ChoiceFileInfo right)
        {
            int result = 1;
            if (left.getFile() == null || right.getFile() == null)
            {
                return result;
            }
            else if (left.getFile().isDirectory() && right.getFile().isFile())
            {
                result = -1;
            }
            else if (left.getFile().isFile() && right.getFile().isDirectory())
            {
                result = 1;
            }
            else
            {
                result = left.getName().toLowerCase()
                        .compareTo(right.getName().toLowerCase());
            }
            return result;
        }
    }
    
    /**
     * Compares names case-insensitively; if either entry has a null file the result is 1.
     */
    private class NameComparator implements Comparator
    {
        @Override
        public int compare(Object left, Object right)
        {
            return compareByName((ChoiceFileInfo) left, (ChoiceFileInfo) right);
        }
        
        public int compareByName(ChoiceFileInfo left, ChoiceFileInfo right)
        {
            if (left.getFile() == null || right.getFile() == null)
            {
                return 1;
            }
            else
            {
                return left.getName().toLowerCase()
                        .compareTo(right.getName().toLowerCase());
            }
        }
    }
    
}
