/*
 * Wraps a backing cloud provider and hands most listing, click, path, logical-file, pasteboard and
 * internal copy/cut calls to it. The backing provider is chosen by the current type string,
 * created the first time that type is used, and cached in a map. Later calls for the same type
 * reuse that instance, so its state persists. Calls that need an optional interface first check
 * with instanceof and return null or false when the backing provider lacks it. The backing
 * provider gets a Parent callback that leads back to this wrapper and its multi-selection set.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.Batch.FileCopyWorker;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.FePathDataProvider;
import obbetra.filexpert.DataSourceProvider.InternalOperationProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.baidu.BaiduDataViewProvider;
import obbetra.filexpert.FileLister;

public class CloudDataProvider extends FeDataProviderBase  implements FeDataProvider ,
	FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider{
	
	/**
	 * Cache of backing providers keyed by type name; entries are added on demand in
	 * getFileDataProvider and never removed, so each type keeps one instance for this object's
	 * lifetime.
	 */
	private Map<String, FeDataProvider> dataProvider = new HashMap<String, FeDataProvider>();	
	/**
	 * Current type key; the default lets a backing provider be built before setType is ever
	 * called.
	 */
	private String sysName = "baidu"; 

	public CloudDataProvider(FileLister lister, DataViewProvider vp,
			int tab) {
		super(lister, vp, tab);
	}
	
	/**
	 * Only changes the key: the next delegated call picks or creates the provider for the new
	 * name, and the previous one stays cached.
	 */
	public void setType(String name){
		sysName = name;
	}
	
	public String getType(){
		return sysName;
	}
	
	@Override
	public int gotoDir(String dest, DIR_ENTER_MODE mode){
		return getFileDataProvider().gotoDir(dest, mode);
	}
	
	/**
	 * Lazy lookup, e.g. with sysName "baidu" the first call finds no entry, builds a provider and
	 * stores it, and later calls return that same object.
	 */
	public FeDataProvider getFileDataProvider(){
		FeDataProvider sys = dataProvider.get(sysName);
		if(sys == null){
			sys = createFileSystem(sysName);
			dataProvider.put(sysName, sys);
		}
		return sys;
	}
	
	// Every cloud type is currently backed by the Baidu provider
	private FeDataProvider createFileSystem(String sysName) {
		// The sysName argument is not consulted; the lister and tab from the base class, a fresh
		// view provider and a Parent bound to this instance are passed in.
		return new BaiduDataProvider(getLister(), new BaiduDataViewProvider(), new Parent(), getTab());
	}
	

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		getFileDataProvider().sortResultIfNeeded();
	}

	@Override
	public int getHandleMode() {
		return 10;
	}

	@Override
	public List<String> getContentsNames() {
		return getFileDataProvider().getContentsNames();
	}

	@Override
	public String getName(int position) {
		return getFileDataProvider().getName(position);
	}

	/**
	 * Shows the cloud popup menu only when the backing provider yields a writable logical file at
	 * that position; returns true then, false otherwise.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean ret = false;
		FeDataProvider dp = getFileDataProvider();
		if(dp!=null && dp instanceof FeLogicFileDataProvider){
			FeLogicFile logicFile = ((FeLogicFileDataProvider) dp).getWritableLogicFile(position);
			if(logicFile != null){
				CloudLongClickListener.popupMenu(logicFile, getLister());
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getFileDataProvider().onItemClick(parent, view, position, id);
	}

	@Override
	public void onSettingsChanged() {
		getFileDataProvider().onSettingsChanged();
	}

	/**
	 * Base-class exit runs before the backing provider's exit; if no provider is cached yet for
	 * the current type, getFileDataProvider creates one here just to exit it.
	 */
	@Override
	public void onProviderExit() {
		super.onProviderExit();
		getFileDataProvider().onProviderExit();
	}

	/**
	 * Returns null when the backing provider has no path support; the name-based overload below
	 * follows the same rule.
	 */
	@Override
	public String getPath(int index) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FePathDataProvider){
			return ((FePathDataProvider) dp).getPath(index);
		}
		return null;
	}

	@Override
	public String getPath(String name) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FePathDataProvider){
			return ((FePathDataProvider) dp).getPath(name);
		}
		return null;
	}

	/**
	 * Not delegated: reports no listing path whatever the backing provider is.
	 */
	@Override
	public String getListingPath() {
		return null;
	}
	
	/**
	 * Callback handed to each backing provider so it can reach this wrapper and the
	 * multi-selection set kept by the base class.
	 */
	private class Parent implements CloudDataProviderParent{

		@Override
		public FeDataProvider getParentProvider() {
			return CloudDataProvider.this;
		}

		@Override
		public Set<Integer> getMulResult() {
			return CloudDataProvider.this.getMulResult();
		}
		
	}

	/**
	 * This lookup and the ones after it return null when the backing provider does not implement
	 * FeLogicFileDataProvider.
	 */
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FeLogicFileDataProvider){
			return ((FeLogicFileDataProvider) dp).getWritableLogicFileFromFullPath(path);
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FeLogicFileDataProvider){
			return ((FeLogicFileDataProvider) dp).getWritableLogicFile(position);
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FeLogicFileDataProvider){
			return ((FeLogicFileDataProvider) dp).getWritableLogicFile(obj);
		}
		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FeLogicFileDataProvider){
			return ((FeLogicFileDataProvider) dp).getCurrentPathLogicFile();
		}
		return null;
	}

	/**
	 * The pasteboard snapshots and single paste copy below are null when the backing provider is
	 * not a PasteboardDataProvider.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof PasteboardDataProvider){
			return ((PasteboardDataProvider) dp).getAllDataSnapshot();
		}
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof PasteboardDataProvider){
			return ((PasteboardDataProvider) dp).getSelectedDataSnapshot();
		}
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof PasteboardDataProvider){
			return ((PasteboardDataProvider) dp).getSinglePasteDataCopy(position);
		}
		return null;
	}

	/**
	 * Copy and cut below return false when the backing provider does not implement
	 * InternalOperationProvider.
	 */
	@Override
	public boolean InternalCopy(Set<?> data, FeLogicFile dest,
			FileCopyWorker copyWorker) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof InternalOperationProvider){
			return ((InternalOperationProvider) dp).InternalCopy(data, dest, copyWorker);
		}
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> data, FeLogicFile dest,
			FileCopyWorker copyWorker) {
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof InternalOperationProvider){
			return ((InternalOperationProvider) dp).InternalCut(data, dest, copyWorker);
		}
		return false;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
	@Override
	public FeLogicFile getWritableLogicFile(String path){
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof FeLogicFileDataProvider){
			return ((BaiduDataProvider) dp).getWritableLogicFile(path);
		}
		return null;
	}
	
	/**
	 * Only a BaiduDataProvider backing provider supplies a download URL; any other backing type
	 * gives null.
	 */
	public String getDownloadUrlIfPossibile(int position){
		FeDataProvider dp = getFileDataProvider();
		if(dp instanceof BaiduDataProvider){
			return ((BaiduDataProvider) dp).getDownloadUrl(position);
		}
		return null;
	}
	
}
