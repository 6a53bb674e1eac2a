/*
 * Shows a three-action dialog (delete, send, download) for a long-pressed quick-send file and
 * carries out the chosen action. The static popupMenu builds one listener instance bound to the
 * page data and provider, stores the file on it, and shows a dialog whose labels come from IDS.
 * The click handler maps the tapped index back through the same IDS array, so the labels and the
 * actions always line up. onMenuClick acts only when the context is a FileLister and the network
 * is connected.
 */
package obbetra.filexpert.dataprovider.quicksend.sentfile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dialog.QuickSendDownloadDlg;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.NetworkUtil;

public class QkSentFileLongClickListener {
	private FeLogicFile file;
	/**
	 * Order matters: it sets both the labels shown and how a tapped index maps back to an action,
	 * e.g. which=2 resolves to R.string.download.
	 */
	private int[] IDS = {R.string.delete,R.string.send,R.string.download};
	private LegacyPageData<?> mPageData;
	private LegacyDataProviderBase mProvider;
	public QkSentFileLongClickListener(LegacyPageData<?> pageData,QkSendFilesDataProvider provider) {
		this.mPageData=pageData;
		this.mProvider=provider;
	}
	
	public static void popupMenu(FeLogicFile file,final Activity act,LegacyPageData<?> pageData,
			QkSendFilesDataProvider provider){
		final QkSentFileLongClickListener p=new QkSentFileLongClickListener(pageData, provider);
		// Set after construction, so an instance built through the constructor alone has a null
		// file; send and download check for this and show a failure toast.
		p.file=file;
		DialogInterface.OnClickListener listener=new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				p.onMenuClick(act, ArrayToArrayList.toList(p.IDS), which);
			}
		};
		AlertDialog.Builder b=new AlertDialog.Builder(act).setTitle(R.string.file_operation);
		b.setItems(MenuIds.toList(act,p.IDS), listener).show();
	}
	
	public void onMenuClick(Context context,ArrayList<Integer> menuIds,int which){
		if(context instanceof FileLister){
			// The network check covers all three actions, including delete.
			if(!NetworkUtil.isConnectedToNetwork(mPageData.getLister())){
				NetworkUtil.showNetworkWarningIfPossibile(mPageData.getLister(),
				mPageData.getLister().getString(R.string.network_no_connection), null, null);
			}else{
				FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
				if (menuIds.get(which) == R.string.delete) {					
					StatisticsHelper.recordActionIdClick(54, 3, 2);
					// Delete works from the page's current item position, not from the stored
					// file.
					FileOperator.deleteProcessFirstStep((FeDataProvider)provider, mPageData.getItemPosition());
				} else if (menuIds.get(which) == R.string.send) {
					StatisticsHelper.recordActionIdClick(54, 43, 2);
					if(file==null){
						FeUtil.showToastSafeWay(R.string.operate_failed);
						return;
					}
					Set<Object> objs=new HashSet<Object>();
					// The cast needs the file to be a QkSendLogicFile; any other FeLogicFile type
					// throws ClassCastException here.
					objs.add((QkSendFilesDataProvider.QkSendLogicFile)file);
					mPageData.getFragment().pushPageData(new QkHandleSendPageData(objs,1));
				}else if (menuIds.get(which) == R.string.download) {
					StatisticsHelper.recordActionIdClick(54, 42, 2);
					if(file==null){
						FeUtil.showToastSafeWay(R.string.operate_failed);
						return;
					}else{
						Set<Object> objs=new HashSet<Object>();
						objs.add((QkSendFilesDataProvider.QkSendLogicFile)file);
						// The provider passed at construction is handed to the dialog together
						// with a set holding only this one file.
						new QuickSendDownloadDlg(mProvider, mPageData.getLister(), objs);
					}
				}
			}
		}
	}
}
