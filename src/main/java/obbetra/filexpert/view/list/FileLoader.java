/*
 * Loads a FileModel on the support loader's background thread, choosing what to do from a negative
 * type code. The constructor copies the common keys from the Bundle, then only the extras that
 * type needs. loadFileList fetches the cached model for the data, account and item ids, maps the
 * type to a model action, optionally filters to folders, and returns that same model. Every load
 * ends by setting type to -3, so a load started again through onStartLoading runs action 2 instead
 * of the original request.
 */
package obbetra.filexpert.view.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FileNodeFactory;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.local.FileListLoader;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.FileUtils;

/**
 * Loads a file model in the background according to the requested load type.
 */
public class FileLoader extends android.support.v4.content.AsyncTaskLoader {

    private int dataId;
    private int accountId;
    private long itemId;
    private int type;
    private String path;
    private int sortType;
    private int sortOrder;
    private boolean onlyFolder;
    private int position;
    private int clickPosition;
    private String password;
    private boolean encrypted;
    /**
     * Used only by type -2. childPath defaults to an empty string, and an empty value skips the
     * position step after navigation.
     */
    private String stack;
    private String childPath;

    private String searchKeyWord;
    private int searchDataId;
    private String searchCurPath;
    private long searchFragmentId;

    public FileLoader(Context context, Bundle bundle) {
        super(context);
        this.dataId = bundle.getInt("data_id");
        this.accountId = bundle.getInt("account_id");
        this.itemId = bundle.getLong("id");
        this.type = bundle.getInt("type");
        this.path = bundle.getString("path");
        this.sortType = bundle.getInt("sort_type");
        this.sortOrder = bundle.getInt("sort_order");
        this.onlyFolder = bundle.getBoolean("only_folder");
        // the load type decides which extras the bundle carries
        switch (type) {
            case -2:
                stack = bundle.getString("stack");
                childPath = bundle.getString("child_path", "");
                break;
            case -4:
                clickPosition = bundle.getInt("click_position");
                position = bundle.getInt("position");
                break;
            case -12:
                clickPosition = bundle.getInt("click_position");
                position = bundle.getInt("position");
                encrypted = bundle.getBoolean("is_encrypted", false);
                password = bundle.getString("password");
                break;
            case -8:
                clickPosition = bundle.getInt("click_position");
                position = bundle.getInt("position");
                encrypted = bundle.getBoolean("is_encrypted", false);
                password = bundle.getString("password");
                break;
            case -10:
                searchKeyWord = bundle.getString("search_key_word");
                searchDataId = bundle.getInt("search_data_id");
                searchCurPath = bundle.getString("search_cur_path");
                searchFragmentId = bundle.getLong("search_fragment_id");
                break;
            // The cached model for itemId is dropped during construction, before loadFileList asks
            // ModelProvider for it again. Position is never read for this type, so it stays 0.
            case -15:
                ModelProvider.removeCachedModel(itemId);
                break;
            // Types with no case of their own, such as -1, -3, -5, -6, -7, -9, -11 and -14, read
            // only position here.
            default:
                position = bundle.getInt("position");
                break;
        }
    }

    @Override
    public FileModel loadInBackground() {
        return loadFileList();
    }

