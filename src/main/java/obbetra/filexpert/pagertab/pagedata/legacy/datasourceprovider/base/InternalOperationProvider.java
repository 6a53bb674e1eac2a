package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import java.util.Set;

import obbetra.filexpert.batch.FileCopyWorker;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;

/**
 * The Interface InternalOperationProvider for cut and paste operation
 */
public interface InternalOperationProvider {

    /**
     * Internal cut and paste operation.
     *
     * @param files  the file
     * @param dstdir the new dir
     * @param worker the worker
     * @return true, if successful
     */
    public boolean InternalCut(Set<?> files, FeLogicFile dstdir, FileCopyWorker worker);

    /**
     * Internal copy operation.
     *
     * @param files  the file
     * @param dstdir the new dir
     * @param worker the worker
     * @return true, if successful
     */
    public boolean InternalCopy(Set<?> files, FeLogicFile dstdir, FileCopyWorker worker);
}
