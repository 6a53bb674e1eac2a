package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.progressdlg.FeProgressWorker;

/**
 * The Interface CopyOperationProvider. for FeLogicFile
 */
public interface CopyOperationProvider {

    /**
     * manual copy and file.
     *
     * @param srcLogicfile  the fe logic file
     * @param desLogicFile  the i file
     * @param progressWorker the progress worker
     * @return true, if successful
     */
    boolean performCopy(FeLogicFile srcLogicfile, FeLogicFile desLogicFile,
                        FeProgressWorker progressWorker);
}
