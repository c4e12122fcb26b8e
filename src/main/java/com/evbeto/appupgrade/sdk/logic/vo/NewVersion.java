/*
 * Mutable bean for one offered version, filled through setters. It carries both the data shown to
 * the user and the download's location, checksum, sizes and patch flag.
 */
package com.evbeto.appupgrade.sdk.logic.vo;

/**
 * 服务器返回的新版本：全量包（patch=false）或增量包（patch=true）
 */
public class NewVersion {
    private int versionCode;
    private String versionName;
    private String releaseNote;
    private int updateMode;
    /**
     * Checksum of the file fetched from url; SSUINewVersion adds separate md5 values for the
     * installed apk and the merged apk.
     */
    private String md5;
    private String url;
    /**
     * Example: a 3 MB patch leading to a 40 MB apk has size 3 MB and fullSize 40 MB.
     */
    private long size;
    private long fullSize;
    private long fileId;
    private boolean patch;
    // 与上次保存的新版本不同：本地旧的下载文件作废
    private boolean overOld;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    /**
     * 0 普通升级，1 强制升级
     */
    public int getUpdateMode() {
        return updateMode;
    }

    /**
     * No range check: any value other than 1, such as 2, reads as normal in
     * VersionInfo.isForceMode.
     */
    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 待下载文件的字节数
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 完整新版本apk的字节数
     */
    public long getFullSize() {
        return fullSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public boolean isPatch() {
        return patch;
    }

    public void setPatch(boolean patch) {
        this.patch = patch;
    }

    public boolean isOverOld() {
        return overOld;
    }

    public void setOverOld(boolean overOld) {
        this.overOld = overOld;
    }

    /**
     * Omits the release note, full size, file id and update mode, so those fields do not appear in
     * logs.
     */
    @Override
    public String toString() {
        return "NewVersion{vc=" + versionCode + ", vn=" + versionName + ", md5=" + md5 + ", url=" + url
                + ", size=" + size + ", patch=" + patch + ", overOld=" + overOld + "}";
    }
}
