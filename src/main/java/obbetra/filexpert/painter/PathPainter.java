/*
 * Shows a path bar for a given path, or hides it when the path is null. All view changes run on
 * the activity's UI thread, with drawables picked for theme mode 1 or for any other mode. The up
 * icon sends a back press to the activity, which is cast to FileLister. Tapping the title passes
 * the path to the current page's title-bar handler.
 */
package obbetra.filexpert.painter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.PageData;

public class PathPainter {

	/**
	 * view must be a RelativeLayout holding the path-bar children. A null view does nothing.
	 */
	public static void setPath(final View view, final String path,final Activity app) {
		if(view!=null) {
			final RelativeLayout rv = (RelativeLayout) view;
			app.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					if (FeApp.getSettings().getFeThemeMode() == 1) {
						rv.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.main_path_serach_bg_dark));
					} else {
						rv.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.main_path_serach_bg));
					}
					
					// Pads every side by 8 dp, converted to pixels.
					int rr = FeApp.getInstance().dip2px(8);
					rv.setPadding(rr, rr, rr, rr);	  				
	  				if(path==null) 
		  				rv.setVisibility(View.GONE);
		  			else {
		  				rv.setVisibility(View.VISIBLE);
		  				
		  				ImageView iv = (ImageView)rv.findViewById(R.id.path_bar_upper_dir);
		  				iv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								FileLister mainApp = (FileLister)app;
								mainApp.backProcess();
							}
						});
		  				final Button btn = (Button) rv.findViewById(R.id.path_bar_title);
		  				// If there is no title button, the bar is still shown with only the up
		  				// icon wired.
		  				if(btn!=null) {
		  				
			  				if (FeApp.getSettings().getFeThemeMode() == 1) {
			  					iv.setImageDrawable(app.getResources().getDrawable(R.drawable.btn_back_on_path_dark));
			  					btn.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.img_path_normal_icon_dark));
			  				} else {
			  					iv.setImageDrawable(app.getResources().getDrawable(R.drawable.btn_back_on_path));
			  					btn.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.img_path_normal_icon));
			  				}
			  				
			  				// This padding is in raw pixels, unlike the dp-based padding of the
			  				// outer bar.
			  				btn.setPadding(10, 8, 16, 8);
			  				btn.setText(path);
			  				btn.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
									PageData pd = FileLister.getInstance().getCurrentFragment().getPageData();
									pd.onTitleBarClickListener(path);
								}
								
							});
		  				}
		  			}	
				}
			});
		}

	}
}
