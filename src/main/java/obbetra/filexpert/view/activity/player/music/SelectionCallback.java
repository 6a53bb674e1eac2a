/*
 * Declares the callbacks for a selection being made or cancelled.
 */
package obbetra.filexpert.view.activity.player.music;

public interface SelectionCallback {
    void onSelectionMade();
    void onSelectionCancelled();
}
