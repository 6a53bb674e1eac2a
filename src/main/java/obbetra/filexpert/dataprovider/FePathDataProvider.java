/*
 * Declares how a provider exposes a readable path and a path by index.
 */
package obbetra.filexpert.dataprovider;

public interface FePathDataProvider {

	String getReadablePath();

	String getPath(int index);
}
