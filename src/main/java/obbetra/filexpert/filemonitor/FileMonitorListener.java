/*
 * Callback interface with one method that receives a newly created file as a logic-file object.
 */
package obbetra.filexpert.filemonitor;

import obbetra.filexpert.dataprovider.FeLogicFile;

public interface FileMonitorListener {
	public void onCreateFile(FeLogicFile lgf);
}
