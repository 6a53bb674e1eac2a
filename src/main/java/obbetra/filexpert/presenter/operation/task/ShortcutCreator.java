/*
 * Builds launcher shortcuts by sending the INSTALL_SHORTCUT broadcast. onPrepare makes either one
 * category shortcut, when items is null, or one shortcut per given item, then clears the host
 * selection. Each path ends in addShortcut, which picks the intent the shortcut opens. Categories
 * and directories get a launch of MainActivity with extras, and files get a VIEW intent. The
 * success message is shown as soon as the broadcast is sent, without waiting for the launcher.
 * getStatus, setStatus and onComplete do nothing here.
 */
package obbetra.filexpert.presenter.operation.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationDialogPresenter;
import obbetra.filexpert.presenter.operation.OperationView;
import obbetra.filexpert.view.callback.SelectionHost;

public class ShortcutCreator implements OperationView {
    private Context context;
    private List items;
    private SelectionHost view;
    private OperationDialogPresenter presenter;
    private int operationType;
    private int targetType;

    /**
     * sourceType is kept as operationType. targetType is -1 for path shortcuts; any other value is
     * later sent under "account_id".
     */
    public ShortcutCreator(Context context, SelectionHost view, OperationDialogPresenter presenter, List items, int sourceType, int targetType) {
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        this.items = items;
        this.operationType = sourceType;
        this.targetType = targetType;
    }

    /**
     * Pairs keys and values by index. Returns null if either array is null or the lengths differ,
     * for example one key with two values.
     */
    private Map toMap(String[] keys, String[] values) {
        Map result = null;
        if (keys != null && values != null) {
            int keyCount = keys.length;
            int valueCount = values.length;
            if (keyCount == valueCount) {
                result = new HashMap();
                for (int i = 0; i < keyCount; i++) {
                    result.put(keys[i], values[i]);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null file. The URI comes from AppInfoUtils for the item's path, and the
     * type from the item's MIME type.
     */
    private Intent createViewIntent(FileInfo file) {
        Intent result = null;
        if (file != null) {
            result = new Intent("android.intent.action.VIEW");
            result.addFlags(268435456);
            result.setDataAndType(AppInfoUtils.getFileUri(context, new File(file.getPath3()), result), file.getMimeType());
        }
        return result;
    }

    private void addShortcutForType(int sourceType, int targetType) {
        if (context != null) {
            int resourceId = 0;
            // Only the listed type codes have a label. Any other code leaves resourceId at 0, and
            // no shortcut is made.
            switch (sourceType) {
                case 8448:
                    resourceId = R.string.ks;
                    break;
                case 8704:
                    resourceId = R.string.mf;
                    break;
                case 8960:
                    resourceId =  R.string.yg;
                    break;
                case 9728:
                    resourceId = R.string.cx;
                    break;
                case 9472:
                    resourceId = R.string.bm;
                    break;
                case 9216:
                    resourceId = R.string.f5;
                    break;
                case 18432:
                    resourceId =R.string.n9;
                    break;
            }
            if (resourceId != 0) {
                // No args map is passed, so addShortcut builds a MainActivity intent with no path.
                addShortcut(context.getResources().getString(resourceId), R.drawable.iu, null, sourceType, targetType);
            }
        }
    }

    private void addShortcut(String itemName, int itemIconId, Map itemArgs, int sourceType, int targetType) {
        if (context != null && itemName != null) {
            Intent intent = null;
            String path = null;
            // An empty name is replaced by the path separator so the shortcut still has a label.
            if (itemName.length() == 0) {
                itemName = File.separator;
            }
            FileInfo fileInfo = null;
            // The PATH entry is resolved through ModelProvider. A directory or an unresolved path
            // opens in the app, while a file gets a VIEW intent.
            if (itemArgs != null) {
                path =(String) itemArgs.get("PATH");
                fileInfo = ModelProvider.getModelByName(path);
            }
            if (fileInfo == null || fileInfo.isDirectory()) {
                intent = new Intent();
                intent.setFlags(67108864);
                intent.setComponent(new ComponentName("obbetra.filexpert", "obbetra.filexpert.view.home.MainActivity"));
                Bundle args = new Bundle();
                args.putInt("new_intent_action", 1);
                // Any targetType other than -1 makes a category shortcut. For example,
                // addShortcutForType(8448, 3) sends data_id 8448, account_id 3 and
                // is_classification true. With -1, "shortcut_path" carries the path instead.
                if (targetType != -1) {
                    args.putInt("data_id", sourceType);
                    args.putInt("account_id", targetType);
                    args.putBoolean("is_classification", true);
                } else {
                    args.putInt("data_id", sourceType);
                    args.putString("shortcut_path", path);
                    args.putBoolean("is_classification", false);
                }
                intent.putExtras(args);
            } else {
                intent = createViewIntent(fileInfo);
            }
            if (intent == null) {
                presenter.showMessageType3(R.string.dy);
                return;
            }
            // The nested intent is what runs when the shortcut is tapped; name and icon label it
            // on the launcher.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", itemName);
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                    Intent.ShortcutIconResource.fromContext(context, itemIconId));
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
            context.sendBroadcast(shortcutIntent);
            presenter.showMessageType2(R.string.dz);
        }
    }

    /**
     * Directory shortcuts use one fixed icon, while addOtherShortcut picks the icon from the
     * file's MIME type. Both pass targetType -1, so the PATH entry decides the intent.
     */
    private void addFileShortcut(FileInfo file, int type) {
        String[] keys = new String[]{"PATH"};
        String[] values = new String[]{file.getPath3()};
        addShortcut(file.getName(), R.drawable.iu, (Map) toMap(keys, values), type, -1);
    }

    private void addOtherShortcut(FileInfo file, int type) {
        String[] keys = new String[]{"PATH"};
        String[] values = new String[]{file.getPath3()};
        addShortcut(file.getName(), ThumbnailLoader.getIconResource(file.getMimeType()), (Map) toMap(keys, values), type, -1);
    }

    private void addShortcutForItem(FileInfo fileInfo, int type) {
        if (context != null && fileInfo != null) {
            if (fileInfo.isDirectory()) {
                addFileShortcut(fileInfo, type);
            } else {
                addOtherShortcut(fileInfo, type);
            }
        }
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void setStatus(int i) {

    }

    @Override
    public void onPrepare() {
        // With no items, operationType and targetType choose a category shortcut. Otherwise each
        // item gets a path shortcut, and targetType is not used.
        if (this.items == null) {
            addShortcutForType(this.operationType, this.targetType);
        } else {
            for (FileInfo item : (List<FileInfo>) this.items) {
                addShortcutForItem(item, this.operationType);
            }
        }
        this.view.getSelectionController().clearSelection();
    }

    @Override
    public void onComplete() {

    }
}
