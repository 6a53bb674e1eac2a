/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.files.util;

public class U1CancelTrigger {
	public void onCancel() {
	}
}
