/*
 * Builds the external storage root path with a trailing separator, ready to have a file name
 * appended.
 */
package com.smart.system.advertisement.common.base;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 */
public class ScreenUtils {
    /**
     * @return 外部存储根目录，以 / 结尾
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
