/*
 * Shows a dialog asking for a new folder or empty file name, then creates it in the current folder
 * of FileLister's current data provider. The constructor builds and shows the dialog; OK closes it
 * and calls clickListener. clickListener checks the name, picks the create flag for the mode, and
 * runs create directly or inside a BackgroudTask when the provider asks for background work.
 * create returns one of the CREATE_ codes, which showMessage turns into an error box, and the file
 * list is refreshed afterwards.
 */
package obbetra.filexpert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MessageBox.DefineDialog;

/**
 * New folder or empty file dialog
 */
public class NewFileDlg {

	private FileLister m_context;
    private View v;
    /**
     * NEW_DIR or NEW_FILE, fixed at construction and read by clickListener.
     */
    private int mode;
    
    public static final int NEW_DIR =0;
    public static final int NEW_FILE =1;
    
    /**
     * Result codes returned by create and decoded by showMessage; CREATE_SUCCESS shows nothing.
     */
    public final int CREATE_SUCCESS = 0;
    public final int CREATE_WRONG_FILE_NAME=1;
    public final int CREATE_WRONG_FILE_EXIST=2;
    public final int CREATE_WRONG_FAIL=3;
    
    private DefineDialog dialog;    

	/**
	 * Builds and shows the dialog straight away; the target folder is taken from the provider only
	 * when OK is pressed.
	 */
	public NewFileDlg(FileLister context, String currentPath,int m){
	    m_context = context;	    
    	mode = m;
    	LayoutInflater factory = (LayoutInflater)context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    	v = factory.inflate(R.layout.new_folder_dlg, null);
        
        EditText et =(EditText)v.findViewById(R.id.new_dir_et);
        TextView tv =(TextView)v.findViewById(R.id.new_dir_tv);
        dialog = MessageBox.showSimpleInfo(m_context);
        // Any mode other than NEW_DIR is treated as a new file.
        if(m==NEW_DIR){
        	tv.setText(R.string.input_new_folder_name);
        	et.setText(R.string.default_new_folder_name);
        	dialog.setTitle(m_context.getString(R.string.create_new_folder));
        }else {
        	tv.setText(R.string.input_new_file_name);
        	et.setText(R.string.new_file);
        	dialog.setTitle(m_context.getString(R.string.create_empty_file));
		}
        
        dialog.setLeftButtonLst(m_context.getString(R.string.Okay), new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Dismissed first; clickListener then reads the name from the kept view v.
				dialog.dismiss();
				clickListener();
			}
		});
        dialog.setRightButtonLst(m_context.getString(R.string.cancel), null);
        dialog.addExtraView(v);
        dialog.show();
    }
    
    public void clickListener(){
		// Reads the same EditText the constructor prefilled, now holding the user's text.
		EditText et =(EditText)v.findViewById(R.id.new_dir_et);

		String name = et.getText().toString();
		
		if(name!=null){
		    FeDataProvider p = FileLister.getInstance().getCurrentProvider();
		    // Names with any of ? * : " < > / or \ are dropped with no message and nothing is
		    // created; for example a/b does nothing.
		    if(!(name.contains("?") || name.contains("*") || name.contains(":") || name.contains("\"")
		    	|| name.contains("<")|| name.contains(">") || name.contains("/") || name.contains("\\") )){
		    	int createRet;
		    	// create mode: 1 makes a folder, 0 makes a file
		        if (mode==NEW_DIR){
		            // Only a FeLogicFileDataProvider can create here; with any other provider OK
		            // does nothing.
		            if(p instanceof FeLogicFileDataProvider){
		                FeLogicFileDataProvider fp = (FeLogicFileDataProvider) p;
		                // Providers that need background work go through backgroudCreate, which
		                // shows the result and refreshes by itself; otherwise the create runs here
		                // and the list is refreshed right after.
		                if(p.isNeedBackgroudRunning())
		                    backgroudCreate(fp,name,1);
		                else{
		                	createRet = create(fp,name,1);	
		                	showMessage(createRet);
		                	m_context.refresh();
		                }
		            }
		        }else{
		            if(p instanceof FeLogicFileDataProvider){
		                FeLogicFileDataProvider fp = (FeLogicFileDataProvider) p;
		                if(p.isNeedBackgroudRunning())
		                    backgroudCreate(fp,name,0);
		                else{
		                	createRet = create(fp,name,0);			                	
		                	showMessage(createRet);
		                	m_context.refresh();
		                }
		            }
		        }
		    }
	    }
    }
    
    /**
     * Returns CREATE_WRONG_FILE_EXIST when the name is already taken in the current folder,
     * without trying to create. Otherwise it returns CREATE_WRONG_FAIL or CREATE_SUCCESS according
     * to the result of file.create, where mode 1 is a folder and 0 a file.
     */
    private int create(FeLogicFileDataProvider fp, String name,int mode) {
    	FeLogicFile file = fp.getCurrentPathLogicFile();
    	if(file.getFile(file, name).exists()){
    		return CREATE_WRONG_FILE_EXIST;
    	}
        boolean ret = file.create(name,mode);
        
        if(!ret)
        	return CREATE_WRONG_FAIL;
        return CREATE_SUCCESS;
    }
    
    /**
     * Posts the task setup to the UI thread, then starts a BackgroudTask whose progress dialog
     * title depends on the mode.
     */
    private void backgroudCreate(final FeLogicFileDataProvider fp, final String name, final int mode) {
	    m_context.runOnUiThread(new Runnable() {
	            
	            @Override
	            public void run() {
	                BackgroudTask createTask = new BackgroudTask(
	                        new BackgroudCallbacks() 
	                        {
	                            @Override
	                            public void onStart(BackgroudTask task){
	                            }
	        
	                            @Override
	                            public void doWork(BackgroudTask task) {
	                            	// The result code is passed to onEnd through the task tag.
	                            	int ret = create(fp,name,mode);
	                                task.setTag(ret);
	                            }
	        
	                            @Override
	                            public void onEnd(BackgroudTask task) {
	                            	// Unboxes the code stored by doWork; the list is refreshed
	                            	// whether or not an error is shown.
	                            	int ret =(Integer) task.getTag();
	                            	showMessage(ret);
	                                FileLister.getInstance().refresh();
	                            }
	        
	                            @Override
	                            public void onCancel(BackgroudTask task) {
	                                // A cancelled task shows no message but still refreshes the
	                                // list.
	                                FileLister.getInstance().refresh();
	                            }
	                        }
	                );
	                if(mode==1)
	                	createTask.setDlgTitle(m_context.getString(R.string.new_folder),m_context);
	                else
		                createTask.setDlgTitle(m_context.getString(R.string.create_empty_file),m_context);
	                createTask.setText(m_context.getString(R.string.working),m_context);
	            createTask.start(m_context);
	            }
	        });
    }
    /**
     * Maps a CREATE_ code to an error box; CREATE_SUCCESS and unknown codes show nothing.
     */
    public void showMessage(int msg){
    	switch ( msg ){
		case CREATE_SUCCESS:
			break;
		case CREATE_WRONG_FAIL:
			FeDialog.showInfo(m_context, m_context.getString(R.string.error), m_context.getString( R.string.create_fail), false);
			break;
		case CREATE_WRONG_FILE_EXIST:
			FeDialog.showInfo(m_context, m_context.getString(R.string.error), m_context.getString( R.string.create_file_exist), false);
			break;
		case CREATE_WRONG_FILE_NAME:
			FeDialog.showInfo(m_context, m_context.getString(R.string.error), m_context.getString( R.string.wrong_file_name), false);
			break;
    	}
	}
}
