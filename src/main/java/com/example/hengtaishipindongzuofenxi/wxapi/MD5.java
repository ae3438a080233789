/*
 * Hashes a byte array into 32 hex characters, or returns null when the platform has no MD5.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /*字节数组的MD5,小写十六进制*/
    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // The high nibble comes first, and & 0xf keeps only 4 bits despite sign extension;
                // for example, byte 0xAB (-85) gives 'a' then 'b'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
