/*
 * Writes a purchase record with IAPSerializer and reads it back with IAPParser, using the external
 * directory that is cleared before and after each test. The record must not show its field name in
 * the written bytes, and it must count only for the device identifier that wrote it.
 */
package iap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

public class PurchaseFileTest {
	private final TestActionResolver ar = new TestActionResolver();

	@Before
	@After
	public void clean() {
		GdxTestApp.run(() -> Gdx.files.external(ar.getExternalPrefix()).deleteDirectory());
	}

	@Test
	public void purchaseRecordCountsOnlyOnTheDeviceThatWroteIt() {
		GdxTestApp.run(() -> {
			IAPData data = new IAPData();
			data.boughtFullVersion = true;
			new IAPSerializer(data).write(ar);
			// ISO-8859-1 maps each byte to one character, so the search looks at the raw file
			// contents.
			assertFalse(new String(Gdx.files.external(ar.getExternalPrefix() + "pai").readBytes(), "ISO-8859-1").contains("boughtFullVersion"));

			assertTrue(new IAPParser().read(ar).boughtFullVersion);
			// The same file read through a resolver with a different device identifier yields no
			// purchase.
			assertFalse(new IAPParser().read(new TestActionResolver() {
				@Override
				public String getDeviceIdentifier() {
					return "another-device";
				}
			}).boughtFullVersion);
			return null;
		});
	}
}
