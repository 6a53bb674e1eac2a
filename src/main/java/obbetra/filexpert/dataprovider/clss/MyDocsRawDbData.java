/*
 * Caches file lists by an integer mark and records which tabs reference each mark. setData stores
 * a filtered list and adds the tab to the mark's references, and cleanRef removes one tab and then
 * drops every mark whose reference list became empty. For example, setData(3, a, 1) and setData(3,
 * b, 2) leave refs [1, 2]; cleanRef(3, 1) keeps the data, and cleanRef(3, 2) removes mark 3.
 * currentMark, the mark last used by getData or setData, is the one the two-argument renameRawData
 * works on.
 */
package obbetra.filexpert.dataprovider.clss;

import com.valvolio.java.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.FileUtils;

public class MyDocsRawDbData {
	public static final int MUSIC_RAW_DATA = 3;
	/**
	 * -1 means no mark has been read or written yet, so the two-argument rename does nothing.
	 */
	private int currentMark = -1;

	private Map<Integer, List<FeLogicFile>> data;

	private Map<Integer, List<Integer>> ref;

	public MyDocsRawDbData() {
		super();
		data = new HashMap<Integer, List<FeLogicFile>>();
		ref = new HashMap<Integer, List<Integer>>();
	}

	public List<FeLogicFile> getData(int mark) {
		currentMark = mark;
		List<FeLogicFile> result = data.get(mark);
		result = FileUtils.getValidData(result);
		return result;
	}

	public void setData(int mark, List<FeLogicFile> rawData, int tab) {
		currentMark = mark;
		rawData = FileUtils.getValidData(rawData);
		data.put(mark, rawData);

		List<Integer> refSet = ref.get(mark);
		if (refSet == null) {
			refSet = new ArrayList<Integer>();
			refSet.add(tab);
			ref.put(mark, refSet);
		} else {
			if (!refSet.contains(tab)) {
				refSet.add(tab);
			}
		}
	}

	public void cleanRef(int mark, int tab) {
		List<Integer> refSet = ref.get(mark);
		if (refSet != null && !refSet.isEmpty()) {
			try {
				// Boxing the tab makes List.remove match by value instead of treating the int as
				// an index.
				refSet.remove(new Integer(tab));
			} catch (Throwable t) {
				L.d("Exception in MyDocsRawDbData.cleanRef(int mark, int tab)", t.getMessage());
			}
		}
		cleanDataIfPossibile();
	}

	// Drops the data of marks that no tab references any more
	private void cleanDataIfPossibile() {
		Set<Integer> keys = data.keySet();
		if (keys != null) {
			List<Integer> removeKeys = new ArrayList<Integer>();
			for (Integer key : keys) {
				List<Integer> refSet = ref.get(key);
				// Marks that never got a reference list (null) are kept; only an emptied list
				// triggers removal.
				if (refSet != null && refSet.isEmpty()) {
					ref.remove(key);
					removeKeys.add(key);
				}
			}

			// Keys are collected first and removed afterwards, because removing while iterating
			// the keySet view would fail.
			for (int i = 0, size = removeKeys.size(); i < size; i++) {
				data.remove(removeKeys.get(i));
			}
		}
	}

	public boolean isDataAvailable(int mark) {
		return data.containsKey(mark);
	}

	public void renameRawData(FeLogicFile newFile, FeLogicFile oldFile) {
		if (currentMark != -1) {
			renameRawData(currentMark, newFile, oldFile);
		}
	}

	public void renameRawData(int mark, FeLogicFile newFile, FeLogicFile oldFile) {
		List<FeLogicFile> rawData = data.get(mark);
		if (rawData != null) {
			// The new file is appended, so the renamed entry moves to the end of the cached list.
			rawData.remove(oldFile);
			rawData.add(newFile);
		}
	}
}
