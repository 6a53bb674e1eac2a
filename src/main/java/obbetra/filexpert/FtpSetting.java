/*
 * Builds the FTP sharing settings screen from a preferences XML. It shows the stored user name,
 * password, port and encoding as summaries, and a slide switch for the wakelock option. Clicks on
 * each preference come back to onPreferenceClick, which toggles the switch, opens a single-choice
 * encoding list or opens a text-edit dialog. Values are read through the shared FileExpertSettings
 * object. The encoding is the exception: the list dialog writes it straight into the default
 * SharedPreferences under its preference key. Each edit refreshes the matching summary so the
 * screen tracks the saved value.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FeUtil;

import obbetra.filexpert.settings.FileExpertSettings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MessageBox.DefineDialog;
import obbetra.filexpert.util.MyPreferences;
import obbetra.filexpert.util.MySlipSwitch;

/**
 * FTP Settings 
 */
public class FtpSetting extends PreferenceActivity implements  Preference.OnPreferenceClickListener {
    /**
     * Created afresh in each onCreate and exposed statically through getSettingUtil, so other code
     * reaches the settings object of the most recently created screen.
     */
    public static FileExpertSettings feSetting;

    private MyPreferences check_ftpWakelock;

    private MySlipSwitch slipSwich_ftpWakelock;

    private Preference ftpUserName;
    private Preference ftpUserPassword;
    private Preference ftpPortString;
    private Preference ftpEncoding;

    /**
     * Default SharedPreferences and one editor from it, kept for the slide switch state and for
     * the encoding choice, which commits through this editor.
     */
    private SharedPreferences sprs ;
    private Editor editor;
    /**
     * Set in onCreate and returned by getInstance; it keeps pointing at the last created screen.
     */
    private static FtpSetting INSTANCE;
    private Button back;
    private TextView tv_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The custom title feature has to be requested before the content view is set; when the
    	// window refuses it, the header layout is not applied and the normal title stays.
    	boolean isCustom = requestWindowFeature (Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        if (isCustom ) {
        	getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.head_layout);
        }

        setContentView(R.layout.setup_layout);
        addPreferencesFromResource(R.xml.ftp_share_settings);
        // The settings object and editor are set before initViewData, which reads stored values
        // through both.
        feSetting = new FileExpertSettings(this);
        sprs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sprs.edit();
        INSTANCE =this;
        
        initView();
        initViewData();
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reads the display through the FileLister instance's window manager, so that activity
		// must already exist when this screen gains focus.
		WindowManager m = FileLister.getInstance().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高  
		
