package obbetra.filexpert.model.implement.media.music;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;

public class MusicRootNode extends FileDataStore {

	public MusicRootNode(int mode) {
		super(mode);
		
	}



	/**
	 * Recent tracks keep their query order, which loadRecent returns newest click first. Lists
	 * whose first item is a directory, such as the root or album and artist groups, stay unsorted.
	 */
	@Override
	protected void sortItems(List list, int selection,
			int mode) {
		// The current path is read with peek on the path stack.
		String path = this.getPathStack().getPathList().isEmpty() ? null : (String)this.getPathStack().getPathList().peek();
		if(path != null && path.equals("music_uri_query_music_by_recent?"))
		{
			//don't need sort when compose 'most recent'
		}else if(list!=null &&list.size()>0 &&!((FileInfo)list.get(0)).isDirectory())
		{
			//sort only while the first item(or folder) was file
			super.sortItems(list, selection,mode);
		}

	}
	@Override
	protected FileInfo createItem(String path, int mode) {
		return new MusicNode(path);
	}
	@Override
	protected String defaultPathFor(int mode) {
		return "music_root_uri";
	}

}
