package obbetra.filexpertcore.customview;

/** Told when the slide menu opens or closes. */
public interface ToggleCallback {
	void onToggle(boolean opened);
}
