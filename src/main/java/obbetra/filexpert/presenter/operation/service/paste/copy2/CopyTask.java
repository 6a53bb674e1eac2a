/*
 * Copies one source entry into a CachedFile named after it under targetPath, with the destination
 * model fetched by a fixed id. A directory goes to transferList, which is given the records list;
 * a plain file is added to records first and sent to transferEntry. finishEntry counts every entry
 * as finished and, for outcome 1, runs the destination model's parallel traversal from dst with
 * the source path, else marks the source failed.
 */
package obbetra.filexpert.presenter.operation.service.paste.copy2;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.presenter.operation.service.transfer2.TransferTask;
import obbetra.filexpert.util2.FileUtils;

public class CopyTask extends TransferTask {

    public CopyTask(int index, String srcPath, String target, boolean isOption) {
        super(index, srcPath, target, isOption);
    }

    @Override
    public Integer execute() {
        srcModel = ModelProvider.getModel(operation.getSrcModelId());
        destModel = ModelProvider.getModel(17408);
        FileInfo fileInfo = resolveSource();
        CachedFile destination = new CachedFile(FileUtils.ensureSlash(targetPath) + fileInfo.getName());
        List<FileInfo> records = new ArrayList<>();

        int outcome;
        if (fileInfo.isDirectory()) {
            outcome = transferList(fileInfo, destination, records);
        } else {
            records.add(fileInfo);
            outcome = transferEntry(fileInfo, destination);
        }

        if (outcome == 1) {
            finishBatch(records);
        } else {
            operation.markFailed(fileInfo);
            completeIfDone();
        }
        return outcome;
    }

    @Override
    protected void finishEntry(int result, FileInfo src, FileInfo dst) {
        // Unlike completeEntry in the batch TransferTask, code 3 counts as failure here.
        if (result == 1) {
            destModel.traverseParallel(dst, src.getPath3(), false);
        } else {
            operation.markFailed(src);
        }
        operation.incrementFinishedCount();
    }

    @Override
    public Object call() {
        return execute();
    }
}
