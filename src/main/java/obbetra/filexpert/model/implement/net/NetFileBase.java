/*
 * Base for network file models tied to one account, which is taken from the load mode.
 * getChildrenInfo resolves a path through the subclass's resolveNode and returns the total size
 * and entry count in a Bundle; folders are walked by traverseParallel into a SizeCounter. setLevel
 * ignores its argument, and getLevel returns limit, which starts at 1. listItems returns null,
 * while reload and setCurrentDir do nothing.
 */
package obbetra.filexpert.model.implement.net;

import android.os.Bundle;
import android.util.Log;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AbstractFileModel;

public abstract class NetFileBase extends AbstractFileModel implements NetConnection {

    protected int limit = 1;

    /** The account whose files this model lists: the mode it was made with. */
    protected int accountId;

    public NetFileBase(int loadType) {
        super(loadType);
        accountId = loadType;
    }

    @Override
    public List listItems(int loadType, String... path) {
        return null;
    }

    @Override
    public Bundle getChildrenInfo(String path, boolean includeSelf) {
        Log.e("calcChildren", "start");
        SizeCounter counter = new SizeCounter();
        long sizeCount = 0;
        int countCount = 0;
        // resolveNode is expected to return a non-null node for the path.
        FileInfo node = resolveNode(path);
        if (node.isDirectory()) {
            traverseParallel(node, counter, includeSelf);
            sizeCount = counter.getSize();
            countCount = counter.getCount();
            // When includeSelf is set, the folder itself counts as one more entry. Example: if the
            // counter reports 3, the result is 4.
            if (includeSelf) {
                countCount++;
            }
        } else {
            // A file reports its own size and a count of 1, whatever includeSelf is.
            sizeCount = node.getSize2();
            countCount += 1;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("all_children_size", sizeCount);
        bundle.putInt("all_children_count", countCount);
        Log.e("calcChildren", "end");
        return bundle;
    }

    protected abstract FileInfo resolveNode(String path);

    @Override
    public void setLevel(int level) {}

    @Override
    public int getLevel() {
        return limit;
    }

    @Override
    public void reload() {}

    @Override
    public void setCurrentDir(FileInfo node) {}
}
