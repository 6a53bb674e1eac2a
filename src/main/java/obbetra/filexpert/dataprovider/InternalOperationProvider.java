/*
 * Declares provider-side copy and cut of a set of sources into a target, reporting progress
 * through a CopyProgressTask.
 */
package obbetra.filexpert.dataprovider;

import java.util.Set;

import obbetra.filexpert.task.CopyProgressTask;

public interface InternalOperationProvider {
	public boolean InternalCopy(Set<?> srcs,FeLogicFile target,CopyProgressTask fileOperationIF);
	public boolean InternalCut(Set<?> srcs,FeLogicFile target,CopyProgressTask fileOperationIF);
}
