package obbetra.filexpert.dataprovider.clss.pin;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A promoted app shown among the class page's entries. Promotions come from the ad service,
 * which is not part of this build: the list stays empty, so the class page shows no promoted
 * entry.
 */
public class Pin {
	/** The promoted apps loaded so far. */
	public static List<Pin> lists = new ArrayList<Pin>();

	public String name;
	/** The name in each language, by language key. */
	public HashMap<String, String> lang;
	public String pkgName;
	public String apkUrl;
	public String iconUrl;
	public String iconCachePath;
	/** The page (screen) of the class page that shows this entry. */
	public int scr;
	public AtomicBoolean hasIcon = new AtomicBoolean(false);
	public AtomicBoolean isIconDownloadFinished = new AtomicBoolean(true);

	/** Loads the promotions of the ad service into lists; with no ad service, none. */
	public static void getPins(String lang, Context context) {
	}

	/** Shows the icon at url in iv once loaded; with no ad service there is none to load. */
	public static void asyncloadImage(ImageView iv, String url) {
	}
}
