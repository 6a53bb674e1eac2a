/*
 * A ListView subclass that adds only a constructor taking a Context.
 */
package obbetra.filexpert.widget;

import android.content.Context;
import android.widget.ListView;

public class SingleChoiceListView extends ListView {

    public SingleChoiceListView(Context context) {
        super(context);
    }
}
