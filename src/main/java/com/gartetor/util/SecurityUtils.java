/*
 * Static helpers that return Base64 ciphertext. A Base64 X.509 key is parsed into an RSA PublicKey
 * for encryptRSA_Base64, while encryptDES_Base64 builds its DES key directly from a string. Both
 * encrypt the UTF-8 bytes of the text and encode the result without line breaks; crypto errors
 * come out as GeneralSecurityException.
 */
package com.gartetor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtils {

	/** RSA public key from its Base64 X.509 (SubjectPublicKeyInfo) encoding. */
	public static PublicKey getPublicKey(String key) throws GeneralSecurityException {
		byte[] encoded = Base64.decode(key, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/** RSA/ECB/PKCS1Padding over the UTF-8 bytes of data, as Base64. */
	public static String encryptRSA_Base64(String data, PublicKey publicKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With PKCS#1 padding one block holds at most the key size in bytes minus 11, e.g. 117
		// bytes for a 1024-bit key; longer UTF-8 input makes doFinal throw.
		byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/** DES/ECB/PKCS5Padding with the first 8 bytes of key, as Base64. */
	public static String encryptDES_Base64(String data, String key) throws GeneralSecurityException {
		// DESKeySpec uses only the first 8 bytes of the key's UTF-8 form and throws
		// InvalidKeyException when there are fewer.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
