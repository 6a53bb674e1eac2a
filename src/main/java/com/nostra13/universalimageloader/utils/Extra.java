package com.nostra13.universalimageloader.utils;

/**
 * Links keys which are used for extras transmission
 * 
 */
public class Extra {

	/**
	 * Keys carry the package name so they do not clash with other intent extras.
	 */
	public static final String IMAGES = "com.nostra13.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.universalimageloader.IMAGE_POSITION";
}
