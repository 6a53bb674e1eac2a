/*
 * Callback through which a player reports playback progress as an int.
 */
package obbetra.filexpert.view.activity.player;

public interface ProgressListener {
	public void onProgress(int progress);
}
