package valvolio.java.multipart;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A text part, encoded in its charset.
 */
public class StringPart extends Part {
	private final byte[] data;

	public StringPart(String name, String value, String contentType, String charset) {
		super(name, contentType, charset);
		this.data = value.getBytes(Charset.forName(charset != null ? charset : "US-ASCII"));
	}

	@Override
	protected long dataLength() {
		return data.length;
	}

	@Override
	protected InputStream openData() {
		return bytes(data);
	}
}
