/*
 * Stand-in for Gionee's incremental-upgrade library (Java wrapper of the native lib "_gn_appincupgrade"), which no
 * registry serves. Without the native library there is no patch support: hasIncSoFile() is false, so the client asks
 * the server for full packages (pt=0) and applyPatch is never reached.
 */
package com.evbeto.appupgrade.common.utils;

public class ApkCreater {

    /**
     * Real library: true only when the native patch library loads.
     */
    public static boolean hasIncSoFile() {
        return false;
    }

    /**
     * Real library: merges oldApk + patch into newApk; 0 ok, 1-3 IO error, 4 bad patch, 5 out of memory.
     */
    public static int applyPatch(String oldApk, String newApk, String patch) {
        return 1;
    }
}
