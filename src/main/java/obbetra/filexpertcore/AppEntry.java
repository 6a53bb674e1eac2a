package obbetra.filexpertcore;

/** An installed app by its package name and label. */
public class AppEntry {
	private final String packageName;
	private final String label;

	public AppEntry(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLabel() {
		return label;
	}
}
