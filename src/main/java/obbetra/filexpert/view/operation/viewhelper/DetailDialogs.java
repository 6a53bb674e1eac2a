package obbetra.filexpert.view.operation.viewhelper;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.home.HomeFragment;

/**
 * Opens the details screen for the page's selection: DetailActivity finds the page's model by its
 * id and reads the selected items from SelectionManager, or the one file by its path.
 */
public class DetailDialogs {
    public static void showFileDetails(Context context, FileInfo file, HomeFragment page) {
        Intent intent = buildIntent(context, page);
        intent.putExtra("path", file.getPath3());
        context.startActivity(intent);
    }

    public static void showListDetails(Context context, List items, HomeFragment page) {
        context.startActivity(buildIntent(context, page));
    }

    private static Intent buildIntent(Context context, HomeFragment page) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("data_id", page.getSelectedCount());
        intent.putExtra("id", page.getLastUpdated());
        return intent;
    }
}
