package obbetra.filexpert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvolio.java.rijndael.AES;

import obbetra.filexpert.FeApp;

@RunWith(RobolectricTestRunner.class)
public class CryptoAndRootTest {

	@Test
	public void desRoundTripsOnlyUnderItsKey() {
		String enc = new DES("FileXpert").encrypt("device-123");
		assertTrue(enc.matches("[0-9a-f]+"));
		assertEquals("device-123", new DES("FileXpert").decrypt(enc));
		assertEquals(enc, new DES().encrypt("device-123"));
		assertNotEquals("device-123", new DES("other").decrypt(enc));
	}

	@Test
	public void aesPasswordsAndSafeBoxNames() {
		String stored = AES.encode("k", "1234");
		assertEquals("1234", AES.decode("k", stored));
		// as its callers take it: a password not stored under the key (none at all included) throws
		assertThrows(IllegalArgumentException.class, () -> AES.decode("other", stored));
		assertThrows(IllegalArgumentException.class, () -> AES.decode("k", null));

		String name = AES.encode4Filename("FileXpert", "holiday photo.jpg");
		assertTrue(name.matches("[0-9a-f]+"));
		assertEquals("holiday photo.jpg", AES.decode4Filename("FileXpert", name));
		// a name that was never encoded is shown as it is
		assertEquals("plain.txt", AES.decode4Filename("FileXpert", "plain.txt"));
	}

	@Test
	public void withoutSuRootStaysOffAndCommandsFail() {
		FeApp.getSettings().enableRootAccess(true);
		assertFalse(RootShell.canExecRoot());
		assertFalse(RootShell.isRootEnabled());
		assertFalse(RootShell.exec("id"));
		assertNull(RootShell.list(new File("/")));
		assertFalse(RootShell.enableRoot(true));
		assertFalse(FePackage.installPackageSlient("/x.apk", FeApp.getInstance(), 3));
	}
}
