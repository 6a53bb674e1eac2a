/*
 * Turns a path into a FeLogicFile by taking a provider from FileLister for a running mode and tab,
 * and then calling its getWritableLogicFileFromFullPath. Each lookup returns null when the
 * provider is missing or is not a FeLogicFileDataProvider. The factory keeps no state; every call
 * asks FileLister again.
 */
package obbetra.filexpert.DataSourceProvider;

import java.io.File;

import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.EventListener.TabEventListener;
import obbetra.filexpert.FileLister;

/*
 * FeLogicFile的工厂类.
 */
public class FeLogicFileFactory {
    /**
     * Always uses mode 0 on the current tab, whatever the form of the path.
     */
    public static FeLogicFile getFeLogicFile(File path){
        FeDataProvider p = FileLister.getProvider(0, TabEventListener.getCurrentTab());
        FeLogicFile ret = null;
        if(p != null && p instanceof FeLogicFileDataProvider){
            FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)p;
            ret = wrt.getWritableLogicFileFromFullPath(path.getPath());
        }

        return ret;
    }

	/**
	 * Falls back to the local provider's static factory when no FileLister instance exists, so
	 * this works without the UI.
	 */
	public static FeLogicFile getFeLogicFile(String path){
        /*
         * 如果FileLister的Instance不存在，那么直接使用本地文件操作的方式。
         */
		return FileLister.getInstance() == null ? LocalFileDataProvider.getLocalFeLogicFileInstance(path) :
                getFeLogicFileFromTab(path, TabEventListener.getCurrentTab());
	}
	
	public static FeLogicFile getFeLogicFileFromTab(String path, int tab){
        /*
         * 本地路径使用模式0的Provider，其他路径使用模式9的Provider。
         */
        int mode = 0;
        if(!path.startsWith("file://") && !path.startsWith("/")){
            mode = 9;
        }

		FeDataProvider p = FileLister.getProvider(mode, tab);
		FeLogicFile ret = null;
		if(p != null && p instanceof FeLogicFileDataProvider){
            FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)p;
            ret = wrt.getWritableLogicFileFromFullPath(path);
        }
		
		return ret;
	}
	
	/**
	 * A null provider fails the instanceof test and yields null.
	 */
	public static FeLogicFile getFeLogicFile(String path, FeDataProvider p){
		FeLogicFile ret = null;
		if(p instanceof FeLogicFileDataProvider){
    		FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)p;
    		ret = wrt.getWritableLogicFileFromFullPath(path);
    	}
		
		return ret;
	}
	
	/**
	 * Needs a FileLister instance, because the mode is read from its mRunningMode.
	 */
	public static FeLogicFile getFeLogicFileUseCurrentProvider(String path){
		return getFeLogicFileUseProvider(path, FileLister.getInstance().mRunningMode, TabEventListener.getCurrentTab());
	}
	
	public static FeLogicFile getFeLogicFileUseProvider(String path, int type, int tab){
		FeDataProvider p = FileLister.getProvider(type, tab);
		FeLogicFile ret = null;
        if(p instanceof FeLogicFileDataProvider){
            FeLogicFileDataProvider wrt = (FeLogicFileDataProvider)p;
            ret = wrt.getWritableLogicFileFromFullPath(path);
        }

        return ret;
    }
}
