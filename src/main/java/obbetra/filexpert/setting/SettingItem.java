package obbetra.filexpert.setting;

/**
 * One row of a MainClassActivity settings list: its id (what the screen's click handler switches on), title, a
 * detail line (may be null), and whether it has a check box and whether that box is checked.
 */
public class SettingItem {
	private final int id;
	private final String title;
	private String detail;
	private final boolean checkable;
	private boolean checked;
	private boolean enabled = true;

	public SettingItem(int id, String title, String detail) {
		this(id, title, detail, false);
	}

	public SettingItem(int id, String title, String detail, boolean checkable) {
		this.id = id;
		this.title = title;
		this.detail = detail;
		this.checkable = checkable;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
