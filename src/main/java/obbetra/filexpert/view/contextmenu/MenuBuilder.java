/*
 * Builds and shows a bottom-sheet context menu whose rows are string-resource ids. show inflates
 * the layout and picks the main item list through resolveMenu, using the menu type and the host's
 * selection state. It passes that list to BottomMenuAdapter along with the fixed archive and pair
 * lists, the dialog and the inflated view. Each call creates a new BottomSheetDialog and stores it
 * in the public dialog field, replacing any earlier one. The item arrays are instance fields
 * handed over without copying, so writing into one changes it for every later menu.
 */
package obbetra.filexpert.view.contextmenu;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.adapter.BottomMenuAdapter;
import obbetra.filexpert.view.callback.SelectionHost;

public class MenuBuilder {

    private Context context;
    /**
     * Predefined item lists, each an ordered array of string ids; resolveMenu returns one of them
     * by reference.
     */
    private final int[] menuBasic = {
            R.string.r2, R.string.pl, R.string.sa, R.string.e3
    };

    private final int[] menuExtended = {
            R.string.r2, R.string.pl, R.string.sa, R.string.e3,
            R.string.dx
    };

    private final int[] menuNoEdit = {
            R.string.r2, R.string.pl,
            R.string.dx
    };

    private final int[] menuMinimal = {
            R.string.r2, R.string.pl
    };

    private final int[] menuNoPaste = {
            R.string.pl, R.string.e3, R.string.dx
    };

    private final int[] menuWithChecks = {
            R.string.r2, R.string.pl, R.string.e3, R.string.ch
    };


    private final int[] menuSingle = {
            R.string.pl
    };
    private final int[] menuRecent = {
            R.string.r2, R.string.pl, R.string.e3, R.string.dx
    };
    private final int[] menuCompact = {
            R.string.r2, R.string.pl, R.string.sa
    };

    private final int[] menuArchive = {
            R.string.sc, R.string.sb, R.string.sg, R.string.sf,
            R.string.se, R.string.sd, R.string.si, R.string.sh
    };

    private final int[] menuPair = {R.string.k5, R.string.ln};

    private final int[] menuRemote = {
            R.string.r2, R.string.pl, R.string.sa,
            R.string.e3, R.string.xu, R.string.xv
    };
    private final int[] menuGcloud = {
            R.string.pl, R.string.sa, R.string.e3
    };

    private final int[] menuShare = {
            R.string.r2, R.string.pl, R.string.sa,
            R.string.e3, R.string.z7
    };

    /**
     * When the root preference is off, the || short-circuits so RootUtils is never called, and a
     * three-item list is returned. When it is on, r2 is added first and the list ends with mb if
     * RootUtils reports root, or mc if not.
     */
    private int[] getRootMenu() {

        int[] result;
        final boolean rootEnable = PreferenceUtils.getBoolean3(context, "root", false);
        final boolean isRooted = !rootEnable || RootUtils.isRooted();
        if(!rootEnable) {
            result = new int[]{
                    R.string.pl, R.string.sa, R.string.e3
            };
        } else if (isRooted) {
            result = new int[]{
                    R.string.r2, R.string.pl,
                    R.string.sa, R.string.e3, R.string.mb
            };
        } else {
            result = new int[]{
                    R.string.r2, R.string.pl,
                    R.string.sa, R.string.e3, R.string.mc
            };
        }
        return result;
    }

    /**
     * Returns menuArchive for every type; the 512 case and the default are identical.
     */
    private int[] getMenuForType(int type) {
        int[] menu;
        switch (type) {
            case 512:
                menu = menuArchive;
                break;
            default:
                menu = menuArchive;
                break;
        }
        return menu;
    }

    private int[] resolveMenu(int type, SelectionHost host) {

        // Fetches the model that ModelProvider gives for the current selected count; it is
        // dereferenced for every type, so it must be non-null.
        FileModel fileModel = ModelProvider.getModel(host.getSelectionController().getSelectedCount());
        // peek reads the top entry of the model's path stack without changing it; an empty stack
        // gives null.
        String musicCode = fileModel.getPathStack().getPathList().isEmpty()
                ? null : (String) fileModel.getPathStack().getPathList().peek();
        boolean isMusicQuery = false;
        // Only an exact match of this path string marks the listing as a music query, and that
        // flag matters only for the 8448 to 9472 group.
        if(musicCode != null && musicCode.equals("music_uri_query_music_by_recent?")) {
            isMusicQuery = true;
        }
        int[] result;
        switch (type) {
            case 256:
                result = getRootMenu();
                break;
            case 768:
                result = this.menuCompact;
                break;
            case 8448:
            case 8704:
            case 8960:
            case 9216:
            case 9472:
                // The permission string defaults to 111 when the root has none. A music query gets
                // menuRecent whatever the permission; otherwise hasFullPermission chooses
                // menuExtended over menuNoPaste.
                String permission = fileModel.getRoot().getProperties("operation_permission").getString("operation_permission", "111");
                result = isMusicQuery ? this.menuRecent : (
                        (!PermissionUtils.hasFullPermission(permission)) ? this.menuNoPaste : this.menuExtended
                );
                break;
            case 9728:
                result = this.menuExtended;
                break;
            case 13824:
                FileInfo fileInfo = fileModel.getRoot();
                result = (!PermissionUtils.hasFullPermission(
                        fileInfo.getProperties("operation_permission").getString("operation_permission", "111")))
                        ? this.menuNoPaste : this.menuBasic;
                // The is_gcloud_all_folder flag overrides the permission choice, so such a folder
                // always gets menuGcloud.
                if(fileInfo.getProperties("is_gcloud_all_folder").getBoolean("is_gcloud_all_folder")) {
                    result = this.menuGcloud;
                }
                break;
            case 14594:
                result = this.menuShare;
                break;
            case 16640:
                // Both this case and the default cast the selection controller to HomeFragment, so
                // for these types a host whose controller is not one fails with
                // ClassCastException.
                result = ((HomeFragment) host.getSelectionController()).isAdapterEmpty() ? this.menuSingle : this.menuWithChecks;
                break;
            case 17408:
                result = this.menuRemote;
                break;
            case 18176:
                result = this.menuMinimal;
                break;
            case 18432:
                result = this.menuNoEdit;
                break;
            default:
                // Example: an unlisted type with items in the adapter gets menuBasic; with an
                // empty adapter it gets menuCompact.
                result = !((HomeFragment) host.getSelectionController()).isAdapterEmpty() ? this.menuBasic : this.menuCompact;
        }
        return result;
    }

    public MenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns menuPair for every type.
     */
    private int[] getPairMenu(int type) {
        int[] result;
        switch (type) {
            case 512:
                result = menuPair;
                break;
            default:
                result = menuPair;
                break;
        }
        return result;
    }

    /**
     * Dialog from the most recent show call; null until show runs.
     */
    public BottomSheetDialog dialog;

    public void show(Context context, SelectionHost host, int type) {
        // The dialog is built with the constructor's context, while the layout is inflated with
        // the argument, so the two contexts may differ.
        dialog = new BottomSheetDialog(this.context);
        View parent = View.inflate(context, R.layout.ai, null);
        TextView contentView = (TextView) parent.findViewById(R.id.gj);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.gl);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        BottomMenuAdapter adapter = new BottomMenuAdapter(
                context,
                host,
                contentView,
                resolveMenu(type, host),
                getMenuForType(type),
                getPairMenu(type),
                dialog,
                parent
        );
        recyclerView.setAdapter(adapter);
        recyclerView.setOnClickListener(adapter);
        dialog.setContentView(parent);
        dialog.show();
    }
}
