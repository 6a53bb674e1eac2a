package obbetra.filexpert.view.activity.feprivatecloud;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;

/**
 * Rows of the private cloud's start list: the accounts stored in the folder mappings (a mapping's
 * path holds the account name).
 */
public class PrivateCloudAdapter extends ArrayAdapter<String> {

    public PrivateCloudAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, storedAccounts());
    }

    private static List<String> storedAccounts() {
        List<String> names = new ArrayList<>();
        List mappings = DaoManager.getCacheDao().loadFolderMappings();
        if (mappings != null) {
            for (Object mapping : mappings) {
                names.add(((FolderMapping) mapping).getPath());
            }
        }
        return names;
    }
}
