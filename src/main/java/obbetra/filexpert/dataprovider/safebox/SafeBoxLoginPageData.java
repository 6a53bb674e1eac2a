/*
 * Shows a four-digit keypad that either sets a new safe-box password or checks the stored one,
 * then opens the safe box. Digit presses in onClick fill the four boxes and build aPadPasswordSum.
 * The fourth digit starts a thread that posts a message to myMessageHandler, which runs
 * handleInputPassword on the handler's thread. fremode drives the flow: 0 takes a first entry, 1
 * asks for it again and saves it AES-encoded when both match, and 2 compares with the decoded
 * stored password. A match posts a second, delayed message that pops this page and opens the
 * safe-box listing.
 */
package obbetra.filexpert.dataprovider.safebox;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvolio.java.rijndael.AES;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxLoginPageData extends AbstractPageData implements android.view.View.OnClickListener{
	
	/**
	 * Message codes for myMessageHandler: REFRESH_HD_THREAD checks the finished entry,
	 * ENTER_SAFEBOX_THREAD leaves for the safe-box listing.
	 */
	private static final int REFRESH_HD_THREAD = 1;
	private static final int ENTER_SAFEBOX_THREAD = 2;
	/**
	 * Entry mode. 2, the default, checks against the stored password. onCreate sets 0 when no
	 * password is stored, and handleInputPassword moves 0 to 1 after the first entry.
	 */
	private int fremode = 2;
	/**
	 * First entry kept while a new password is being set; in mode 1 the second entry is compared
	 * with it.
	 */
	private String frepassword = "";
	
	private ViewGroup viewGroup;
	private ImageView img_safebox_lock_state;
	private TextView alertInfo;
	private TextView errorInfo;
	private ImageView imageViewPdOne;
	private ImageView imageViewPdTwo;
	private ImageView imageViewPdThere;
	private ImageView imageViewPdFour;
	private Button oneBtn;
	private Button twoBtn;
	private Button thereBtn;
	private Button fourBtn;
	private Button fiveBtn;
	private Button sixBtn;
	private Button sevenBtn;
	private Button eightBtn;
	private Button nineBtn;
	private Button zeroBtn;
	private Button cancleBtn;
	
	/**
	 * Number of digits entered so far, 0 to 4. It stays at 4 from the fourth digit until
	 * handleInputPassword resets it, and in that window digit and backspace presses match no
	 * branch and are ignored.
	 */
	private int clickNum=0;
	/**
	 * Digits entered so far, one character per filled box.
	 */
	private String aPadPasswordSum = "";
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initHDView looks up every control in viewGroup, so the inflate must come first.
		viewGroup = (ViewGroup) inflater.inflate(R.layout.safebox_set_pass, container,false);
		initHDView();
		return viewGroup;
	}

	public String getTitle() {
		return mLister.getString(R.string.safe_box);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so fremode is settled before any key press.
		FileExpertSettings mSetting = FeApp.getSettings();
		// When the settings say the safe box has not been updated, data is restored from the .Safe
		// path under external storage before anything reads the password.
		if(!mSetting.isSafeBoxUpdated()){
			//如果要进入保险箱，先恢复用户备份的重要数据信息
			String sfbPath = Environment.getExternalStorageDirectory().getPath()+ "/";
			String xmlPath= sfbPath + ".Safe";
			FeUtil.RestoreSafeboxData(xmlPath);
		}
		// No stored password means the user must create one, so the flow starts in mode 0.
		if(FeApp.getSettings().getSafeBoxPassword() == null){
			fremode = 0;
		}
	}
	
	private void gotoSafeBoxProvider() {
		mFragment.popPageData();
		((LegacyPageData<?>)mFragment.getPageData()).gotoDirGeneric("fe://safebox", 38);
	}
	
	//手动输入密码操作
	public void  onClick(View v){		
		// Stays empty if the view id matches none of the keys.
		String aPadPasswordNum = "";
    	if(v.getId()==R.id.onebutton){
    		aPadPasswordNum = "1";
    		
    	}else if(v.getId()==R.id.twobutton){
    		aPadPasswordNum = "2";
    		
    	}else if(v.getId()==R.id.therebutton){
    		aPadPasswordNum = "3";
    		
    	}else if(v.getId()==R.id.fourbutton){
    		aPadPasswordNum = "4";
    		
    	}else if(v.getId()==R.id.fivebutton){
    		aPadPasswordNum = "5";

    	}else if(v.getId()==R.id.sixbutton){
    		aPadPasswordNum = "6";

    	}else if(v.getId()==R.id.sevenbutton){
    		aPadPasswordNum = "7";
    		
    	}else if(v.getId()==R.id.eightbutton){
    		aPadPasswordNum = "8";
    		
    	}else if(v.getId()==R.id.ninebutton){
    		aPadPasswordNum = "9";
    		
    	}else if(v.getId()==R.id.zerobutton){
    		aPadPasswordNum = "0";
    		
    	}
    	
    	else if(v.getId()==R.id.canclebutton){
    		//BACKSPACE按钮的操作，点击一次，后一个密码框重置为空框
    		if(clickNum==0){
				// Backspace with no box filled does nothing.
				return;				
			}else if(clickNum == 1){
				// Backspace clears the box numbered clickNum, the last one filled, and drops the
				// last digit. For example, with 37 entered, clickNum 2 clears the second box and
				// leaves 3.
				imageViewPdOne.setBackgroundResource(R.drawable.img_safebox_edit_normal);
				aPadPasswordSum = aPadPasswordSum.substring(0,aPadPasswordSum.length()-1);
				clickNum--;
			}else if(clickNum == 2){			
				imageViewPdTwo.setBackgroundResource(R.drawable.img_safebox_edit_normal);
				aPadPasswordSum = aPadPasswordSum.substring(0,aPadPasswordSum.length()-1);
				clickNum--;
			}else if(clickNum == 3){
				imageViewPdThere.setBackgroundResource(R.drawable.img_safebox_edit_normal);
				aPadPasswordSum = aPadPasswordSum.substring(0,aPadPasswordSum.length()-1);
				clickNum--;
			}
			// Backspace never falls through to the digit handling below.
			return;
    	}
    	
		// Each branch fills the next box and appends the digit; only the fourth digit leads to a
		// check.
		if(clickNum == 0){
			imageViewPdOne.setBackgroundResource(R.drawable.img_safebox_edit_point);
			aPadPasswordSum = aPadPasswordSum + aPadPasswordNum;
			clickNum++;
		}
		else if(clickNum == 1){
			imageViewPdTwo.setBackgroundResource(R.drawable.img_safebox_edit_point);
			aPadPasswordSum = aPadPasswordSum + aPadPasswordNum;
			clickNum++;
		}
		else if(clickNum == 2){
			imageViewPdThere.setBackgroundResource(R.drawable.img_safebox_edit_point);
			aPadPasswordSum = aPadPasswordSum + aPadPasswordNum;
			clickNum++;
		}
		else if(clickNum == 3){
			
			//初始情况下，密码为空
			String savePassword = getSavedPassword();
			imageViewPdFour.setBackgroundResource(R.drawable.img_safebox_edit_point);
			aPadPasswordSum = aPadPasswordSum + aPadPasswordNum;

    		// The lock icon opens early when the entry matches the pending first entry outside
    		// mode 2, or matches the stored password. The decision itself is still made in
    		// handleInputPassword.
    		if((frepassword.equals(aPadPasswordSum) && fremode != 2) || savePassword.equals(aPadPasswordSum)){
    			img_safebox_lock_state.setBackgroundResource(R.drawable.img_safebox_lock_open);
    		}
    		else {
    			if (fremode == 0) {
					// In mode 0 the first entry is remembered so the confirming entry can be
					// compared with it.
					frepassword = aPadPasswordSum;
				}

    		} 
    		// The message is handled only after this click returns, and by then clickNum is 4,
    		// which handleInputPassword requires.
    		refreshHDThread();
    		clickNum++;
		}
	}
	//错误密码，将图标重置
	public void refreshHDFrame(){
		// Clears all four boxes and swaps the hint for an error text chosen by fremode. It runs on
		// a wrong entry and also after the first entry in mode 0, before the mode moves to 1.
		imageViewPdFour.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		imageViewPdThere.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		imageViewPdTwo.setBackgroundResource(R.drawable.img_safebox_edit_normal);
		imageViewPdOne.setBackgroundResource(R.drawable.img_safebox_edit_normal);

		alertInfo.setVisibility(View.GONE);
		errorInfo.setVisibility(View.VISIBLE);
		if (fremode == 0) {
			errorInfo.setText(R.string.re_new_pass);
		}
		else {
			if (fremode == 1) {
				errorInfo.setText(R.string.set_password_mismatch);
			}
			else {
				errorInfo.setText(R.string.password_incorrect);
			}
			
		}
	}
	
    public void enterSafeboxThread() {
    	 // Waits 100 ms on a worker thread, then posts ENTER_SAFEBOX_THREAD so the navigation runs
    	 // on the handler's thread. If the sleep is interrupted, nothing is posted.
    	 new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(100);
					//进入保险箱
					Message m = new Message();
			    	m.what = ENTER_SAFEBOX_THREAD;
			    	myMessageHandler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			    	 
			 }
		}).start();
	}
    
    public void refreshHDThread() {
    	 // Posts REFRESH_HD_THREAD from a worker thread with no delay.
    	 new Thread(new Runnable(){
		 		public void run(){
		 			Message m = new Message();
		 	    	m.what = REFRESH_HD_THREAD;
		 	    	myMessageHandler.sendMessage(m);
		 	    };
		}).start();
	}
    

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object.
     * Both worker threads hand their work back through it.
     */
    private Handler myMessageHandler = new Handler() {  
	    public void handleMessage(Message msg) {    		    	  		    	
	    	 if (msg.what == ENTER_SAFEBOX_THREAD){
		    		gotoSafeBoxProvider();
		     }
	    	 else if(msg.what == REFRESH_HD_THREAD){
	    		 handleInputPassword();
	    	 }
	    	
	    	 super.handleMessage(msg);  
			}  
	};
	
    public void handleInputPassword(){
    	// Acts only on a complete four-digit entry.
    	if(clickNum==4){
    		//重置密码操作
			if(fremode == 0){
				// First entry done: clear the boxes and wait for the same digits again.
				refreshHDFrame();
				fremode = 1;
			}
			else if(fremode == 1){
				if(aPadPasswordSum.equals(frepassword)){					
					//AES加密处理
					String tmppassword = "";
					try {
						// The confirmed password is stored AES-encoded; if encoding throws, an
						// empty string is stored.
						tmppassword = AES.encode("FileXpert",aPadPasswordSum);
					} catch (Exception e) {
					}													 
					FileExpertSettings mSetting = FeApp.getSettings();
					mSetting.setSafeBoxPassword(tmppassword);
					enterSafeboxThread();
				}
				else {
					refreshHDFrame();					
				}
			}

			else {
				//非第一次输入密码，调用已经设置好的
				String savePassword = getSavedPassword();
				// Mode 2 compares the entry with the decoded stored password.
				if(aPadPasswordSum.equals(savePassword)){
					enterSafeboxThread();
				}
				else {
					refreshHDFrame();
				}
			}		
			// Every outcome clears the entry and the digit count, so the next key press starts a
			// fresh entry. The boxes themselves are reset only by refreshHDFrame.
			aPadPasswordSum = "";
			clickNum=0;	
		}
    }
    
    public String getSavedPassword(){
    	//读设定参数 
		FileExpertSettings mSetting = FeApp.getSettings();		
		String saverPassword;		
		saverPassword = mSetting.getSafeBoxPassword();
		//AES解密处理
		String tmppassword = "";
		try {
			// Returns the stored password after AES decoding. When decoding throws, the result is
			// an empty string rather than an exception.
			tmppassword = AES.decode("FileXpert",saverPassword);
		} catch (Exception e) {
		}
		return tmppassword;
		}					 
    
    public void initHDView(){
    	//页面控件初始化
    	img_safebox_lock_state =  (ImageView)viewGroup.findViewById(R.id.path_bar_upper_dir);
    	// The lock starts closed; onClick swaps in the open icon on a matching entry.
    	img_safebox_lock_state.setBackgroundResource(R.drawable.img_safebox_lock_close);
    	alertInfo = (TextView)viewGroup.findViewById(R.id.input_aertInfo);

    	String savePassword = getSavedPassword();
		// An empty decoded password shows the set-password hint; otherwise the hint is hidden.
		if(savePassword.equals("") || savePassword == null){
			alertInfo.setText(R.string.safebox_message);
		} 
		else {
			alertInfo.setVisibility(View.GONE);
		}
    	errorInfo = (TextView)viewGroup.findViewById(R.id.input_errorInfo);
    	imageViewPdOne = (ImageView)viewGroup.findViewById(R.id.password_one);
    	imageViewPdTwo = (ImageView)viewGroup.findViewById(R.id.password_two);
    	imageViewPdThere = (ImageView)viewGroup.findViewById(R.id.password_there);
    	imageViewPdFour = (ImageView)viewGroup.findViewById(R.id.password_four);
    	oneBtn = (Button) viewGroup.findViewById(R.id. onebutton);
    	twoBtn = (Button) viewGroup.findViewById(R.id. twobutton);
    	thereBtn = (Button) viewGroup.findViewById(R.id. therebutton);
    	fourBtn = (Button) viewGroup.findViewById(R.id. fourbutton);
    	fiveBtn = (Button) viewGroup.findViewById(R.id. fivebutton);
    	sixBtn = (Button) viewGroup.findViewById(R.id. sixbutton);
    	sevenBtn = (Button) viewGroup.findViewById(R.id. sevenbutton);
    	eightBtn = (Button) viewGroup.findViewById(R.id. eightbutton);
    	nineBtn = (Button) viewGroup.findViewById(R.id. ninebutton);
    	zeroBtn = (Button) viewGroup.findViewById(R.id. zerobutton);
    	cancleBtn = (Button) viewGroup.findViewById(R.id. canclebutton);

    	// The page itself handles every key, dispatching by view id in onClick.
    	oneBtn.setOnClickListener(this);
    	twoBtn.setOnClickListener(this);
    	thereBtn.setOnClickListener(this);
    	fourBtn.setOnClickListener(this);
    	fiveBtn.setOnClickListener(this);
    	sixBtn.setOnClickListener(this);
    	sevenBtn.setOnClickListener(this);
    	eightBtn.setOnClickListener(this);
    	nineBtn.setOnClickListener(this);
    	zeroBtn.setOnClickListener(this);
    	cancleBtn.setOnClickListener(this);
    	
     }
}
