/*
 * Builds the bottom operation menu for the current selection in a HomeFragment and shows it
 * through a RecyclerView. The constructor first reads the selection, a numeric type code and the
 * cached model in loadState. initMenu then fills menuItems with string resource IDs through helper
 * groups, whose choices depend on that type code, single or multiple selection, whether the first
 * item is a file, and the first entity's MIME type. dividerPositions records where groups end, for
 * updateDivider. Each row binds its ID to a label and an icon, and a click sends that same ID to
 * UiEvents.bottomOperation.
 */
package obbetra.filexpert.view.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.print.PrintController;
import obbetra.filexpert.view.cell.DateGroupedCell;
import obbetra.filexpert.view.cast.MediaItem;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.home.HomeFragment;

public class MenuAdapter extends Adapter implements OnClickListener {

    private HomeFragment homeView;
    private FileModel fileModel;
    /**
     * String resource IDs in display order. Each ID is both the row label and the operation code
     * sent on click.
     */
    private List menuItems;
    /**
     * Indexes in menuItems of the last item of each of the first four groups, filled by
     * markDivider.
     */
    private List dividerPositions;
    private Context context;
    private FileInfo firstEntity;
    private boolean multiSelect;
    /**
     * Numeric type code from homeView.getSelectedCount(). The switch statements below compare it
     * with fixed values such as 512 or 17152.
     */
    private int fileType;
    private boolean allSelected;
    private boolean firstIsFile;
    private boolean lastIsDir;

    public MenuAdapter(Context context, HomeFragment homeView) {
        this.context = context;
        this.homeView = homeView;
        // loadState must run before initMenu, which reads every field it sets.
        loadState();
        initMenu();
    }

