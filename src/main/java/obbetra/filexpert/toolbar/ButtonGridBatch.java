/*
 * Toolbar button that toggles the lister's mGridBatch flag and relabels itself in place. It
 * declares the three-argument handle that ButtonBase uses for slots tagged with a state label.
 */
package obbetra.filexpert.Toolbar;

import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonGridBatch {
	public static void handle(FileLister lister, ToolbarEventListener listener, View touchedView)
	{
		// When getListerMode returns 1, only a toast is shown and the flag stays unchanged.
		if (lister.getListerMode() == 1)
		{
			FeUtil.showToast(lister, R.string.unused_grid_batch);
		}
		else
		{
			lister.mGridBatch = !lister.mGridBatch;
			// The text view's tag keeps the id it was given at init, so both state ids are tried
			// to find it whichever state it started in.
			View vv = touchedView.findViewWithTag(R.string.grid_batch_on);
			if(vv == null)
				vv = touchedView.findViewWithTag(R.string.grid_batch_off);
			
			if (vv instanceof TextView)
			{
				TextView tv = (TextView) vv;
				// The new text matches getDisplayNameResourceId(FileLister): grid_batch_off while
				// the flag is true.
				String s = lister.getString(lister.mGridBatch ? R.string.grid_batch_off : R.string.grid_batch_on);
				tv.setText(s);
			}
		}
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_grid_batch_normal;
	}
	
	/**
	 * Used on the state-dependent path, so the label and the CHANGE_VIEW_IDS tag follow the
	 * current flag.
	 */
	public static int getDisplayNameResourceId(FileLister fl)
	{
		return fl.mGridBatch ? R.string.grid_batch_off : R.string.grid_batch_on;
	}
	
	/**
	 * Fixed label, used when the label is asked for at init.
	 */
	public static int getDisplayNameResourceId()
	{
		return R.string.grid_batch;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.btn_grid_batch_pressed;
	}
	
	public static int getImageIdNormal()
	{
		return R.drawable.btn_grid_batch_normal;
	}
}
