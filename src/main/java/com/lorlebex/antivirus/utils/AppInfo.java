/*
 * Holds what is known about one installed app (identity, scan verdict, cloud risk score and
 * display data) and ranks apps for display. Equality and hashing use only the package name, while
 * the natural order and the two nested comparators use the score, the virus name and the trust
 * flag. toJSON builds the per-app entry that Scanner sends in a cloud query, and
 * Scanner.parseQueryResult later writes back the score and summary by matching the MD5. toSaveJSON
 * pairs the same identity with the verdict held in the virus name.
 */
package com.lorlebex.antivirus.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Comparable<AppInfo> {
    private String packageName;
    /**
     * Key that Scanner.parseQueryResult matches against the md5 of each cloud result.
     */
    private String md5;

    private String version;
    private String apkPath;
    private String displayName;
    private String virusName;
    private long sizeInBytes;
    private boolean isSystemApp;
    private Drawable icon;
    private String[] permissions;
    private boolean isSelected;
    private boolean isTrusted;
    /**
     * Cloud risk score; 8 or more counts as high risk, and the parser stores -1 when the result
     * has none.
     */
    private int score;
    private String[] summary;

    private boolean isHeartbleedSafe;
    private String sslVersion;
    private boolean isLocalScanned;
    private boolean isVulnerable;

    private String reportUrl;
    private long lastUpdate;

    /**
     * @param name display name
     * @param pn   package name
     */
    public AppInfo(String name, String pn) {
        this(name, pn, "");
    }

    /**
     * The MD5 starts as an empty string, not null, and the selection and local-scan flags start
     * false.
     */
    private AppInfo(String name, String pn, String md5) {
        displayName = name;
        packageName = pn;
        this.md5 = md5;
        isSelected = false;
        isLocalScanned = false;
    }

    @Override
    public int compareTo(AppInfo another) {
        if (this == another) {
            return 0;
        } else {
            return another.score - score;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AppInfo) {
            AppInfo cmp = (AppInfo) o;
            return packageName.equals(cmp.packageName);
        } else {
            return false;
        }
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getScore() {
        return score;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public String getSslVersion() {
        return sslVersion;
    }

    public String[] getSummary() {
        return summary;
    }

    public String getVersion() {
        return version;
    }

    public String getVirusName() {
        return virusName;
    }

    public boolean hasAdwareTool() {
        // Case-sensitive prefix test on the verdict name; a null name counts as no adware or tool.
        return virusName != null && (virusName.startsWith("AdWare") ||
                virusName.startsWith("Tool") || virusName.startsWith("G-Ware") || virusName.startsWith("RiskWare"));
    }

    public boolean hasVirus() {
        // Same prefix test as hasAdwareTool but for Trojan, Virus or Worm names; the two sets of
        // prefixes do not overlap.
        return virusName != null && (virusName.startsWith("Trojan") ||
                virusName.startsWith("Virus") || virusName.startsWith("Worm"));
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    public boolean isHeartbleedSafe() {
        return isHeartbleedSafe;
    }

    public boolean isHighRisk() {
        // A trusted app is never high risk here, whatever its score; isTrulyHighRisk applies the
        // same threshold without the trust flag.
        return !isTrusted && score >= 8;
    }

    public boolean isLocalScanned() {
        return isLocalScanned;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public boolean isTrulyHighRisk() {
        return score >= 8;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public boolean isVulnerable() {
        return isVulnerable;
    }

    public void setApkPath(String containingPath) {
        apkPath = containingPath;
    }

    public void setDisplayName(String n) {
        this.displayName = n;
    }

    public void setHeartbleedSafe(boolean isHeartbleedSafe) {
        this.isHeartbleedSafe = isHeartbleedSafe;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLocalScanned(boolean isLocalScanned) {
        this.isLocalScanned = isLocalScanned;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissions(String[] permissions) {
        // Copies the elements into a new array, so later changes to the caller's array do not
        // reach this object; null stays null.
        List<String> p = new ArrayList<>();
        if (permissions != null) {
            for (String per : permissions) {
                p.add(per);
            }
            this.permissions = p.toArray(new String[p.size()]);
        } else {
            this.permissions = null;
        }

    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public void setSslVersion(String sslVersion) {
        this.sslVersion = sslVersion;
    }

    public void setSummary(String[] summary) {
        this.summary = summary;
    }

    public void setSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public void setTrusted(boolean isTrusted) {
        this.isTrusted = isTrusted;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public void setVulnerable(boolean isVulnerable) {
        this.isVulnerable = isVulnerable;
    }

    public JSONObject toJSON() {
        // Builds the query entry of package name, MD5 and size that Scanner.queryLorleBex puts
        // into the posted data array.
        JSONObject jo = new JSONObject();
        try {
            jo.put("packageName", getPackageName());
            jo.put("MD5", getMd5());
            jo.put("size", getSizeInBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public JSONObject toSaveJSON() {
        // org.json removes a key when the value put is null, so an app without a virus name yields
        // no result key.
        JSONObject jo = new JSONObject();
        try {
            jo.put("packageName", getPackageName());
            jo.put("MD5", getMd5());
            jo.put("result", getVirusName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String toString() {
        return "AppInfo [pn=" + packageName + ", virus=" + virusName + ", trusted=" + isTrusted + ", md5=" + md5 + ", score=" + score + "]";
    }

    /**
     * Sorts apps with a virus first, then non-virus apps with the high-risk ones first, with ties
     * broken by display name.
     */
    public static class AlphabetComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            // This test is false only when o2 has a virus and o1 does not, which is the final
            // branch returning 1.
            if (!o2.hasVirus() || o1.hasVirus()) {
                if (!o2.hasVirus() && o1.hasVirus()) {
                    return -1;
                } else if (o2.hasVirus() && o1.hasVirus()) {
                    return o1.getDisplayName().compareTo(o2.getDisplayName());
                } else {
                    if (o2.isHighRisk() && !o1.isHighRisk()) {
                        return 1;
                    } else if (!o2.isHighRisk() && o1.isHighRisk()) {
                        return -1;
                    } else {
                        return o1.getDisplayName().compareTo(o2.getDisplayName());
                    }
                }
            } else {
                return 1;
            }
        }
    }

    /**
     * Uses the same grouping as AlphabetComparator, but ties are broken by size, largest first:
     * 5000 bytes against 2000 bytes puts the 5000-byte app first.
     */
    public static class SizeComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            if (!o2.hasVirus() || o1.hasVirus()) {
                if (!o2.hasVirus() && o1.hasVirus()) {
                    return -1;
                } else if (o2.hasVirus() && o1.hasVirus()) {
                    return Long.compare(o2.getSizeInBytes(), o1.getSizeInBytes());
                } else {
                    if (o2.isHighRisk() && !o1.isHighRisk()) {
                        return 1;
                    } else if (!o2.isHighRisk() && o1.isHighRisk()) {
                        return -1;
                    } else {
                        return Long.compare(o2.getSizeInBytes(), o1.getSizeInBytes());
                    }
                }
            } else {
                return 1;
            }
        }
    }
}
