package obbetra.filexpert.menu;

/**
 * One entry of the bottom menu grid: its id (what the click handlers switch on), its text and its
 * icon; a hidden entry is not shown.
 */
public class MenuInfo {
	public int menuId;
	public String title;
	public int imgsrc;
	public boolean ishide;

	public MenuInfo(int menuId, String title, int imgsrc, boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.imgsrc = imgsrc;
		this.ishide = ishide;
	}
}
