package valvolio.java.multipart;

/**
 * Told how many bytes of an upload have been sent so far.
 */
public interface ProgressListener {
	void onTransffered(long bytesTransffered);
}
