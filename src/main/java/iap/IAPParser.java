/*
 * Loads the purchase state from the external file "pai" under the resolver's prefix. It decrypts
 * the bytes with a cipher keyed to the device identifier and parses the XML into IAPData. A
 * missing file or any failure yields a fresh IAPData, whose boughtFullVersion is false by Java
 * default.
 */
package iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

import xml.java.JavaEncryptionUtils;

public class IAPParser {
	public IAPData read(IActionResolver ar) {
		IAPData data = null;
		Serializer serializer = FileUtils.getSerializer(true);

		FileHandle file = Gdx.files.external(ar.getExternalPrefix() + "pai");

		// No file exists before the first save, so defaults are returned without reading.
		if (!file.exists()) {
			data = createDefaultSettings();
		} else {
			try {
				byte[] bytesEncoded = file.readBytes();
				Cipher cipher = JavaEncryptionUtils.getDecryptCipher(ar.getDeviceIdentifier());
				// doFinal decrypts the whole file in one call. Padding or block-size errors, from
				// a different key or altered bytes, fall into the catch blocks below.
				byte[] bytes = cipher.doFinal(bytesEncoded);
				// Uses the platform default charset to turn the decrypted bytes back into XML
				// text.
				String xml = new String(bytes);
				data = serializer.read(IAPData.class, xml);
			} catch (GdxRuntimeException e) {
				e.printStackTrace();
				data = createDefaultSettings();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				data = createDefaultSettings();
			} catch (BadPaddingException e) {
				e.printStackTrace();
				data = createDefaultSettings();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				data = createDefaultSettings();
			} catch (Exception e) {
				e.printStackTrace();
				data = createDefaultSettings();
			}
		}
		return data;
	}

	private IAPData createDefaultSettings() {
		return new IAPData();
	}
}
