package obbetra.filexpert.view.activity.ftpserver.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

/**
 * Holder for one row of the encoding list: the encoding name and its tick icon.
 */
class FtpSettingActivity$EncodeAdapter$MenuHolder extends
		RecyclerView.ViewHolder {
	final FtpSettingActivity$EncodeAdapter adapter;
	private RelativeLayout item;

	TextView name;
	ImageView img;

	public FtpSettingActivity$EncodeAdapter$MenuHolder(
			FtpSettingActivity$EncodeAdapter encodeAdapter,
			View view, android.view.View.OnClickListener onclicklistener) {
		super(view);
		adapter = encodeAdapter;
		RelativeLayout relativelayout;
		relativelayout = (RelativeLayout) view.findViewById(R.id.gb);
		// The row layout is shared; the R.id.gb part is hidden for this list.
		relativelayout.setVisibility(View.GONE);
		item = (RelativeLayout) view.findViewById(R.id.gc);
		name = (TextView) view.findViewById(R.id.gd);
		img = (ImageView) view.findViewById(R.id.ge);
		item.setOnClickListener(onclicklistener);
		// Tagging the row with this holder lets FtpSettingActivity$EncodeAdapter.onClick reach the
		// name and icon from the clicked view.
		item.setTag(this);
	}
}
