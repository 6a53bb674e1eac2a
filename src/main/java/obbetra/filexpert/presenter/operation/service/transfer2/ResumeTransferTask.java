/*
 * Replaces TransferTask's per-file copy with a network copy to the target, while TransferTask's
 * tree walk, counting and completion stay as they are. Target types 12544 and 14336 always copy.
 * Types 13568, 14080 and 14592 skip the copy when overwriting and the target's canRead is false.
 * Other types return 2 without sending anything.
 */
package obbetra.filexpert.presenter.operation.service.transfer2;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;

public class ResumeTransferTask extends TransferTask {

    public ResumeTransferTask(int index, String src, String target, boolean sync) {
        super(index, src, target, sync);
    }

    @Override
    protected int transferOne(FileInfo source, FileInfo target) {
        int result = 2;
        int type = operation.getTargetType();

        NetFileSystem sys = (NetFileSystem) target;
        switch (type) {
            case 13568:
            case 14080:
            case 14592:
                if (overwrite && !sys.canRead()) {
                    break;
                }
                // fall through
            case 12544:
            case 14336:
                result = sys.copyTo(source, new ProgressListener() {
                    @Override
                    public void onBytes(long l) {
                        // Each progress value is added directly as an increment.
                        operation.addProcessedBytes(l);
                    }

                });
                break;
            default:
                break;
        }

        return result;
    }
}
