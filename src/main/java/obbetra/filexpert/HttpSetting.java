/*
 * Builds the web (HTTP) sharing settings screen. It has a slide switch for the wakelock option and
 * an editable port whose stored value is shown as the preference summary. Preference clicks come
 * back to onPreferenceClick: the wakelock toggles and saves its state, and any other preference
 * opens the port edit dialog. Saved values go through the FileExpertSettings object created in
 * onCreate, which is also exposed statically.
 */
package obbetra.filexpert;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MessageBox.DefineDialog;
import obbetra.filexpert.util.MyPreferences;
import obbetra.filexpert.util.MySlipSwitch;

/**
 * WEB(HTTP) setting
 */
public class HttpSetting extends PreferenceActivity 
		implements  Preference.OnPreferenceClickListener{
	private static HttpSetting INSTANCE;
	private MyPreferences check_webWakeLock ;
	private MySlipSwitch slipSwich_webWakeLock;
	private Preference webPortString;

	private SharedPreferences sprs ;
	private Editor editor;
	/**
	 * Recreated in every onCreate and handed out by getSettingUtil.
	 */
	public static  FileExpertSettings feSetting;
	private Button back;
    private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before the content is set, as window features require; if refused, the header
		// layout is skipped.
		boolean isCustom = requestWindowFeature (Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		if (isCustom ) {
            getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.head_layout);
        }
		
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.web_share_settings);
		feSetting = new FileExpertSettings(this);
		sprs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sprs.edit();
		INSTANCE = this;
		
		initView();
		initViewData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Same title fit as the FTP screen. It needs the FileLister instance, and pads the title
		// by the back button width plus 10 when half its width exceeds half the screen minus the
		// button and 20.
		WindowManager m = FileLister.getInstance().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高  
		
		int w = (d.getWidth()/2) - back.getWidth()-20;
		if(tv_title.getWidth()/2 > w){
			int p = back.getWidth()+10;
			tv_title.setPadding(p, 0, 0, 0);
			tv_title.requestFocus();
		}
	}
	private void  initView(){
		check_webWakeLock = (MyPreferences) findPreference("FileExpertHttpWakelock");
		webPortString = findPreference("FileExpertHttpPort");
		
		// The switch is cached here before initViewData loads the stored state into it;
		// onPreferenceClick fetches it again before use.
		slipSwich_webWakeLock = check_webWakeLock.getMySlipSwitch();
		back = (Button)findViewById(R.id.img_back_setting);
    	back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	tv_title = (TextView)findViewById(R.id.setting_title);
    	tv_title.setText(R.string.http_setting);
	}


	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equals("FileExpertHttpWakelock")){
			slipSwich_webWakeLock = check_webWakeLock.getMySlipSwitch();
			// Flips the shown state, then saves whatever the switch now reports.
			slipSwich_webWakeLock.updateSwitchState(!slipSwich_webWakeLock.getSwitchState());
			feSetting.setHttpWakelock(slipSwich_webWakeLock.getSwitchState());
		}
		else{
		    // The port is the only other preference wired to this listener.
		    showEditDialog(key);
		}
			
		return true;
	}
	
	private void initViewData(){
		// Loads the stored state into the switch before attaching the click listener.
		check_webWakeLock.setButtonState("FileExpertHttpWakelock", sprs, editor);
		check_webWakeLock.setOnPreferenceClickListener(this);
		
		initListPreferenceView("FileExpertHttpPort", ""+feSetting.getHttpPort());
		webPortString.setOnPreferenceClickListener(this);

	}
	
	private void initListPreferenceView(String key, String value){
		// An empty value leaves the existing summary untouched.
		if(value==null || value.equals(""))
			return;

        if(key.equals("FileExpertHttpPort")){
            webPortString.setSummary(value);
        }
	}
	
	public static FileExpertSettings getSettingUtil(){
		return feSetting;
	}
	
	public static HttpSetting getInstance(){
		return INSTANCE;
	}

	
	/**
	 * Only the port key fills in a title and a numeric field; for other keys the dialog opens with
	 * an empty title and field, and OK only closes it.
	 */
	public void showEditDialog(final String mkey){
		final String key =mkey;
    	View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext, null);
    	final EditText edit = (EditText)v.findViewById(R.id.extra_edittext);
    	
    	String title = "";
		if(key.equals("FileExpertHttpPort")){
			title = getString(R.string.http_port);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setText(""+feSetting.getHttpPort());
		}	
    	
    	final DefineDialog dialog = MessageBox.showEditInfo(this, title, v);
    	
		dialog.setRightButtonLst(getString(R.string.cancel), null);
		dialog.setLeftButtonLst(getString(R.string.Okay), new OnClickListener() {				
			@Override
			public void onClick(View v) {

				String newStr = edit.getText().toString();
				if(key.equals("FileExpertHttpPort")){
					try {
						int port = Integer.parseInt(newStr);
						// Ports under 1024 are replaced by 8080 after a warning; 80 becomes 8080,
						// while 8081 is kept.
						if(port<1024){
							showInfo(getString(R.string.port_root_warning),getString(R.string.warning));
							port = 8080;
						}
						// Values above 65535 reach this check; 70000 becomes 8080 with the
						// illegal-port warning.
						if(port<0 || port>65535){
							showInfo(getString(R.string.illegal_port),getString(R.string.warning));
							port = 8080;
						}
						if(!edit.getText().equals(port+"")){
							edit.setText(port+"");
						}
						feSetting.setHttpPort(port);
						initListPreferenceView(key, port+"");
					} catch (Exception e) {
						showInfo(getString(R.string.input_correct_value),getString(R.string.warning));
						if(!edit.getText().equals("8080")){
							edit.setText("8080");
						}
						feSetting.setHttpPort(8080);
						initListPreferenceView(key, 8080+"");
					}
				}
				
				// Closes on every OK, after saving.
				dialog.dismiss();
			}
		});
		
    	dialog.show();
    }
	
	public void showInfo(String info,String title){
		String leftBtnStr = getString(R.string.Okay);
		MessageBox.showTextViewInfo(this, title, null, leftBtnStr, info, null, null);
	}


	
}
