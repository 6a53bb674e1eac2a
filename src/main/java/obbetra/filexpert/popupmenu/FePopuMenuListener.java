/*
 * Callback receiving a clicked popup item's position or id, plus context.
 */
package obbetra.filexpert.popupmenu;

import android.content.Context;

public interface FePopuMenuListener {
	void onClick(int id, Context context);
}
