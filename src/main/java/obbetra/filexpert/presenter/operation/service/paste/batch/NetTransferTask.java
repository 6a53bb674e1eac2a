/*
 * Swaps the inherited stream copy for a copy done by the destination itself: dst is cast to
 * NetFileSystem, its copyTo result becomes the entry's outcome code, and each byte count it
 * reports is added to the shared operation's progress.
 */
package obbetra.filexpert.presenter.operation.service.paste.batch;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;

public class NetTransferTask extends TransferTask {

    public NetTransferTask(int index, boolean isOption, boolean delSelection) {
        super(index, isOption, delSelection);
    }

    @Override
    protected int transferFile(FileInfo src, FileInfo dst) {
        // remove entry if necessary
        if (deleteSource) {
            dst.canRead();
        }
        // transfer file through model
        return ((NetFileSystem) dst).copyTo(src, new ProgressListener(){
            @Override
            public void onBytes(long result) {
                operation.addProgress(result);
            }
        });
    }
}
