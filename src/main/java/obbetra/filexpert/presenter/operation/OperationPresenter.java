/*
 * Drives file and account operations for a selection screen and reports their results back to it.
 * Operation objects are built from numeric codes, registered by the id their getStatus returns,
 * and later driven by OperationEvents that EventBus posts to onEventMainThread. Renames, item
 * lookups, label changes and SMB account work run on RxJava io threads, then switch to the main
 * thread to show dialogs and reset the SelectionController. Most methods first reload the shared
 * fileModel field from the controller's getLastUpdated id, and later steps read that field. The
 * constructor registers with EventBus, so unregister has to be called when the owner goes away.
 */
package obbetra.filexpert.presenter.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.common.event.OperationEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.model.implement.label.LabelManager;
import obbetra.filexpert.model.implement.b.recent.RecentFileSource;
import obbetra.filexpert.model.implement.file.local.LocalFile;
import obbetra.filexpert.model.implement.media.music.MusicNode;
import obbetra.filexpert.model.implement.net.NetConnection;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.model.implement.net.smb.account.SmbAccountSource;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.task.BackupOperation;
import obbetra.filexpert.presenter.operation.task.BaseOperation;
import obbetra.filexpert.presenter.operation.task.ShortcutCreator;
import obbetra.filexpert.presenter.operation.task.advanced.AdvancedCopyTask;
import obbetra.filexpert.presenter.operation.archive.ExtractOperation;
import obbetra.filexpert.presenter.operation.basic.LocalOperationPresenter;
import obbetra.filexpert.presenter.operation.task.advanced.AdvancedIdCopyTask;
import obbetra.filexpert.presenter.operation.copy.CopyTask;
import obbetra.filexpert.presenter.operation.copy.ResumeCopyTask;
import obbetra.filexpert.presenter.operation.delete.DeleteListTask;
import obbetra.filexpert.presenter.operation.delete.DeleteTask;
import obbetra.filexpert.presenter.operation.scan.ScanRootOperation;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class OperationPresenter {
    /**
     * Shared by every instance. renameFiles sets it to false when it starts, and its io loop
     * checks it before each item, so setting it to true from any thread stops a batch rename after
     * the item in progress.
     */
    public static volatile boolean cancelled = false;
    /**
     * Set only through setInstance. The constructor does not assign it, so getInstance returns
     * null until someone calls setInstance.
     */
    private static OperationPresenter instance = null;
    private Context context;
    private SelectionHost view;
    private OperationDialogPresenter dialogHelper;
    private OperationCalculator operationState;
    private FileModel fileModel;
    /**
     * Maps the id from each operation's getStatus to that OperationView. Only putOperation adds
     * entries, and nothing in this class removes them, so onEventMainThread and code 4 can find an
     * operation for as long as this presenter lives.
     */
    private SparseArray operationsById;
    /**
     * Holds -1 until an operation is started. Code 4 of startOperation looks up the operation
     * stored under this id, so it reuses the most recently registered one.
     */
    private int currentOperationId = -1;

    /**
     * Registers with EventBus at once, so OperationEvents can arrive as soon as construction ends.
     * The initial fileModel is the cached model for the controller's getLastUpdated id.
     */
    public OperationPresenter(Context context, SelectionHost view) {
        this.context = context;
        this.view = view;
        dialogHelper = new OperationDialogPresenter(view);
        fileModel = ModelProvider.getCachedModelById(this.view.getSelectionController().getLastUpdated());
        operationState = new OperationCalculator();

        operationsById = new SparseArray();
        EventBus.getDefault().register(this);
    }

    /**
     * Lists folderPath and lower-cases every file name. It drops excludedNames, which are the
     * lower-cased current names of the items being renamed, so an item does not clash with itself.
     * It then lets fillRenameMap fill outputMap. It returns the new names that clashed. If the
     * folder is missing or cannot be listed, it returns an empty list and leaves outputMap
     * untouched.
     */
    private List collectRenames(List excludedNames, String folderPath, List newNames, Map outputMap) {
        HashSet names = new HashSet();
        ArrayList existingFiles = new ArrayList();

        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    names.add(file.getName().toLowerCase());
                }
                names.removeAll(new HashSet(excludedNames));

                fillRenameMap(names, newNames, existingFiles, outputMap);
            }
        }

        return existingFiles;
    }

    public static OperationPresenter getInstance() {
        return instance;
    }

    // Maps every new name that clashes with an existing file to a free name by appending "1"s.
    private void fillRenameMap(Set existingNames, List newNames, List existingFiles, Map outputMap) {
        // Holds the clashing name's extension with its dot, in lower case. It is reset for each
        // clash so that an extension from an earlier name is not carried over.
        String extension = null;
        for (Object name : existingNames) {
            // Logs every name in the set before any candidates are added.
            Log.e("abc", "setName====" + (String) name);
        }
        for (String newName : (List<String>) newNames) {
            Log.e("abc", "names==" + newName);
            // Matching is case-insensitive because existingNames holds lower-cased names. Example:
            // "Photo.jpg" against {"photo.jpg", "photo1.jpg"} tries "photo1.jpg" (taken), then
            // "photo11.jpg" (free, so it is recorded), and maps "Photo.jpg" to "Photo11.jpg".
            if (existingNames.contains(newName.toLowerCase())) {
                String lower = newName.toLowerCase();
                // The original-case name is reported as a clash. prepareRenames shows these names
                // in its confirm dialog.
                existingFiles.add(newName);
                extension = null;
                if (lower.contains(".")) {
                    // The extension starts at the last dot, so "a.tar.gz" keeps ".gz" and the "1"s
                    // go after "a.tar".
                    extension = lower.substring(lower.lastIndexOf("."));
                }
                int i = 0;
                if (TextUtils.isEmpty(extension)) {
                    // With no extension the digit is simply appended each round. For "notes"
                    // against {"notes", "notes1"} the loop tries "notes1" (taken) and then
                    // "notes11" (free).
                    while (true) {
                        lower += String.valueOf(1);
                        if (removeIfPresent(i, existingNames, lower)) {

                        } else {
                            break;
                        }
                    }
                } else {
                    while (true) {
                        // Each round strips the extension from the latest candidate, appends one
                        // more "1" and puts the extension back, so "a.txt" becomes "a1.txt" and
                        // then "a11.txt".
                        lower = lower.substring(0, lower.lastIndexOf("."));
                        lower += String.valueOf(1);
                        lower += extension;
                        if (removeIfPresent(i, existingNames, lower)) {

                        } else {
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(extension)) {
                    // lower begins with the lower-cased newName, so only its added suffix is taken
                    // and the user's casing is kept. "Readme" maps to "Readme1".
                    outputMap.put(newName, newName + lower.substring(newName.length()));
                } else {
                    int index = newName.lastIndexOf(".");
                    // The suffix plus extension is taken from the same dot position. For
                    // "Photo.jpg", index 5 of "photo11.jpg" gives "11.jpg", so the result is
                    // "Photo11.jpg".
                    outputMap.put(newName, newName.substring(0, index) + lower.substring(index));
                }
            }
        }
    }

    /**
     * Ignores a null operation and the -1 id, so an operation whose getStatus returns -1 is never
     * tracked.
     */
    private void putOperation(OperationView operation, int id) {
        if (operation != null && id != -1) {
            operationsById.put(id, operation);
        }
    }

    public static void setInstance(OperationPresenter present) {
        instance = present;
    }

    /**
     * Despite its name, this returns true while targetName is already taken, which keeps the
     * caller's loop going. A free name is added to names and false is returned, which ends the
     * loop.
     */
    private boolean removeIfPresent(int index, Set names, String targetName) {
        boolean hasName = false;

        if (names.contains(targetName)) {
            index++;
            // A candidate that was found stays in the set, and a free candidate is added, so a
            // later name in the same batch that equals either is still seen as a clash.
            hasName = true;
        } else {
            names.add(targetName);
        }

        return hasName;
    }

    /**
     * Replaces the shared fileModel field with the cached model for lastUpdated before checking.
     * loadFileItem reads that field afterwards to find the root path and to do its work.
     */
    private boolean checkNameInAccount(String fileName, long lastUpdated, ItemActionListener operation) {
        fileModel = ModelProvider.getCachedModelById(lastUpdated);
        return checkNameUnique(fileModel, fileName, operation);
    }

    /**
     * For ids 9216 and 9728 the clash check reads the real directory at parentPath. For cloud-type
     * ids any name counts as unique. Every other id is checked against the model's display items.
     * A clash reports a message through onItemLongClicked and returns false. A parent that is
     * missing or cannot be listed counts as unique.
     */
    private boolean checkConflict(FileModel fileModel, String fileName, String parentPath, int id, ItemActionListener operation) {
        boolean unique = false;

        if (id != 9216 && id != 9728) {
            if (PermissionUtils.isCloudType(id) || checkNameUnique(fileModel, fileName, operation)) {
                unique = true;
            }
        } else {
            File file = new File(parentPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // The comparison ignores case, so "A.txt" clashes with an existing
                        // "a.txt".
                        if ((fileName.toLowerCase().equals(f.getName().toLowerCase()))) {
                            operation.onItemLongClicked(context.getString(R.string.qp));
                            return unique;
                        }
                    }
                }
            }
            unique = true;
        }

        return unique;
    }

    /**
     * Returns true when there is no model or no display items. Otherwise it compares names
     * case-insensitively, and the first match reports a message and returns false.
     */
    private boolean checkNameUnique(FileModel fileModel, String fileName, ItemActionListener operation) {
        boolean unique = false;

        if (fileModel == null) {
            unique = true;
            return unique;
        }

        List items = fileModel.getDisplayItems();
        if (items == null) {
            unique = true;
            return unique;
        }

        unique = true;
        for (Object item : items) {
            FileInfo file = (FileInfo) item;
            if (fileName.toLowerCase().equals(file.getName().toLowerCase())) {
                operation.onItemLongClicked(context.getString(R.string.qp));
                unique = false;
                break;
            }
        }

        return unique;
    }

    /**
     * Returns 1 only when dialogHelper accepts the name and the box DAO has no entry with that
     * name for accountId. Otherwise it returns 2. Only the duplicate case reports a message here.
     */
    private int validateOperation(String name, int accountId, ItemActionListener operation) {
        int result = 2;

        if (dialogHelper.validateFileName(context, name, operation)) {
            if (!DaoManager.getBoxDao().existsByName(name, accountId)) {
                result = 1;
            } else {
                operation.onItemLongClicked(context.getResources().getString(R.string.le));
            }
        }
        return result;
    }

    /**
     * Returns 1 when the name is valid, unused for the account and inserted; otherwise it returns
     * 2 or the insert result. If anything throws, 2 is returned instead.
     */
    public int performOperation(String name, int accountId, ItemActionListener operation) {
        int mode = 2;
        int status = 2;
        try {
            mode = validateOperation(name, accountId, operation);
            if (mode == 1) {
                SelectionController controller = null;
                if (view != null) {
                    controller = view.getSelectionController();
                }
                // The label model is fetched by model id 17152, not from the cached model of the
                // current screen.
                LabelManager labelManager = (LabelManager) ModelProvider.getModel(17152);
                status = labelManager.insertLabel(name, accountId);
                // The UI is reset only after a successful insert and when a controller exists. The
                // inner try means a failure while resetting still returns status 1.
                if (status == 1 && controller != null) {
                    try {
                        int accountType = controller.getSelectedCount();
                        // getSelectedCount's value is compared with 17152 as a type code, and the
                        // toolbar and selection are reset only on that screen.
                        if (17152 == accountType) {
                            UiEvents.showDefaultToolbar(17152);
                            controller.clearSelection();
                            controller.restoreState(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            status = 2;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Works like performOperation, but renames the label from item's current name to name. It
     * returns 2 when validation fails, or else updateLabel's result. It has no exception handling
     * and needs a non-null view when the update succeeds.
     */
    public int performTransfer(FileInfo item, String name, int accountId, ItemActionListener operation) {
        int modeState = validateOperation(name, accountId, operation);
        if (modeState == 1) {
            LabelManager labelManager = (LabelManager) ModelProvider.getModel(17152);
            modeState = labelManager.updateLabel(item.getName(), name, accountId);
            if (modeState == 1) {
                SelectionController controller = view.getSelectionController();
                controller.clearSelection();
                controller.restoreState(null);
            }
        }
        return modeState;
    }

    /**
     * Plans a batch rename of the selected positions to prefix + number + extension. With an empty
     * prefix it skips the clash check, calls renameFiles at once and returns null. Otherwise it
     * returns the new names that clash in the folder. When that list is non-empty, the rename is
     * left to the confirm dialog, which gets outputMap. It also returns null when nothing is
     * selected.
     */
    public List prepareRenames(final String prefix, final String startNumber, final String extension, final ItemActionListener operation) {
        List newNames = new ArrayList();
        List existingNames = new ArrayList();
        Map outputMap = new HashMap();
        final SelectionController selection = view.getSelectionController();
        final List allItems = selection.getAllItems();
        final int n = allItems.size();

        fileModel = ModelProvider.getCachedModelById(selection.getLastUpdated());
        boolean isStartEmpty = TextUtils.isEmpty(startNumber);
        StringBuilder leadingZeros = new StringBuilder();
        boolean hasExtension = TextUtils.isEmpty(extension) ? false : true;
        boolean hasPrefix = TextUtils.isEmpty(prefix) ? false : true;

        // Collects leading zeros, because Long.parseLong drops them. "007" gives "00", so the
        // numbers print as "007", "008" and then "0010".
        if (!isStartEmpty && startNumber.startsWith("0")) {
            int index = 0;
            char[] chars = startNumber.toCharArray();
            int count = chars.length;

            while (index < count && chars[index] == 0x30) {
                leadingZeros.append("0");
                index++;
            }

            // For an all-zero start such as "000", one zero is removed because the parsed number 0
            // prints its own digit, so the first number is still "000".
            if (chars.length == leadingZeros.length())
                leadingZeros.deleteCharAt(leadingZeros.length() - 1);
        }

        List list = null;
        if (n > 0) {

            // Clashes are checked in the parent folder of the model's item at position 0.
            String folderPath = FileUtils.getParentPath(fileModel.getItem(0).getPath3());

            if (TextUtils.isEmpty(prefix)) {
                // Passes the still empty outputMap, so no name is substituted during the rename.
                renameFiles(prefix, startNumber, operation, leadingZeros, extension, allItems, outputMap);
                list = null;
            } else {

                String ext = null;
                for (int i = 0; i < n; ++i) {
                    // allItems holds list positions, and negative ones are skipped. The number
                    // still comes from i, so [3, -1, 5] with prefix "img" and no start yields
                    // "img1" and "img3".
                    int pos = (int) allItems.get(i);
                    if (pos > -1) {
                        FileInfo item = fileModel.getItem(pos);
                        String name = item.getName();
                        // Each old name is recorded in lower case so collectRenames can remove it
                        // from the folder listing.
                        existingNames.add(name.toLowerCase());
                        String base = null;
                        ext = null;

                        if (name.contains(".")) {
                            int sep = name.lastIndexOf(".");
                            ext = name.substring(sep);
                            base = name.substring(0, sep);
                        } else {
                            base = item.getName();
                        }

                        if (hasPrefix) {
                            // hasPrefix is always true in this branch, so every name uses the
                            // prefix as its base.
                            base = prefix;
                        }
                        String newName;
                        if (isStartEmpty) {
                            newName = base + (i + 1);
                        } else {
                            // Example: prefix "img", start "007", extension "png" give
                            // "img007.png" and then "img008.png". A start that is not numeric
                            // makes parseLong throw here, on the calling thread.
                            newName = base + leadingZeros + (Long.parseLong(startNumber) + i);
                        }

                        if (hasExtension) {
                            // A given extension is written without its dot and replaces the
                            // original one. Otherwise the original extension, dot included, is
                            // kept.
                            newName += "." + extension;
                        } else if (!TextUtils.isEmpty(ext)) {
                            newName += ext;
                        }

                        newNames.add(newName);
                    }
                }

                list = collectRenames(existingNames, folderPath, newNames, outputMap);
                if (list.size() != 0) {
                    DialogManager.dismissCurrent();
                    // The current dialog is closed first so that the confirm dialog replaces it.
                    // The rename waits for the user there.
                    OperationViewHelper.showTaskConfirmDialog(context, list, prefix, startNumber, leadingZeros, extension, allItems, outputMap);
                } else {
                    renameFiles(prefix, startNumber, operation, leadingZeros, extension, allItems, outputMap);
                }
            }

        }
        return list;
    }

    /**
     * Passes no Bundle. Codes 20, 27, 28, 33 and 34 read their arguments from params, so they need
     * the two-argument form.
     */
    public void startOperation(int operationCode) {
        startOperation(operationCode, null);
    }

    public void startOperation(int operationCode, Bundle params) {
        OperationView operation = null;
        // Builds a new operation for each known code. Code 4 instead reuses the tracked operation
        // for currentOperationId, and an unknown code leaves operation null, so nothing happens.
        switch (operationCode) {
            case 1:
                operation = new CopyTask(view, dialogHelper, operationState);
                break;

            case 4:
                operation = (OperationView) operationsById.get(currentOperationId);
                break;

            case 5:
            case 32:
                // The fully qualified name is needed because that class has the same simple name
                // as this one.
                operation = new obbetra.filexpert.presenter.operation.basic.OperationPresenter(view, dialogHelper, operationState);
                break;

            case 6:
                operation = new LocalOperationPresenter(view, dialogHelper, operationState);
                break;

            case 7:
                operation = new AdvancedCopyTask(view, dialogHelper, operationState);
                break;

            case 18:
                operation = new obbetra.filexpert.presenter.operation.archive.BackupOperation(view, dialogHelper, operationState);
                break;

            case 19:
                operation = new ExtractOperation(view, dialogHelper, operationState);
                break;

            case 20:
                operation = new BackupOperation(view, dialogHelper, operationState, params.getBoolean("to_gcloud"));
                break;

            case 27:
                operation = new DeleteTask(view, dialogHelper, operationState, params.getString("des_folder_path"), params.getString("file_name"), params.getString("password"), params.getBundle("compress_args"));
                break;

            case 28:
                operation = new DeleteListTask(view, dialogHelper, operationState, params.getString("des_folder_path"), (List) params.getSerializable("selected_list"), params.getString("charset"), params.getString("password"));
                break;

            case 29:
                operation = new ScanRootOperation(view, dialogHelper, operationState);
                break;

            case 30:
                operation = new BaseOperation(view, dialogHelper);
                break;

            case 33:
                operation = new ResumeCopyTask(view, params.getLong("fragment_id"), params.getInt("data_id"), params.getInt("account_id"), dialogHelper, operationState);
                break;

            case 34:
                operation = new AdvancedIdCopyTask(view, params.getLong("fragment_id"), params.getInt("data_id"), params.getInt("account_id"), dialogHelper, operationState);
                break;
        }

        // Codes 1 and 7 are only registered, and their onPrepare is left to a later code 4 call.
        // Code 4 only prepares the operation, which is already registered. Every other code is
        // registered under its getStatus id and then prepared at once.
        if (operation != null) {
            switch (operationCode) {
                case 1:
                case 7:
                    currentOperationId = operation.getStatus();
                    putOperation(operation, currentOperationId);
                    break;

                case 4:
                    operation.onPrepare();
                    break;

                default:
                    currentOperationId = operation.getStatus();
                    putOperation(operation, currentOperationId);
                    operation.onPrepare();
                    break;
            }

        }
    }

    /**
     * Saves or looks up the SMB account on an io thread. Back on the main thread it hides the
     * message and opens the fragment for the accountId parameter. The integer from
     * findOrSaveAccount is not used.
     */
    public void uploadFiles(final int accountId, final String host, final String rootFolder, final String username, final String password, final String suffix) {
        dialogHelper.showMessageOnly(R.string.s8);
        Observable.just(context).observeOn(Schedulers.io()).map(new Func1<Context, Integer>() {
            @Override
            public Integer call(Context context) {
                return SmbManager.findOrSaveAccount(host, rootFolder, username, password, suffix);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                dialogHelper.showStartHint();
                UiEvents.addFragment(13056, accountId, R.string.s6);
            }
        });
    }

    /**
     * Adds the files to the label for accountId on an io thread. The selection is cleared on the
     * main thread whatever the result code is.
     */
    public void removeItems(final long accountId, final List files) {
        Observable.just((LabelManager) ModelProvider.getModel(17152)).observeOn(Schedulers.io()).map(new Func1<LabelManager, Integer>() {
            public Integer call(LabelManager labelManager) {
                return labelManager.addFilesToLabel(accountId, files);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                view.getSelectionController().clearSelection();
            }
        });
    }

    /**
     * Adds the account through the model with id 18176. Status 1 records a stats event, looks up
     * the new account, updates the drawer, resets the list, starts uploadFiles when withGcloud is
     * set, and closes the dialog. Status 3 shows a message, and any other status does nothing.
     */
    public void syncFile(String host, String rootFolder, String userName, String profile, String param, boolean withGcloud) {
        SmbAccountSource dataModel = (SmbAccountSource) ModelProvider.getModel(18176);
        int status = dataModel.addAccount(host, rootFolder, userName, profile, param);

        if (status == 1) {
            StatsRecorder.countEvent(1211);
            SmbAccount account = SmbManager.findAccount(host, userName, profile, param);
            // findAccount must return the account that was just added, because its id is
            // dereferenced straight away.
            int accountId = account.getId().intValue();

            UiEvents.controlLeftDrawerOne(13056, accountId);

            SelectionHost view = this.view;
            SelectionController controller = view.getSelectionController();

            controller.restoreState(null);

            if (withGcloud) {
                uploadFiles(accountId, host, rootFolder, userName, profile, param);
            }

            DialogManager.dismissCurrent();
        } else if (status == 3) {
            dialogHelper.showMessageType1(R.string.b0);
        }
    }

    /**
     * Renames every selected position in the background. It numbers and names items the same way
     * as prepareRenames, and applies outputMap's replacement names. Steps on the main thread
     * report the result and reset the selection. After 800 ms the thumbnail caches are cleared and
     * the list is refreshed, and after another 1200 ms selection mode ends.
     */
    public void renameFiles(final String prefix, final String startNumber, final ItemActionListener operation, final StringBuilder leadingZeros, final String extension, final List allItems, final Map outputMap) {
        cancelled = false;
        // A prefix of a single dot is rejected with a message, and nothing is renamed.
        if (".".equals(prefix)) {
            operation.onItemLongClicked(this.context.getString(R.string.i8));
        } else {
            final SelectionController selection = view.getSelectionController();
            this.fileModel = ModelProvider.getCachedModelById(selection.getLastUpdated());
            final int n = selection.getAllItems().size();
            DialogManager.dismissCurrent();
            Bundle bundle = new Bundle();
            bundle.putInt("msg_content", R.string.f6);
            // updateItem(6, bundle) hands the view the progress message resource before the
            // background work starts.
            this.view.updateItem(6, bundle);
            Observable.just(this.fileModel).observeOn(Schedulers.io()).map(new Func1<FileModel, Integer>() {
                public Integer call(FileModel fileModel) {
                    String ext = null;
                    int sep = 0;
                    int result = 1;
                    boolean hasExtension = TextUtils.isEmpty(extension) ? false : true;
                    boolean hasPrefix = TextUtils.isEmpty(prefix) ? false : true;
                    boolean isStartEmpty = TextUtils.isEmpty(startNumber);
                    long startNum = 0;
                    if (!isStartEmpty) {
                        // A start that is not numeric throws here, inside the io step, so the
                        // stream's error handler reports it.
                        startNum = Long.parseLong(startNumber);
                    }

                    int i = 0;
                    while (i < n && !cancelled) {

                        int pos = (int) allItems.get(i);
                        if (pos > -1) {
                            FileInfo item = OperationPresenter.this.fileModel.getItem(pos);
                            String name = item.getName();
                            ext = null;
                            sep = 0;

                            if (name.contains(".")) {
                                sep = name.lastIndexOf(".");
                                ext = name.substring(sep);
                            }

                            String base = null;

                            if (hasPrefix) {
                                base = prefix;
                            } else if (sep > 0) {
                                base = name.substring(0, sep);
                            } else {
                                base = item.getName();
                                ext = null;
                            }

                            String newName;
                            if (isStartEmpty) {
                                newName = base + (i + 1);
                            } else {
                                newName = base + leadingZeros.toString() + (i + startNum);
                            }

                            if (hasExtension) {
                                newName += "." + extension;
                            } else if (!TextUtils.isEmpty(ext)) {
                                newName += ext;
                            }

                            // Uses the clash-free replacement chosen by fillRenameMap. For
                            // example, "img1.png" becomes "img11.png".
                            if (outputMap.get(newName) != null) {
                                newName = (String) outputMap.get(newName);
                            }

                            String path = item.getPath3();
                            // result keeps only the latest rename's code, so the main-thread step
                            // reports on the last item attempted.
                            result = fileModel.renameItem(path, pos, FileUtils.withTrailingSlash(FileUtils.getParentPath(path)) + newName);
                        }
                        i++;
                    }

                    return result;
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>() {
                public Integer call(Integer result) {
                    // Only codes 2 and 4 show a message. Success and any other code pass through
                    // without one.
                    switch (result) {
                        case 2:
                            dialogHelper.showMessageType1(R.string.o9);
                            break;

                        case 4:
                            dialogHelper.showMessageType1(R.string.is);
                            break;

                        default:
                            break;
                    }
                    selection.clearSelection();
                    // Clears the list of positions as well, so the same positions are not renamed
                    // a second time.
                    selection.getAllItems().clear();
                    operation.onItemClicked("");
                    return result;
                }
            }).observeOn(Schedulers.io()).delay(800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).finallyDo(new Action0() {
                @Override
                public void call() {
                    ThumbnailCache.getInstance().clearMemoryCache();
                    ThumbnailCache.getInstance().clearDiskCache();
                    view.updateItem(3, null);
                }
            }).delay(1200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    selection.exitSelectionMode();
                }
            }, new Action1<Throwable>() {
                // Any exception in the chain lands here, such as a NumberFormatException from the
                // start number. It shows the failure message and resets the selection the same way
                // the success path does.
                @Override
                public void call(Throwable throwable) {
                    throwable.getMessage();
                    throwable.printStackTrace();
                    dialogHelper.showMessageType1(R.string.o9);
                    selection.clearSelection();
                    selection.getAllItems().clear();
                    operation.onItemClicked("");
                }
            });
        }
    }

    /**
     * Renames the first selected item. The value from getSelectedCount is used as the type code
     * for the clash check, the local, network and cloud tests, and the 17152 screen check. The
     * same name clears the selection without renaming. A valid name with no clash is passed to
     * onItemClicked before the rename runs.
     */
    public void renameSingle(final String newName, final ItemActionListener operation) {
        SelectionController controller = view.getSelectionController();
        final int mode = controller.getSelectedCount();
        // Needs at least one selected position, because get(0) is read before any check.
        final int position = (int) controller.getSelectedItems().get(0);
        fileModel = ModelProvider.getCachedModelById(controller.getLastUpdated());
        if (position > -1) {
            final FileInfo item = fileModel.getItem(position);
            String path = item.getPath3();
            final String parentPath = FileUtils.getParentPath(path);
            // This equality is case-sensitive, unlike the case-insensitive clash checks.
            if (item.getName().equals(newName)) {
                controller.clearSelection();
                operation.onItemClicked(newName);
            } else {
                if (dialogHelper.validateFileName(context, newName, operation)) {
                    if (checkConflict(fileModel, newName, parentPath, mode, operation)) {
                        operation.onItemClicked(newName);
                        final boolean isNet = PermissionUtils.isNetType(mode);
                        if (isNet) {
                            dialogHelper.showMessageOnly(R.string.f6);
                        }
                        Observable.just(fileModel).observeOn(Schedulers.io())
                                .map(new Func1<FileModel, Integer>() {
                                    public Integer call(FileModel fileModel) {
                                        Integer result;
                                        // Cloud items addressed by id are renamed through
                                        // NetCountProvider.countFiles and, on success, stored
                                        // again under their file_id. Other items are renamed by
                                        // full path.
                                        if (item instanceof NetCountProvider) {
                                            String id = item.getProperties("file_id").getString("file_id");
                                            result = ((NetCountProvider) item).countFiles(newName);
                                            if (result == 1) {
                                                fileModel.setEntry(id, item);
                                            }
                                        } else {
                                            result = fileModel.renameItem(path, position,
                                                    FileUtils.withTrailingSlash(parentPath) + newName);
                                        }
                                        return result;
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Integer, Integer>() {
                            public Integer call(Integer result) {
                                dialogHelper.showStartHint();
                                switch (result) {
                                    case 1:
                                        // On success, a local audio file is handed to
                                        // MusicPlayerHelper with its old path and new name.
                                        if (PermissionUtils.isLocalType(mode)) {
                                            String ext = FileUtils.getExtension(item.getName());
                                            if (FileUtils.isAudioExtension(ext)) {
                                                MusicNode musicNode = new MusicNode(path);
                                                MusicPlayerHelper.prepare(musicNode, newName);
                                                MusicPlayerHelper.setSource(musicNode, newName);
                                                MusicPlayerHelper.start(musicNode, newName);
                                            }
                                        }
                                        break;

                                    case 2:
                                        dialogHelper.showMessageType1(R.string.o9);
                                        break;

                                    case 4:
                                        dialogHelper.showMessageType1(R.string.is);
                                        break;

                                    default:
                                        break;
                                }

                                // For network models, level 13 shows the cancelled hint after the
                                // result.
                                if (isNet && ((NetSession) fileModel).getLevel() == 13) {
                                    dialogHelper.showCancelledHint();
                                }

                                controller.clearSelection();
                                return result;
                            }
                        }).observeOn(Schedulers.io())
                                .filter(new Func1<Integer, Boolean>() {
                                    @Override
                                    public Boolean call(Integer result) {
                                        if (!isNet && result == 1) {
                                            String ext = FileUtils.getExtension(newName);
                                            if (mode == 17152 || FileUtils.isMediaExtension(ext)) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                }).delay(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Integer>() {
                                    public void call(Integer integer) {
                                        controller.removeItem(position);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Validates newName and checks it against the current model. It then looks up root/newName
     * through getItemByPath and uses countChildren(recursive) as the result code. Code 1 puts the
     * item into the list at the controller's scroll offset, or reloads the list when that offset
     * is 0. Afterwards it traverses the item and updates the root's folder size in the background.
     */
    public void loadFileItem(final String newName, final boolean recursive, final ItemActionListener operation) {
        if (dialogHelper.validateFileName(context, newName, operation)) {
            final SelectionController controller = view.getSelectionController();

            if (!checkNameInAccount(newName, controller.getLastUpdated(), operation)) {
                return;
            }

            operation.onItemClicked(newName);

            int mode = controller.getSelectedCount();
            final boolean isNet = PermissionUtils.isNetType(mode);

            if (isNet) {
                dialogHelper.showMessageOnly(R.string.f6);
            }

            // Reads the fileModel field that checkNameInAccount has just replaced.
            final String rootPath = this.fileModel.getRoot().getPath3();
            final String fullPath = FileUtils.withTrailingSlash(rootPath) + newName;

            Observable.create(new Observable.OnSubscribe<FileInfo>() {
                public void call(Subscriber<? super FileInfo> subscriber) {
                    subscriber.onNext(fileModel.getItemByPath(fullPath));
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new Func1<FileInfo, OperationPresenter.ResultHolder>() {
                        @Override
                        public OperationPresenter.ResultHolder call(FileInfo item) {
                            return new OperationPresenter.ResultHolder(item, item.countChildren(recursive));
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<OperationPresenter.ResultHolder, OperationPresenter.ResultHolder>() {
                public OperationPresenter.ResultHolder call(OperationPresenter.ResultHolder holder) {
                    dialogHelper.showStartHint();
                    switch (holder.code) {
                        case 1:
                            // getScrollOffset serves as the insertion position. At 0 the whole
                            // list is reloaded instead of inserting a row.
                            int position = controller.getScrollOffset();

                            if (position == 0) {
                                controller.restoreState(null);
                            } else {
                                SelectionController selection = controller;
                                int selectedCount = selection.getSelectedCount();
                                // Network connections are updated with the item's file_id, and
                                // other models with the full path, both at the same position.
                                if (fileModel instanceof NetConnection) {
                                    String fileId = holder.item.getProperties("file_id").getString("file_id");
                                    ((NetConnection) fileModel).setTimeout(fileId, position);
                                } else {
                                    fileModel.addPathItem(fullPath, position);
                                }
                                controller.deselectItem(position);
                                // The new row is inserted one place after the position.
                                selection.insertItem(position + 1);
                            }
                            break;

                        case 2:
                            dialogHelper.showMessageType1(R.string.o9);
                            break;

                        case 4:
                            dialogHelper.showMessageType1(R.string.is);
                            break;

                        default:
                            break;
                    }

                    if (isNet) {
                        NetSession netFileModel = (NetSession) fileModel;

                        if (netFileModel.getLevel() == 13) {
                            dialogHelper.showCancelledHint();
                        }
                    }
                    return holder;
                }
            }).filter(new Func1<OperationPresenter.ResultHolder, Boolean>() {
                public Boolean call(OperationPresenter.ResultHolder holder) {
                    return holder.code == 1;
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<OperationPresenter.ResultHolder>() {
                @Override
                public void call(OperationPresenter.ResultHolder holder) {
                    // Runs on an io thread once the item is in the list. Folder-size tracking
                    // models also count one more entry under the root.
                    fileModel.traverseParallel(holder.item, null, true);
                    if (fileModel instanceof FolderSizeTracker) {
                        ((FolderSizeTracker) fileModel).addFolderSize(rootPath, 0L, 1);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * For each readable item, reads its account_id on the main thread, removes that account's
     * drawer entry and fragment, and shows a toast. onCompleted then resets the list and
     * selection. onError does nothing, so that reset does not happen on failure.
     */
    public void removeAccounts(List items) {
        Observable.from(items).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FileInfo>() {
            public void onCompleted() {
                SelectionController selection = view.getSelectionController();
                selection.restoreState(null);
                selection.clearSelection();
            }

            public void onError(Throwable throwable) {

            }

            public void onNext(FileInfo item) {
                long accountId = item.getProperties("account_id").getLong("account_id");
                if (item.canRead()) {
                    UiEvents.controlLeftDrawerThree(13056, (int) accountId);
                    UiEvents.deleteFragment(13056, (int) accountId);
                    StreamUtils.showToast(context.getString(R.string.s6).concat(String.valueOf(accountId)), context);
                }

            }
        });
    }

    /**
     * The ShortcutCreator is prepared but not put in operationsById, so OperationEvents for its id
     * find no operation here.
     */
    public void startCopy(List items, int i, int j) {
        OperationView shortcutCreator = new ShortcutCreator(context, view, dialogHelper, items, i, j);
        shortcutCreator.getStatus();
        shortcutCreator.onPrepare();
    }

    /**
     * Removes the labels in the background. On code 1 the matching rows are removed on the main
     * thread. The cached model must be a LabelManager, and positions must hold at least as many
     * entries as items. The selection is cleared whatever the result is.
     */
    public void deleteSelected(final List items, final List positions) {
        SelectionHost view = this.view;
        final SelectionController selection = view.getSelectionController();
        final LabelManager labelManager = (LabelManager) ModelProvider.getCachedModelById(selection.getLastUpdated());
        Observable.just(items).observeOn(Schedulers.io()).map(new Func1<List, Integer>() {
            public Integer call(List items) {
                return labelManager.removeLabels(items);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (integer.intValue() == 1) {
                    if (positions != null && positions.size() > 0) {
                        // Walking from the last index down keeps the lower positions valid while
                        // rows are removed, provided positions is in ascending order.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            int position = (int) positions.get(i);
                            labelManager.removeItem(position);
                            selection.selectItem(position);
                        }

                        // A zero scroll offset reloads the list after the removals.
                        if (selection.getScrollOffset() == 0) {
                            selection.restoreState(null);
                        }
                    }
                }
                selection.clearSelection();
            }
        });
    }

    /**
     * Renames the file through LocalFile in the background, wrapping any other FileInfo by its
     * path. Only a successful rename removes the row at position on the main thread. A failed
     * rename is dropped silently.
     */
    public void markAndRefresh(final FileInfo item, final int position, final String newName) {
        final SelectionController selection = view.getSelectionController();
        Observable.just(item).observeOn(Schedulers.io()).map(new Func1<FileInfo, Boolean>() {
            @Override
            public Boolean call(FileInfo fileInfo) {
                LocalFile localFile = fileInfo instanceof LocalFile ? ((LocalFile) fileInfo) : new LocalFile(fileInfo.getPath3());
                return localFile.rename(newName);
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isRenamed) {
                return isRenamed;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isRenamed) {
                selection.removeItem(position);
            }
        });
    }

    /**
     * Saves the account on an io thread, then hides the message and opens the fragment for the
     * account's own id. The account must already have a non-null id.
     */
    public void uploadAccount(final SmbAccount account) {
        dialogHelper.showMessageOnly(R.string.s8);
        Observable.just(account).observeOn(Schedulers.io()).map(new Func1<SmbAccount, Integer>() {
            @Override
            public Integer call(SmbAccount smbAccount) {
                return SmbManager.saveAccount(smbAccount);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                dialogHelper.showStartHint();
                UiEvents.addFragment(13056, account.getId().intValue(), R.string.s6);
            }
        });
    }

    /**
     * Runs on the caller's thread. Only result 1 reloads the list.
     */
    public int deleteItems(List items) {
        LabelManager labelManager = (LabelManager) ModelProvider.getModel(17152);
        int result = labelManager.deleteLabelFiles(items);
        if (result == 1) {
            view.getSelectionController().restoreState(null);
        }
        return result;
    }

    /**
     * Requires a cached model for the controller's id, because clearCache is called on it without
     * a check.
     */
    public void resetSelection() {
        SelectionController controller = view.getSelectionController();
        fileModel = ModelProvider.getCachedModelById(controller.getLastUpdated());
        fileModel.clearCache();
        controller.restoreState(null);
    }

    public void updateAccount(SmbAccount account) {
        // Stores the edited account and drops its cached files; if the update throws, the cache is
        // kept; errors are only printed.
        try {
            DaoManager.getNoteDao().update(account);
            DaoManager.getAccountDao().deleteById(account.getId().intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSelectedItems() {
        SelectionController controller = view.getSelectionController();
        // The cached model must be a RecentFileSource for the cast to succeed.
        final RecentFileSource dataModel = (RecentFileSource) ModelProvider.getCachedModelById(controller.getLastUpdated());
        final List positions = controller.getSelectedItems();
        final SelectionController selection = controller;
        // Highest positions first so removals do not shift the remaining ones.
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer left, Integer right) {
                return right.compareTo(left);
            }
        });
        // Each item's record is deleted by path off the main thread; the rows go on the main thread.
        Observable.just(positions).observeOn(Schedulers.io()).map(new Func1<List, Integer>() {
            @Override
            public Integer call(List integers) {
                // Items are looked up by position here, before any row is removed on the main
                // thread, so the positions still refer to the original list.
                Iterator iterator = integers.iterator();

                while (iterator.hasNext()) {
                    int position = ((Integer) iterator.next()).intValue();
                    FileInfo fileInfo = dataModel.getItem(position);
                    dataModel.deleteLabelFile(fileInfo.getPath3());
                }

                // The value is only a signal that the deletes have finished, and the next step
                // ignores it.
                return 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                // positions is descending, so removing one row does not shift the rows still to
                // be removed; each removal is told to the list at once.
                for (Object position : positions) {
                    dataModel.removeItem(((Integer) position).intValue());
                    selection.selectItem(((Integer) position).intValue());
                }

                // An empty list is reloaded rather than left blank.
                if (dataModel.getDisplayItems().size() == 0) {
                    selection.restoreState(null);
                }

                selection.clearSelection();
            }
        });
    }

    /**
     * Starts code 20 with to_gcloud set to true, the flag that code reads from its Bundle.
     */
    public void startGcloudOperation() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("to_gcloud", true);
        startOperation(20, bundle);
    }

    /**
     * Balances the register call in the constructor. Without it EventBus keeps this presenter and
     * goes on delivering events to it.
     */
    public void unregister() {
        EventBus bus = EventBus.getDefault();
        bus.unregister(this);
    }

    /**
     * Runs on the main thread and needs non-null extras. Code 1 updates the progress display and
     * completes the tracked operation, and code 2 only updates the progress display. Code 3 passes
     * the "selection" value to setStatus. An unknown id or code does nothing, and a missing
     * operation_id reads as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationEvent event) {
        int code = event.getCode();
        Bundle extras = event.getExtras();
        final int operationId = extras.getInt("operation_id");

        switch (code) {
            case 1:
                dialogHelper.showProgressCommand2(operationId);
                OperationView operationView = (OperationView) operationsById.get(operationId);
                if (operationView != null) {
                    operationView.onComplete();
                }
                break;

            case 2:
                dialogHelper.showProgressCommand2(operationId);
                break;

            case 3:
                int status = extras.getInt("selection");
                operationView = (OperationView) operationsById.get(operationId);
                if (operationView != null) {
                    operationView.setStatus(status);
                }
                break;
        }
    }

    // Pairs a created item with the result code of the operation on it.
    private class ResultHolder {
        /**
         * countChildren's result. 1 means success, while 2 and 4 make loadFileItem show an error
         * message.
         */
        public int code;
        public FileInfo item;

        public ResultHolder(FileInfo item, int code) {
            this.item = item;
            this.code = code;
        }
    }
}
