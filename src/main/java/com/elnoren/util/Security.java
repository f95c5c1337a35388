package com.elnoren.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Auth codes and the decoding of the reader's protected strings (registration codes,
 * library info, scanned codes).
 * Auth codes: V1 is the MD5, V2 the SHA-1 of the UTF-8 text, as upper-case hex.
 * Protected strings: Base64 of the UTF-8 text XOR-ed byte by byte with the MD5 of the key, repeated.
 */
public class Security {

    public String MakeAuthCodeV1(String text) {
        return digestHex("MD5", text);
    }

    public String MakeAuthCodeV2(String text) {
        return digestHex("SHA-1", text);
    }

    /**
     * Decodes a protected string.
     * @param mode kept from the native interface; every mode decodes the same way
     * @return the text, or null when data or key is missing or data is not Base64
     */
    public String Decode(String data, String key, int mode) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
            byte[] k = digest("MD5", key);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (bytes[i] ^ k[i % k.length]);
            }
            return new String(bytes, "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The user info ("uid=..&..") bound to the device id in a registration code. */
    public String BindingInfo(String regCode, int deviceId) {
        return Decode(regCode, String.valueOf(deviceId), 0);
    }

    /** The user's library info, protected with the user name and the device id. */
    public String UlibInfo(String libInfo, String userName, String deviceId) {
        return Decode(libInfo, userName + deviceId, 0);
    }

    private static String digestHex(String algorithm, String text) {
        if (text == null) {
            return null;
        }
        byte[] d = digest(algorithm, text);
        StringBuilder sb = new StringBuilder(d.length * 2);
        for (byte b : d) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
