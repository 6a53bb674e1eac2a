/*
 * Declares cut and copy of a set of sources into one FeLogicFile destination, each run with a
 * FileCopyWorker and returning a boolean.
 */
package obbetra.filexpert.DataSourceProvider;

import java.util.Set;

import obbetra.filexpert.Batch.FileCopyWorker;

public interface InternalOperationProvider {
	public boolean InternalCut(Set<?> src,FeLogicFile dst,FileCopyWorker worker);
	public boolean InternalCopy(Set<?> src,FeLogicFile dst,FileCopyWorker worker);
}
