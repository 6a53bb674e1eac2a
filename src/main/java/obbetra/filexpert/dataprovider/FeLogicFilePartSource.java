/*
 * Adapts a FeLogicFile to the multipart PartSource interface, so an upload reads its length, name
 * and content stream straight from that file.
 */
package obbetra.filexpert.dataprovider;

import java.io.IOException;
import java.io.InputStream;

import valvolio.java.multipart.PartSource;

public class FeLogicFilePartSource implements PartSource{
	
	private FeLogicFile src;
	
	public FeLogicFilePartSource(FeLogicFile src) {
		this.src = src;
	}
	
	@Override
	public long getLength() {
		return src.length();
	}

	@Override
	public String getFileName() {
		return src.getName();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		return src.getInputStream();
	}

}
