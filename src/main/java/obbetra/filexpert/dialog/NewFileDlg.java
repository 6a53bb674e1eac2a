/*
 * Shows a dialog that asks for a name and creates an empty folder or file in the current folder of
 * the lister's active provider. The constructor builds and shows the dialog. The OK button calls
 * clickListener, which checks the name and then calls create, either directly or through
 * backgroudCreate on a background task. The result code goes to showMessage, and the lister is
 * refreshed. Only providers that are FeLogicFileDataProvider instances are acted on.
 */
package obbetra.filexpert.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valvolio.java.task.FeAsyncTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;

public class NewFileDlg {

	private FileLister mLister;
	private View view;
	/**
	 * Values for mode, chosen by the caller. They pick the labels, the default text and which
	 * create branch clickListener takes.
	 */
	public static final int NEW_DIR = 0;
	public static final int NEW_FILE = 1;
	private int mode;
	
	/**
	 * Result codes returned by create and turned into alerts by showMessage. CREATE_SUCCESS shows
	 * nothing.
	 */
	public final int CREATE_SUCCESS = 0;
	public final int CREATE_WRONG_FILE_NAME = 1;
	public final int CREATE_WRONG_FILE_EXIST= 2;
	public final int CREATE_WRONG_FAIL = 3;
	public final int CREATE_NOT_SUPPORT = 4;
	
	public NewFileDlg(FileLister context ,String currentPath,int mode){
		
		this.mLister = context;
		this.mode = mode;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.new_folder_dlg, null);
		
		EditText et = (EditText) view.findViewById(R.id.new_dir_et);
		TextView tv = (TextView) view.findViewById(R.id.new_dir_tv);
		if(mode == NEW_FILE){
			tv.setText(R.string.input_new_file_name);
		}
		
		if(mode == NEW_DIR){
			tv.setText(R.string.input_new_folder_name);
			et.setText(R.string.default_new_folder_name);
			et.setSelectAllOnFocus(true);
		}else{
			tv.setText(R.string.input_new_file_name);
			et.setText(R.string.new_file);
			// Selects the text before the last dot, so typing replaces only the base name. With a
			// default of "a.txt" the selection would run from 0 to 1.
			et.setSelection(0, context.getString(R.string.new_file).lastIndexOf("."));
		}
		
		AlertDialog dialog  = new AlertDialog.Builder(mLister)
		.setTitle(mode == NEW_DIR?R.string.create_new_folder:R.string.create_empty_file)
		.setView(view)
		.setNegativeButton(R.string.cancel,null)
		.setPositiveButton(R.string.Okay,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 clickListener();
			}
		})
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing these flags lets the lister window take focus and the input method
				// again once the dialog goes. This is done only while the activity is not
				// finishing.
				if(mLister != null && !mLister.isFinishing())
					mLister.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		}).create();
		// Asks for the keyboard to appear with the dialog and pans the window so the name field
		// stays in view.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	
	public void clickListener(){
		
		int createRet;

		EditText et = (EditText) view.findViewById(R.id.new_dir_et);
		
		String name = et.getText().toString();	
		
		if(name == null)return ;
		else	name = name.trim();
		
		
		FeDataProvider provider = mLister.getCurrentProvider();
		
		// A name holding any of these nine characters is refused before any provider call. The
		// wrong-name alert is shown and there is no refresh.
		if(name.contains("?")||name.contains("*")||name.contains(":")
				||name.contains("\"")||name.contains("<")||name.contains(">")
				||name.contains("/")||name.contains("\\")||name.contains("|")){
			
				createRet = CREATE_WRONG_FILE_NAME;
				showMessage(createRet);
	
			
		}else{
			
			// the create mode passed on is 1 for a folder and 0 for a file
			if(mode == NEW_DIR){
				
				
				// A provider of any other type falls through, so nothing is created and no message
				// is shown.
				if(provider instanceof FeLogicFileDataProvider){
					
					FeLogicFileDataProvider fp = (FeLogicFileDataProvider) provider;
					
					// A provider that reports needing background work runs create on a task with a
					// progress display. Otherwise create runs inline on the UI thread and reports
					// at once.
					if(provider.isNeedBackgroudRunning()){
						
						backgroudCreate(fp,name,1);
						
					}else{
	
						createRet = create((FeLogicFileDataProvider)fp,name,1);
						
						showMessage(createRet);
						mLister.refresh();
						
					}
					
				}
				
				
			}else{
				
				
				if(provider instanceof FeLogicFileDataProvider){
					
					FeLogicFileDataProvider fp = (FeLogicFileDataProvider) provider;
					
					if(provider.isNeedBackgroudRunning()){
						
						backgroudCreate(fp,name,0);
						
					}else{
					
						createRet = create((FeLogicFileDataProvider)fp,name,0);
					
						showMessage(createRet);
						mLister.refresh();
						
					}
					
				}
				
			}	
		}
		
		
	}

	/**
	 * Looks up the provider's current folder, builds the child called name and checks whether it
	 * exists before asking the folder to create it with the given kind. A null current folder
	 * gives CREATE_NOT_SUPPORT, an existing child gives CREATE_WRONG_FILE_EXIST, and a false
	 * result from create gives CREATE_WRONG_FAIL.
	 */
	private int create(FeLogicFileDataProvider fp, String name,int mode) {
		FeLogicFile file = fp.getCurrentPathLogicFile();
		if(file != null){
			FeLogicFile newFile = file.getFile(file, name);
			if(!newFile.exists()){
				if(file.create(name,mode)){
					return CREATE_SUCCESS;
				}else{
					return CREATE_WRONG_FAIL;
				}
			}else{
				return CREATE_WRONG_FILE_EXIST;
			}
		}else{
			return CREATE_NOT_SUPPORT;
		}
	}

	/**
	 * Runs create off the UI thread. The code comes back in onPostExecute on the UI thread, which
	 * shows it and refreshes. A mode of 1 picks the new-folder progress title.
	 */
	private void backgroudCreate(final FeLogicFileDataProvider fp,final String name,final int mode) {
		
		new FeAsyncTask<Void, Void, Integer>(mLister) {
			
			@Override
			protected Integer doInBackground(Void... params) {
				return create(fp, name, mode);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				showMessage(result);
				mLister.refresh();
			}
			
			// A cancelled task shows no result message but still refreshes the list.
			protected void onCancelled() {
				super.onCancelled();
				mLister.refresh();
			};

		}
		.setShowProgress(true)
		.setTitle((mode==1)?R.string.new_folder:R.string.create_empty_file)
		.execute();
		
	}

	/**
	 * Maps a result code to an error alert. Success and any unknown code show nothing.
	 */
	public void showMessage(int msg){
		switch(msg){
		case CREATE_SUCCESS:
			break;
		case CREATE_WRONG_FILE_NAME:
			new AlertDialog.Builder(mLister)
			.setTitle(R.string.error)
			.setMessage(R.string.wrong_file_name)
			.show()
			;
			break;
		case CREATE_WRONG_FILE_EXIST:
			new AlertDialog.Builder(mLister)
			.setTitle(R.string.error)
			.setMessage(R.string.create_file_exist)
			.show()
			;
			break;
		case CREATE_WRONG_FAIL:
			new AlertDialog.Builder(mLister)
			.setTitle(R.string.error)
			.setMessage(R.string.create_fail)
			.show()
			;
			break;
		case CREATE_NOT_SUPPORT:
			new AlertDialog.Builder(mLister)
			.setTitle(R.string.error)
			.setMessage(R.string.not_support)
			.show()
			;
			break;
		}
		
	}

	
}
