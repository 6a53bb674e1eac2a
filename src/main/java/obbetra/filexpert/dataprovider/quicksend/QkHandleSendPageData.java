/*
 * A page that collects recipients and sends files through QuickSend, built one of three ways: from
 * a share Intent wrapped as one stream-backed file, from a list of local logic files, or from a
 * set of sent or received items that are resent by fid. The recipient text lives in static fields,
 * so another page can add to it through setEmailText while this page is away, and refresh rebuilds
 * the field from them. On send, onClick splits the field into email and phone entries, sendEmail
 * picks the upload or resend call by send_type, and the page is then popped. backProcess clears
 * the shared state for the next instance.
 */
package obbetra.filexpert.dataprovider.quicksend;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valvolio.quicksend.QuickSend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class QkHandleSendPageData extends AbstractPageData implements View.OnClickListener{
    
	/**
	 * Read only when send_type is TYPE_LOCAL_FILE_SEND; set by the Intent and List constructors
	 * and null after the Set constructor.
	 */
	private List<FeLogicFile> files;
	/**
	 * Each element is cast in sendEmail, to QkReceiveLogicFile for TYPE_RECEIVED_FILE_LIST_SEND or
	 * to QkSendLogicFile for TYPE_SENT_FILE_LIST_SEND; null after the other two constructors.
	 */
	private Set<Object> objs;
	public static final int TYPE_LOCAL_FILE_SEND = 0;
	public static final int TYPE_SENT_FILE_LIST_SEND = 1;
	public static final int TYPE_RECEIVED_FILE_LIST_SEND = 2;
	/**
	 * Every constructor overwrites this default.
	 */
	private int send_type = TYPE_SENT_FILE_LIST_SEND;
	
	/**
	 * Static so the static setEmailText can read the field of the most recently created view.
	 */
	private static EditText edit_email;
	private static EditText edit_descrip;
	private Button btn_send;
	private ImageButton btn_pick_contact;
	private ImageButton btn_people;
	private List<String> emailList;
    
	/**
	 * Reset to true whenever this page handles back.
	 */
	public static boolean showPhoneDialog = true;
	
	public static String eStr = null;
    public static String editStr = null;
    
	/**
	 * Exceptions from opening the stream propagate, so an unreadable share fails construction
	 * rather than yielding a page.
	 */
	public QkHandleSendPageData(Intent contexIntent,int send_type) throws Exception {
		QkFakeLogicFile file = new QkFakeLogicFile(contexIntent);
		this.files = new ArrayList<FeLogicFile>();
		this.files.add(file);
		this.send_type = send_type;
	}

	public QkHandleSendPageData(List<FeLogicFile> files,int send_type) {
		this.files = files;
		this.send_type = send_type;
	}
	
	public QkHandleSendPageData(Set<Object> objs,int send_type) {
		this.objs = objs;
		this.send_type = send_type;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.qk_email_list, container, false);  
	    edit_email = (EditText) view.findViewById(R.id.edit_email);
	    edit_descrip = (EditText) view.findViewById(R.id.edit_descrip);
	    btn_send = (Button) view.findViewById(R.id.btn_send);
	    btn_pick_contact = (ImageButton)view.findViewById(R.id.btn_pick_contact);
	    btn_people = (ImageButton) view.findViewById(R.id.btn_people);
	    btn_send.setOnClickListener(this);
	    btn_people.setOnClickListener(this);
	    btn_pick_contact.setOnClickListener(this);
	    btn_pick_contact.setBackgroundDrawable(getLister().getResources().getDrawable(R.drawable.img_qk_pick_contact_icon));
        btn_people.setBackgroundDrawable(getLister().getResources().getDrawable(R.drawable.img_qk_recent_people_icon));
	    // Restores text kept in the static fields, for example when returning from the
	    // recent-people list.
	    refresh();
		return view;
	}	
	
	/**
	 * Null is ignored; otherwise the argument becomes eStr, and editStr is snapshotted from the
	 * current field only when a view has been created.
	 */
	public static void setEmailText(String emialStr) {
	    if (null != emialStr) {
	        eStr = emialStr;
	        if (null != edit_email) {
	            editStr = edit_email.getText().toString().trim();
	        }
	    }
	}
	
	@Override
	public void refresh() {
	    // The snapshot always replaces the field text, and eStr is appended only when it is
	    // non-null and non-empty.
	    edit_email.setText(editStr);
	    if (null != edit_email && null != eStr && !("").equals(eStr)) {
	        edit_email.setText(editStr + eStr);
	    }
	}
	
	@Override
	public boolean backProcess() {
		// Clears static state so the next instance starts with an empty field and the dialog flag
		// set.
		showPhoneDialog = true;
	    editStr = null;
        eStr = null;
	    return super.backProcess();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_send) {
		    if (edit_email.getText() == null) {
		        FeUtil.showToastSafeWay(R.string.input_email_tip);
		    } else {
		    	emailList = new ArrayList<String>();
	            List<String> phoneList = new ArrayList<String>();
		    	if(edit_email.getText().toString().contains(";")) {
		    		String[] s = edit_email.getText().toString().trim().split(";");
		    		for(int i=0;i<s.length;i++){		    			
			    		if(s[i].length()>0){
			    		    if(NetworkUtil.checkEmail(s[i])){
			    		        emailList.add(s[i]);
			    		    } else if (NetworkUtil.checkTelephone(s[i])) {
			    		        phoneList.add(s[i]);
			    		    }
			    		}
		    		}		    		
		    	} else {
		    	    // Without ";" the whole untrimmed text is classified as one entry.
		    	    if(NetworkUtil.checkEmail(edit_email.getText().toString())){
		    	        emailList.add(edit_email.getText().toString());
                    }else if (NetworkUtil.checkTelephone(edit_email.getText().toString())) {
                        phoneList.add(edit_email.getText().toString());
                    }	
		    	}
		    	// When any email is valid, tablets also pass the phone list, while other devices
		    	// pass null so phone entries are not sent; the page is popped either way.
		    	if(emailList!=null && emailList.size()>0) {
		    	    if (FeUtil.isTabletDevice(FileLister.getInstance())) {
		    	        sendEmail(phoneList);
                    } else {
                        sendEmail(null);
                    }
		    	    
		    	    mFragment.backProcess();
		    	} else if (phoneList!=null && phoneList.size()>0){
		    	    if (FeUtil.isTabletDevice(FileLister.getInstance())) {
		    	        sendEmail(phoneList);
                        mFragment.backProcess();
		    	    } else {
		    	        FeUtil.showToastSafeWay(R.string.qk_pick_contact_tip);
		    	    }
		    	    
		    	}else {
		    	    if (FeUtil.isTabletDevice(FileLister.getInstance())) {
                        FeUtil.showToastSafeWay(R.string.email_not_right);
                    } else {
                        FeUtil.showToastSafeWay(R.string.qk_pick_contact_tip);
                    }
		    	}
		    }
		} else if (v.getId() == R.id.btn_people) {
		    // Passing "" snapshots the typed text while eStr is empty, so refresh on return keeps
		    // what was typed.
		    setEmailText("");
            Intent com_intent = new Intent();
            com_intent.putExtra("path", "/");
            com_intent.putExtra("mode", Mode.QUICK_SEND_EMAIL_LIST_MODE);
            LegacyPageData<?> mPage = new LegacyPageData<AbsListView>(
                    FileLister.TabType.TOOL, com_intent, true);
            mFragment.pushPageData(mPage);
		} else if (v.getId() == R.id.btn_pick_contact) {
	        // Opens the system contact picker; the result is delivered to the activity under
	        // request code 318, not to this page.
	        Uri uri = Uri.parse("content://contacts/people");  
		    Intent pickIntent = new Intent(Intent.ACTION_PICK, uri);  
		    mLister.startActivityForResult(pickIntent, 318);  
		}
	}
	
	/**
	 * Both branches use the emailList field built by the preceding onClick, and the description is
	 * trimmed or empty.
	 */
	private void sendEmail(List<String> phoneList) {
		String descrip = "";
		if(edit_descrip.getText()!=null){
			descrip = edit_descrip.getText().toString().trim();
		}		

		if(send_type == TYPE_LOCAL_FILE_SEND){
			QuickSend.sendFiles2Group(files, emailList, descrip, mLister,phoneList);
		}else{
			// Collecting fids into a set drops duplicates before resending.
			Set<String> fidSet = new HashSet<String>();
			if(send_type == TYPE_RECEIVED_FILE_LIST_SEND){
				for(Object obj: objs){
					fidSet.add(((QkReciveFileDataProvider.QkReceiveLogicFile) obj).getFid());
				}
			}else if(send_type == TYPE_SENT_FILE_LIST_SEND){
				for(Object obj: objs){
					fidSet.add(((QkSendFilesDataProvider.QkSendLogicFile) obj).getFid());
				}
			}
			QuickSend.reSentFiles(fidSet,emailList, descrip, mLister,phoneList);
		}		
	}

	@Override
	public String getTabName() {
		return mLister.getString(R.string.send_file_tab_info);
	}

	@Override
	public String getTitle() {
		String title = mLister.getString(R.string.send_file_path_info);
		// With items, the second string has "&" replaced by the count, e.g. 3 files turn "&" into
		// "3"; with none, the first string is returned unchanged.
		if(send_type == TYPE_LOCAL_FILE_SEND){		        
			if(files != null && files.size()>0){
				title = mLister.getString(R.string.send_file_path_info2);
				title = title.replace("&", files.size()+"");
			}
		}else{
			if(objs != null && objs.size()>0){
				title = mLister.getString(R.string.send_file_path_info2);
				title = title.replace("&", objs.size()+"");
			}
		}
		return title;
	}

	/**
	 * Read-only FeLogicFile over a shared content stream; mutating and tree operations report
	 * false or null, and it always claims to exist.
	 */
	private class QkFakeLogicFile implements FeLogicFile{

		private InputStream src;
		private long size;
		private String name;
		private Intent fileIntent;
		
		/**
		 * Reopens from the stored Intent so each read starts at the beginning of the content.
		 */
		private void refreshData() throws FileNotFoundException{
			src = FileLister.getInstance().getContentResolver().openInputStream(
	                (Uri)fileIntent.getExtras().getParcelable(Intent.EXTRA_STREAM));
		}
		
		public QkFakeLogicFile(Intent fileIntent) throws Exception{
		    
			Uri sendFileUri = (Uri)fileIntent.getExtras().getParcelable(Intent.EXTRA_STREAM);
			this.fileIntent = fileIntent;
			
			// Opening eagerly makes an unreadable Uri fail in the constructor with an IOException.
			src = FileLister.getInstance().getContentResolver().openInputStream(sendFileUri);			
			if(src == null){
				throw new IOException("File cannot be read");
			}
			
			// A file URI reads name and size from the file system. Other schemes take the first
			// cursor row's DISPLAY_NAME and SIZE, and SIZE is read as a long.
			if(sendFileUri.getScheme().equals("file")){
			    //file://资源 
			    File file=new File(sendFileUri.getPath());
		        this.name = file.getName();
		        this.size = file.length();
			}else{
			    //content://资源
			    Cursor c = FileLister.getInstance().managedQuery(sendFileUri, null, null, null, null); 
	            c.moveToFirst(); 
	            //通过Cursor获取文件名和大小
	            this.name = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)); 
	            this.size = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
			}
			
		}
		
		@Override
		public boolean create(String filename, int type) {
			return false;
		}

		@Override
		public boolean delete() {
			return false;
		}
		
		@Override
		public boolean exists() {
			return true;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getPath() {
			// Path and readable path are just the display name, with no directory part.
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			return name;
		}

		/**
		 * Each call closes the previous stream and returns a freshly opened one; if closing or
		 * reopening throws, the exception is swallowed and null is returned.
		 */
		@Override
		public InputStream getInputStream() {
			
			InputStream in = null;
			try {
				src.close();
				refreshData();
				in = src;
			} catch (Exception e) {
			}			
			return in;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public boolean mkdir() {
			return false;
		}

		@Override
		public boolean renameTo(String newName) {
			return false;
		}

		@Override
		public int getType() {
			return FeLogicFile.TYPE_FILE;
		}

		@Override
		public FeLogicFile[] listFiles() {
			return null;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return size;
		}
		
		@Override
		public long getSize() {
		    return size;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String fileName) {
			return null;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		
		@Override
		public FeDataProvider getAttachedDataProvider() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}
		
	}
}
