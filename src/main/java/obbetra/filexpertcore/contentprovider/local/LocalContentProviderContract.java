package obbetra.filexpertcore.contentprovider.local;

import android.net.Uri;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/** URIs of LocalContentProvider. */
public class LocalContentProviderContract {

	public static Uri buildLocalFileUri(String path) {
		return FeContentProviderContractBase.buildLocalFileUri(path);
	}
}
