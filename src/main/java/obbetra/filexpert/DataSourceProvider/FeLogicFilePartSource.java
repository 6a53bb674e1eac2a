/*
 * Adapts a FeLogicFile to the multipart PartSource interface. The length, name and input stream of
 * a request part all come straight from the wrapped file.
 */
package obbetra.filexpert.DataSourceProvider;

import java.io.IOException;
import java.io.InputStream;

import multipart.PartSource;

public class FeLogicFilePartSource implements PartSource{
	private FeLogicFile src;

    public FeLogicFilePartSource(FeLogicFile file){
        src = file;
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
