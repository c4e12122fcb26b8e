/*
 * Reports whether a file or directory exists at the given path.
 */
package com.smart.system.advertisement.network;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