    /**
     * Because forceLoad runs on every start, an earlier result is never redelivered and each start
     * runs loadFileList again.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public FileModel loadFileList() {
        // If the cache has no model, null is returned: the first use below throws, and the catch
        // swallows the exception.
        FileModel fileModel = ModelProvider.getCachedModel(dataId, accountId, itemId);
        try {
            switch (type) {
                case -15:
                    fileModel.doAction(9, path, position, sortType, sortOrder);
                    break;
                case -14:
                    fileModel.doAction(8, path, position, sortType, sortOrder);
                    break;
                case -12:
                    // An archive (a VIEW from another app) opens inside its folder, so back leaves
                    // it for the folder.
                    if (ArchiveUtils.isArchiveFile(path)) {
                        // For example, with path /sdcard/a.zip the model path becomes /sdcard,
                        // that path is pushed with position 0, and action 0 then runs on
                        // /sdcard/a.zip itself.
                        fileModel.setPath(FileUtils.getParentPath(path));
                        fileModel.getPathStack().push(fileModel.getPath(), 0);
                        fileModel.doAction(0, path, position, sortType, sortOrder);
                        break;
                    }
                    fileModel.setPath(path);
                    fileModel.doAction(0, fileModel.getPath(), position, sortType, sortOrder);
                    break;
                case -11:
                    fileModel.doAction(7, path, position, sortType, sortOrder);
                    break;
                case -10:
                    ((FileListLoader) fileModel).refresh(sortType, sortOrder, searchDataId, new String[]{searchKeyWord, searchCurPath, String.valueOf(searchFragmentId)});
                    break;
                case -9:
                    fileModel.setPath(path);
                    fileModel.doAction(0, fileModel.getPath(), position, sortType, sortOrder);
                    break;
                case -8:
                    // A FileListLoader model opens the path as an archive with the password. Any
                    // other model must be a FileNodeFactory, which builds the node itself. The
                    // result then becomes the model's new root.
                    addItemAndShow(fileModel, fileModel instanceof FileListLoader ? ArchiveFactory.open(path, password) : ((FileNodeFactory) fileModel).createNode(path, password, true));
                    break;
                case -7:
                    fileModel.doAction(6, path, position, sortType, sortOrder);
                    break;
                case -6:
                    fileModel.doAction(5, path, position, sortType, sortOrder);
                    break;
                case -5:
                    fileModel.doAction(4, path, position, sortType, sortOrder);
                    break;
                case -4:
                    FileInfo fileInfo = null;
                    // Only an out-of-range index is caught here, which leaves fileInfo null so
                    // nothing is loaded. Other failures go on to the outer catch.
                    try {
                        fileInfo = fileModel.getItem(clickPosition);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                    if (fileInfo != null) {
                        // The path field is overwritten, so addItemAndShow and any later reload of
                        // this loader use the clicked item's path.
                        path = fileInfo.getPath3();
                        // a plain file without a link is not opened
                        if (!fileInfo.isDirectory() && TextUtils.isEmpty(fileInfo.getProperties("link").getString("link"))) {
                            break;
                        }
                        addItemAndShow(fileModel, fileInfo);
                    }
                    break;
                case -3:
                    fileModel.doAction(2, path, position, sortType, sortOrder);
                    break;
                case -2:
                    // The saved stack string is applied before action 1 runs. When a child path
                    // was given, the new top position comes from where that child appears in the
                    // display items.
                    fileModel.navigateTo(stack);
                    fileModel.doAction(1, path, position, sortType, sortOrder);
                    if (!TextUtils.isEmpty(childPath)) {
                        fileModel.getPathStack().setTopPosition(findChildIndex(fileModel));
                    }
                    break;
                case -1:
                    fileModel.doAction(0, fileModel.getPath(), position, sortType, sortOrder);
                    break;
            }
            // The filter runs after whichever case ran, but it is skipped when a case threw,
            // because the exception jumps past it.
            if (onlyFolder) {
                fileModel.filterItems(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any later load of this loader, such as one started by onStartLoading, runs action 2 on
        // the current path instead of repeating the requested type.
        type = -3;
        return fileModel;
    }

    /**
     * The root is set first so that action 3 runs against it. The action uses the path field,
     * which holds the requested path for -8 and the clicked item's path for -4.
     */
    private void addItemAndShow(FileModel fileModel, FileInfo fileInfo) {
        fileModel.setRoot(fileInfo);
        fileModel.doAction(3, path, position, sortType, sortOrder);
    }

    /**
     * Searches the display items in order for childPath and returns i * 10000 for a match at index
     * i, so index 3 gives 30000. No match, or an empty list, gives 0, the same result as a match
     * at index 0.
     */
    private int findChildIndex(FileModel model) {
        int result = 0;
        List<FileInfo> items = model.getDisplayItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FileInfo item = items.get(i);
            if ((item.getPath3().equals(childPath))) {
                result = i * 10000;
                break;
            }
        }
        return result;
    }

}
