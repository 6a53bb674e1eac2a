package valvolio.java.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data entity of the given parts that tells its listener how many bytes of the
 * whole body have been written.
 */
public class MultipartEntityWithProgressListener extends AbstractHttpEntity {
	private static final Charset ASCII = Charset.forName("US-ASCII");
	private final Part[] parts;
	private final ProgressListener listener;
	private final String boundary = UUID.randomUUID().toString().replace("-", "");

	public MultipartEntityWithProgressListener(Part[] parts, ProgressListener listener) {
		this.parts = parts;
		this.listener = listener;
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	private byte[] opening() {
		return ("--" + boundary + "\r\n").getBytes(ASCII);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(ASCII);
	}

	@Override
	public long getContentLength() {
		long len = closing().length;
		for (Part p : parts)
			len += opening().length + p.length() + 2;
		return len;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		long sent = 0;
		for (Part p : parts) {
			out.write(opening());
			sent = p.send(out, sent + opening().length, listener);
			out.write('\r');
			out.write('\n');
			sent += 2;
		}
		out.write(closing());
		out.flush();
		if (listener != null)
			listener.onTransffered(sent + closing().length);
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return Part.bytes(out.toByteArray());
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
