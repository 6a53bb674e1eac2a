package obbetra.filexpert.Bookmark;

/**
 * One bookmark as table "bookmark" keeps it: a tag, a kind (BookmarkType), the name shown and the
 * path it opens.
 */
public class Bookmark {
	private final String tag;
	private final int type;
	private final String name;
	private final String path;

	public Bookmark(String tag, int type, String name, String path) {
		this.tag = tag;
		this.type = type;
		this.name = name;
		this.path = path;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
