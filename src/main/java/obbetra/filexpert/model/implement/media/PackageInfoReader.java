/*
 * Copies identifying details of one installed package into a Bundle: its name, uid, version name,
 * an MD5 hex of its first signing certificate, its source path, its install and update times
 * formatted as "yyyy-MM-dd HH:mm", and its target SDK level.
 */
package obbetra.filexpert.model.implement.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.HashUtils;

public class PackageInfoReader {

    public static void fillPackageInfo(Context context, String packageName, Bundle bundle) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find packages removed but kept with
            // data; if it still fails, the method returns before writing any key.
            pi = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bundle.putString("packageName", packageName);
        bundle.putInt("uid", pi.applicationInfo.uid);
        bundle.putString("versionName", pi.versionName);

        String[] signatures = new String[pi.signatures.length];
        int i = 0;
        for (Signature s : pi.signatures) {
            if (i == 0) {
                // Only the first signature's bytes are hashed, so "signatureInfo" describes a
                // single certificate.
                bundle.putString("signatureInfo", HashUtils.md5HexOfBytes(s.toByteArray()));
            } else {
                signatures[i] = s.toCharsString();
            }
            i++;
        }

        bundle.putString("sourcePath", pi.applicationInfo.sourceDir);
        bundle.putString("install_time", DateUtils.formatTime(pi.firstInstallTime, "yyyy-MM-dd HH:mm"));
        bundle.putString("update_time", DateUtils.formatTime(pi.lastUpdateTime, "yyyy-MM-dd HH:mm"));
        bundle.putInt("target_sdk_version", pi.applicationInfo.targetSdkVersion);
    }
}
