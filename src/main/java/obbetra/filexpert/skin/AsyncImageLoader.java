/*
 * Loads skin icons off the UI thread, keeping decoded drawables in a synchronized map keyed by
 * icon URL. loadDrawable starts a thread that calls loadImageFromUrl, which reads the icon from
 * the skin cache folder when its file exists and otherwise downloads it into that file first. A
 * non-null result is cached and handed to the callback, while getDrawable and putDrawable read and
 * fill the same map.
 */
package obbetra.filexpert.skin;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.VfsFileOperator;

/**
 * 皮肤图标异步线程加载
 * 
 * 
 */
public class AsyncImageLoader {
	// 图标缓冲
	private Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());

	AsyncImageLoader() {
	}

	/**
	 * 从缓冲获取图标
	 * 
	 * @param iconUrl
	 * @return 缓冲的图标，没有则为null
	 */
	Drawable getDrawable(String iconUrl) {
		Drawable drawable = imageCache.get(iconUrl);
		return drawable;
	}

	/**
	 * 从网络获取图片
	 * 
	 * @param skin
	 * @param imageCallback
	 */
	void loadDrawable(final Skin skin, final ImageCallback imageCallback) {
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				drawable = loadImageFromUrl(skin);
				if (drawable != null) {
					imageCache.put(skin.iconUrl, drawable);
				}
				// The callback runs on the loader thread, and it receives null when loading
				// failed.
				imageCallback.imageLoaded(drawable);
			}
		}.start();
		return;
	}

	/**
	 * 缓冲图标文件对象
	 * 
	 * @param url
	 *            下载url
	 * @param dr
	 *            对应的drawable
	 */
	void putDrawable(String url, Drawable dr) {
		this.imageCache.put(url, dr);
	}

	/**
	 * 获取图标，优先使用缓存文件，否则下载
	 * 
	 * @param skin
	 * @return
	 */
	Drawable loadImageFromUrl(Skin skin) {
		// 从存在的文件生成
		File iconFile = new File(SkinManage.skinCachePath + skin.getCacheIconName());
		// A file from an earlier download is reused without looking at the URL, so the name from
		// getCacheIconName alone decides the cache hit.
		if (iconFile.exists()) {
			return Drawable.createFromPath(iconFile.getAbsolutePath());
		}
		// 从网络下载
		URL m;
		InputStream i = null;
		FileOutputStream out = null;
		try {
			m = new URL(skin.iconUrl);
			i = m.openStream();
			out = new FileOutputStream(iconFile);
			byte[] buf = new byte[4096 * 4];
			int len;
			while ((len = i.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return Drawable.createFromPath(iconFile.getAbsolutePath());
		} catch (MalformedURLException e) {
			FeUtil.FeLog("Download the Skin Icon failed: MalformedURLException", e.getMessage());
		} catch (IOException e) {
			FeUtil.FeLog("Download the Skin Icon failed: IOException", e.getMessage());
			// The partial file is deleted so a later call does not take it as a cached icon; after
			// a malformed URL no file was opened, so nothing is deleted.
			iconFile.delete();
		} catch (Throwable e) {
			FeUtil.FeLog("Download the Skin Icon failed", e.getMessage());
			iconFile.delete();
		} finally {
			VfsFileOperator.closeCloseable(i, out);
		}
		return null;
	}

	/**
	 * 回调事件
	 * 
	 * 
	 */
	interface ImageCallback {
		void imageLoaded(Drawable drawable);
	}
}
