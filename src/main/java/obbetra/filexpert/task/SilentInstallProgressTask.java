/*
 * Installs a list of APK files one after another as a background progress task. doInBackground
 * calls installOnePackage for each file; that method moves the file to a fixed temp name, calls
 * installPackage and moves the file back. installPackage maps the configured install location to a
 * numeric code for FePackage.installPackageSlient. The task result only reflects whether a list
 * was given, since failures for single files are shown by toast.
 */
package obbetra.filexpert.task;

import android.content.Context;

import com.valvolio.java.task.FeProgressTask;

import java.io.File;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.SysInfo;

public class SilentInstallProgressTask extends FeProgressTask<Void, Void, Boolean> {

    private List<File> appList;

    public SilentInstallProgressTask(FileLister mLister, List<File> appList) {
        super(mLister);
        this.appList = appList;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null list fails the task; an empty list succeeds with nothing installed.
        if (appList != null) {
            setMessage("Preparing to install...");
            setMax(appList.size());
            for (File file : appList) {
                installOnePackage(file, mLister);
            }
            // True is returned whatever happened to each file; per-file failures are shown by
            // toast in installOnePackage.
            return true;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            FeUtil.showToast(mLister, R.string.operate_ok);

            try {
                // Any exception from the provider check or the callback is swallowed, so the
                // success toast still stands.
                if (mLister.getCurrentProvider() instanceof ApkItemDataProvider) {
                    ApkItemDataProvider.onShredderDone();
                }
            } catch (Exception e) {

            }
        } else {
            FeUtil.showToast(mLister, R.string.operate_failed);
        }
    }
    
    @Override
    protected void onFinished() {
        super.onFinished();
        FileOperator.releaseDeleteClipboard();
        FileOperator.releaseClipboard();
        refresh();
        FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
    }

    private void installOnePackage(File file, Context ctx) {
        FileLister lister = (FileLister) ctx;
        // Progress advances for every file, including ones skipped as non-APK.
        incrementProgressBy(1);
        // ".apk" must appear after the first character: x.apk gives index 1 and is installed, .apk
        // gives 0 and is skipped, and a.apk.bak also passes.
        if (file.getName().toLowerCase().indexOf(".apk") > 0) {
            setMessage(file.getName());
            // Every install reuses the same temp name, so a leftover from an earlier file is
            // deleted first.
            File temp = new File(FeUtil.getTempDirName(), "temp.apk");
            if (temp.exists()) {
                temp.delete();
            }
            file.renameTo(temp);
            if (!installPackage(temp.getPath(), lister)) {
                FeUtil.showToastSafeWay(file.getPath() + " " + FileLister.getInstance().getString(R.string.install_fail));
            }
            // The file is moved back under its own name whether or not the install succeeded.
            temp.renameTo(file);
        }
    }
    
    public static boolean installPackage(String fullpath, FileLister lister) {
        String loc = FeApp.getSettings().getDefaultApkInstallLocation();
        boolean isSuccessful = false;
        // Below API level 8 the setting is ignored and code 3 is always passed.
        if (SysInfo.getSDKVersion() >= 8) {
            // Install location codes: 3 = auto, 1 = sdcard setting, 2 = flash setting
            int iLoc = 3;
            // A setting that matches none of the three strings keeps the default 3.
            if(loc.compareTo(lister.getString(R.string.apk_auto))==0){
                iLoc = 3;
            }else if(loc.compareTo(lister.getString(R.string.apk_sdcard))==0){
                iLoc = 1;
            }else if(loc.compareTo(lister.getString(R.string.apk_flash))==0){
                iLoc = 2;
            }
            isSuccessful = FePackage.installPackageSlient(fullpath, lister, iLoc);
        } else {
            isSuccessful = FePackage.installPackageSlient(fullpath, lister, 3);
        }
        return isSuccessful;
    }
}
