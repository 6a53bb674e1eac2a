/*
 * Holds the fixed lookup tables the cloud feature reads. The static initializer fills all of them
 * once, when the class is first used: error keys to numeric codes, codes to string resources,
 * share-library platform names to short provider keys, drawables to strings, an ordered drawable
 * list, drawables to platform classes, and category names. Each getter returns the shared mutable
 * instance, so a change made by one caller is seen by every other caller.
 */
package obbetra.filexpert.model.implement.net.gcloud;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;

public class CloudConstants {

	/**
	 * Error keys map to codes 1 to 4, and errorMessages uses those same numbers as its keys.
	 */
	private static android.support.v4.util.ArrayMap errorCodes;

	private static android.support.v4.util.ArrayMap errorMessages;

	private static android.support.v4.util.ArrayMap providerNames;

	private static android.support.v4.util.ArrayMap iconResources;

	private static List iconResourceList;

	private static android.support.v4.util.ArrayMap providerClasses;

	public static ArrayList categories;
	
	static {
		errorCodes = new android.support.v4.util.ArrayMap();
		errorCodes.put("Error_AccountExist", 1);
		errorCodes.put("Error_NoAccount", 2);
		errorCodes.put("Error_Password", 3);
		errorCodes.put("Error_Other", 4);

		// Codes 0 to 6 and 8 have a message. Any other code, such as 7, gets null from get, so
		// callers must handle a missing entry.
		errorMessages = new android.support.v4.util.ArrayMap();
		errorMessages.put(0, R.string.lx);
		errorMessages.put(1, R.string.gi);
		errorMessages.put(2, R.string.gf);
		errorMessages.put(3, R.string.gl);
		errorMessages.put(6, R.string.bo);
		errorMessages.put(4, R.string.gg);
		errorMessages.put(5, R.string.n2);
		errorMessages.put(8, R.string.a0q);

		// Keys are the share library's platform NAME constants, except Google, which uses the
		// literal "GooglePlus".
		providerNames = new android.support.v4.util.ArrayMap();
		providerNames.put(QQ.NAME, "qq");
		providerNames.put(SinaWeibo.NAME, "weibo");
		providerNames.put(Facebook.NAME, "facebook");
		providerNames.put(Twitter.NAME, "twitter");
		providerNames.put("GooglePlus", "google");
		providerNames.put(Wechat.NAME, "wechat");
		
		iconResources = new android.support.v4.util.ArrayMap();
		iconResources.put(R.drawable.qa,  R.string.yr);
		iconResources.put(R.drawable.o5,    R.string.a3z);
		iconResources.put(R.drawable.qb, R.string.a7m);
		iconResources.put(R.drawable.jb,   R.string.a36);
		iconResources.put(R.drawable.pt,  R.string.a7a);
		iconResources.put(R.drawable.io,   R.string.a2s);

		// Holds the same six drawables as iconResources in a fixed order, which a map lookup does
		// not provide.
		iconResourceList = new ArrayList();
		iconResourceList.add(R.drawable.qa);
		iconResourceList.add(R.drawable.o5);
		iconResourceList.add(R.drawable.qb);
		iconResourceList.add(R.drawable.jb);
		iconResourceList.add(R.drawable.pt);
		iconResourceList.add(R.drawable.io);
		
		// Only five of the six icons have a platform class, so get(R.drawable.jb) returns null.
		providerClasses = new android.support.v4.util.ArrayMap();
		providerClasses.put(R.drawable.o5, QQ.class);
		providerClasses.put(R.drawable.qa, SinaWeibo.class);
		providerClasses.put(R.drawable.qb, Wechat.class);
		providerClasses.put(R.drawable.io, Facebook.class);
		providerClasses.put(R.drawable.pt, Twitter.class);
		
		// The list has nine names with "all" first. It is also reachable through the public field,
		// not only through getCategories.
		categories = new ArrayList();
		
		categories.add("all");
		categories.add("App");
		categories.add("Pic");
		categories.add("Audio");
		categories.add("Video");
		categories.add("Doc");
		categories.add("Zip");
		categories.add("QuickSend");
		categories.add("Download");
	}

	public static android.support.v4.util.ArrayMap getErrorCodes() {
		return CloudConstants.errorCodes;
	}

	public static android.support.v4.util.ArrayMap getErrorMessages() {
		return CloudConstants.errorMessages;
	}

	public static android.support.v4.util.ArrayMap getProviderNames() {
		return CloudConstants.providerNames;
	}

	public static android.support.v4.util.ArrayMap getProviderClasses() {
		return CloudConstants.providerClasses;
	}

	public static ArrayList getCategories() {
		return CloudConstants.categories;
	}

	public static android.support.v4.util.ArrayMap getIconResources() {
		return iconResources;
	}
	
	public static List getIconResourceList() {
		return iconResourceList;
	}
}
