package com.valvolio.util;

/**
 * The store of the app's service keys, read by slot. The keys are not part of this source, so
 * this form holds none: every slot answers null, which AccessKeyMgr passes on as "no key".
 */
public class Tools {

	private Tools() {
	}

	public static String aaa(int slot, String fallback) {
		return null;
	}
}
