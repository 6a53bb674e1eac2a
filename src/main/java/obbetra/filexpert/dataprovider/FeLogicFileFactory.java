/*
 * Turns paths or File objects into FeLogicFile instances. It asks a FeLogicFileDataProvider,
 * either the current one or one passed in, and otherwise falls back to a local instance.
 */
package obbetra.filexpert.dataprovider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;

public class FeLogicFileFactory {

	/**
	 * Returns null, with no local fallback, when the current provider is missing or not a
	 * FeLogicFileDataProvider.
	 */
	public static FeLogicFile getFeLogicFile(File file,FileLister fileLister) {
		FeDataProvider provider = fileLister.getCurrentProvider();
		if(provider != null && provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)provider;
			return wrt.getWritableLogicFileFromFullPath(file.getPath());
		}
		return null;
	}
	
	public static FeLogicFile getFeLogicFile(String path) {
		FeDataProvider provider = FileLister.getInstance().getCurrentProvider();
		// Paths starting with the separator always go straight to a local instance. Other paths
		// are tried on the provider first, and fall back to local if it returns null.
		if (!path.startsWith(File.separator)&&provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)provider;
			FeLogicFile  fe=wrt.getWritableLogicFileFromFullPath(path);
			if(fe!=null){return fe;}
		}
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}
	
	/**
	 * Unlike the path-only overload, a null result from the provider is returned as is, with no
	 * local fallback.
	 */
	public static FeLogicFile getFeLogicFile(String path,FeDataProvider provider) {
		if(provider instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)provider;
			return wrt.getWritableLogicFileFromFullPath(path);
		}
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}
	

	/**
	 * Keeps the order of pathSet and adds one entry per path, duplicates included.
	 */
	public static List<FeLogicFile> createLogicFileFromPathAndTab(
			List<String> pathSet) {
		List<FeLogicFile> result=new ArrayList<FeLogicFile>();
		for (String path : pathSet) {
			FeLogicFile feFile=getFeLogicFile(path);
			result.add(feFile);
		}
		return result;
	}
}
