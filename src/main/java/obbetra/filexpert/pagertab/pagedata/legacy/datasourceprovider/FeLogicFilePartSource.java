package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import java.io.IOException;
import java.io.InputStream;

import multipart.PartSource;

/**
 * the {@link PartSource} implementation for {@link FeLogicFile}.
 * 
 * 
 */
public class FeLogicFilePartSource implements PartSource {

	/** the file */
	private FeLogicFile src;

	/**
	 * FeLogicFilePartSource constructor.
	 * 
	 * @param src
	 *            The source logic file.
	 */
	public FeLogicFilePartSource(FeLogicFile src) {

		this.src = src;
	}

	/**
	 * The file length.
	 * 
	 * @return the source content length
	 */
	@Override
	public long getLength() {
		// Reports length, not getSize. It should match the number of bytes createInputStream
		// yields, since multipart uses it as the part length.
		return src.length();
	}

	/**
	 * Returns the source file name.
	 * 
	 * @return the source file name
	 */
	@Override
	public String getFileName() {
		return src.getName();
	}

	/**
	 * Creates input stream to read the source.
	 * 
	 * @return the input stream
	 */
	@Override
	public InputStream createInputStream() throws IOException {

		return this.src.getInputStream();
	}

}
