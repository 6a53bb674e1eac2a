/*
 * Callback fired when a title bar is clicked, identified by a tag string.
 */
package obbetra.filexpert.dataprovider;

public interface TitleBarClickListener {
	public void onTitleBarClickListener(String titlebarviewTag);
}
