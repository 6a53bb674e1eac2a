package de.innosystec.unrar;

import java.io.File;

/**
 * Stand-in for java-unrar's callback (the de.innosystec package is not served); the adapter
 * {@link Archive} hands junrar's progress reports on to it.
 */
public interface UnrarCallback {
	boolean isNextVolumeReady(File nextVolume);

	void volumeProgressChanged(long current, long total);
}
