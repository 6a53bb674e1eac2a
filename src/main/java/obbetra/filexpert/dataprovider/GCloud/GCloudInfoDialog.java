/*
 * Shows a dialog with cloud storage usage, built from the summary JSON that GCloudDataProvider
 * last fetched. initGCloudInfoView fills in a usage text and coloured bars for category files,
 * offline downloads, quick send and free space. Each bar is sized by a layout weight taken from
 * its byte count. showInfoDialog wraps that view in a dialog and, depending on the user rating,
 * offers a button that leads to a subscription screen or to a shop page for more space.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.PurchaseFactroy;
import com.valvolio.inappbuilling.PurchaseSubsActivity;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;

public class GCloudInfoDialog {

	public static void showInfoDialog(Context con) {
		View info =  initGCloudInfoView(con);
		
		AlertDialog.Builder b = new AlertDialog.Builder(con);
        b.setTitle(R.string.GCloud);
        b.setView(info);
        // Users whose rating is 3 get a dialog with no buttons at all; the others get the upgrade
        // button plus a cancel button that only closes the dialog.
        if (FeFunctionSwitch.getUserRating() != 3) {
        	b.setNegativeButton(R.string.GCloud_more_volume, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			FileLister fe = FileLister.getInstance();
        			// The subscription activity opens when either of the two billing channels can
        			// be used; otherwise the page falls back to the shop for extra space.
        			if (PurchaseFactroy.canUse("google", fe) || PurchaseFactroy.canUse("amazon", fe)) {
        				Intent intent = new Intent();
        				
        				intent.setClass(fe, PurchaseSubsActivity.class);
        				fe.startActivity(intent);
        			} else {
        				FeUtil.goToShopAddSize(fe.getCurrentPageData(), fe);
        			}
        		}
        	});
        	b.setPositiveButton(R.string.cancel, null);
        }
        b.create().show();
		
	}
	
	/**
	 * Builds the storage usage view from the cloud storage JSON.
	 * @param context
	 * @return
	 */
	private static View initGCloudInfoView(Context context) {
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.space, null);
		
		// Needs the JSON from a load in GCloudDataProvider, and every category object, including
		// QuickSend and Download, must be present because each optJSONObject result is
		// dereferenced directly.
		JSONObject data = GCloudDataProvider.getDataJSON();
		
		long maxSize = data.optLong("Total");
		long useSize = data.optLong("Used");
		
		// Sum of the six category sizes, shown as one bar; a missing Size key counts as 0.
		long typesSize =  data.optJSONObject("Pic").optLong("Size") +
				data.optJSONObject("App").optLong("Size") +
				data.optJSONObject("Audio").optLong("Size") +
				data.optJSONObject("Video").optLong("Size") +
				data.optJSONObject("Doc").optLong("Size") +
				data.optJSONObject("Zip").optLong("Size");
		long QSSize = data.optJSONObject("QuickSend").optLong("Size");
		long offLineSize = data.optJSONObject("Download").optLong("Size");
		
		//设置不能使顶上的线不能显示
		
		LinearLayout last = (LinearLayout) contentView.findViewById(R.id.space_symbol_last);
		last.setVisibility(View.GONE);
		
		TextView info = (TextView) contentView.findViewById(R.id.space_info);
		info.setText(FileLister.getInstance().getString(R.string.GCloud_space) + ":" + 
					FeUtil.getPrettyFileSize(useSize) + " / " + FeUtil.getPrettyFileSize(maxSize));
		
		ImageView types_img = (ImageView) contentView.findViewById(R.id.space_images);
		types_img.setBackgroundColor(Color.parseColor("#1D84E1"));
		
		// Ids come from a shared layout: the slot named space_video holds offline downloads and
		// space_music holds quick send.
		ImageView offLine_img = (ImageView) contentView.findViewById(R.id.space_video);
		offLine_img.setBackgroundColor(Color.parseColor("#CA3FA4"));
		
		ImageView QS_img = (ImageView) contentView.findViewById(R.id.space_music);
		QS_img.setBackgroundColor(Color.parseColor("#F8E326"));
		
		ImageView free_img = (ImageView) contentView.findViewById(R.id.space_free);
		free_img.setBackgroundColor(Color.parseColor("#ff9f9f9f"));
		
		ImageView types_bg = (ImageView) contentView.findViewById(R.id.image_img);
		types_bg.setBackgroundResource(R.drawable.img_space_fill_blue);
		
		ImageView offLine_bg = (ImageView) contentView.findViewById(R.id.video_img);
		offLine_bg.setBackgroundResource(R.drawable.img_space_fill_red);
		
		ImageView QS_bg = (ImageView) contentView.findViewById(R.id.music_img);
		QS_bg.setBackgroundResource(R.drawable.img_space_fill_yellow);
		
		TextView types_txt = (TextView) contentView.findViewById(R.id.image_txt);
		TextView offLine_txt = (TextView) contentView.findViewById(R.id.video_txt);
		TextView QS_txt = (TextView) contentView.findViewById(R.id.music_txt);
		
		types_txt.setText(R.string.GCloud_types);
		offLine_txt.setText(R.string.offline_download);
		QS_txt.setText(R.string.quick_send);
		
		// Theme mode 1 switches all labels to white text.
		if (FeApp.getSettings().getFeThemeMode() == 1) {
			info.setTextColor(Color.WHITE);
			types_txt.setTextColor(Color.WHITE);
			offLine_txt.setTextColor(Color.WHITE);
			QS_txt.setTextColor(Color.WHITE);
		}
		
		//进行权值计算
		types_img.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				((android.widget.LinearLayout.LayoutParams)types_img.getLayoutParams()).width,
				((android.widget.LinearLayout.LayoutParams)types_img.getLayoutParams()).height,
				typesSize));
		
		// Like the category bar above, each bar keeps its width and height and takes its byte
		// count, converted to float, as its weight.
		offLine_img.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				((android.widget.LinearLayout.LayoutParams)offLine_img.getLayoutParams()).width,
				((android.widget.LinearLayout.LayoutParams)offLine_img.getLayoutParams()).height,
				offLineSize));
		
		QS_img.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				((android.widget.LinearLayout.LayoutParams)QS_img.getLayoutParams()).width,
				((android.widget.LinearLayout.LayoutParams)QS_img.getLayoutParams()).height,
				QSSize));
		
		// The free bar weighs Total minus Used, e.g. Total 10 GB and Used 4 GB give 6 against
		// category 3, downloads 0.5 and quick send 0.5, so free space gets 60% of the space shared
		// by weight.
		free_img.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				((android.widget.LinearLayout.LayoutParams)free_img.getLayoutParams()).width,
				((android.widget.LinearLayout.LayoutParams)free_img.getLayoutParams()).height,
				maxSize - useSize));
		return contentView;
		
	}
}
