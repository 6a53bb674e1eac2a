/*
 * Provides a screen for signing in to an account or registering a new one. onClick switches one
 * layout between login and register modes by showing and hiding sections. It validates input with
 * validateInput and starts LoginRequest or AccountLoginTask through ActionRunner.
 * handleLoginResult turns a numeric result code into a toast. On success it marks the user as
 * logged in and returns, as the activity result, the key and data integers read from the starting
 * intent in onCreate.
 */
package obbetra.filexpert.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.PurchaseFactroy;
import com.valvolio.java.task.ActionRunner;

import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.NetworkUtils;
import obbetra.filexpert.settings.AppSettings2;

public class FeLoginActiviy extends Activity implements View.OnClickListener{

    private ActionBar actionBar;
    RelativeLayout progressLayout;
    
    private RelativeLayout googleTitleLayout;
    private LinearLayout emailLayout;
    private LinearLayout passwordLayout;
    private LinearLayout confirmPasswordLayout;
    private LinearLayout registerButtonLayout;
    private LinearLayout loginButtonLayout;
    private LinearLayout forgetPasswordLayout;
    
    private ImageView markImage;
    private TextView googleOrAmazonText;
    private TextView loginTitleText;
    private TextView forgetPasswordText;
    
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    
    private Button googleButton;
    private Button loginButton;
    private Button registerButton;
    private Button cancelButton;
    private Button registerSureButton;
    
    /**
     * Bundle key names used both to read the launch extras and to write them back into the result
     * intent.
     */
    public static String extraKey = "key";
    /** The flag that callers pass in the bundle: onCreate reads it under extraKey. */
    public static final String KEY_FLAG = "key";
    public static String extraData = "data";
    /**
     * Stays -1 only when there are no extras. If a bundle exists but lacks a key, getInt returns 0
     * instead.
     */
    private int keyValue = -1;
    private int dataValue = -1;

    
	/**
	 * Shows the account title row in one of two styles. If neither condition holds, its visibility
	 * is left as it is, so after register mode hides it, cancel restores it only when a login
	 * option exists.
	 */
	private void updateLoginOptions() {
		
		if(PurchaseFactroy.canUse("amazon", FeLoginActiviy.this) && FileLister.amazonClient != null) {
			googleTitleLayout.setVisibility(View.VISIBLE);
			markImage.setImageResource(R.drawable.img_login_amazon_mark_icon);
			googleOrAmazonText.setText(R.string.login_by_amazon_account);
		} else {
			List<String> accounts = FeFunctionSwitch.getgoogleCount((Context) FeLoginActiviy.this);
			if(accounts != null && accounts.size() > 0) {
				googleTitleLayout.setVisibility(View.VISIBLE);
				markImage.setImageResource(R.drawable.img_login_google_mark_icon);
				googleOrAmazonText.setText(R.string.login_by_google_account);
			}
		}
		
	}

    /**
     * Lists the account names in the login_dialog layout; AccountPickListener receives the same
     * array and the dialog to act on the chosen row.
     */
    private void showAccountPicker(String[] accounts) {
        LayoutInflater factory = getLayoutInflater();  
        View textEntryView = factory.inflate(R.layout.login_dialog, null);
        
        final AlertDialog dialog = new AlertDialog.Builder(FeLoginActiviy.this).create();
        

        ListView lsvAccount = (ListView) textEntryView.findViewById(R.id.lsvAccount);
        final ListAdapter adapter = new ArrayAdapter<String>(FeLoginActiviy.this, android.R.layout.simple_list_item_1, accounts);
        lsvAccount.setAdapter(adapter);
        lsvAccount.setOnItemClickListener(new AccountPickListener(FeLoginActiviy.this, accounts, dialog));
        
        dialog.setView(textEntryView);
        dialog.show();
        
    }

    /**
     * Empties all four fields and hides the progress view; any exception is swallowed, so a
     * missing view leaves the rest of the state as it was.
     */
    private void clearInputs() {
    	
    	try {
    		nameEdit.setText("");
        	emailEdit.setText("");
        	passwordEdit.setText("");
        	confirmPasswordEdit.setText("");
        	
        	progressLayout.setVisibility(View.GONE);
    	} catch (Exception e) {}
    	
    	
    }
    
    private void showToast(int id) {
    	Toast toast = Toast.makeText(this, id, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 10);
        toast.show();
        
    }
    
	/**
	 * For "NewUser" it requires a name, a password and a matching confirmation. For any other type
	 * it requires only a name and a password. The email is never checked. TextUtils.isEmpty treats
	 * null and "" alike. For example, password "abc" with confirmation "abd" fails with
	 * pass_not_same.
	 */
	private boolean validateInput(String name, String emailAdress, String password, String confirmPassword, String type) {
		
		if(type.equals("NewUser")) {
			
			if(TextUtils.isEmpty(name) ||  TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            	showToast(R.string.error_edittext_null);
            	return false;
            }
			
			if(!password.equals(confirmPassword)) {
				showToast(R.string.pass_not_same);
				return false;
			}
			
		} else {
			if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            	showToast(R.string.error_edittext_null);
            	return false;
            }
		}
		
