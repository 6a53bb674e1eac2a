/*
 * Holds distinct integer menu identifiers as constants of a nested interface, so code can refer to
 * each menu by name.
 */
package obbetra.filexpert.menu;

public class MenuListenerManager{
	
	public interface MenuId {
		int DEFAULT_MENU = 123;
		
		int NETSERVER_MENU = 3;

		int CLOUD_MENU = 29;

		int SAFE_BOX_MENU = 38;

		int SEARCH_RESULT_MENU = 11;
		
		int QUICKSEND_FILES_MENU = 55;
		int QUICKSEND_EMAIL_LIST = 56;
		int DOWNLOADFILE = 77;

		int CLASS_MODE = 12;
		
		int MENU_SORT_SMART = 13;

		int FILE_DIR = 456;

		int CLOUDBACKUP = 789;
		
	}

}
