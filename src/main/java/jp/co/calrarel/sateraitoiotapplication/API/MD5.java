/*
 * Hashes a string's default-charset bytes with MD5 and returns the 32-character lowercase hex
 * digest via BinaryHexConverter; null or empty input throws IllegalArgumentException.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String digestMd5(String input) throws NoSuchAlgorithmException {
        if (input == null || input.length() == 0) {
            throw new IllegalArgumentException("Null");
        }
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input.getBytes());
        return BinaryHexConverter.bytesToHexString(md.digest());
    }
}
