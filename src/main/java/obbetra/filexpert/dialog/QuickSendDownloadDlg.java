/*
 * Shows a download dialog with a target folder field, prefilled with the received-files folder,
 * and starts a DownloadTask for the given objects when confirmed. A location button opens
 * FileDialog in a download-path selection mode. Cancelling the dialog refreshes the provider's
 * lister.
 */
package obbetra.filexpert.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.task.DownloadTask;
import obbetra.filexpert.util.FeUtil;

public class QuickSendDownloadDlg {
	
	private View view;
	/**
	 * This field is static, so each new dialog replaces the field held here.
	 */
	public static EditText edit_path;
	private Button btn_location;
	
	
	public QuickSendDownloadDlg(final LegacyDataProviderBase mProvider, final Context context, final Set<Object> objs) {
		
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.download_dialog, null);
		edit_path = (EditText) view.findViewById(R.id.edit_path);
		btn_location = (Button) view.findViewById(R.id.btn_location);
		edit_path.setText(getDefaultPath()); 
		btn_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FileDialog.class);
				intent.putExtra("START_PATH", FeUtil.getStartDir());
				intent.putExtra("selectFilePathMode", "selectFilepathIsDownload");
				context.startActivity(intent);
			}
		});
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.download)
		.setView(view)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.Okay,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				
				// The task gets the lister instance, the chosen objects and the trimmed path text.
				new DownloadTask(FileLister.getInstance(),objs,edit_path.getText().toString().trim()).start();
				
				// Calling cancel rather than dismiss makes the cancel listener run, so starting a
				// download also refreshes the lister.
				dialog.cancel();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// With no provider there is no lister to refresh.
				if(mProvider != null){
					mProvider.getLister().refresh();
				}
			}
		})
		.show();
		
	}
	

	/**
	 * The default target is the received-files folder name from FeUtil.
	 */
	public static String getDefaultPath(){
		String dir = FeUtil.getReceivedFilesDirName();
		
		return dir;
	}
}
