/*
 * Handles a click on an app-list entry. An APK file is opened from its source path and recorded
 * with its list position. An installed package opens the system app-details screen, and a package
 * that is not installed makes the home fragment restore its state with a null bundle.
 */
package obbetra.filexpert.view.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.home.HomeFragment;

public class AppItemPresenter extends ItemClickHandler{
    /**
     * Read once from the fragment at construction, so the fragment must already have a context at
     * that point.
     */
    private Context context;


    public AppItemPresenter(HomeFragment homeFragment) {
        super(homeFragment);
        context = homeFragment.getContext();
    }

    @Override
    protected void openEntry(FileItemHolder viewHolder) {
        Bundle bundle = viewHolder.getFileInfo().getProperties("is_apk_file");
        boolean isApk = bundle.getBoolean("is_apk_file");
        if (isApk) {
            String key = viewHolder.getThumbnailKey();
            openWithOperation(viewHolder.getFileInfo().getProperties("sourcePath").getString("sourcePath"), key);
            // The record is saved after the open request, and the return that follows keeps APK
            // entries off the package-name path below.
            saveItemRecord(viewHolder.getFileInfo(), viewHolder.getLayoutPosition());
            return;
        }
        String packageName;
        bundle = viewHolder.getFileInfo().getProperties("packageName");
        packageName = bundle.getString("packageName");

        // The package manager comes from the context stored at construction, so the check reflects
        // what is installed at click time.
        final boolean isPackageInstalled = PackageUtils2.isPackageInstalled(packageName, context.getPackageManager());
        if (isPackageInstalled) {
            Intent intent = new Intent();
            Uri uri = Uri.parse("package:" + packageName);
            intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            intent.setData( uri );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        } else {
            home.restoreState((Bundle) null);
        }
    }
}
