package obbetra.filexpert.view.operation.viewhelper.folder;

import android.content.Intent;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.activity.copy.CopyToActivity;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;

/**
 * The folder actions of the selection toolbar.
 */
public class FolderHelper {
    /** Copies the selected items into a folder the user picks in CopyToActivity. */
    public static void addToFolder(List items, HomeFragment page) {
        Intent intent = new Intent(page.getActivity(), CopyToActivity.class);
        intent.putExtra("is_cut", false);
        intent.putExtra("operation_title", page.getString(R.string.dj));
        intent.putExtra("account_list_type", 0);
        page.startActivity(intent);
    }

    /** Opens a tab at the folder that holds the file, on the storage volume that holds it. */
    public static void openFolder(MainActivity activity, FileInfo file) {
        String path = FileUtils.getParentPath(file.getPath3());
        AccountInfo volume = ModelRegistry.matchItemByPath(path);
        if (volume != null) {
            activity.addTabWithPath(512, volume.getIndex(), activity.getString(volume.getTitleRes()), path);
        }
    }
}
