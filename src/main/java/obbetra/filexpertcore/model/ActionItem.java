package obbetra.filexpertcore.model;

/** One entry of a details screen's action grid: its action id, title and icon. */
public class ActionItem {
	public int id;
	public int titleRes;
	public int iconRes;

	public ActionItem(int id, int titleRes, int iconRes) {
		this.id = id;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setTitle(int titleRes) {
		setTitleRes(titleRes);
	}

	public void setIcon(int iconRes) {
		setIconRes(iconRes);
	}
}
