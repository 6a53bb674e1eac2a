/*
 * Receives the number of bytes just read, once for each reporting read.
 */
package obbetra.filexpert.model.implement.net;

public interface ProgressListener {
	void onBytes(long count);
}
