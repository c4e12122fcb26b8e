/*
 * Computes lowercase hex MD5 strings for a file, a byte array or a UTF-8 string, all through one
 * MessageDigest built at class load. The digest keeps state between update and digest, so the file
 * and byte methods are synchronized on the class, and md5OfString gets the same lock by going
 * through md5OfBytes. Failures that are caught give null.
 */
package com.evbeto.appupgrade.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于生成文件的 MD5 Code
 */
public class Md5Util {

    /**
     * Null if MD5 is unavailable; digest() resets it after each hash so the next call starts
     * fresh.
     */
    private static MessageDigest digest = null;
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Util", "MD5FileUtil messagedigest initialize failed");
            e.printStackTrace();
        }
    }

    /**
     * 获取文件的 MD5 Code
     */
    public synchronized static String md5OfFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while (-1 != (len = in.read(buffer))) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest(); //16位数字
            value = toHex(md5);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Clears bytes already fed from a failed read so they don't carry into the next hash.
            digest.reset();
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public synchronized static String md5OfBytes(byte[] data) {
        String value = null;
        try {
            digest.update(data);
            byte[] md5 = digest.digest(); //16位数字
            value = toHex(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String md5OfString(String s) {
        String result = null;
        try {
            result = md5OfBytes(s.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        return Md5Util.toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int offset, int length) {
        StringBuffer result = new StringBuffer(length * 2);

        int end = offset + length;

        for (int i = offset; i < end; i++) {
            // Masking drops sign extension: byte 0xA7 is -89, -89 & 0xf0 is 0xA0, shifted right
            // gives 10, which is 'a'; the low mask gives 7, so the pair is a7 and a 16-byte digest
            // becomes 32 characters.
            result.append(hexDigits[(bytes[i] & 0xf0) >> 4]); //高四位
            result.append(hexDigits[bytes[i] & 0x0f]); //低四位
        }

        return result.toString();
    }
}
