/*
 * Makes AES ciphers whose key comes from a string, either the class's own constant or one the
 * caller gives; matching encrypt and decrypt getters pair up because both derive the key the same
 * way.
 */
package xml.java;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES ciphers for the savegame and purchase files. The key is derived from a string: a fixed one,
 * or the one the caller passes (the device identifier).
 */
public final class JavaEncryptionUtils
{
	private static final String FIXED_KEY = "sg-v1-fixed-key";
	
	private JavaEncryptionUtils() { }
	
	public static Cipher getEncryptCipher() throws GeneralSecurityException, UnsupportedEncodingException
	{
		return getEncryptCipher(FIXED_KEY);
	}
	
	public static Cipher getDecryptCipher() throws GeneralSecurityException, UnsupportedEncodingException
	{
		return getDecryptCipher(FIXED_KEY);
	}
	
	public static Cipher getEncryptCipher(String key) throws GeneralSecurityException, UnsupportedEncodingException
	{
		return create(Cipher.ENCRYPT_MODE, key);
	}
	
	public static Cipher getDecryptCipher(String key) throws GeneralSecurityException, UnsupportedEncodingException
	{
		return create(Cipher.DECRYPT_MODE, key);
	}
	
	private static Cipher create(int mode, String key) throws GeneralSecurityException, UnsupportedEncodingException
	{
		// The string's UTF-8 bytes are hashed with SHA-256, and the first 16 of the 32 hash bytes
		// become a 128-bit AES key. With PKCS5 padding the output grows to the next multiple of 16
		// bytes, e.g. 20 bytes become 32 and 16 also become 32.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return cipher;
	}
}
