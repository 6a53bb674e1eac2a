/* Stand-in for the KDrive open API SDK (com.sybedor.openapi); the service is closed: sign-in never succeeds and every call throws. */
package com.sybedor.openapi;

import com.sybedor.openapi.exception.SybedorAuthExpiredException;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.exception.SybedorIOException;
import com.sybedor.openapi.exception.SybedorServerException;
import com.sybedor.openapi.model.SybedorFile;
import com.sybedor.openapi.model.SybedorPublicLink;
import com.sybedor.openapi.model.SybedorURL;
import com.sybedor.openapi.model.SybedorUser;
import com.sybedor.openapi.session.Session;

import java.io.InputStream;
import java.io.OutputStream;

public class SybedorAPI {
	/** Progress of a transfer. */
	public interface ProgressListener {
		void onProgress(long bytes, long total);
	}

	private static final String GONE = "KDrive is not available";
	private final Session session;

	public SybedorAPI(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public String requestToken() throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public void accessToken() throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public SybedorUser accountInfo() throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		throw new SybedorIOException(GONE);
	}

	public SybedorFile metadata(String path, boolean list)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		throw new SybedorIOException(GONE);
	}

	public SybedorURL getUploadUrl(String path, boolean overwrite) throws SybedorIOException {
		throw new SybedorIOException(GONE);
	}

	public void delete(String path) throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public SybedorFile move(String from, String to) throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public SybedorFile copy(String from, String to) throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public SybedorFile createFolder(String path) throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public SybedorPublicLink shares(String path, String password, String expires) throws SybedorException {
		throw new SybedorIOException(GONE);
	}

	public void downloadFile(String path, OutputStream out, ProgressListener listener)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		throw new SybedorIOException(GONE);
	}

	public SybedorFile uploadFile(String path, InputStream in, long length, boolean overwrite,
			ProgressListener listener) throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		throw new SybedorIOException(GONE);
	}
}
