/*
 * Contract for reporting a task's progress: bar maximum and value, icon, name, info and toast
 * text, a tap PendingIntent, and clearing.
 */
package obbetra.filexpert.notificationbar;

import android.app.PendingIntent;

public interface ProgressUpdater {
	
	void setMax(int max);
	
	void setValue(int max, int value);
	
	void setValue(int value);
	
	void clear();
	
	void setIcon(int iconId);
	
	void setName(String name);
	
	void setInfo(String info);
	
	void setToast(String toast);
	
	void setContentIntent(PendingIntent intent);
}