		// w is the room left of centre once the back button and a 20 px margin are taken out. With
		// a 480 px screen and a 60 px button, w = 240 - 60 - 20 = 160, so a 400 px title (half
		// 200) overlaps the button and is padded 60 + 10 = 70 px from the left.
		int w = (d.getWidth()/2) - back.getWidth()-20;
		if(tv_title.getWidth()/2 > w){
			int p = back.getWidth()+10;
			tv_title.setPadding(p, 0, 0, 0);
			tv_title.requestFocus();
		}
	}
    private void  initView(){
    	// The keys must match those in ftp_share_settings, and the wakelock entry must be declared
    	// as the MyPreferences type there for this cast to hold.
    	check_ftpWakelock = (MyPreferences) findPreference("FileExpertFtpWakelockCk");
    	ftpUserName = (Preference) findPreference("FileExpertFtpUserName");
    	ftpUserPassword = (Preference) findPreference("FileExpertFtpUserPassword");
    	ftpPortString = (Preference)findPreference("FileExpertFtpPort");
    	ftpEncoding = (Preference)findPreference("FileExpertFtpEncoding");

    	back = (Button)findViewById(R.id.img_back_setting);
    	back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    	tv_title = (TextView)findViewById(R.id.setting_title);
    	tv_title.setText(R.string.ftp_setting);
    }
    
    private void initViewData(){
        // Loads the stored switch state into the slide switch before the click listener is
        // attached, and caches the switch for onPreferenceClick.
        check_ftpWakelock.setButtonState("FileExpertFtpWakelockCk", sprs, editor);
        check_ftpWakelock.setOnPreferenceClickListener(this);
        slipSwich_ftpWakelock = check_ftpWakelock.getMySlipSwitch();
        
        // Each stored value is turned into text by concatenation so the port number can share the
        // same summary path; empty values leave the XML summary in place.
        initListPreferenceView("FileExpertFtpUserName", ""+feSetting.getFtpUserName());
        initListPreferenceView("FileExpertFtpUserPassword", ""+feSetting.getFtpPassword());
        initListPreferenceView("FileExpertFtpPort", ""+feSetting.getFtpPort());
        initListPreferenceView("FileExpertFtpEncoding", ""+feSetting.getFtpEncoding());

        ftpUserName.setOnPreferenceClickListener(this);
        ftpUserPassword.setOnPreferenceClickListener(this);
        ftpPortString.setOnPreferenceClickListener(this);
        ftpEncoding.setOnPreferenceClickListener(this);
    }
    
    private void initListPreferenceView(String key, String value){
        // Logs the key and value, but blanks out the value for the password key.
        FeUtil.FeLog("--sg",key+ "..." +(key.equals("FileExpertFtpUserPassword") ? "" : value));
        // An empty value keeps whatever summary the preference already shows.
        if(value==null || value.equals(""))
            return;
        
        if(key.equals("FileExpertFtpUserName"))
            ftpUserName.setSummary(value);
        else if(key.equals("FileExpertFtpUserPassword"))
            ftpUserPassword.setSummary(value);
        else if(key.equals("FileExpertFtpPort"))
            ftpPortString.setSummary(value);
        else if(key.equals("FileExpertFtpEncoding"))
            ftpEncoding.setSummary(value);
    }

    
    public static FileExpertSettings getSettingUtil(){
        return feSetting;
    }
    
    public static FtpSetting getInstance(){
        return INSTANCE;
    }
    /**
     * Shows items as a tappable list in a dialog. A tap saves the chosen string under key in the
     * default SharedPreferences, updates the summary and closes the dialog, so no OK or Cancel
     * step is involved.
     */
    public void showSingleDialog(final String key, String title, final String []items, int def){

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_listview, null);

        ListView s = (ListView)v.findViewById(R.id.extra_listview);
        s.setAdapter(new ArrayAdapter(this
                ,R.layout.single_selection_list_item
                ,R.id.ctvListItem
                ,items));

        final DefineDialog dialog = MessageBox.showEditInfo(this, title, v);        
        
        s.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, 
                    int pos,long i) {
                initListPreferenceView(key, items[pos]);
                editor.putString(key,items[pos]);
                editor.commit();
                dialog.dismiss();
            }
        });
        
        dialog.setRightButtonLst(null, null);
        dialog.setLeftButtonLst(null, null);
        dialog.show();
    }
    
    

    /**
     * Returns true in every branch so the click counts as handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(key.equals("FileExpertFtpWakelockCk")){
            // Fetches the switch again, flips its shown state, then saves the new state, so the
            // switch and the stored flag stay in step.
            slipSwich_ftpWakelock = check_ftpWakelock.getMySlipSwitch();
            slipSwich_ftpWakelock.updateSwitchState(!slipSwich_ftpWakelock.getSwitchState());
            feSetting.setFtpWakelock(slipSwich_ftpWakelock.getSwitchState());
        }
        else if(key.equals("FileExpertFtpEncoding")){
            showSingleDialog(key, getResources().getString(R.string.ftp_encoding), getResources().getStringArray(R.array.ftp_encodings),0);
        }
        else{
            // User name, password and port all share the text-edit dialog.
            showEditDialog2(key);
        }
        return true;
    }
    
    
    /**
     * Opens a text dialog prefilled with the current value for user name, password or port; for
     * any other key the title stays empty and the field starts blank. OK validates and saves,
     * Cancel just closes.
     */
    public void showEditDialog2(final String mkey){
    	final String key =mkey;
    	View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext, null);
    	final EditText edit = (EditText)v.findViewById(R.id.extra_edittext);
    	
    	String title = "";
    	if(key.equals("FileExpertFtpUserName")){
    		title = getString(R.string.ftp_user);
    		edit.setText(feSetting.getFtpUserName()+"");
		}else if(key.equals("FileExpertFtpUserPassword")){
			title = getString(R.string.ftp_pass);
			edit.setText(feSetting.getFtpPassword()+"");
		}else if(key.equals("FileExpertFtpPort")){
			// Limits port entry to a numeric keyboard; the text is still parsed and checked on OK.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			title = getString(R.string.ftp_port);
			edit.setText(""+feSetting.getFtpPort());
		}    		
    	
    	final DefineDialog dialog = MessageBox.showEditInfo(this, title, v);
    	
		dialog.setRightButtonLst(getString(R.string.cancel), null);
		dialog.setLeftButtonLst(getString(R.string.Okay), new OnClickListener() {				
			@Override
			public void onClick(View v) {

				String newStr = edit.getText().toString();
				if(key.equals("FileExpertFtpPort")){
					try {
						int port = Integer.parseInt(newStr);
						// Ports below 1024 or from 4000 to 4199 are replaced with 2211 after a
						// warning; for example 80 or 4100 becomes 2211, while 5000 is kept.
						if(port<1024 || (port>=4000 && port <=4199)){
							showInfo(getString(R.string.port_root_warning),getString(R.string.warning));
							port = 2211;
						}
						// Values above 65535 pass the first check and are caught here; 70000 shows
						// the illegal-port warning and becomes 2211.
						if(port<0 || port>65535){
							showInfo(getString(R.string.illegal_port),getString(R.string.warning));
							port = 2211;
						}
						if(!edit.getText().equals(port+"")){
							edit.setText(port+"");
						}
						feSetting.setFtpPort(port);
						initListPreferenceView(key, port+"");
					} catch (Exception e) {
						showInfo(getString(R.string.input_correct_value),getString(R.string.warning));
						if(!edit.getText().equals("2211")){
							edit.setText("2211");
						}
						feSetting.setFtpPort(2211);
						initListPreferenceView(key, 2211+"");
					}
						
					
				}else if(key.equals("FileExpertFtpUserName")){
					// User name and password are saved exactly as typed, with no trimming or
					// checks; an empty string is saved but leaves the old summary showing.
					feSetting.setFtpUserName(newStr);
					initListPreferenceView(key, newStr);
				}else if(key.equals("FileExpertFtpUserPassword")){
					feSetting.setFtpPassword(newStr);
					initListPreferenceView(key, newStr);
				}
					
				
				// The dialog closes after every OK, including when the port was replaced by the
				// default.
				dialog.dismiss();
			}
		});
		
    	dialog.show();
    }
   
	/**
	 * Shows info under title in a message box whose only button label is OK; used for the port
	 * warnings.
	 */
	public void showInfo(String info,String title){
		String leftBtnStr = getString(R.string.Okay);
		MessageBox.showTextViewInfo(this, title, null, leftBtnStr, info, null, null);
	}
}
