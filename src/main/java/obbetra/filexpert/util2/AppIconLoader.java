/*
 * Turns app icons into drawables and scaled bitmaps, using a PackageManager fetched once from the
 * application instance. toScaledBitmap makes a bitmap from a drawable and scales it to a square of
 * 40 or 56 dp. getAppIcon finds the AppFolderEntity rows whose folder name matches and loads the
 * icon of the first package that resolves. loadIconFromPath reads the icon from an APK file, or
 * from an installed package when no path is given.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.orm.dao.AppFolderEntity;
import obbetra.filexpert.orm.dao.base.AppFolderDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class AppIconLoader
{
  private static PackageManager packageManager;
  /**
   * Static initializers run in textual order, so appContext is already set when the static block
   * below reads it.
   */
  private static Context appContext = FeApplication.getInstance();
  
  static
  {
    packageManager = appContext.getPackageManager();
  }
  
  public static Bitmap toScaledBitmap(Drawable drawable, Boolean fromHome)
  {
    Bitmap bitmap = null;
    if (drawable != null)
    {
      // A null drawable gives null. fromHome is unboxed, so it must not be null: true gives 40 dp
      // and false gives 56 dp, each side converted by DensityUtils.dpToPx.
      int width = fromHome.booleanValue() ? 40 : 56;
      int height = fromHome.booleanValue() ? 40 : 56;
      if ((Build.VERSION.SDK_INT >= 21) && ((drawable instanceof VectorDrawable)))
      {
        // Vector drawables are rendered at their intrinsic size before scaling
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
      }
      else
      {
        // Other drawables, such as adaptive icons, are rendered onto a bitmap before scaling
        bitmap = ThumbnailLoader.toBitmap(drawable);
      }
      bitmap = ThumbnailLoader.scaleBitmap(bitmap, DensityUtils.dpToPx(width), DensityUtils.dpToPx(height));
    }
    return bitmap;
  }
  
  public static Drawable getAppIcon(String folderName)
  {
    Drawable appIcon = null;
    List<AppFolderEntity> list = DaoManager.getCloudDao().getAppFolderQueryBuilder().where(AppFolderDao.Properties.FolderName.eq(folderName)).list();
    PackageInfo packageInfo = null;
    // Packages are tried in query order. A lookup that throws, such as for a package that is not
    // installed, is ignored and the next row is tried, and the loop stops at the first package
    // found.
    if (list != null) {
      for (AppFolderEntity p : list)
      {
        try
        {
          packageInfo = packageManager.getPackageInfo(p.getPackageName(), 129);
        }
        catch (Exception ignored) {}
        if (packageInfo != null) {
          break;
        }
      }
    }
    if (packageInfo != null) {
      appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
    }
    return appIcon;
  }
  
  public static Drawable loadIconFromPath(String packageName, String path)
  {
    Drawable icon = null;
    try
    {
      if (path != null)
      {
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 1);
        if (packageInfo != null)
        {
          // Pointing both source paths at the archive lets loadIcon read the icon resources from
          // that file.
          packageInfo.applicationInfo.sourceDir = path;
          packageInfo.applicationInfo.publicSourceDir = path;
          icon = packageInfo.applicationInfo.loadIcon(packageManager);
        }
      }
      else
      {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 8192);
        icon = info.loadIcon(packageManager);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return icon;
  }
}
