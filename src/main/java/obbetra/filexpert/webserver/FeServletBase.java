package obbetra.filexpert.webserver;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.File;

/**
 * One exchange of the web server that serves a file: the request it answers, the response being
 * built and the file it sends.
 */
public abstract class FeServletBase {
	private final HttpRequest mRequest;
	private final HttpResponse mResponse;
	private final File mFile;

	protected FeServletBase(HttpRequest request, HttpResponse response, File file) {
		mRequest = request;
		mResponse = response;
		mFile = file;
	}

	public HttpRequest getHttpRequest() {
		return mRequest;
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}

	public File getFile() {
		return mFile;
	}
}
