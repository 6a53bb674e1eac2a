/*
 * Builds a dialog where the user ticks which histories to clear, and clears them when the positive
 * button is pressed. The selected array both sets the initial ticks and is what the button
 * listener reads, indexed by position in R.array.historyitem.
 */
package obbetra.filexpert.pagertab.pagedata.clearcatch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import obbetra.filexpert.R;

public class HistoryCleaner {
	
	/**
	 * All three start ticked; the button reads index 0 as the clipboard, 1 as browser history and
	 * searches, and 2 as market search history.
	 */
	boolean[] selected = new boolean[] { true, true, true };
	final Context context;
	AlertDialog dialog;
	
	public HistoryCleaner(Context context) {
		
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.historyclean));
		DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which,
					boolean isChecked) {
				// Kept in step with the checkboxes so the button sees the final choices.
				selected[which] = isChecked;
				
			}
		};
		builder.setMultiChoiceItems(R.array.historyitem,selected,mutiListener);
		
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				if(selected[0])
				{
					utils.cleanClipboard(context);
				}
				if(selected[1])
				{
					utils.cleanBrowserHistory(context);
					utils.cleanBrowserSearches(context);
				}
				if(selected[2])
				{
					utils.cleanMarketSearchHistory(context);
				}
				// The toast appears after every button press, even when nothing was ticked.
				Toast.makeText(context, context.getString(R.string.cleansuccess), Toast.LENGTH_SHORT).show();
			}
		};
		builder.setPositiveButton(context.getString(R.string.clean), btnListener);
		dialog = builder.create();
	}
	
	public void showDialog()
	{
		dialog.show();		
	}
	
}
