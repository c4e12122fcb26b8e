/*
 * Reports test mode when a marker file named Smart_Advertisement_Sdk_test exists in
 * Smart_System_Environment_Config under the storage path, checked afresh on every call.
 */
package com.smart.system.advertisement.debug;

import com.smart.system.advertisement.common.base.ScreenUtils;
import com.smart.system.advertisement.network.FileUtils;

public class SdkEnvironment {
    public static boolean isTestMode() {
        boolean isTestMode = FileUtils.fileExists(ScreenUtils.getStoragePath() + "Smart_System_Environment_Config/" + "Smart_Advertisement_Sdk_test");
        return isTestMode;
    }
}
