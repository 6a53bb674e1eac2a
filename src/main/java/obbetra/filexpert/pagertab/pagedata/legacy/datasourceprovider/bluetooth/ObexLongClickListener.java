/*
 * Shows the file-operation popup for a long-pressed OBEX entry and carries out the chosen action.
 * popupMenu stores the file and activity in a fresh listener and shows the IDS menu. onClick then
 * sends copy, cut and delete to FileOperator using the page data's selected position. Rename,
 * detail and send work on the stored file, and search starts a search. Send opens a second popup,
 * SendPopup, offering Wi-Fi sending and, where supported, NFC tapping.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.batch.NetworkServerFinder;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.util.PhoneDevices;

public class ObexLongClickListener implements FePopuMenuListener{
		
		/**
		 * String resources double as menu item ids, and the popup reports the chosen one back to
		 * onClick.
		 */
		private int [] IDS = {R.string.copy , R.string.cut , R.string.delete ,R.string.rename ,R.string.detail, R.string.send , R.string.search};
		
		private FeLogicFile	file;
		private Activity	act;
		private LegacyPageData mPageData;

		public ObexLongClickListener(LegacyPageData pageData){
			mPageData = pageData;
		}
		
		/**
		 * Each call builds a new listener, so file and act always belong to the press being
		 * handled.
		 */
		public static void popupMenu(FeLogicFile file , Activity act, LegacyPageData pageData){
			ObexLongClickListener p = new ObexLongClickListener(pageData);
			p.file = file;
			p.act = act;
			
			FePopupMenu dlg = new FePopupMenu(p.IDS, act.getString(R.string.file_operation), act);
			dlg.registerOnClickListener(p);
			
			dlg.popup();
		}
		

		public void onClick(int id, Context context) {
			// Actions need the FileLister activity; any other context is ignored.
			if(context instanceof FileLister == false){
				return;
			}
			
			FileLister lister = (FileLister) context;
			
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
			
			switch(id){				
				case R.string.copy:{
					// The last argument is false for copy and true for cut.
					FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), false);
				}break;
				
				case R.string.cut:{
					FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), true);
				}break;
				
				case R.string.delete:{
					FileOperator.deleteProcessFirstStep((FeDataProvider) provider, mPageData.getItemPosition());
				}break;
				
				case R.string.rename:{
					// Constructing the dialog is all that is needed; the reference is never used.
					@SuppressWarnings("unused")
					RenameDlg dlg = new RenameDlg(lister, file);
				}break;
				
				case R.string.detail:{
					ShowFileDetail.showDetail(file, lister);
				}break;
				
				case R.string.search:{
					SearchProcess.startSearchIfPossibile();
				}break;
				
				case R.string.send:{
					(new SendPopup()).showMenu();
				}break;
			}
		}
		
		private class SendPopup implements FePopuMenuListener{
			
			/**
			 * The array belongs to this instance, so resetIds changes only this popup; index 1 is
			 * the NFC slot.
			 */
			int [] IDS = {R.string.sendWifi , R.string.nfc_tapping};
			
			void showMenu(){
				resetIds(act, file);
				
				FePopupMenu dlg = new FePopupMenu(IDS, act.getString(R.string.operation), act);
				dlg.registerOnClickListener(this);
				dlg.popup();
			}
			
			// Hides the NFC entry on devices without NFC support
			void resetIds(Context context , FeLogicFile file){
				if(PhoneDevices.isSupportNFC(context)){
					IDS[1] = R.string.nfc_tapping;
				}else{
					IDS[1] = -1;
				}
			}
			
			public void onClick(int id, Context context) {
				if(context instanceof FileLister == false){
					return;
				}				
				FileLister	lister	= (FileLister) context;
				
				switch(id){
					case R.string.sendWifi:{
						WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()), lister);
			    		// The same WiFiSendServiceFinder is passed as both arguments, and the
			    		// search runs under a progress dialog.
			    		NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
			    		
			    		FeProgressDialog dlg = new FeProgressDialog(lister , finder , false);
			    		dlg.start();
					}break;
					
					case R.string.nfc_tapping:{						
						Intent i = new Intent();
						// The file path becomes the intent data that TapProcessActivity receives.
						i.setData(Uri.parse(file.getPath()));
						
						i.setClass(lister, TapProcessActivity.class);
						lister.startActivity(i);
					}break;
				}
			}
		}
	}
