/*
 * Base for background tasks that can show a loading overlay inside the current page's outer
 * container. setShowProgress must be called before execute, because it finds the overlay views and
 * onPreExecute reads them. The overlay is shown when the task starts and hidden both on completion
 * and on cancellation.
 */
package com.valvolio.java.task;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public abstract class FeAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private boolean mShowDialog;
	private Activity mActivity;
	private FrameLayout outermost;  
	private RelativeLayout load_progress;

	public FeAsyncTask(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Uses the given provider's page data, but only when showing is requested and the provider is
	 * a LegacyDataProviderBase.
	 */
	public FeAsyncTask<Params, Progress, Result> setShowProgress(
			boolean showDialog,FeDataProvider provider) {
		mShowDialog = showDialog;
		if (mShowDialog&&provider instanceof LegacyDataProviderBase) {
			LegacyDataProviderBase legacyDataProviderBase=(LegacyDataProviderBase) provider;
			initProgress(legacyDataProviderBase.mPageData);
		}
		return this;
	}

	public FeAsyncTask<Params, Progress, Result> setShowProgress(
			boolean showDialog) {
		mShowDialog = showDialog;
		// Same as the overload above, but it takes the provider currently active in the FileLister
		// singleton.
		if (mShowDialog&&FileLister.getInstance().getCurrentProvider() instanceof LegacyDataProviderBase) {
			LegacyDataProviderBase legacyDataProviderBase=(LegacyDataProviderBase) FileLister.getInstance().getCurrentProvider();
			initProgress(legacyDataProviderBase.mPageData);
		}
		return this;
	}
	
	/**
	 * If the page has no outer container, both view fields stay null and the overlay is never
	 * shown or hidden. Theme mode 1 recolours the overlay and its label.
	 */
	private void initProgress(LegacyPageData legacyPageData) {
		outermost=legacyPageData.getOutermost();
		if(outermost!=null){
			load_progress=(RelativeLayout) outermost.findViewById(R.id.load_progress_linearlayout);
			if(FeApp.getSettings().getFeThemeMode()==1){
				load_progress.setBackgroundColor(Color.parseColor("#181b1f"));
				TextView load_progress_textview=(TextView)outermost.findViewById(R.id.load_progress_textview);
				load_progress_textview.setTextColor(Color.parseColor("#a3a3a3"));
			}
		}
	}

	public FeAsyncTask<Params, Progress, Result> setTitle(int titleId) {
		return setTitle(mActivity.getString(titleId));
	}

	public FeAsyncTask<Params, Progress, Result> setTitle(String title) {
		return this;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public void cancel(){
		// Passing true allows the running background thread to be interrupted.
		this.cancel(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mShowDialog) {
			if(outermost!=null&&load_progress!=null){
				load_progress.setVisibility(View.VISIBLE);
				// The container is made clickable only while the overlay is up and is reset in
				// onFinished.
				outermost.setClickable(true);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		onFinished();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onFinished();
	}

	/**
	 * A non-null load_progress implies a non-null outermost, because initProgress only looks up
	 * the overlay after it has found the container.
	 */
	protected void onFinished() {
		if(load_progress!=null){
			load_progress.setVisibility(View.GONE);
			outermost.setClickable(false);
		}
	}
}
