/*
 * Dialog preference for picking the text editor's font from Monospace, Serif and Sans Serif. The
 * constructor reads the saved "font" value to choose a preselected row. onPrepareDialogBuilder
 * then builds a single-choice list over the same three names, with OK, Cancel and row-click
 * listeners that are each given this preference.
 */
package obbetra.filexpert.textedit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.DialogPreference;
import org.holoeverywhere.preference.PreferenceManager;

public class FontTypePreference extends DialogPreference {
	/**
	 * Row checked when the dialog opens; it follows the order of options set in
	 * onPrepareDialogBuilder.
	 */
	int selectedIndex;
	private List<String> options = null;
	
	public FontTypePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		String fontType = settings.getString("font", "Monospace");
		
		// Maps the stored name to its row, so "Serif" gives 1; a missing key reads as Monospace,
		// and any unrecognised value also falls to row 0.
		if (fontType.equals("Serif")) {
			selectedIndex = 1;
		} else if (fontType.equals("Sans Serif")){
			selectedIndex = 2;
		} else {
			selectedIndex = 0;
		}
	}
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle("Choose a font type");
        builder.setPositiveButton("OK", new PositiveClickListener(this));
        builder.setNegativeButton("Cancel", new NegativeClickListener(this));
        // This order must match the indices chosen in the constructor, or the wrong row is
        // checked.
        options = Arrays.asList("Monospace","Serif","Sans Serif");
        builder.setSingleChoiceItems(new FontListAdapter(this, getContext(), android.R.layout.simple_list_item_single_choice, options), selectedIndex, new SingleChoiceListener(this));

    }
}
