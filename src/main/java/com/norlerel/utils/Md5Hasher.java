/*
 * Returns the lowercase, 32-character hex MD5 of a string, or "" when the MD5 digest cannot be
 * obtained.
 */
package com.norlerel.utils;

import java.security.MessageDigest;

public class Md5Hasher {

    public static String md5(String value) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] chars = value.toCharArray();
        byte[] data = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Each char is narrowed to its low eight bits, so a char above 255 loses its high byte
            // before hashing.
            data[i] = (byte) chars[i];
        }
        byte[] md5Bytes = digest.digest(data);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff maps a negative byte to 0–255, and the zero pad keeps two hex
            // digits per byte.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

}