		return true;
		
	}

	/**
	 * Handles codes 0 to 4; any other value shows nothing. Only code 0 changes state: it stores
	 * the logged-in flag, sets RESULT_OK with the original key and data values, and closes the
	 * screen.
	 */
	public void handleLoginResult(int result) {
		
		switch (result) {
		case 0:
        	AppSettings2 mApp = new AppSettings2(this);
        	mApp.setLoggedIn(true);
        	showToast(R.string.login_success);
        	
        	Intent intent = new Intent();
        	Bundle bundle = new Bundle();
        	bundle.putInt(extraKey, keyValue);
        	bundle.putInt(extraData, dataValue);
        	
        	intent.putExtras(bundle);
        	
            setResult(RESULT_OK, intent);
            
            finish();
        	
        	break;
        case 1:
        	showToast(R.string.error_exit);
        	break;
        case 2:
        	showToast(R.string.erro_not_exit);
        	break;
        case 3:
        	showToast(R.string.error_password);
        	break;
        case 4:
        	showToast(R.string.erro_not_opea);
        	break;
		}
	}
    
	/**
	 * login or register user;
	 * */
	public void login(String nickName, String passWord, String type) {
		
		// Sends empty strings for the email and the confirmation, which only loginWithForm's
		// caller-side validation would use.
		loginWithForm(nickName, "", passWord, "", type);
		
	}
	
	/**
	 * login or register user;
	 * 
	 * */
	public void loginWithForm(String nickName, String emailAdress, String passWord, String passOne,String type) {
    
        // The confirmation value is not passed to LoginRequest; it matters only to validateInput
        // before this call.
        LoginRequest loginReq = new LoginRequest(FeLoginActiviy.this, nickName, passWord, type, emailAdress);
    	ActionRunner loginAction = new ActionRunner(loginReq, false, false);
    	loginAction.execute(FeLoginActiviy.this);
    	
    }
	
	/**
	 * login user with Google Account;
	 * */
	public void loginWithAccounts(List<String> accountNames) {
		
		// Takes the whole list, so the single-account path and the picker can both end up here.
		AccountLoginTask accountLoginTask = new AccountLoginTask(this, accountNames);
		ActionRunner loginAction = new ActionRunner(accountLoginTask, false, false);
		loginAction.execute(this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.app_name);
		}
		
        // ChannelHelper's value is used with equals, so a null channel would throw here.
        String channelId = ChannelHelper.getChannel(this);
        if(channelId.equals("wangxun")) {
        	String buildType = "amazon";
        	if(buildType.equals("officialwangxun")) {
        		setRequestedOrientation(0);
        	}
        }
        
        // Clears the fullscreen flag so that the status bar stays visible on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.fe_login_layout);
		
		progressLayout=(RelativeLayout)findViewById(R.id.progress_dlg);
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// Read before the views are bound, so the values are ready whenever
				// handleLoginResult finishes the screen.
				keyValue = bundle.getInt(extraKey);
				dataValue = bundle.getInt(extraData);
			}
		}
		
	    googleTitleLayout = (RelativeLayout) findViewById(R.id.layout_google_title);
	    markImage = (ImageView) findViewById(R.id.img_mark);
	    googleOrAmazonText = (TextView) findViewById(R.id.tv_google_or_amazon);
	    loginTitleText = (TextView) findViewById(R.id.tv_login_title);
	    forgetPasswordText = (TextView) findViewById(R.id.tv_forget_psd);
	    
	    emailLayout = (LinearLayout) findViewById(R.id.layout_email);
	    passwordLayout = (LinearLayout) findViewById(R.id.layout_psd);
	    confirmPasswordLayout = (LinearLayout) findViewById(R.id.layout_confirm_psd);
	    registerButtonLayout = (LinearLayout) findViewById(R.id.layout_regist_btn);
	    loginButtonLayout = (LinearLayout) findViewById(R.id.layout_login_btn);
	    forgetPasswordLayout = (LinearLayout) findViewById(R.id.layout_forgetpsd);
	    
	    nameEdit = (EditText) findViewById(R.id.edt_name);
	    emailEdit = (EditText) findViewById(R.id.edt_email);
	    passwordEdit = (EditText) findViewById(R.id.edt_psd);
	    confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirm_psd);
	    
	    googleButton = (Button) findViewById(R.id.btn_login_google);
	    loginButton = (Button) findViewById(R.id.btn_login);
	    registerButton = (Button) findViewById(R.id.btn_register);
	    cancelButton = (Button) findViewById(R.id.btn_cancel);
	    registerSureButton = (Button) findViewById(R.id.btn_register_sure);
	    
	    
	    // This activity handles all five buttons and the forget-password text in one onClick
	    // switch keyed by view id.
	    googleButton.setOnClickListener(this);
	    loginButton.setOnClickListener(this);
	    registerButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	    registerSureButton.setOnClickListener(this);
	    
	    forgetPasswordText.setOnClickListener(this);
		
		updateLoginOptions();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; close this screen.

        	finish();
        	
            return true;
            
        default:
            return super.onOptionsItemSelected(item);
    }
	}

	@Override
	public void onClick(View v) {
		// Every click is blocked without a network, including cancel and forget-password, which do
		// not use it.
		if(!NetworkUtils.isNetworkAvailable(this)) {
        	NetworkUtils.showMessage(this, getString(R.string.network_no_connection), null, null);
        	return;
		}
		
		int resId = v.getId();
        String nickName = nameEdit.getText().toString();
        String passWord = passwordEdit.getText().toString();
        String emailAdress = emailEdit.getText().toString();
        String passOne = confirmPasswordEdit.getText().toString();
        
        
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before any branch runs, using the clicked view's window token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        
        switch(resId){
        
        case R.id.btn_login_google:
        	
        	
        	// When PurchaseFactroy allows that login, it goes through login with null name and
        	// password. Otherwise, device accounts with more than one entry open the picker,
        	// exactly one logs in directly, and none does nothing.
        	if (PurchaseFactroy.canUse("amazon", this)) {
        		login(null, null, "Amazon");
        	} else {
        		List<String> accounts = FeFunctionSwitch.getgoogleCount((Context) FeLoginActiviy.this);
            	if(accounts != null && accounts.size() > 0) {
            		if (accounts.size() > 1) {
            			String[] accountNames = new String[accounts.size()];
                    	for (int i=0; i<accountNames.length; i++) {
                    		accountNames[i] = accounts.get(i);
                    	}
                    	
                    	showAccountPicker(accountNames);
            		} else {
            			loginWithAccounts(accounts);
            		}
            		
            	}
        	}
        	break;
        	
        /**
         * show register window
         * */
        case R.id.btn_register:
        	
        	// Switches to register mode by hiding the login sections and showing email,
        	// confirmation and the confirm button.
        	googleTitleLayout.setVisibility(View.GONE);
        	loginButtonLayout.setVisibility(View.GONE);
        	forgetPasswordLayout.setVisibility(View.GONE);
        	
        	emailLayout.setVisibility(View.VISIBLE);
        	confirmPasswordLayout.setVisibility(View.VISIBLE);
        	registerButtonLayout.setVisibility(View.VISIBLE);
        	
        	// The password field takes the middle-row background because the confirmation field
        	// now sits below it; cancel restores the bottom-row background.
        	passwordLayout.setBackgroundResource(R.drawable.img_login_edit_middle_bg);
        	
        	loginTitleText.setText(R.string.regist_geek_account);
        	
        	clearInputs();
        	
        	break;
        
        /**
         * check User information, if true, log in
         * */
        case R.id.btn_login:
        	
        	// Login mode validates with a type other than "NewUser", so a confirmation is not
        	// required here.
        	if(validateInput(nickName, emailAdress, passWord, passOne, "User")) {
        		login(nickName, passWord,"User");
        	}
        	
        	break;

        /**
         * open forget password screen
         * */
        case R.id.tv_forget_psd:
        	
         	Intent forgetIntent=new Intent(this,FeForgetPsdActivity.class);
        	startActivity(forgetIntent);
        	
        	break;
        	
        case R.id.btn_cancel:
        	
        	// Switches back to login mode; updateLoginOptions runs first to restore the account
        	// row that register mode hid.
        	updateLoginOptions();
        	
        	loginButtonLayout.setVisibility(View.VISIBLE);
        	forgetPasswordLayout.setVisibility(View.VISIBLE);
        	
        	emailLayout.setVisibility(View.GONE);
        	confirmPasswordLayout.setVisibility(View.GONE);
        	registerButtonLayout.setVisibility(View.GONE);
        	
        	passwordLayout.setBackgroundResource(R.drawable.img_login_edit_down_bg);
        	loginTitleText.setText(R.string.login_by_geek_account);
        	
        	clearInputs();
        	
        	break;
        	
        /**
         * check register input text, if true, register a new account;
         * */
        case R.id.btn_register_sure:
        	
        	// Registration validates the confirmation and then sends the same form data under the
        	// "NewUser" type.
        	if(validateInput(nickName, emailAdress, passWord, passOne, "NewUser")) {
        		loginWithForm(nickName, emailAdress, passWord, passOne,"NewUser");
        	}
        	break;
        
        }
        
	}
}
