package obbetra.filexpert.common.config;

import android.support.v4.util.ArrayMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages the startup scan looks for (package name to the value it stands for), and the values
 * of those found installed by the last scan.
 */
public class PackageConfig {

    public static final ArrayMap<String, String> packageMap = new ArrayMap<String, String>();

    public static final Set<String> installedValues = new HashSet<String>();
}
