/*
 * Declares a single hook that makes a cloud-backed source reload its data.
 */
package obbetra.filexpert.dataprovider;

public interface CloudDataProvider {
	void setForceReload();
}
