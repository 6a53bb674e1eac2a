/*
 * Checks whether companion plugin packages are installed, whether they are signed as expected, and
 * what version they are. Two static maps keyed by the Key constants hold each plugin's package
 * name and the MD5 of its expected signature. hasPlugin only tests that the package exists,
 * isPluginUseable also compares the installed signature digest, and getPluginVersion reads the
 * version code. isPluginUseable also has a side effect: it sets the shared isAmazonProkey flag, so
 * that flag means something only after Key.DONATE has been checked.
 */
package obbetra.filexpert.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.AppUtil;
import obbetra.filexpert.util.FePackage;

public final class PluginManager {
	public final static int VERSION = 1;
	public interface Key {
		public final static int DONATE = 1;
		public final static int DONATE_AMAZON = 3;
		public final static int FEILEXPERT = 2;
	}
	
	/**
	 * Key.DONATE_AMAZON has a digest here but no package entry. It serves only as a second
	 * accepted signature for the Key.DONATE package.
	 */
	private final static Map<Integer, String> SignatureMD5Map = new HashMap<Integer, String>();
	public final static Map<Integer, String> SignaturePkgMap = new HashMap<Integer, String>();
	/**
	 * This class only ever sets the flag to true, never back to false. It becomes true when the
	 * DONATE package carries the DONATE_AMAZON signature.
	 */
	public static boolean isAmazonProkey = false;
	
	static {
		SignatureMD5Map.put(Key.DONATE, "084bcfecfe0fae7da7fff74b80820c6b");
		SignatureMD5Map.put(Key.DONATE_AMAZON, "dd835c214122b09b0bb1cd56d158b211"); // Amazon
		SignaturePkgMap.put(Key.DONATE, "com.valvolio.filexpert.donate");
		
		SignatureMD5Map.put(Key.FEILEXPERT, "787c64412f651e4ab0f61e19983fcf9d");
		SignaturePkgMap.put(Key.FEILEXPERT, "obbetra.filexpert");
	}
	
	public static boolean hasPlugin(Integer pluginKey) {
		boolean returnValue = false;
		
		if (SignaturePkgMap != null) {
			String pluginPkg = SignaturePkgMap.get(pluginKey);
			
			if (pluginPkg != null) {
				try {
					// Creating a package context succeeds only when the package is installed.
					// Otherwise NameNotFoundException is caught and the result stays false.
					FeApp.getInstance().createPackageContext(pluginPkg, Context.CONTEXT_IGNORE_SECURITY);
					returnValue = true;
				} catch (PackageManager.NameNotFoundException e) {}
			}
		}
		
		return returnValue;
	}
	
	public static boolean isPluginUseable(Integer pluginKey) {
		boolean returnValue = false;
		
		if (SignaturePkgMap != null) {
			String pluginPkg = SignaturePkgMap.get(pluginKey);
			
			if (pluginPkg != null) {
				// A key needs both a package name and a digest to pass this check; keys missing
				// either return false without querying the PackageManager.
				String trueMd5 = SignatureMD5Map.get(pluginKey);
				
				if (trueMd5 != null) {
					PackageManager pm = FeApp.getInstance().getPackageManager();
					PackageInfo packageInfo;
					
					try {
						packageInfo = pm.getPackageInfo(pluginPkg, PackageManager.GET_SIGNATURES);
					} catch (PackageManager.NameNotFoundException e) {
						return returnValue;
					}
					
					// A package that reports no signatures is treated as unusable, and the digest
					// is not computed.
					if (packageInfo.signatures != null && packageInfo.signatures.length != 0) {
						String md5 = AppUtil.getSignatureMd5(pm, pluginPkg);
						
						// The DONATE package accepts either of two digests. A match on the
						// DONATE_AMAZON digest also sets isAmazonProkey; otherwise the digest must
						// equal the one stored for DONATE.
						if (pluginKey == Key.DONATE) {
							String donate_amazon = SignatureMD5Map.get(Key.DONATE_AMAZON);
							
							if (md5.equals(donate_amazon)) {
								isAmazonProkey = true;
								returnValue = true;
							} else if (md5.equals(trueMd5)) {
								returnValue = true;
							}
						} else {
							returnValue = trueMd5.equals(md5);
						}
					}
				}
			}
		}
		
		return returnValue;
	}

	public static int getPluginVersion(Context context, Integer pluginKey) {
		int version = 0;
		
		if (SignaturePkgMap != null) {
			String pluginPkg = SignaturePkgMap.get(pluginKey);

			if (pluginPkg != null) {
				// Keys with no package name skip this lookup and return 0.
				version = FePackage.getVersionCode(pluginPkg, context.getPackageManager());
			}
		}

		return version;
	}
}
