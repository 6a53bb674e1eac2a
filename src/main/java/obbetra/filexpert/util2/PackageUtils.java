/*
 * Static helpers around installed apps and APK files. They back up APKs into the folder stored
 * under app_backup_path or the default backup dir, launch, install and uninstall apps through
 * system intents, and open an app's store page. They also read package info from archives or
 * installed packages, and copy a signing certificate's key and serial to the clipboard. The public
 * statics installCounter and pendingInstalls are shared state. waitForPendingInstalls counts
 * against them and resets them, together with ApkReceiver.removedCount, once its background check
 * ends. The first three methods pass straight to the helper class of the same simple name.
 */
package obbetra.filexpert.util2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.receiver.ApkReceiver;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.home.MainActivity;

public class PackageUtils
{
  /**
   * Counts calls to waitForPendingInstalls since the last reset and is compared with the size of
   * pendingInstalls; nothing in this class adds to that list.
   */
  public static int installCounter = 0;
  public static List pendingInstalls = new ArrayList();

  public static boolean isInstalled(String packageName, PackageManager pm)
  {
    // The helper class is fully qualified because it shares this class's simple name.
    return obbetra.filexpert.helper.PackageUtils.isInstalled(packageName, pm);
  }

  public static boolean isInstalled(String packageName, PackageManager pm, int versionCode)
  {
    return obbetra.filexpert.helper.PackageUtils.isInstalled(packageName, pm, versionCode);
  }

  public static PackageInfo getPackageArchiveInfo(Context context, String apkPath)
  {
    return obbetra.filexpert.helper.PackageUtils.getPackageArchiveInfo(context, apkPath);
  }
  
