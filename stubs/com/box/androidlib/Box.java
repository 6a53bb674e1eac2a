/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib;

import com.box.androidlib.DAO.BoxFile;

public class Box {
	private Box() {
	}

	public static Class<? extends BoxFile> getBoxFileClass() {
		return BoxFile.class;
	}
}
