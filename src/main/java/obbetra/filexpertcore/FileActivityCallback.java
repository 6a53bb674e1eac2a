package obbetra.filexpertcore;

/** What a content list tells the activity that shows it. */
public interface FileActivityCallback {
	/** The list went into the folder named path. */
	void onPathChanged(String path);

	/** The list's footer has to show what the list holds now. */
	void updateFooter(ContentListFragmentBase fragment);

	void setCompactFooter(boolean compactFooter);
}
