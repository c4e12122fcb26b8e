/*
 * Creates a file-backed DiskCache under a BitmapCache's directory, with one file per entry named
 * by the lowercase hex MD5 of its key. get reads the whole file into memory and put overwrites it.
 * Both report I/O failures through ImageLogger instead of throwing: a failed read returns null and
 * a failed write returns normally.
 */
package com.bytedance.sdk.component.image.c.a.b;

import com.bytedance.sdk.component.image.BitmapPool;
import com.bytedance.sdk.component.image.DiskCache;
import com.bytedance.sdk.component.image.c.ImageLogger;
import com.bytedance.sdk.component.image.c.c.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheFactory {
    public static DiskCache create(BitmapPool.BitmapCache bitmapCache) {
        final File dir = bitmapCache.getDirectory();
        return new DiskCache() {
            @Override
            public byte[] get(String key) {
                File file = new File(dir, fileName(key));
                // A missing file is a plain cache miss, so it returns null without logging.
                if (!file.exists()) {
                    return null;
                }
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1, so a file of any length is
                    // returned whole.
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }
                    return out.toByteArray();
                } catch (IOException e) {
                    ImageLogger.logError("DiskCache", "read failed:" + e.getMessage());
                    return null;
                } finally {
                    IoUtils.close(in);
                }
            }

            @Override
            public void put(String key, byte[] data) {
                // The result is ignored; if the directory is still missing, the FileOutputStream
                // below throws and the write is logged.
                dir.mkdirs();
                OutputStream out = null;
                File file = new File(dir, fileName(key));
                try {
                    // FileOutputStream truncates an existing file, so putting the same key again
                    // replaces the old bytes.
                    out = new FileOutputStream(file);
                    out.write(data);
                } catch (IOException e) {
                    ImageLogger.logError("DiskCache", "write failed:" + e.getMessage());
                    // Deletes a partly written file so a later get cannot return truncated data.
                    file.delete();
                } finally {
                    IoUtils.close(out);
                }
            }
        };
    }

    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Example: the 16-byte MD5 digest becomes 32 hex characters, two per byte; the
                // 0xff mask turns a negative byte such as -1 into "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Fallback name is the key's decimal hashCode, which may carry a leading minus sign.
            return String.valueOf(key.hashCode());
        }
    }
}
