/*
 * Draws the rows of FileDownloaderProvider in grid or list form, following the provider's
 * two-section layout. Row 0 and row U+1 are section headers with fixed icons and no check box, and
 * the rest are downloads looked up in the provider's unfinished or finished list. Each fill reads
 * the provider afresh, takes the row text from its getName and, in list form, writes a status line
 * chosen by the download state. A static hook lets callers ask the current lister to redraw once a
 * download finishes.
 */
package obbetra.filexpert.dataprovider.clss.downloader;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.valvolio.downloader.Bean;
import com.valvolio.downloader.DownloadMain;

import java.io.File;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class FileDownloaderViewProvider extends ThumbDataViewProviderBase {
	/**
	 * Cached data source, reassigned at the start of each fill so it tracks the current provider.
	 */
	private FileDownloaderProvider mP;
	
	public FileDownloaderViewProvider(LegacyPageData<?> legacyPageData, LegacyDataProviderBase dataProvider){
		super(legacyPageData, dataProvider);
	}
	
	public FileDownloaderViewProvider() {
		super();
	}
	
	@Override
	public boolean shouldShowPath() {
		return false;
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.fe_downloader);
	}

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.fe_downloader);
	}

	@Override
	public int getMenuBarId() {
		return 77;
	}

	/**
	 * Grid cells show only an icon and the name; the two headers swap in the loading or done icon
	 * and hide the check box.
	 */
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh,
			int position) {
		mP = (FileDownloaderProvider) getDataSource();
		DownloadMain mDownloadMain = null;
		Resources res = getLister().getResources();
		if (mP != null) {
			if (position == 0) {
				vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_loading_icon));
				vh.ctv_select.setVisibility(View.GONE);
				vh.tv.setText(mP.getName(position));
			} else if (position == mP.getUnFinishedDownloads().size() + 1) {
				vh.iv.setImageDrawable(res.getDrawable(R.drawable.img_download_ok_icon));
				vh.ctv_select.setVisibility(View.GONE);
				vh.tv.setText(mP.getName(position));
			} else {
				vh.tv.setVisibility(View.VISIBLE);
				// Same arithmetic as the provider: with U unfinished, rows 1..U read unfinished
				// index position - 1, and rows from U+2 read finished index position - U - 2; e.g.
				// U = 3, row 6 gives finished index 1.
				if (position <= mP.getUnFinishedDownloads().size()) {
					mDownloadMain = mP.getUnFinishedDownloads().get(position - 1);
				} else if (position >= mP.getUnFinishedDownloads().size() + 2) {
					int tp = position - mP.getUnFinishedDownloads().size() - 2;
					mDownloadMain = mP.getFinishedDownloads().get(tp);
				}
				
				if (mDownloadMain != null) {
					vh.tv.setText(mP.getName(position));
				}
				
				setItemImageView(vh.iv, position);
			}
			
		}
	}

	/**
	 * List rows add a status line: done and total size while downloading, stopped or waiting; size
	 * with time or APK install status once finished; fixed tips for failure and network errors.
	 */
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		mP = (FileDownloaderProvider) getDataSource();
		DownloadMain mDownloadMain = null;
		if (mP != null) {
			// The favourite toggle is hidden on every row, headers included.
			if(vh.ctv_fav != null){
				vh.ctv_fav.setVisibility(View.GONE);
			}
			
			if (position == 0) {
				vh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_loading_icon));
				vh.ctv_sel.setVisibility(View.GONE);
				vh.tv.setText(mP.getName(position));
			} else if (position == mP.getUnFinishedDownloads().size() + 1) {
				vh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_download_ok_icon));
				vh.ctv_sel.setVisibility(View.GONE);
				vh.tv.setText(mP.getName(position));
			} else {
				vh.tv_file_info.setVisibility(View.VISIBLE);
				if (position <= mP.getUnFinishedDownloads().size()) {
					mDownloadMain = mP.getUnFinishedDownloads().get(position - 1);
				} else if (position >= mP.getUnFinishedDownloads().size() + 2) {
					int tp = position - mP.getUnFinishedDownloads().size() - 2;
					mDownloadMain = mP.getFinishedDownloads().get(tp);
				}
				
				if (mDownloadMain != null) {
					vh.tv.setText(mP.getName(position));
					
					switch (mDownloadMain.getCurState()) {
					case Bean.STATE_DOWNLOADING:
						vh.tv_file_info.setText(
								FileLister.getInstance().getString(R.string.download_statu_running)
										+ "... " + 
										FeUtil.getPrettyFileSize(mDownloadMain.getFinishSize())
										+ " / " +
										FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()));
						
						break;
					case Bean.STATE_STOP_DOWNLOAD:
						vh.tv_file_info.setText(
								FileLister.getInstance().getString(R.string.download_statu_stop)
										+ "     " + 
										FeUtil.getPrettyFileSize(mDownloadMain.getFinishSize())
										+ " / " +
										FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()));
						
						break;
					case Bean.STATE_FINISHED_DOWNLOAD:
						// For APKs, the install status from getApkInfo replaces the time; a null
						// status falls back to size and time.
						if (FileOperator.isApkPackage(mDownloadMain.getFileName())) {
							if (mP.getApkInfo(mDownloadMain.getSaveAsPath()) == null) {
								vh.tv_file_info.setText(FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()) + " | " + FeUtil.getLastModifiedString(mDownloadMain.getDownloadedTime()));
							} else {
								vh.tv_file_info.setText(mP.getApkInfo(mDownloadMain.getSaveAsPath()) + " | " 
										+ FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()) );
							}
						} else {
							vh.tv_file_info.setText(FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()) + " | " + FeUtil.getLastModifiedString(mDownloadMain.getDownloadedTime()));
						}
						
						// Checked after the line above is set, so a saved file that no longer
						// exists overrides it with a not-found tip.
						File file = new File(mDownloadMain.getSaveAsPath());
						if (!file.exists()) {
							vh.tv_file_info.setText(FileLister.getInstance().getString(R.string.download_statu_finished) + " | " + 
									FileLister.getInstance().getString(R.string.download_file_notexists_tip));
						}
						break;
					case Bean.STATE_WAIT_DOWNLOAD:
						vh.tv_file_info.setText(
								FileLister.getInstance().getString(R.string.download_statu_waiting)
										+ "     " + 
										FeUtil.getPrettyFileSize(mDownloadMain.getFinishSize())
										+ " / " +
										FeUtil.getPrettyFileSize(mDownloadMain.getTotalSize()));
						
						break;
					case Bean.STATE_DOWNLOAD_FAIL:
						vh.tv_file_info.setText(
								R.string.download_failed_tip);
						break;
					case Bean.STATE_OFFLINE_DOWNLOAD_FINISHED:
						vh.tv_file_info.setText(FileLister.getInstance().getString(R.string.download_off_over_tip)
								+
								" | " + FeUtil.getLastModifiedString(mDownloadMain.getDownloadedTime()));
						
						break;
					case Bean.STATE_NET_EXCEPTION:
						vh.tv_file_info.setText(
								R.string.download_net_exception_tip);
						break;
					default:
						break;
					}
				}
				
				setItemImageView(vh.iv, position);
			}
		}
	}
	/**
	 * Icon choice is delegated to the base class by row position.
	 */
	private void setItemImageView(ImageView iv, int position) {
		setImageBasedOnFileType(position, iv);
	}
	/**
	 * Called from outside the view when a download finishes: if the lister exists, is not
	 * finishing and shows the downloader, it posts refresh to the UI thread. Locking on the lister
	 * class serialises callers, and any exception is swallowed so the caller carries on.
	 */
	public static void finishedDownloadFefresh(){
	    synchronized(FeUtil.getListerClass()){
	        if(FileLister.getInstance() != null && !FileLister.getInstance().isFinishing()){
	            try{
	                if(FileLister.getInstance().getCurrentProvider() instanceof FileDownloaderProvider){
	                	FileLister.getInstance().runOnUiThread(new Runnable(){
	        
	                        public void run(){
	                        	FileLister.getInstance().refresh();
	                        }
	                    }
	                );
	                }
	            }
	            catch(Exception e) { }
	        }
	    }
	}
}
