/*
 * Saves IAPData to the external file "pai", the same file IAPParser reads. The data is serialized
 * to XML in memory, encrypted with a cipher keyed to the device identifier, and written over the
 * file's previous contents.
 */
package iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

import xml.java.JavaEncryptionUtils;

public class IAPSerializer {
	private final IAPData data;

	public IAPSerializer(IAPData iapData) {
		this.data = iapData;
	}

	public void write(IActionResolver ar) {
		Serializer serializer = FileUtils.getSerializer(true);

		FileHandle file = Gdx.files.external(ar.getExternalPrefix() + "pai");

		// Passing false opens the file for overwrite rather than append.
		OutputStream writer = file.write(false);

		// Write normal Xml to stream
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		try {

			// Buffering the XML first lets a single doFinal encrypt the complete document.
			serializer.write(data, tmp);

			Cipher cipher = JavaEncryptionUtils.getEncryptCipher(ar.getDeviceIdentifier());
			byte[] encryptedBytes = cipher.doFinal(tmp.toByteArray());
			writer.write(encryptedBytes);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
