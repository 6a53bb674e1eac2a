/*
 * Plugs the image tree into FileDataStore: whatever the mode, browsing starts at the root
 * sentinel, and each path becomes an ImageNode.
 */
package obbetra.filexpert.model.implement.media.image;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;

public class ImageRootNode extends FileDataStore {

	public ImageRootNode(int mode) {
		super(mode);
		
	}
	@Override
	protected FileInfo createItem(String path, int mode) {
		return new ImageNode(path);
	}
	@Override
	protected String defaultPathFor(int mode) {
		return "image_root_uri";
	}

}
