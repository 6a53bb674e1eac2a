/*
 * Loads skin icons on a background thread and caches them twice: in memory in a synchronized map
 * keyed by icon URL, and on disk under ThemeManagerPagaData.skinCachePath. loadDrawable starts a
 * new thread that calls loadImageFromUrl, stores a non-null result in the map under skin.iconUrl,
 * then calls the callback. getDrawable and putDrawable read and write that same map.
 * loadImageFromUrl decodes the cached file if it exists and downloads only when it does not.
 */
package obbetra.filexpert.pagertab.pagedata.thememanager;

import android.graphics.drawable.Drawable;

import com.valvolio.java.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.util.VfsFileOperator;

public class AsyncImageLoader {
	interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	private Map<String, Drawable> imageCache = 
			Collections.synchronizedMap(new HashMap<String, Drawable>());

	AsyncImageLoader() {
	}

	/**
	 * A pure cache lookup: returns null on a miss and never starts a load; callers use
	 * loadDrawable for that.
	 */
	Drawable getDrawable(String imageUrl) {
		Drawable drawable = imageCache.get(imageUrl);
		if (drawable != null) {
			return drawable;
		}
		return null;
	}

	void loadDrawable(final Skin skin, final ImageCallback imageCallback) {
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(skin);
				if (drawable != null) {
					imageCache.put(skin.iconUrl, drawable);
				}
				// Runs on the worker thread, not the caller's, and is also called with null when
				// loading failed.
				imageCallback.imageLoaded(drawable);
			}
		}.start();

		
	}

	void putDrawable(String url, Drawable drawable){
		imageCache.put(url, drawable);
	}
	Drawable loadImageFromUrl(final Skin skin) {
		FileOutputStream fos = null;
		InputStream is = null;
		Drawable d = null;
		
		// Named by getCacheIconName, so every skin with the same last package segment shares one
		// cached file.
		final File ret = new File(ThemeManagerPagaData.skinCachePath + skin.getCacheIconName());
		
		if(ret.exists()){
			d = Drawable.createFromPath(ret.getAbsolutePath());
		}else{
			try {
				is = new URL(skin.iconUrl).openStream();
				fos = new FileOutputStream(ret);
				
				byte[] buffer = new byte[16384];
				while(true)
				{
					int count = is.read(buffer);
					if(count == -1)
					{
						// The drawable is decoded from the file just written rather than from the
						// stream, so the cached file and the result always match.
						d = Drawable.createFromPath(ret.getAbsolutePath());
						break;
					}
					fos.write(buffer, 0, count);
				}
			} catch (MalformedURLException e) {
				L.d("Download the Skin Icon failed: MalformedURLException", e.getMessage());
			} catch (IOException e) {
				L.d("Download the Skin Icon failed: IOException", e.getMessage());
				// Removes the partly written file, so the exists() check on the next call does not
				// decode a truncated icon.
				ret.delete();
			} catch (Throwable e){
				L.d("Download the Skin Icon failed", e.getMessage());
			} finally{
				VfsFileOperator.closeCloseable(is,fos);
			}
		}
		return d;
	}
}
