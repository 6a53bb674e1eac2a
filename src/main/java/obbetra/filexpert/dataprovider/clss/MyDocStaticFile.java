/*
 * Holds two process-wide, lazily created sparse arrays of file lists, one for ebooks and one for
 * documents. The getters create a map on first use, so the init methods are optional, and destroy
 * drops both maps so the next getter call starts empty.
 */
package obbetra.filexpert.dataprovider.clss;

import android.util.SparseArray;

import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

public class MyDocStaticFile {
	private static SparseArray<List<FeLogicFile>> itemEbookMap;
	private static SparseArray<List<FeLogicFile>> itemDocMap;

	public static void initEbookMap() {
		if (itemEbookMap == null)
			itemEbookMap = new SparseArray<List<FeLogicFile>>();
	}

	public static void initDocMap() {
		if (itemDocMap == null)
			itemDocMap = new SparseArray<List<FeLogicFile>>();
	}

	public static SparseArray<List<FeLogicFile>> getEbookMap() {
		if (itemEbookMap == null)
			itemEbookMap = new SparseArray<List<FeLogicFile>>();
		return itemEbookMap;
	}

	public static SparseArray<List<FeLogicFile>> getDocMap() {
		if (itemDocMap == null)
			itemDocMap = new SparseArray<List<FeLogicFile>>();
		return itemDocMap;
	}

	/**
	 * After this, getEbookMap and getDocMap return new empty maps rather than the old contents.
	 */
	public static void destroy() {
		if (itemEbookMap != null)
			itemEbookMap = null;

		if (itemDocMap != null)
			itemDocMap = null;
	}
}
