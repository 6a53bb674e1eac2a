package obbetra.filexpert.view.activity.ftpserver.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.view.customview.dialog.DialogHelper;

/**
 * Lists the encodings from R.array.e and ticks the stored one. A click stores the choice, updates
 * the screen and closes the dialog.
 */
public class FtpSettingActivity$EncodeAdapter extends
		RecyclerView.Adapter
		implements android.view.View.OnClickListener {
	final FtpSettingActivity activity;
	private String[] mcodeArray;
	private Context mContext;
	private TextView mTvEnd;

	public FtpSettingActivity$EncodeAdapter(
			FtpSettingActivity settingActivity, Context context,
			TextView textview) {
		super();
		activity = settingActivity;
		mContext = context;
		mTvEnd = textview;
		mcodeArray = mContext.getResources().getStringArray(R.array.e);
	}

	@Override
	public int getItemCount() {
		return mcodeArray.length;
	}

	/**
	 * Raw-typed bridge. The cast holds because every holder comes from onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder viewHolder,
			int i) {
		onBindViewHolder((FtpSettingActivity$EncodeAdapter$MenuHolder) viewHolder,
				i);
	}

	public void onBindViewHolder(
			FtpSettingActivity$EncodeAdapter$MenuHolder holder, int i) {
		holder.name.setText(mcodeArray[i]);
		// Read on every bind, so the tick follows the latest stored value. The match is exact and
		// case-sensitive, so a stored value absent from the array ticks no row.
		String ftpC = PrefsHelper.getString(activity, "ftp_encoding", "UTF-8");
		if (mcodeArray[i].equals(ftpC)) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.GONE);
		}
	}

	@Override
	public FtpSettingActivity$EncodeAdapter$MenuHolder onCreateViewHolder(
			ViewGroup viewgroup, int i) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ao, null);
		FtpSettingActivity$EncodeAdapter$MenuHolder menuholder = new FtpSettingActivity$EncodeAdapter$MenuHolder(
				this, view, this);
		return menuholder;
	}

	@Override
	public void onClick(View view) {
		FtpSettingActivity$EncodeAdapter$MenuHolder menuholder = (FtpSettingActivity$EncodeAdapter$MenuHolder) view
				.getTag();
		ImageView img = menuholder.img;
		// Only the clicked row's tick is shown. Other rows are not redrawn because the dialog
		// closes right after.
		img.setVisibility(View.VISIBLE);
		String s = menuholder.name.getText().toString();
		PrefsHelper.putString(mContext, "ftp_encoding", s);
		mTvEnd.setText(s);
		activity.encodeItem.setValue(s);
		// Closes whichever dialog DialogHelper currently holds. This relies on the encoding dialog
		// being the last one shown through it.
		DialogHelper.getInstance().getDialog().dismiss();
	}
}
