/*
 * Remembers the current menu id and rebuilds that menu through FileLister. An id of 0 keeps the
 * last id, rebuilds it, then calls the visibility setter a second time.
 */
package obbetra.filexpert.menu;

import obbetra.filexpert.FileLister;

public class MenuPainter {
	private static int currentMenu = -1;

	public static void processMenuState(int newMenu) {
		if (newMenu == 0)
			noMenu();
		else {
			currentMenu = newMenu;
			showMenu();
		}
	}

	private static void noMenu() {
		showMenu();
		FileLister.getInstance().setMenuLayoutVisibility();
	}

	private static void showMenu() {
		// 资源处理
		FileLister act = FileLister.getInstance();
		act.setMenuLayoutVisibility();
		act.menuManager.initMenuListener(currentMenu);
	}
}
