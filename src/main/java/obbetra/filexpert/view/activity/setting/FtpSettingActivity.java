/*
 * Shows FTP server settings in two groups: wakelock, port and encoding in the first, and anonymous
 * login plus a credentials row in the second. initData builds every row from preferences, with
 * defaults of wakelock on, port 2211, UTF-8 and anonymous on. onChildItemClicked routes taps by
 * the item's type code, either to an in-place toggle or to a dialog. Each dialog writes its value
 * to preferences, updates the item's detail where one is shown, and calls refreshChild so that row
 * redraws. The encoding dialog's inner adapter reads and writes the same ftp_encoding key that
 * initData uses.
 */
package obbetra.filexpert.view.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.setting.adapter.BaseSettingAdapter;
import obbetra.filexpert.view.activity.setting.adapter.FtpInfoAdapter;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;
import obbetra.filexpert.view.operation.dialog.OperationDialog.OnButtonClickListener;

public class FtpSettingActivity extends BaseSettingActivity {

	private boolean wakelockEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads are hidden once the base setup in super.onCreate has run.
		hideAdMob();
	}

	@Override
	protected BaseSettingAdapter getAdapter() {
		return new FtpInfoAdapter(this);
	}

	@Override
	public String getToolbarTitle() {
		return getString(R.string.jc);
	}

	@Override
	public void initData() {
		mDataList = new ArrayList<List<SettingItem>>();

		ArrayList<SettingItem> baseGroup = new ArrayList<SettingItem>();
		SettingItem settingItem = new SettingItem(1, getString(R.string.ji), 2);
		settingItem.setChecked(PreferenceUtils.getBoolean3(this, "ftp_wakelock", true));
		settingItem.setSubtitle(getString(R.string.jj));
		baseGroup.add(settingItem);

		// The default 2211 must stay in step with showPortDialog, which reads the same key with
		// the same default.
		int port = PreferenceUtils.getInt3(this, "ftp_port", 2211);
		SettingItem portItem = new SettingItem(4, getString(R.string.j3), 5);
		// The port is stored as an int but shown as text, so it is converted to a string for the
		// detail.
		portItem.setDetail("" + port);
		baseGroup.add(portItem);

		String encoding = PreferenceUtils.getString3(this, "ftp_encoding", "UTF-8");
		SettingItem encodingItem = new SettingItem(5, getString(R.string.je), 5);
		encodingItem.setDetail(encoding);
		baseGroup.add(encodingItem);
		mDataList.add(baseGroup);

		ArrayList<SettingItem> loginGroup = new ArrayList<SettingItem>();
		boolean anonymous = PreferenceUtils.getBoolean3(this, "ftpAnonymous", true);
		SettingItem settingItem2 = new SettingItem(2, getString(R.string.jd), 2);
		settingItem2.setChecked(anonymous);

		// The credentials row gets no detail or checked state; its values are edited only through
		// showLoginDialog.
		SettingItem settingItem3 = new SettingItem(3, getString(R.string.jf), 5);

		loginGroup.add(settingItem2);
		loginGroup.add(settingItem3);
		mDataList.add(loginGroup);

	}

	@Override
	protected void onChildItemClicked(int groupPosition, int childPosition) {
		List<SettingItem> list = mDataList.get(groupPosition);
		SettingItem settingItem = list.get(childPosition);
		if (settingItem != null) {
			// Type codes 1 to 5 match the items built in initData. StatsRecorder counts 1203 for
			// both login rows, 1204 for encoding and 1202 for the wakelock toggle.
			switch (settingItem.getType()) {
			case 2:
				StatsRecorder.countPositiveEvent(1203);
				// Here the wakelockEnabled field holds the previous anonymous flag. The default
				// true matches initData, so an unset preference becomes false on the first tap.
				wakelockEnabled = PreferenceUtils.getBoolean3(this, "ftpAnonymous", true);
				PreferenceUtils.putBoolean3(this, "ftpAnonymous", !wakelockEnabled);
				refreshCheckBox(groupPosition, childPosition, settingItem, !wakelockEnabled);
				break;
			case 3:
				StatsRecorder.countPositiveEvent(1203);
				showLoginDialog(groupPosition, childPosition);
				break;
			case 1:
				toggleWakelock(groupPosition, childPosition, settingItem);
				break;
			case 4:
				showPortDialog(groupPosition, childPosition, settingItem);
				break;
			case 5:
				StatsRecorder.countPositiveEvent(1204);
				showEncodingDialog(groupPosition, childPosition, settingItem);
				break;
			default:
				break;
			}
		}
	}

	private void toggleWakelock(int groupPosition, int childPosition, SettingItem settingItem) {
		// Uses the same default of true as initData, stores the negation and passes that new value
		// to the checkbox.
		wakelockEnabled = PreferenceUtils.getBoolean3(this, "ftp_wakelock", true);
		PreferenceUtils.putBoolean3(this, "ftp_wakelock", !wakelockEnabled);
		refreshCheckBox(groupPosition, childPosition, settingItem, !wakelockEnabled);
		StatsRecorder.countPositiveEvent(1202);
	}

	// 显示端口选择的弹框
	public void showPortDialog(final int groupPosition, final int childPosition, final SettingItem current) {
		View contentView = View.inflate(this, R.layout.ax, null);
		int port = PreferenceUtils.getInt3(this, "ftp_port", 2211);
		final EditText portEdit = (EditText) contentView.findViewById(R.id.id);
		portEdit.setText("" + port);
		// parseInt below can still fail even with digit-only input, for example on a value too
		// long for an int, and the catch reports that as the range error.
		portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Selecting the whole number lets the first keystroke replace it; for 2211 the selection
		// runs from 0 to 4.
		portEdit.setSelection(0, ("" + port).length());
		DialogView.Builder builder = new DialogView.Builder(this);
		builder.setTitleRes(R.string.j3).setCustomView(contentView)
				.setNeutralButtonRes(R.string.c5, new OnButtonClickListener() {
					@Override
					public void onClick(OperationDialog dialog, int which) {
						// 关闭软键盘
						DialogManager.hideKeyboardAndDismiss(FtpSettingActivity.this, portEdit);
					}
				}).setPositiveButtonRes(R.string.nx, new OnButtonClickListener() {
					@Override
					public void onClick(OperationDialog dialog, int which) {
						// Empty input gets its own message (j4) instead of the range error, and
						// the dialog stays open.
						if (!TextUtils.isEmpty(portEdit.getText())) {
							String portString = portEdit.getText().toString().trim();
							int portNum;
							try {
								portNum = Integer.parseInt(portString);
							} catch (Exception e) {
								portEdit.setError(getString(R.string.kr));
								return;
							}
							// Only ports 1024 through 65535 are accepted. For example, 21 or 70000
							// shows the error and saves nothing, leaving the dialog open.
							if (portNum < 1024 || portNum > 65535) {
								portEdit.setError(getString(R.string.kr));
							} else {
								PreferenceUtils.putInt3(FtpSettingActivity.this, "ftp_port", portNum);
								// The detail is updated on the item before refreshChild, so the
								// redrawn row shows the new port.
								current.setDetail("" + portNum);
								refreshChild(groupPosition, childPosition);
								// 关闭软键盘
								DialogManager.hideKeyboardAndDismiss(FtpSettingActivity.this, portEdit);
							}
						} else {
							portEdit.setError(getString(R.string.j4));
						}
					}
				});
		DialogView dialog = builder.create();
		dialog.hideProgress();
		DialogManager.showDialog(this, dialog);
		// 使EditText自动获得焦点
		DialogManager.focusEditText(portEdit);
	}

	// 显示编码选择
	public void showEncodingDialog(final int groupPosition, final int childPosition, final SettingItem current) {
		View contentView = View.inflate(this, R.layout.ai, null);
		TextView title = (TextView) contentView.findViewById(R.id.gj);
		title.setVisibility(View.GONE);
		RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.gl);
		listView.setLayoutManager(new LinearLayoutManager(this));
		EncodingAdapter adapter = new EncodingAdapter(this, groupPosition, childPosition, current);
		listView.setAdapter(adapter);
		// Row taps actually reach the adapter through the listener each holder puts on its content
		// layout.
		listView.setOnClickListener(adapter);
		DialogView.Builder builder = new DialogView.Builder(this);
		builder.setTitleRes(R.string.je);
		builder.setCustomView(contentView);
		int encodingLength = getResources().getStringArray(R.array.l).length;
		// The dialog height is 54 dp plus 48 dp for each encoding in the array. With 4 entries
		// that is 54 + 192 = 246 dp, and each part is converted to pixels before adding.
		int height = DensityUtils.dpToPx(54) + encodingLength * DensityUtils.dpToPx(48);
		DialogManager.showDialog(this, builder.create(), true, height);
	}

	/**
	 * Lists the encodings from the string array and marks the stored one with a check icon. A tap
	 * saves that encoding, updates the setting row's detail and closes the dialog. groupPosition
	 * and childPosition start at -1 until the constructor sets them to the row that is refreshed
	 * after a pick.
	 */
	public class EncodingAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		private String[] encodings;
		private Context context;
		private int groupPosition = -1;
		private int childPosition = -1;
		private SettingItem item;

		class EncodingViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout contentLayout;
			private TextView label;
			private ImageView checkIcon;

			public EncodingViewHolder(View itemView, View.OnClickListener onClickListener) {
				super(itemView);
				((RelativeLayout) (itemView.findViewById(R.id.h7))).setVisibility(View.GONE);
				contentLayout = (RelativeLayout) itemView.findViewById(R.id.h8);
				label = (TextView) itemView.findViewById(R.id.h9);
				checkIcon = (ImageView) itemView.findViewById(R.id.h_);
				contentLayout.setOnClickListener(onClickListener);
				// Tagging the layout with its own holder lets onClick get the row's label and icon
				// back from the clicked view.
				contentLayout.setTag(this);
			}
		}

		public EncodingAdapter(Context context, int groupPosition, int childPosition, SettingItem item) {
			this.context = context;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.item = item;
			encodings = this.context.getResources().getStringArray(R.array.l);
		}

		public EncodingViewHolder createHolder(ViewGroup parent, int viewType) {
			RelativeLayout holderView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ar, null);
			return new EncodingViewHolder(holderView, this);
		}

		public void bindHolder(EncodingViewHolder holder, int position) {
			holder.label.setText(encodings[position]);
			// The stored encoding is read for every bound row, with the same UTF-8 default as
			// initData. Only an exact string match shows the check.
			String encoding = PreferenceUtils.getString3(FtpSettingActivity.this, "ftp_encoding", "UTF-8");
			if (encodings[position].equals(encoding)) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return encodings.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((EncodingViewHolder) holder, position);
		}

		@Override
		public void onClick(View v) {
			EncodingViewHolder holder = (EncodingViewHolder) v.getTag();
			holder.checkIcon.setVisibility(View.VISIBLE);
			// The saved encoding is taken from the row's label text, so it is exactly the array
			// entry that was shown.
			String encoding = holder.label.getText().toString();
			PreferenceUtils.putString3(context, "ftp_encoding", encoding);
			item.setDetail(encoding);
			refreshChild(groupPosition, childPosition);
			// The dialog is closed through DialogManager's current-dialog reference, because the
			// adapter holds no handle to it.
			DialogManager.getInstance().getCurrent().dismiss();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
	}

	public void showLoginDialog(final int groupPosition, final int childPosition) {
		View contentView = View.inflate(this, R.layout.ck, null);
		final EditText userName = (EditText) contentView.findViewById(R.id.id);
		final EditText password = (EditText) contentView.findViewById(R.id.nn);
		// Both fields start from the stored values, and each defaults to admin when nothing is
		// stored.
		String defaultUsername = PreferenceUtils.getString3(this, "ftp_user_name", "admin");
		String defaultPassword = PreferenceUtils.getString3(this, "ftp_password", "admin");
		userName.setText(defaultUsername);
		password.setText(defaultPassword);

		DialogView.Builder builder = new DialogView.Builder(this);
		builder.setTitleRes(R.string.jf).setCustomView(contentView)
				.setNeutralButtonRes(R.string.c5, new OnButtonClickListener() {
					@Override
					public void onClick(OperationDialog dialog, int which) {
						// 关闭软键盘
						DialogManager.hideKeyboardAndDismiss(FtpSettingActivity.this, userName);
					}
				}).setPositiveButtonRes(R.string.nx, new OnButtonClickListener() {
					@Override
					public void onClick(OperationDialog dialog, int which) {
						// Both fields are trimmed and must be non-empty. Otherwise the error
						// appears on the password field and nothing is saved.
						if (!TextUtils.isEmpty(userName.getText().toString().trim()) && !TextUtils.isEmpty(password.getText().toString().trim())) {
							PreferenceUtils.putString3(FtpSettingActivity.this, "ftp_user_name",
									userName.getText().toString().trim());
							PreferenceUtils.putString3(FtpSettingActivity.this, "ftp_password",
									password.getText().toString().trim());
							// 关闭软键盘
							DialogManager.hideKeyboardAndDismiss(FtpSettingActivity.this, userName);
							// The row is refreshed after the dialog closes, but it shows no
							// credential text because initData sets none for it.
							refreshChild(groupPosition, childPosition);
						} else {
							password.setError(getString(R.string.mx));
						}
					}
				});
		DialogManager.showDialog(this, builder.create());
		// 使EditText自动获得焦点
		DialogManager.focusEditText(userName);
	}
}
