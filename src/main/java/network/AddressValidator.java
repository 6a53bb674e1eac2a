package network;

/**
 * Checks the text form of an address.
 */
public class AddressValidator {

	/** Four dot-separated decimal parts of 0..255, as "192.168.1.2". */
	public static boolean isIPv4Address(String address) {
		if (address == null) {
			return false;
		}
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i))) {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
