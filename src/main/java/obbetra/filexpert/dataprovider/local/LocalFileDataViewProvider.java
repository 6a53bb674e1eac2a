/*
 * Binds the entries of a LocalFileDataProviderBase to list rows and grid cells by position,
 * reading name, path and FeLogicFile through the provider's index accessors. List rows also get a
 * size and date line unless simple list mode is on; both row kinds tag the icon view with the path
 * and choose an icon from the entry's type. It also supplies the tab title and path text, and
 * hands out the data provider's drag listener, which the long-click drag code in
 * LocalFileDataProviderBase casts and uses.
 */
package obbetra.filexpert.dataprovider.local;

import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeDragDropListener;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;

public class LocalFileDataViewProvider extends ThumbDataViewProviderBase
        implements FeDragDropListener {

    public LocalFileDataViewProvider(LegacyPageData<?> tab, LegacyDataProviderBase dataProvider) {
        super(tab, dataProvider);
    }

    /**
     * Leaves the tab and data source unset; only the other constructor passes them to the base
     * class.
     */
    public LocalFileDataViewProvider() {

    }

    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder holder, int position) {
        LocalFileDataProviderBase dp = (LocalFileDataProviderBase) getDataSource();
        String path = dp.getPath(position);

        // Simple list mode shows only name and icon.
        if (isSimpleList()) {
            holder.tv_file_info.setVisibility(View.GONE);
        } else {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            if (path != null) {
                try {
                    FeLogicFile f = dp.getFile(position);
                    if (f != null) {
                        // Directories show only the modified date; files show the size text, then
                        // " | ", then the date text.
                        if (f.getType() == FeLogicFile.TYPE_DIR) {
                            holder.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified()));
                        } else {
                            holder.tv_file_info.setText(FeUtil.getPrettyFileSize(f.length()) + " | " + FeUtil.getLastModifiedString(f.lastModified()));
                        }
                    }
                } catch (Exception e) {
                    holder.tv_file_info.setVisibility(View.GONE);
                }
            } else {
                holder.tv_file_info.setVisibility(View.GONE);
            }
        }

        holder.tv.setText(dp.getName(position));
        holder.iv.setTag(path);
        setItemImageView(holder.iv, position);
    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder holder, int position) {
        LocalFileDataProviderBase p = (LocalFileDataProviderBase) getDataSource();
        String path = p.getPath(position);
        holder.iv.setTag(path);
        holder.tv.setText(p.getName(position));
        setItemImageView(holder.iv, position);
    }

    private void setItemImageView(ImageView iv, int position) {
        LocalFileDataProviderBase provider = (LocalFileDataProviderBase) getDataSource();
        FeLogicFile file = provider.getFile(position);
        int type = file.getType();
        // types 1 and 2 are shown with the folder icon
        boolean adapter = type != 1 && type != 2;
        if (!adapter) {
            iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
        } else if (file.getAttachedDataProvider() instanceof LocalRootFileDataProvider) {
            LocalRootFileDataProvider lrp = (LocalRootFileDataProvider) file.getAttachedDataProvider();
            RootFile rf = lrp.getRootFile(position);
            if (rf.getSubType() == 99) {
                setImageBasedOnFileType(position, iv);
            } else {
                iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_file_empty));
            }
        } else {
            setImageBasedOnFileType(position, iv);
        }
    }

    @Override
    public String getReadablePath() {
        String path = ((LocalFileDataProviderBase) getDataSource()).getReadablePath();
        // A null path, before any directory is loaded, is shown as an empty string.
        if (path == null) {
            path = "";
        }
        return path;
    }

    @Override
    public String getTabName() {
        LocalFileDataProviderBase lp = (LocalFileDataProviderBase) getDataSource();
        String path = lp.getReadablePath();
        // Before any directory is loaded the tab shows the generic directory label; after that,
        // the name taken from the path by DirTreeHelper.
        return path == null ? getLister().getString(R.string.file_dir) : DirTreeHelper.getNameFromPath(path);


    }

    @Override
    public int getMenuBarId() {
        return 456;
    }

    @Override
    public View.OnDragListener getListener() {
        FeDataProvider fdp = getDataSource();
        View.OnDragListener dragDropListener;
        // Only legacy data providers expose a drag listener; for any other provider this returns
        // null.
        if (fdp instanceof LegacyDataProviderBase) {
            LegacyDataProviderBase ldp = (LegacyDataProviderBase) fdp;
            dragDropListener = ldp.getDragDropListener();
        } else {
            dragDropListener = null;
        }
        return dragDropListener;
    }
}