  public static boolean backupApkFile(String filename, String version, String sourcePath)
  {
    // A null source gives false, but a source path that does not exist gives true without copying
    // anything.
    if (sourcePath != null)
    {
      File sourceFile = new File(sourcePath);
      if (sourceFile.exists()) {
        try
        {
          String backupPath = PreferenceUtils.getString2("app_backup_path", FileUtils2.getDefaultBackupDir());
          File backupDirectory = new File(backupPath);
          if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
          }
          // Names ending in apk, other than base.apk, keep their name; others get the version
          // appended, so base.apk with version 1.2 becomes base.apk_1.2.apk. A name with no dot
          // counts as its own suffix, so app becomes app_1.2.apk.
          String suffix = filename.substring(filename.lastIndexOf(".") + 1);
          File destFile;
          if ((suffix.equals("apk")) && (!filename.equals("base.apk"))) {
            destFile = new File(backupPath + "/" + filename);
          } else {
            destFile = new File(backupPath + "/" + filename + "_" + version + ".apk");
          }
          // An existing destination is replaced by the path FileUtils.getUniquePath derives from
          // it.
          if (destFile.exists())
          {
            String newFilename = FileUtils.getUniquePath(destFile.getAbsolutePath());
            destFile = new File(newFilename);
          }
          BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(destFile));
          try
          {
            FileInputStream fss = new FileInputStream(sourceFile);
            
            FileUtils.copyStream(fss, fos, 0, null);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return false;
          }
          // true is returned once copyStream returns without throwing.
          return true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  public static void backupApp(FileInfo info)
  {
    if (info != null) {
      try
      {
        String filename = info.getName();
        String backupPath = PreferenceUtils.getString2("app_backup_path", FileUtils2.getDefaultBackupDir());
        File backupDirectory = new File(backupPath);
        if (!backupDirectory.exists()) {
          backupDirectory.mkdirs();
        }
        String suffix = filename.substring(filename.lastIndexOf(".") + 1);
        File destFile;
        if ((suffix.equals("apk")) && (!filename.equals("base.apk"))) {
          destFile = new File(backupPath + "/" + filename);
        } else {
          // Unlike backupApkFile, the version comes from the file's versionName property, and no
          // result is reported; failures are only printed.
          destFile = new File(backupPath + "/" + filename + "_" + info.getProperties("versionName").getString("versionName") + ".apk");
        }
        if (destFile.exists())
        {
          String newFilename = FileUtils.getUniquePath(destFile.getAbsolutePath());
          destFile = new File(newFilename);
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(destFile));
        try
        {
          InputStream inputStream = info.openInputStream();
          
          FileUtils.copyStream(inputStream, fos, 0, null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static void launchApp(Context context, String packageName)
  {
    try
    {
      PackageManager pm = context.getPackageManager();
      Intent i = pm.getLaunchIntentForPackage(packageName);
      // Any failure to resolve or start the launch intent is only printed.
      context.startActivity(i);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static PackageInfo getPackageInfoForPath(Context context, String path)
  {
    PackageInfo info = null;
    // Paths that VolumeManager reports as being in the USB root are skipped and give null.
    if (!VolumeManager.getInstance().isInUsbRoot(path))
    {
      PackageManager packageManager = context.getPackageManager();
      info = packageManager.getPackageArchiveInfo(path, 129);
      if (info != null) {
        try
        {
          // The archive's info is swapped for the installed package's info; if the package is not
          // installed, the archive info is kept.
          info = packageManager.getPackageInfo(info.packageName, 8192);
        }
        catch (PackageManager.NameNotFoundException e)
        {
          e.printStackTrace();
        }
      }
    }
    return info;
  }
  
  public static void waitForPendingInstalls(MainActivity activity)
  {
    installCounter++;
    int size = pendingInstalls.size();
    // The check starts only on the call that brings the counter level with a non-empty list. With
    // three pending installs, the first two calls only count and the third starts the check.
    if ((size > 0) && (installCounter > 0) && (installCounter == size)) {
      Observable.just(Integer.valueOf(size)).observeOn(Schedulers.newThread()).map(new Func1<Integer, Boolean>()
      {
        @Override
        public Boolean call(Integer count)
        {
          // Give the receiver a moment to report the removed packages
          int attempts = 0;
          // There is at most one completed one-second sleep: the loop ends once attempts reaches 1
          // or the receiver's count matches. An interrupted sleep does not count as an attempt.
          while ((attempts != 1) && (ApkReceiver.removedCount != count.intValue())) {
            try
            {
              Thread.sleep(1000L);
              attempts++;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          // The result is false only when the removed count differs from count and is zero or
          // less: count 3 with 2 removed gives true, and with 0 removed gives false.
          return (ApkReceiver.removedCount != count.intValue()) && (ApkReceiver.removedCount <= 0) ? Boolean.valueOf(false) : Boolean.valueOf(true);
        }
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
      {
        @Override
        public void call(Boolean result)
        {
          if (PackageUtils.pendingInstalls.size() == 1) {}
          // The shared state is reset whatever the result, so the next round of
          // waitForPendingInstalls starts from zero.
          PackageUtils.pendingInstalls.clear();
          PackageUtils.installCounter = 0;
          ApkReceiver.removedCount = 0;
        }
      }, new Action1<Throwable>()
      {
        @Override
        public void call(Throwable e)
        {
          e.printStackTrace();
        }
      });
    }
  }
  
  public static void uninstallPackage(Context context, String packageName)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    // The second setAction replaces the first, so the intent's action is DELETE.
    intent.setAction("android.intent.action.DELETE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setData(Uri.parse("package:" + packageName));
    context.startActivity(intent);
  }
  
  public static void uninstallPackageForResult(Activity activity, String packageName)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setAction("android.intent.action.DELETE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setData(Uri.parse("package:" + packageName));
    // The result comes back to the activity's onActivityResult under request code 6.
    activity.startActivityForResult(intent, 6);
  }
  
  public static void installApk(Context context, String filepath)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
    context.startActivity(intent);
  }
  
  public static boolean isPackageInstalled(Context context, String packageName)
  {
    try
    {
      // Scans the whole installed list linearly; any exception from the package manager gives
      // false.
      List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
      for (Iterator<PackageInfo> iterator = packages.iterator(); iterator.hasNext();)
      {
        if (iterator.next().packageName.equals(packageName)) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public static void openInMarket(Context context, String packageName)
  {
    // Nothing is opened unless the com.android.vending package is installed; the referrer value is
    // already percent-encoded.
    if (isPackageInstalled(context, "com.android.vending"))
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      String url = "market://details?id=" + packageName + "&referrer=" + "utm_source%3DFe";
      intent.setPackage("com.android.vending");
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
    }
  }
  
  public static String getSourceDir(Context ctx, String packageName)
  {
    PackageManager manager = ctx.getPackageManager();
    try
    {
      ApplicationInfo info = manager.getApplicationInfo(packageName, 8192);
      return info != null ? info.sourceDir : null;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static void listApkEntries(Context ctx, String packageName)
    throws IOException
  {
    String srcDir = getSourceDir(ctx, packageName);
    if (srcDir != null)
    {
      File pkgFile = new File(srcDir);
      if (pkgFile.exists())
      {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(pkgFile));
        try
        {
        List entryNames = new ArrayList();
        // getNextEntry returns null after the last entry, which ends the loop, and the stream is
        // closed in finally. A missing package or file returns without reading anything.
        for (;;)
        {
          ZipEntry entry = zis.getNextEntry();
          if (entry == null) {
            break;
          }
          entryNames.add(entry.getName());
        }
        }
        finally
        {
          zis.close();
        }
      }
    }
  }
  
  public static void copySignatureInfo(Context ctx, String packageName, SelectionHost selection)
  {
    // An empty or null name, or a package that is not found, returns without copying.
    if ((packageName == null) || (packageName.length() == 0)) {
      return;
    }
    PackageManager pm = ctx.getPackageManager();
    PackageInfo packageInfo = null;
    try
    {
      packageInfo = pm.getPackageInfo(packageName, 64);
      if (packageInfo == null) {
        return;
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return;
    }
    Signature[] signatures = packageInfo.signatures;
    try
    {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      // Only the first signature is used. The clipboard text joins the public key's string and the
      // serial number as pubKey:...,signNumber:..., and selection.updateItem is called with item 1
      // and the message resource only after the copy. A CertificateException is printed and
      // nothing is copied.
      X509Certificate cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
      String pubKey = cert.getPublicKey().toString();
      String signNumber = cert.getSerialNumber().toString();
      ClipboardManager clipboardManager = (ClipboardManager)ctx.getSystemService("clipboard");
      clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "pubKey:" + pubKey + ",signNumber:" + signNumber));
      Bundle data = new Bundle();
      data.putInt("msg_content", R.string.dl);
      selection.updateItem(1, data);
    }
    catch (CertificateException e)
    {
      e.printStackTrace();
    }
  }
}
