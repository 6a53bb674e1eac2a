package valvolio.java.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file part whose bytes come from a PartSource.
 */
public class FilePart extends Part {
	private final PartSource source;

	public FilePart(String name, PartSource source, String contentType, String charset) {
		super(name, contentType, charset);
		this.source = source;
	}

	@Override
	protected String disposition() {
		String fileName = source.getFileName();
		return super.disposition() + (fileName != null ? "; filename=\"" + fileName + "\"" : "");
	}

	@Override
	protected long dataLength() {
		return source.getLength();
	}

	@Override
	protected InputStream openData() throws IOException {
		return source.createInputStream();
	}
}