    private void loadState() {
        this.fileType = homeView.getSelectedCount();
        this.fileModel = ModelProvider.getCachedModelById(homeView.getLastUpdated());
        // Any exception is only logged. With an empty selection, get(0) throws, firstEntity stays
        // null, and initMenu adds no items outside selection mode.
        try {
            SelectionManager selectionManager = SelectionManager.getInstance();
            ArrayList selectedPositions = selectionManager.getSortedPositions();
            int position = selectedPositions.size();
            // No positions recorded yet: rebuild them from the selected keys
            if (position < 1) {
                // Marks each display index whose getPath3 is among the selected keys, e.g. keys
                // matching items 2 and 5 put 2 and 5 into the position map; the positions are then
                // read again.
                List items = fileModel.getDisplayItems();
                Set positions = selectionManager.getSelectedKeys();
                Map<Integer, Boolean> selectedPositionMap = selectionManager.getSelectedPositions();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    FileInfo item = (FileInfo) items.get(i);
                    String key = item.getPath3();
                    if (positions.contains(key)) {
                        selectedPositionMap.put(i, true);
                    }
                }
                selectedPositions = selectionManager.getSortedPositions();
                position = selectedPositions.size();
            }

            // The first entry gives firstEntity and firstIsFile, and the last gives lastIsDir.
            // multiSelect is true from two entries up.
            firstEntity = fileModel.getItem(((Integer) selectedPositions.get(0)).intValue());
            FileInfo entity = fileModel.getItem(((Integer) selectedPositions.get(selectedPositions.size() - 1)).intValue());
            multiSelect = position > 1;
            firstIsFile = !firstEntity.isDirectory();
            lastIsDir = entity.isDirectory();
            // isAllSelected runs inside this try, so a failure there leaves allSelected false.
            allSelected = isAllSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * path is the first entity's MIME type as passed from initMenu. Protected values can add gw
     * (when not locked) and, with override and a directory type, cu. Other non-directory values
     * add cy when not locked.
     */
    private void addFileOptions(String path, boolean override) {
        if (PermissionUtils.isProtectedPath(path)) {
            if (isNotLocked()) {
                menuItems.add(R.string.gw);
            }

            if (override && FileUtils.isDirectoryPath(path)) {
                menuItems.add(R.string.cu);
            }
        } else if (!FileUtils.isDirectoryPath(path) && isNotLocked()) {
            menuItems.add(R.string.cy);
        }

    }

    private void addDirOptions(String path, boolean open, boolean share) {
        // && binds tighter than ||, so dx is added when open holds and any one of these is true:
        // the type is neither image nor directory, the API is below 23, or the first entity is not
        // in another root. For example, an image on API 23+ in another root gets no dx.
        if (open && (!FileUtils.isImagePath(path) && !FileUtils.isDirectoryPath(path) || !AppInfoUtils.isApi23OrAbove() || !SafFileOps.isInOtherRoot(firstEntity.getPath3()))) {
            menuItems.add(R.string.dx);
        }

        if (share) {
            menuItems.add(R.string.o5);
        }

        // rx is always added here; rg and rj follow only for music and image types.
        menuItems.add(R.string.rx);
        if (FileUtils.isMusicPath(path)) {
            menuItems.add(R.string.rg);
        }

        if (FileUtils.isImagePath(path)) {
            menuItems.add(R.string.rj);
        }

    }

    /**
     * A single file gets the open, share and print set; several items with a file first get only
     * rx; anything else adds nothing.
     */
    private void addCommonOptions(String path, boolean override, boolean print, boolean directory) {
        if (isSingleFile()) {
            addDirOptions(path, true, override);
            addPrintOptions(path, print, directory);
        } else if (firstIsFile) {
            menuItems.add(R.string.rx);
        }

    }

    private boolean readBooleanFlag(String key) {
        return this.firstEntity.getProperties(key).getBoolean(key);
    }

    private void addFileActions(String path) {
        // When all items are selected only c6 is added; otherwise r2 then c6.
        if (allSelected) {
            menuItems.add(R.string.c6);
        } else {
            menuItems.addAll(MenuLabels.getSingleFileLabels());
        }

        switch (fileType) {
            case 8704:
                addMusicOptions(path);
                break;
            case 16640:
                menuItems.add(R.string.eh);
                break;
            case 17152: {
                if (isLabelTypeThree()) {
                    menuItems.add(R.string.py);
                }
            }
        }
    }

    private void addPrintOptions(String path, boolean print, boolean directory) {
        // Printing needs a single selection as well as a printable type.
        if (print && PrintController.isPrintable(path) && !multiSelect) {
            menuItems.add(R.string.pa);
        }

        // dg needs an editable type and either type code 13824 or a type code that isProtectedType
        // rejects.
        if (directory && PermissionUtils.isEditablePath(path) && (13824 == fileType || !PermissionUtils.isProtectedType(fileType))) {
            menuItems.add(R.string.dg);
        }

    }

    private void updateDivider(MenuAdapter.MenuViewHolder viewHolder, int position) {
        // Reset first because holders are reused. For example, with 5 items and divider marks [1,
        // 3, 4], rows 1 and 3 show a divider while row 4 does not, being last.
        viewHolder.divider.setVisibility(View.GONE);
        int menuSize = menuItems.size();
        // A single-item menu never shows a divider.
        if (menuSize != 1 && position != (menuSize - 1) && dividerPositions.contains(position)) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * For 18432 the selected count is compared with postTabTitle of the DateGroupedCell; for
     * all other types it is compared with getListingCount.
     */
    private boolean isAllSelected() {
        boolean selected = true;
        switch (fileType) {
            case 18432: {
                // Treats the adapter as a DateGroupedCell for type code 18432; its postTabTitle()
                // is the total compared against.
                DateGroupedCell itemAdapter = (DateGroupedCell) homeView.getAdapter();
                selected = homeView.getSelectedItems().size() == itemAdapter.postTabTitle();
                break;
            }
            default:
                selected = homeView.getSelectedItems().size() == homeView.getAdapter().getListingCount();
                break;
        }
        return selected;
    }

    private void addMusicOptions(String path) {
        if (FileUtils.isMusicPath(path)) {
            // ms is chosen when the adapter path is the favourites query string, or when the
            // single selected file is the current music; mo otherwise. Non-music types add
            // nothing.
            String currentPath = homeView.getAdapter().getCurrentPath();
            if (currentPath != null && currentPath.equals("music_uri_query_music_by_favourate?")) {
                menuItems.add(R.string.ms);
            } else if (isSingleFile() && MusicPlayerHelper.isCurrentMusic(firstEntity)) {
                menuItems.add(R.string.ms);
            } else {
                menuItems.add(R.string.mo);
            }
        }

    }

    private boolean isSingleFile() {
        return !multiSelect && firstIsFile;
    }

    private int getLabelType() {
        return firstEntity.getProperties("labelType").getInt("labelType");
    }

    private void addSpecialOptions(String path) {
        switch (fileType) {
            // With a file first, y9 is added; for one item the file options follow and, unless the
            // tracker is syncing, lc and me. Anything other than a single file then gets cy, lc
            // and me from the multi labels.
            case 512: {
                if (firstIsFile) {
                    menuItems.add(R.string.y9);
                    if (!multiSelect) {
                        addFileOptions(path, true);
                        // The cast takes the model behind type code 512 to be a FolderSizeTracker;
                        // isNotLocked does the same.
                        FolderSizeTracker sizeTracker = (FolderSizeTracker) fileModel;
                        if (!sizeTracker.isSyncing()) {
                            menuItems.add(R.string.lc);
                            menuItems.add(R.string.me);
                        }
                    }
                }

                if (!isSingleFile()) {
                    menuItems.addAll(MenuLabels.getMultiLabels());
                }
                break;
            }
            case 8448:
            case 8960: {
                // lastIsDir looks at the last selected entry, so a selection ending in a folder
                // gets only lc.
                if (lastIsDir) {
                    menuItems.add(R.string.lc);
                } else {
                    menuItems.addAll(MenuLabels.getMixedLabels());
                }
                break;
            }
            case 8704:
            case 9216: {
                menuItems.addAll(MenuLabels.getMixedLabels());
                break;
            }
            case 9472: {
                if (isApkFile()) {
                    addFolderOptions(path);
                }
                break;
            }
            case 9728:
            case 18432: {
                addArchiveOptions(path);
                break;
            }
            case 9984:
            case 16640: {
                addFolderOptions(path);
                break;
            }
            // Label type 2 adds nothing here; otherwise the choice depends on allSelected and
            // firstIsFile.
            case 17152: {
                if (!isLabelTypeTwo()) {
                    if (allSelected) {
                        if (firstIsFile) {
                            menuItems.addAll(MenuLabels.getMixedLabels());
                        } else {
                            addFileOptions(path, false);
                            menuItems.addAll(MenuLabels.getMultiExtraLabels());
                        }
                    } else if (firstIsFile) {
                        addArchiveOptions(path);
                    } else {
                        menuItems.add(R.string.cy);
                    }
                }
            }
        }
    }

    /**
     * Both branches end with lc and me. A single file adds y9 and its file options first; anything
     * else gets the mixed set y9, cy, lc, me.
     */
    private void addArchiveOptions(String path) {
        if (isSingleFile()) {
            menuItems.add(R.string.y9);
            addFileOptions(path, false);
            menuItems.addAll(MenuLabels.getMultiExtraLabels());
        } else {
            menuItems.addAll(MenuLabels.getMixedLabels());
        }
    }

    private boolean isLabelTypeTwo() {
        return getLabelType() == 2;
    }

    /**
     * Always adds y9. One file adds its file options, several items add cy, lc and me, and a
     * single folder adds lc and me.
     */
    private void addFolderOptions(String path) {
        menuItems.add(R.string.y9);
        if (isSingleFile()) {
            addFileOptions(path, true);
        }

        if (multiSelect) {
            menuItems.addAll(MenuLabels.getMultiLabels());
        } else {
            menuItems.addAll(MenuLabels.getMultiExtraLabels());
        }

    }

    private boolean isLabelTypeThree() {
        return getLabelType() == 3;
    }

    private void addSelectionOptions(String path) {
        // em opens this group for every type code.
        menuItems.add(R.string.em);
        switch (fileType) {
            case 512: {
                if (firstIsFile) {
                    if (multiSelect) {
                        menuItems.add(R.string.rx);
                    } else {
                        addDirOptions(path, true, true);
                        addPrintOptions(path, true, true);
                    }
                } else if (lastIsDir && !multiSelect) {
                    menuItems.add(R.string.dx);
                    menuItems.add(R.string.o6);
                }
                break;
            }
            case 8448:
            case 18432: {
                addCommonOptions(path, true, true, false);
                break;
            }
            case 8704:
            case 8960: {
                addCommonOptions(path, true, false, false);
                break;
            }
            case 9216:
            case 9984:
            case 16640:
            case 17152: {
                addCommonOptions(path, true, true, true);
                break;
            }
            case 9472: {
                if (isApkFile()) {
                    // The same single-file test controls both the open and the share flag.
                    boolean b = isSingleFile();
                    addDirOptions(path, b, b);
                }
                break;
            }
            case 9728: {
                boolean b = isSingleFile();
                addDirOptions(path, b, b);
            }
        }
    }

    private boolean isApkFile() {
        return readBooleanFlag("is_apk_file");
    }

    private boolean isSystemApp() {
        return readBooleanFlag("is_system_app");
    }

    /**
     * In selection mode the menu holds only gw. Otherwise, when a first entity was loaded, groups
     * are added in a fixed order, with a divider mark after each of the first four; root and store
     * options get none.
     */
    private void initMenu() {
        menuItems = new ArrayList();
        dividerPositions = new ArrayList();
        if (homeView.isSelectionMode()) {
            menuItems.add(R.string.gw);
        } else if (firstEntity != null) {
            // Each helper receives this MIME type, not a file path, as its path argument.
            String path = firstEntity.getMimeType();
            addFileActions(path);
            markDivider();
            addEditOptions();
            markDivider();
            addSpecialOptions(path);
            markDivider();
            addSelectionOptions(path);
            markDivider();
            addRootOptions();
            addStoreOptions();
        }

    }

    /**
     * Stores the current last index. A group that adds nothing repeats the previous index, and an
     * empty list stores -1, which matches no row.
     */
    private void markDivider() {
        dividerPositions.add(menuItems.size() - 1);
    }

    private void addEditOptions() {
        switch (fileType) {
            // This switch may add pz by type code; the protected-type check below decides
            // separately whether to add pz.
            case 256: {
                if (!multiSelect) {
                    menuItems.add(R.string.pz);
                }
                break;
            }
            case 512: {
                menuItems.add(!multiSelect ? R.string.pz : R.string.bu);
                break;
            }
            case 8448:
            case 8960: {
                if (firstIsFile) {
                    menuItems.add(!multiSelect ? R.string.pz : R.string.bu);
                }
                break;
            }
            case 8704:
            case 9216:
            case 9728:
            case 9984:
            case 16640:
            case 18432: {
                if (isSingleFile()) {
                    menuItems.add(R.string.pz);
                }
                break;
            }
            case 17152: {
                if (!isLabelTypeTwo() && !multiSelect) {
                    menuItems.add(R.string.pz);
                }
            }
        }

        // Protected type codes other than 13824 add pz for one item, then dj and md. Unprotected
        // codes get their labels by type below.
        if (PermissionUtils.isProtectedType(fileType)) {
            if (13824 != fileType && !multiSelect) {
                menuItems.add(R.string.pz);
            }

            menuItems.addAll(MenuLabels.getDirExtraLabels());
        } else {
            switch (fileType) {
                case 256: {
                    // Type code 256 ends here with no extra labels.
                    return;
                }
                case 8448:
                case 8960: {
                    // A selection ending in a folder gets dj and md; otherwise i_, dj and md.
                    if (lastIsDir) {
                        menuItems.addAll(MenuLabels.getDirExtraLabels());
                    } else {
                        menuItems.addAll(MenuLabels.getDirLabels());
                    }
                    break;
                }
                case 9472: {
                    if (isApkFile()) {
                        menuItems.addAll(MenuLabels.getDirLabels());
                    }
                    break;
                }
                default: {
                    menuItems.addAll(MenuLabels.getDirLabels());
                }
            }
        }

    }

    private boolean isNotLocked() {
        // Short-circuit order matters: the FolderSizeTracker cast runs only when the type code is
        // 512. The result is false only for a syncing tracker on API 23 or above.
        return fileType != 512 || !((FolderSizeTracker) fileModel).isSyncing() || !AppInfoUtils.isApi23OrAbove();
    }

    private void addRootOptions() {
        switch (fileType) {
            case 256: {
                // ow needs a single item, the root preference on, and RootUtils reporting root.
                if (!multiSelect && PreferenceUtils.getBoolean3(context, "root", false) && RootUtils.isRooted()) {
                    menuItems.add(R.string.ow);
                }
                break;
            }
            case 9472: {
                // Only non-APK entries of type 9472 get these options; system apps skip bv and xp.
                if (!isApkFile()) {
                    if (!isSystemApp()) {
                        if (multiSelect) {
                            menuItems.add(R.string.bv);
                        } else {
                            menuItems.add(R.string.xp);
                        }
                    }

                    if (!multiSelect) {
                        // a3_ depends on the com.android.vending package being installed.
                        if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
                            menuItems.add(R.string.a3_);
                        }

                        menuItems.add(R.string.dk);
                        menuItems.add(R.string.u1);
                    }
                }
                break;
            }
            case 9984:
            case 16640: {
                if (isSingleFile()) {
                    menuItems.add(R.string.o3);
                }
            }
        }

    }

    private void addStoreOptions() {
        // za needs one item of a listed type code whose MIME type is music or video, a path
        // MediaItem supports, a high-speed network, and isGooglePlayServicesAvailable reporting
        // SUCCESS.
        if (!multiSelect) {
            switch (fileType) {
                case 512:
                case 768:
                case 8704:
                case 8960:
                case 16640:
                case 17152:
                case 18432: {
                    String mimeType = this.firstEntity.getMimeType();
                    if ((FileUtils.isMusicPath(mimeType) || FileUtils.isVideoPath(mimeType)) && MediaItem.isSupported(firstEntity.getPath3()) && HttpUtils.isHighSpeedNetwork(context) && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                        this.menuItems.add(R.string.za);
                    }
                }
            }

        }
    }

    public MenuAdapter.MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view; the holder registers this adapter as its click listener.
        RelativeLayout layoutEntity = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.e7, null);
        return new MenuAdapter.MenuViewHolder(layoutEntity, this);
    }

    public void bindHolder(MenuAdapter.MenuViewHolder viewHolder, int position) {
        int resourceId = (Integer) this.menuItems.get(position);
        viewHolder.label.setText(resourceId);
        // The icon map is keyed by the label ID and its value is unboxed, so every ID placed in
        // menuItems needs an entry.
        viewHolder.icon.setImageResource(IconResources.getIconMap().get(Integer.valueOf(resourceId)));
        this.updateDivider(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return this.menuItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        this.bindHolder((MenuAdapter.MenuViewHolder) viewHolder, position);
    }

    @Override
    public void onClick(View v) {
        MenuAdapter.MenuViewHolder viewHolder = (MenuAdapter.MenuViewHolder) v.getTag();
        // The holder comes from the container's tag, and its layout position indexes menuItems.
        // The resource ID itself is the operation code.
        int menuCode = (Integer) menuItems.get(viewHolder.getLayoutPosition());
        UiEvents.bottomOperation(menuCode);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }


    /**
     * Holds the row views. The container carries the click listener and a tag pointing back to
     * this holder, which onClick reads.
     */
    static class MenuViewHolder extends ViewHolder {
        private RelativeLayout divider;
        private TextView label;
        private ImageView icon;
        private RelativeLayout container;


        public MenuViewHolder(View itemView, OnClickListener listener) {
            super(itemView);
            container = ((RelativeLayout) itemView.findViewById(R.id.sx));
            label = ((TextView) itemView.findViewById(R.id.sz));
            icon = ((ImageView) itemView.findViewById(R.id.sy));
            divider = (RelativeLayout) itemView.findViewById(R.id.h7);
            container.setOnClickListener(listener);
            container.setTag(this);
        }
    }

}
