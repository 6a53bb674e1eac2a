/*
 * Callback base with empty overloads; subclasses override only what their dialog calls.
 */
package obbetra.filexpert.util;

public abstract class MessageBoxHandler {
	public void commandHandler() {
	}

	public void commandHandler(String inputContent, int cursorPos) {
	}
	
	public void commandHandler(boolean isNotice) {
	}
}
