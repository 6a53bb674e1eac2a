/*
 * Holds file lists for the music, image and video categories, keyed by those masks, along with the
 * tab numbers that use each list. setData stores a list and records its tab, and cleanRef removes
 * a tab and drops every list that no tab uses any more. Lists pass through the current provider's
 * validateData when that provider is an FeDataProviderBase, both when stored and when read back.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.FileLister;

public class MyDocsRawDbData {
    public static final int MUSIC_RAW_DATA = 0x0;
    public static final int IMAGE_RAW_DATA = 0x1;
    public static final int VIDEO_RAW_DATA = 0x2;
    private Map<Integer, List<FeLogicFile>> data = new HashMap<Integer, List<FeLogicFile>>();
    /**
     * Tab numbers using each mask's list; an empty entry marks the list for removal.
     */
    private Map<Integer, List<Integer>> ref = new HashMap<Integer, List<Integer>>();

    public List<FeLogicFile> getData(int mask) {
        List<FeLogicFile> files = data.get(mask);
        FeDataProvider p = FileLister.getCurrentProvider();
        if(p instanceof FeDataProviderBase){
            FeDataProviderBase bp = (FeDataProviderBase)p;
            files = bp.validateData(files);
        }
        return files;
    }

    public void setData(int mask, List<FeLogicFile> files,int tab) {
        FeDataProvider p = FileLister.getCurrentProvider();
        if(p instanceof FeDataProviderBase){
            FeDataProviderBase bp = (FeDataProviderBase)p;
            files = bp.validateData(files);
        }
        // Replaces any earlier list for the mask, while the tab entries already recorded are kept.
        data.put(mask, files);
        List<Integer> refSet = ref.get(mask);
        if (refSet == null) {
            refSet = new ArrayList<Integer>();
            refSet.add(tab);
            ref.put(mask, refSet);
        } else {
            if (!refSet.contains(tab)) {
                refSet.add(tab);
            }
        }
    }

    public void cleanRef(int mask, int tab) {
        List<Integer> refSet = ref.get(mask);
        if (refSet != null && !refSet.isEmpty()) {
            try {
                // Boxing the tab makes this remove(Object), removing the tab number itself rather
                // than the element at index tab.
                refSet.remove(new Integer(tab));
            } catch (Throwable e) {
                Log.e("Exception in MyDocsRawDbData.cleanRef(int mask, int tab)", e.getMessage());
            }
        }
        cleanDataIfPossibile();
    }

    private void cleanDataIfPossibile() {
        Set<Integer> masks = data.keySet();
        if (masks != null) {
            // Masks are collected first and removed afterwards, because removing from data while
            // iterating its key set would throw ConcurrentModificationException.
            List<Integer> toRemove = new ArrayList<Integer>();
            for (Integer mask : masks) {
                List<Integer> ref = this.ref.get(mask);
                // A mask with no ref entry at all is kept; only an existing, emptied entry frees
                // the list.
                if (ref != null && ref.isEmpty()) {
                    this.ref.remove(mask);
                    toRemove.add(mask);
                }
            }
            int size = toRemove.size();
            for (int i = 0; i < size; i++) {
                data.remove(toRemove.get(i));
            }
        }
    }

    public boolean isDataAvailable(int mask) {
        // True once setData has run for the mask, even when the stored list is empty.
        return data.containsKey(mask);
    }

    public void addRawData(int mask, FeLogicFile file) {
        List<FeLogicFile> files = data.get(mask);
        // Ignored when no list has been stored for the mask; files added this way skip
        // validateData.
        if (files != null) {
            files.add(file);
        }
    }
}
