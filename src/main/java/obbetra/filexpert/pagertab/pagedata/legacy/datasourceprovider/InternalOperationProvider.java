/*
 * Lets a provider copy or cut a set of items to a destination logic file itself, with a
 * FileCopyWorker passed along; the boolean returns the result.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import java.util.Set;

import obbetra.filexpert.batch.FileCopyWorker;

public interface InternalOperationProvider {
	public boolean InternalCopy(Set<?> ArrayList, FeLogicFile destlocation, FileCopyWorker mFileCopyWorker);

	public boolean InternalCut(Set<?> ArrayList, FeLogicFile destlocation, FileCopyWorker mFileCopyWorker);

}
