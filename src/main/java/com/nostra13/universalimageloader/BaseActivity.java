package com.nostra13.universalimageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.holoeverywhere.app.Activity;

/**
 * Base class for Activities that use the image loader.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Every subclass shares the one ImageLoader singleton instead of creating its own.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
