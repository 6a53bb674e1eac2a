/*
 * Declares the executeInit hook that menu listeners override, plus fixed column indexes 0–2.
 */
package obbetra.filexpert.menu;

public abstract class MenuListenerBase {

	public final class ResouceIndex {
		public static final int TOUCH_ID = 0;
		public static final int TEXT = 1;
		public static final int IMG = 2;

		private ResouceIndex() {
		}
	}

	protected abstract void executeInit();
}
