/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a class its file API U1FileAPI uses. */
package com.ubuntuone.api.files.util;

public class U1CancelTrigger {
	public void onCancel() {
	}
}
