/*
 * Defines how a copy from one logic file to another is done, with progress reported through a
 * worker and a boolean result.
 */
package obbetra.filexpert.DataSourceProvider;

import obbetra.filexpert.ProgressDlg.FeProgressWorker;

public interface CopyOperationProvider {
    public boolean performCopy(FeLogicFile src, FeLogicFile dest, FeProgressWorker worker);
}
