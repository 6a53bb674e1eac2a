/*
 * Shows a form page for adding or editing a network server entry; the numeric server type (0 to 3)
 * picks which fields show, and the mode picks add or modify. onCreateView inflates and binds the
 * widgets and hides or relabels fields per type. setParameters then fills the fields, supplying a
 * default port per type. Confirm reads the widgets back into the matching add or modify call on
 * the constructor's NetworkServerMgr, refreshes the cache and goes back; cancel only goes back.
 */
package obbetra.filexpert.pagertab.pagedata.netconnection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;

public class NetworkConnectPageData extends AbstractPageData implements
		android.view.View.OnClickListener {

	private NetworkServerMgr mSmbMgr;
	private CheckBox mAnySus;
	private EditText mDomain, mIp, mAlias, mPort, mUser, mPassword;
	private Spinner mEncodeList, mFtpTypeList;
	/**
	 * Mirrors the checkbox and is read when saving types 0 and 1; it starts false and is changed
	 * only by the checkbox listener and the clear button.
	 */
	private boolean mAny;
	/**
	 * mServerType picks the field layout, default port and manager call (0 to 3; other values hide
	 * nothing and save nothing); m_Mode is NEW_MODE or MODIFY_MODE, and any value other than
	 * NEW_MODE saves through the modify calls.
	 */
	private int mServerType, m_Mode;
	public static final int NEW_MODE = 0;
	public static final int MODIFY_MODE = 1;
	private LinearLayout layout_check;
	/**
	 * Address given to setParameters, kept unchanged while the user edits the address field, so
	 * each modify call receives the address the entry had before editing.
	 */
	private String OldIp;
	private TextView tv_mFtpTypeList, tv_mDomain, tv_mIp, tv_mAlias, tv_mPort,
			tv_mUser, tv_mPassword, tv_mEncodeList, tv_smb_cb;
	public RelativeLayout layout_ok, layout_cancel, layout_clear;
	private ImageView img_smb_ok, img_smb_cancel, img_smb_clear;
	/**
	 * Values last passed to setParameters; server_port and server_encode may be replaced by
	 * defaults in initValue and initEncodeList.
	 */
	private String server_domain, server_ip, server_user, server_pass,
			server_alias;
	private int server_port;
	public String server_encode;
	private boolean server_any;

	/**
	 * Stores the settings only; widgets do not exist until onCreateView runs, so setParameters
	 * must come after it.
	 */
	public NetworkConnectPageData(int type, int mode, NetworkServerMgr smbMgr) {
		super();
		mServerType = type;
		m_Mode = mode;
		mSmbMgr = smbMgr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smb_ip_connection, null);
		mAnySus = (CheckBox) view.findViewById(R.id.ck_smb);
		// Checking the box disables the user and password fields and sets mAny, so these stay in
		// step whether the box is changed by the user, initValue or clear.
		mAnySus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean credentialsEnabled;
				if (isChecked)
					credentialsEnabled = false;
				else
					credentialsEnabled = true;
				mAny = isChecked;
				mUser.setEnabled(credentialsEnabled);
				mPassword.setEnabled(credentialsEnabled);
			}
		});
		tv_mFtpTypeList = (TextView) view.findViewById(R.id.tv_ftp_type);
		tv_mDomain = (TextView) view.findViewById(R.id.tv_share_domain);
		tv_mIp = (TextView) view.findViewById(R.id.tv_network_ip_title);
		tv_mAlias = (TextView) view.findViewById(R.id.tv_nickname);
		tv_mPort = (TextView) view.findViewById(R.id.tv_network_port_title);
		tv_mUser = (TextView) view.findViewById(R.id.tv_user_name);
		tv_mPassword = (TextView) view.findViewById(R.id.tv_ftp_password);
		tv_mEncodeList = (TextView) view.findViewById(R.id.tv_ftp_encoder);
		tv_smb_cb = (TextView) view.findViewById(R.id.tv_smb_cb);
		mFtpTypeList = (Spinner) view.findViewById(R.id.fty_type_spin);
		mDomain = (EditText) view.findViewById(R.id.smb_domain_et);
		mIp = (EditText) view.findViewById(R.id.smb_ip_et);
		mAlias = (EditText) view.findViewById(R.id.network_alias_et);
		mPort = (EditText) view.findViewById(R.id.ftp_port_et);
		mUser = (EditText) view.findViewById(R.id.smb_user_et);
		mPassword = (EditText) view.findViewById(R.id.smb_password_et);
		mEncodeList = (Spinner) view.findViewById(R.id.network_encode);
		layout_check = (LinearLayout) view.findViewById(R.id.smb_layout);

		// Must run after the finds above, since it changes visibility and labels of those widgets.
		initView();

		layout_ok = (RelativeLayout) view.findViewById(R.id.smb_toolbar_ok);
		layout_cancel = (RelativeLayout) view
				.findViewById(R.id.smb_toolbar_cancel);
		layout_clear = (RelativeLayout) view
				.findViewById(R.id.smb_toolbar_clear);

		img_smb_ok = (ImageView) view.findViewById(R.id.img_smb_ok);
		img_smb_cancel = (ImageView) view.findViewById(R.id.img_smb_cancel);
		img_smb_clear = (ImageView) view.findViewById(R.id.img_smb_clear);

		if (FeApp.getSettings().getFeThemeMode() == 1) { // dark
			layout_ok.setBackgroundResource(R.drawable.toolbar_selector_dark);
			layout_cancel
					.setBackgroundResource(R.drawable.toolbar_selector_dark);
			layout_clear
					.setBackgroundResource(R.drawable.toolbar_selector_dark);
			img_smb_ok
					.setBackgroundResource(R.drawable.img_toolbar_confirm_icon_dark);
			img_smb_cancel
					.setBackgroundResource(R.drawable.img_toolbar_cancel_icon_dark);
			img_smb_clear
					.setBackgroundResource(R.drawable.img_toolbar_delete_icon_dark);

		} else {
			img_smb_ok.setBackgroundResource(R.drawable.img_toolbar_confirm_icon);
			img_smb_cancel
					.setBackgroundResource(R.drawable.img_toolbar_cancel_icon);
			img_smb_clear
					.setBackgroundResource(R.drawable.img_toolbar_delete_icon);
		}
		layout_ok.setOnClickListener(this);
		layout_cancel.setOnClickListener(this);
		layout_clear.setOnClickListener(this);
		return view;
	}

	private void initView() {
		// Type 0 hides the FTP-type spinner, encoding spinner and port; types 1 to 3 relabel the
		// address field and hide the domain, and types 2 and 3 also hide the checkbox row, so
		// those types always save without mAny.
		switch (mServerType) {
		case 0:
			tv_mFtpTypeList.setVisibility(View.GONE);
			mFtpTypeList.setVisibility(View.GONE);
			mEncodeList.setVisibility(View.GONE);
			tv_mEncodeList.setVisibility(View.GONE);
			tv_mPort.setVisibility(View.GONE);
			mPort.setVisibility(View.GONE);
			break;
		case 1:
			tv_mIp.setText(R.string.ftp_addr);
			tv_mDomain.setVisibility(View.GONE);
			mDomain.setVisibility(View.GONE);
			break;
		case 2:
			tv_mIp.setText(R.string.ftp_addr);
			tv_mDomain.setVisibility(View.GONE);
			mDomain.setVisibility(View.GONE);
			layout_check.setVisibility(View.GONE);
			break;
		case 3:
			tv_mIp.setText(R.string.ftp_addr);
			tv_mDomain.setVisibility(View.GONE);
			mDomain.setVisibility(View.GONE);
			layout_check.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Needs onCreateView to have run, since initValue writes straight into the widgets.
	 */
	public void setParameters(String domain, String ip, int port, String user,
			String pass, boolean any, String alias, String encode) {
		OldIp = ip;
		server_domain = domain;
		server_ip = ip;
		server_port = port;
		server_user = user;
		server_pass = pass;
		server_any = any;
		server_alias = alias;
		server_encode = encode;
		initValue();
	}

	private void initValue() {
		// setChecked fires the listener only when the state changes, so the enabled flags are set
		// here too for the case where the box already matches.
		mAnySus.setChecked(server_any);
		mUser.setEnabled(!server_any);
		mPassword.setEnabled(!server_any);
		mDomain.setText(server_domain);
		mIp.setText(server_ip);
		mAlias.setText(server_alias);
		mUser.setText(server_user);
		mPassword.setText(server_pass);
		// A stored port of zero or below is swapped for the type's default, e.g. type 2 with port
		// 0 shows 22; type 0 shows no port at all.
		if (mServerType == 1) {
			if (server_port <= 0) {
				server_port = 21;
			}
			mPort.setText(server_port + "");
			initEncodeList();
		} else if (mServerType == 2) {
			if (server_port <= 0) {
				server_port = 22;
			}
			mPort.setText(server_port + "");
			initEncodeList();
		} else if (mServerType == 3) {
			if (server_port <= 0) {
				server_port = 990;
			}
			mPort.setText(server_port + "");
			initEncodeList();
		}
	}

	private void initEncodeList() {
		// New entries always start from the app's default zip encoding, discarding any encode
		// passed to setParameters; modify mode keeps the stored one.
		if (m_Mode == NEW_MODE) {
			server_encode = FeApp.getSettings().getDefaultZipEncoding();
		}
		if (mEncodeList != null) {
			mEncodeList.setSelection(encodeIndex(server_encode), true);
		} else {
			mEncodeList.setSelection(encodeIndex(server_encode), true);

			List<String> items = Arrays.asList(VFSDataProvider.ENCODES);
			ArrayAdapter<String> sa = new ArrayAdapter<String>(mLister,
					android.R.layout.simple_spinner_item, items);
			sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mEncodeList.setAdapter(sa);
		}
	}

	// Falls back to the first encoding when the given one is unknown
	private int encodeIndex(String encode) {
		// Compares with equals on each array element, so a null or unlisted encoding also yields
		// index 0.
		int i = 0;
		for (i = 0; i < VFSDataProvider.ENCODES.length; i++) {
			if (VFSDataProvider.ENCODES[i].equals(encode)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lets the toolbar update itself for this page once the host activity exists.
		mToolbar.refresh(this);
	}

	@Override
	public void onTitleBarClickListener(String title) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.smb_toolbar_ok) {
			String alias = mAlias.getText().toString();
			// A blank or whitespace-only alias is saved as the empty string; a non-blank alias is
			// passed untrimmed.
			if ((alias == null) || (alias.trim().length() == 0)) {
				alias = "";
			}
			if (m_Mode == NEW_MODE) {
				if (mServerType == 0) {
					mSmbMgr.add(mDomain.getText().toString(), mIp.getText()
							.toString(), mAny, mUser.getText().toString(),
							mPassword.getText().toString(), alias);
				} else if (mServerType == 1) {
					// Port text that does not parse falls back to the type's default; the encoding
					// is taken by the spinner's position in ENCODES, so the spinner items must
					// follow that array's order.
					mSmbMgr.addFtpServer(mDomain.getText().toString(), mIp
							.getText().toString(), mAny, mUser.getText()
							.toString(), mPassword.getText().toString(),
							getInt(mPort.getText().toString(), 21),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				} else if (mServerType == 2) {
					// Unlike types 0 and 1, this call takes no checkbox flag.
					mSmbMgr.addSftpServer(
							mDomain.getText().toString(),
							mIp.getText().toString(),
							mUser.getText().toString(), mPassword.getText()
									.toString(), getInt(mPort.getText()
									.toString(), 22),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				} else if (mServerType == 3) {
					// Passes false rather than mAny, matching the hidden checkbox row for this
					// type.
					mSmbMgr.addFtpsServer(
							mDomain.getText().toString(),
							mIp.getText().toString(), false, mUser.getText()
									.toString(), mPassword.getText().toString(),
							getInt(mPort.getText().toString(), 990),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				}
			} else {
				if (mServerType == 0) {
					mSmbMgr.modify(OldIp, mDomain.getText().toString(), mIp
							.getText().toString(), mAny, mUser.getText()
							.toString(), mPassword.getText().toString(), alias);
				} else if (mServerType == 1) {
					mSmbMgr.modifyFtpServer(OldIp, mDomain.getText()
							.toString(), mIp.getText().toString(), mAny,
							mUser.getText().toString(), mPassword.getText()
									.toString(), getInt(mPort.getText()
									.toString(), 21),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				} else if (mServerType == 2) {
					// Passes false for the flag position, as the checkbox row is hidden for type
					// 2.
					mSmbMgr.modifySftpServer(
							OldIp,
							mDomain.getText().toString(),
							mIp.getText().toString(),
							false,
							mUser.getText().toString(),
							mPassword.getText().toString(),
							getInt(mPort.getText().toString(), 22),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				} else if (mServerType == 3) {
					mSmbMgr.modifyFtpsServer(
							OldIp,
							mDomain.getText().toString(),
							mIp.getText().toString(),
							false,
							mUser.getText().toString(),
							mPassword.getText().toString(),
							getInt(mPort.getText().toString(), 990),
							VFSDataProvider.ENCODES[mEncodeList
									.getSelectedItemPosition()], alias);
				}
			}
			// Refreshes the shared manager instance after the save, before the keyboard is hidden
			// and the page is left.
			NetworkServerMgr.getInstance(FileLister.getInstance())
					.updateCache();
			hideSoftInputFromWindow(v);
			getLister().backProcess();
		} else if (v.getId() == R.id.smb_toolbar_cancel) {
			hideSoftInputFromWindow(v);
			getLister().backProcess();
		} else if (v.getId() == R.id.smb_toolbar_clear) {
			// Clear leaves alias, port and spinners as they are; unchecking the box also
			// re-enables the user and password fields through the listener.
			mIp.setText("");
			mDomain.setText("");
			mPassword.setText("");
			mUser.setText("");
			mAnySus.setChecked(false);
			// Set directly too, because the listener does not fire when the box was already
			// unchecked.
			mAny = false;
		}
	}

	/**
	 * Returns i when s is null or not a whole number, e.g. "abc" or "" with i = 21 gives 21, while
	 * "0" or "-5" parse and are returned as they are.
	 */
	private int getInt(String s, int i) {
		int j = i;
		if (s != null) {
			try {
				j = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				j = i;
			}
		}
		return j;
	}

	/**
	 * Uses the token of the clicked view's window to close the soft keyboard before the page goes
	 * back.
	 */
	public void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) FileLister.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
