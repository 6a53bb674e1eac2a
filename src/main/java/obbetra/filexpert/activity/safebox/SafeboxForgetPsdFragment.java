/*
 * Builds the forgotten-pattern page and starts the background requests behind its two buttons. The
 * content view is created inside createAdapter, so the views and the email field are set when the
 * adapter is built. The page shows the recovery email from SafeBoxManager. The send button's
 * listener and the reset button's listener call back into requestResetCode and resetPassword on
 * this fragment, and each of these hands a callback to a BackgroudTask started with the activity.
 */
package obbetra.filexpert.activity.safebox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.AboutPagerAdapter;

public class SafeboxForgetPsdFragment extends FeFragmentBase {
    private TextView emailLabel;
    String email;
    EditText codeInput;
    private Button sendButton;
    private Button resetButton;

    public View createContentView() {
        View contentView = LinearLayout.inflate(getActivity(), R.layout.forget_safe_psd, null);
        emailLabel = (TextView) contentView.findViewById(R.id.tv_old_email);
        codeInput = (EditText) contentView.findViewById(R.id.edit_code);
        sendButton = (Button) contentView.findViewById(R.id.btn_send_code);
        resetButton = (Button) contentView.findViewById(R.id.btn_reset_psd);

        // The stored recovery email is kept in a field as well as shown, so the listeners and
        // callbacks can reach it through this fragment.
        email = SafeBoxManager.getInstance().getEmail();
        emailLabel.setText(email);
        sendButton.setOnClickListener(new SendCodeClickListener(this));
        resetButton.setOnClickListener(new ResetClickListener(this));

        return contentView;
    }

    final void requestResetCode() {
        com.valvolio.java.BackgroudTask.BackgroudTask requestTask =
                new com.valvolio.java.BackgroudTask.BackgroudTask(new ResetCallback(this), false);
        requestTask.start(getActivity());
    }

    /**
     * The entered code is passed to ResetPasswordCallback together with this fragment; the same
     * boolean flag is used as in requestResetCode.
     */
    void resetPassword(String code) {
        com.valvolio.java.BackgroudTask.BackgroudTask resetTask =
                new com.valvolio.java.BackgroudTask.BackgroudTask(new ResetPasswordCallback(this, code), false);
        resetTask.start(getActivity());
    }

	@Override
	public RecyclerView.Adapter createAdapter() {
		// AboutPagerAdapter wraps the single content view built here, so the page is a fixed form
		// rather than a list.
		return new AboutPagerAdapter(getActivity(), createContentView());
	}
	
	@Override
	public boolean canRefreshList() {
        return false;
    }
	
	@Override
	public boolean supportsViewPager(){
	    return false;
	}
	
	@Override
	public boolean canSelectAll() {
	    return false;
	}
}
