/*
 * Base implementation of PageData that forwards every toolbar-id query and search call to optional
 * injected ToolbarClient and SearchClient delegates, falling back to 0, null or false when a
 * delegate is missing. The lifecycle and click callbacks are empty defaults for subclasses to
 * override. onAttach stores the host activity (cast to FileLister) and the fragment, so it must
 * run before getLister, getTabId or any subclass code that uses mLister. setToolbar must likewise
 * precede refreshToolbar.
 */
package obbetra.filexpert.pagertab.pagedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valvolio.java.task.FeAsyncTask;

import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.toolbar.Toolbar;
import obbetra.filexpert.toolbar.ToolbarClient;

public abstract class AbstractPageData implements PageData {

	/**
	 * Null until onAttach; onAttach throws ClassCastException if the activity is not a FileLister.
	 */
	protected FileLister mLister;

	/**
	 * Either delegate may be left unset; the forwarding methods below check for null instead of
	 * throwing.
	 */
	private ToolbarClient mToolbarClient;
	private SearchClient mSearchClient;

	/**
	 * Only stored here; setCreated is the only writer.
	 */
	private boolean mCreated;

	protected BaseFragment mFragment;

	/**
	 * refreshToolbar dereferences this without a check, so setToolbar has to be called first.
	 */
	public Toolbar mToolbar;

	public FileLister getLister() {
		return mLister;
	}

	@Override
	public void setSearchClient(SearchClient searchClient) {
		this.mSearchClient = searchClient;
	}

	@Override
	public void setToolbarClient(ToolbarClient toolbarClient) {
		this.mToolbarClient = toolbarClient;
	}

	@Override
	public int getDefaultToolbarId() {
		// 0 stands for "no toolbar client", and the four getters that follow use the same
		// fallback.
		return mToolbarClient != null ? mToolbarClient.getDefaultToolbarId() : 0;
	}

	@Override
	public int getSelectedToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getSelectedToolbarId() : 0;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getAllSelectedToolbarId() : 0;
	}

	@Override
	public int getPasteToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getPasteToolbarId() : 0;
	}

	@Override
	public int getCurrentToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getCurrentToolbarId() : 0;
	}

	@Override
	public void onAttach(Activity activity, BaseFragment fragment) {
		this.mLister = (FileLister) activity;
		this.mFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Null means no content view; a subclass that shows something overrides this, as
		// MessagePageData does.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setCreated(boolean created) {
		this.mCreated = created;
	}

	@Override
	public boolean isCreated() {
		return mCreated;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onStop() {
	}

	@Override
	public BaseFragment getFragment() {
		return mFragment;
	}

	@Override
	public void setToolbar(Toolbar toolbar) {
		this.mToolbar = toolbar;
	}

	public void refreshToolbar() {
		// Throws NullPointerException if setToolbar was never called. Passes this page so the
		// toolbar is refreshed for it.
		mToolbar.refresh(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(int id) {

	}

	public String getTabName() {
		// Falls back to getTitle, which is null unless a subclass overrides it.
		return getTitle();
	}

	public int getTabId() {
		// Needs onAttach to have set mFragment.
		return mFragment.getTabId();
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onTitleBarClickListener(String title) {
	}

	public void refresh() {
	}

	@Override
	public List<FeLogicFile> getSearchResults() {
		// Returns null rather than an empty list when no search client is set, so callers must
		// check for null.
		return mSearchClient != null ? mSearchClient.getSearchResults() : null;
	}

	@Override
	public void performSearch(String txt, FeAsyncTask task) {
		if (mSearchClient != null) {
			mSearchClient.performSearch(txt, task);
		}
	}

	@Override
	public void cleanResult() {
		if (mSearchClient != null) {
			mSearchClient.cleanResult();
		}
	}

	@Override
	public FeAsyncTask<?, ?, ?> start(String txt) {
		// Null when there is no search client, so no task is started.
		return mSearchClient != null ? mSearchClient.start(txt) : null;
	}

	@Override
	public void startSearchIfPossibile() {
		if (mSearchClient != null) {
			mSearchClient.startSearchIfPossibile();
		}
	}

	@Override
	public boolean backProcess() {
		return false;
	}

	@Override
	public boolean backProcessSearch() {
		// Reports false when no search client is set.
		return mSearchClient != null ? mSearchClient.backProcessSearch() : false;
	}

}
