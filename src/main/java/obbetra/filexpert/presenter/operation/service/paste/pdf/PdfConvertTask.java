/*
 * Runs one pending operation that produces a PDF, finding the operation by index in
 * OperationCache's pending list at construction. execute takes the first child item, and a size of
 * zero or less only records result 2. Sources of type 13824 are fetched into the target model by
 * transferFromNet. Others go through convertToPdf, which copies the file into a GCloudFile made
 * through model 13824, fetches a file back and writes it beside the source under a name built from
 * the source path plus .pdf. Every path through execute then stores the result, sets status 2,
 * posts both UI events and starts the operation's removal.
 */
package obbetra.filexpert.presenter.operation.service.paste.pdf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileNameHelper;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.net.gcloud.GCloudFile;
import obbetra.filexpert.model.implement.net.gcloud.GCloudFileSource;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class PdfConvertTask implements Callable {

    /**
     * Shared operation found at construction; every status and result update goes to it, and
     * mIndex identifies it in UI events.
     */
    private OperationTask mOperation;
    private int mIndex;

    public PdfConvertTask(int index) {
        mIndex = index;
        mOperation = (OperationTask) OperationCache.getPending().get(index);
    }

    public Integer execute() {
        // 待转换的文件
        FileInfo srcFile = (FileInfo) mOperation.getChildItems().get(0);
        int result = 2;
        // A size of zero or less ends the task at once with result 2, before any network work.
        if (srcFile.getSize2() <= 0) {
            mOperation.setResult(result);
            mOperation.setStatus(2);
            UiEvents.postOperationTwo(mIndex);
            UiEvents.postOperationOne(mIndex);
            OperationIntents.startRemoveOperation(mIndex);
            return result;
        }

        if (mOperation.getSourceType() == 13824) {
            result = transferFromNet(srcFile);
        } else {
            result = convertToPdf(srcFile);
        }

        mOperation.setResult(result);
        mOperation.setStatus(2);
        UiEvents.postOperationTwo(mIndex);
        UiEvents.postOperationOne(mIndex);
        OperationIntents.startRemoveOperation(mIndex);

        return result;
    }

    private int transferFromNet(FileInfo srcFile) {
        // Status 5 is set and posted through postOperationTwo before the fetch starts.
        setState(5);

        int result;
        GCloudFile gFile = (GCloudFile) srcFile;
        // A null from fetchFile is the only failure signal here and yields 2.
        FileInfo tempFile = gFile.fetchFile();
        if (tempFile != null) {
            GCloudFileSource cloudModel = (GCloudFileSource) ModelProvider.getModel(mOperation.getTargetModelType());

            // The fetched file is added to the target model and traversed before it is recorded as
            // the operation's result.
            cloudModel.addItem(tempFile, -1);
            cloudModel.traverseParallel(tempFile, null, false);
            mOperation.addResult(tempFile);

            result = 1;
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Each status set here is posted at once; execute posts both events itself at the end.
     */
    private void setState(int state) {
        mOperation.setStatus(state);
        UiEvents.postOperationTwo(mIndex);
    }

    private int convertToPdf(FileInfo srcFile) {
        int result;

            GCloudFileSource tempModel = (GCloudFileSource) ModelProvider.getModel(13824);

            // Creates a GCloudFile under parent "root" with the source's name and directory flag;
            // status 4 is set before the copy and 5 after it succeeds.
            GCloudFile toGFile = (GCloudFile) tempModel.connect(srcFile.getName(), srcFile.isDirectory(), "root");
            setState(4);
            // copyTo gets no listener, so this copy adds nothing to the processed size, and any
            // result other than 1 is returned as is.
            result = toGFile.copyTo(srcFile, null);
            if (result == 1) {
                setState(5);

                FileInfo gDriveFile = toGFile.fetchFile();

                if (gDriveFile != null) {
                    // The output sits next to the source with .pdf appended; for example,
                    // /d/a.docx gives /d/a.docx.pdf before makeUniquePath is applied.
                    String path = FileNameHelper.makeUniquePath(srcFile.getPath3().concat(".pdf"));
                    FileInfo targetFile = ModelProvider.getModelByName(path);
                    try {
                        targetFile.countChildren(false);
                        InputStream in = gDriveFile.openInputStream();
                        OutputStream out = null;
                        // If no output stream is obtained, the finally block closes the input
                        // stream.
                        try {
                            out = targetFile.openOutputStream();
                        } finally {
                            if (out == null)
                                in.close();
                        }
                        // A buffer size of 0 and a null listener go to copyStream; an IOException
                        // here or above makes the method return 2.
                        FileUtils.copyStream(new BufferedInputStream(in),
                                new BufferedOutputStream(out),0, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 2;
                    }

                    // The written file is looked up in the target model, added only when the
                    // options are 512 or 17152, and traversed in every case before being recorded.
                    FileModel targetModel = ModelProvider.getModel(mOperation.getTargetModelType());
                    FileInfo finalFile = targetModel.getItemByPath(path);
                    int opt = mOperation.getOptions();
                    if(opt == 512 || opt == 17152){
                        targetModel.addItem(finalFile , -1);
                    }
                    targetModel.traverseParallel(finalFile, null, false);
                    mOperation.addResult(finalFile);
                } else {
                    result = 2;
                }
            }

        // result still holds copyTo's value, 1 on success, unless fetchFile returned null.
        return result;
    }

    @Override
    public Object call() {
        return execute();
    }
}
