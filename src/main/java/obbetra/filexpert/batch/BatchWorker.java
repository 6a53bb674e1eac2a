/*
 * Declares a callback that processes one work item, returning a boolean.
 */
package obbetra.filexpert.batch;

public interface BatchWorker {
	boolean process(WorkItem item);
	//处理一个文件或者文件夹
}
