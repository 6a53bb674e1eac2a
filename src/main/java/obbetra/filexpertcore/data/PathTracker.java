package obbetra.filexpertcore.data;

import java.util.ArrayList;

/**
 * How a list is shown and where it stands: the scroll position of each folder opened, the sort
 * direction, the layout (0 list, 1 grid) and the kind of list.
 */
public class PathTracker {
	public static final String DESCENDING = "desc";

	private final ArrayList<Integer> positions = new ArrayList<Integer>();
	private String sortMode = "";
	private int layoutMode;
	private int type;

	public PathTracker() {
		init();
	}

	/** Starts at the root, scrolled to the top. */
	public void init() {
		positions.clear();
		positions.add(0);
	}

	public void initRoot() {
		init();
	}

	public void reset() {
		init();
	}

	public void push(int position) {
		positions.add(position);
	}

	/** Goes back to the folder at index (0 the root). */
	public void backTo(int index) {
		while (positions.size() > index + 1) {
			positions.remove(positions.size() - 1);
		}
	}

	public int getCount() {
		return positions.size();
	}

	public ArrayList<Integer> getEntries() {
		return positions;
	}

	public ArrayList<Integer> getPaths() {
		return positions;
	}

	public ArrayList<Integer> getStack() {
		return positions;
	}

	/** The scroll position of the folder shown. */
	public int getPosition() {
		return positions.isEmpty() ? 0 : positions.get(positions.size() - 1);
	}

	public void setPosition(int position) {
		if (positions.isEmpty()) {
			positions.add(position);
		} else {
			positions.set(positions.size() - 1, position);
		}
	}

	/** "" sorts by name up, "desc" down. */
	public String getSortMode() {
		return sortMode;
	}

	public void toggleSortMode() {
		sortMode = sortMode.isEmpty() ? DESCENDING : "";
	}

	/** The sort order of the list's query: folders first, then by name. */
	public String getPath() {
		String direction = sortMode.isEmpty() ? "ASC" : "DESC";
		return "is_file ASC, title COLLATE NOCASE " + direction;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
