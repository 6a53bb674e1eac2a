/*
 * Keeps one shared browse position in static fields: a cached model's id, its view mode, a root
 * name and a path. restore writes them and the getters read them back.
 */
package obbetra.filexpert.model.implement.local;

import android.content.Context;

import obbetra.filexpert.R;

public class BrowseState {
    private static int viewMode;
    private static long lastAccess;
    private static String rootName;
    private static String currentPath;
    
    public static int getViewMode(){
        return viewMode;
    }

    /**
     * viewmode 为 768 时保留原来的显示模式
     */
    public static void restore(Context context,int viewmode, String... values) {
        // values needs at least three entries: root name, full path and a numeric model id. A
        // shorter array throws, and so does a third entry that is not a number.
        rootName = values[0];
        String fullpath = values[1];
        if (!fullpath.equals("/".concat(context.getString(R.string.qw)))) {
            currentPath = fullpath;
        }
        if (viewmode!=768){
            viewMode = viewmode;
        }
        lastAccess = Long.valueOf(values[2]);
    }

    public static long getLastAccess() {
        return lastAccess;
    }

    public static String[] getRootAndPath(){
        return new String[]{rootName,currentPath};
    }
}
