/*
 * Declares the progress-notification operations: set the total, update progress against a given or
 * stored maximum, change the title, and cancel.
 */
package obbetra.filexpert.notificationbar;

public interface NotificationProgressInterface {

	public void cancelNotification();

	public void changeProgress(long maxLength, long current);

	public void changeProgress(long current);

	public void setMaxLength(long length);

	public void changeContextTitle(String contextTitle);
}
