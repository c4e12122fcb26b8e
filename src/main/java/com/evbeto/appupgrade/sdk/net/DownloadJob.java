/*
 * Downloads the new version's package file into local storage and resumes from whatever bytes are
 * already on disk. It then checks the file's MD5 and either reports completion or runs a patch
 * job. run checks the shared stateHolder state, moves it to DOWNLOADING and holds a partial wake
 * lock while executeDownload chooses the target path. If the local file already has the expected
 * size, the transfer is skipped; otherwise downloadFile streams it. Progress, errors and state
 * changes are posted as numeric codes through sendMessage, and handleMessage turns them into
 * DownloadCallBack calls and most state transitions. pause and clearDownload act on the same state
 * from outside.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeDownloadException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeStorageException;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.StorageManager;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.strategy.download.DownloadStrategy;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class DownloadJob extends UpgradeJob {

    private static final String TAG = "DownloadJob";

    /**
     * Supplies the target directory, the callback, the network rule checked after a failure and
     * the delete-on-verify-error flag.
     */
    private DownloadManager.Request request;

    public DownloadJob(Context context, String packageName, DownloadManager.Request request) {
        super(context, packageName);
        this.request = request;
    }

    @Override
    public void run() {
        // State values are compared numerically, so anything below READY_TO_DOWNLOAD cannot start;
        // handleMessage turns 101 into onError(3001) and leaves the state unchanged.
        State state = stateHolder.getState();

        Log.d(TAG, "@_@ start download state = " + state);
        if (state.getValue() < State.READY_TO_DOWNLOAD.getValue()) {
            sendMessage(101);
            return;
        }

        // At or past DOWNLOAD_COMPLETE, 106 only repeats the DOWNLOAD_COMPLETE event and does not
        // touch the state.
        if (state.getValue() >= State.DOWNLOAD_COMPLETE.getValue()) {
            sendMessage(106);
            return;
        }

        // Only these three states may begin a transfer; any other state that got past the range
        // checks only logs and sends no callback.
        if (state != State.READY_TO_DOWNLOAD && state != State.DOWNLOAD_PAUSED
                && state != State.DOWNLOAD_INTERRUPT) {
            Log.e(TAG, "download error state = " + stateHolder.getState());
            return;
        }

        // DOWNLOADING is set before the network check, so a 103 reply can reset it to
        // READY_TO_DOWNLOAD while also reporting onError(1001).
        stateHolder.setState(State.DOWNLOADING);
        sendMessage(110);
        boolean available = HttpUtils.isNetworkAvailable(context);
        if (!available) {
            sendMessage(103);
            return;
        }

        // A partial wake lock keeps the CPU running for the whole transfer, and its tag includes
        // the thread id. The finally block releases it only if it is still held, so an exception
        // from executeDownload cannot leave it acquired.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG + Thread.currentThread().getId());
        wakeLock.acquire();
        try {
            executeDownload();
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Chooses and persists the local file, then either verifies an already complete file or
     * downloads the rest before verifying. Failures are turned into messages rather than thrown.
     */
    private void executeDownload() {
        Log.d(TAG, "execute download--->>>>");
        final PreferenceStore prefs = new PreferenceStore(context, packageName);
        String localFilePath = prefs.getString("key_download_local_filename", "");
        StorageManager manager = new StorageManager(context, packageName);
        String localPath = null;
        // Runs before the path check, so a file left from a version flagged isOverOld is removed
        // instead of being resumed.
        deleteOldVersionFile(localFilePath);
        try {
            boolean invalidateLocalFilePath = isInvalidateLocalFilePath(localFilePath, manager);
            Log.d(TAG, "invalidateLocalFilePath = " + invalidateLocalFilePath);
            if (invalidateLocalFilePath) {
                Log.d(TAG, "prefs localFileName isEmpty or the file path is different! localFilePath = " + localFilePath);
                // A fresh file is allocated in the request's directory, and its path is stored so
                // that later runs resume into the same file.
                localPath = manager.getDownloadFile(request.getLocalDirectory());
                prefs.putString("key_download_local_filename", localPath);
            } else {
                localPath = manager.ensureDirectory(localFilePath);
            }
        } catch (AppUpgradeStorageException e) {
            Log.e(TAG, e.getMessage());
            // Storage error code 10 maps to 105 (onError(3003)) and code 11 to 111
            // (onError(1003)); both reset the state to READY_TO_DOWNLOAD. Other codes return
            // without sending a message.
            if (e.getErrorCode() == 10) {
                sendMessage(105);
            } else if (e.getErrorCode() == 11) {
                sendMessage(111);
            }
            return;
        }
        Log.d(TAG, "download localPath = " + localPath);
        State state = stateHolder.getState();
        // The state is read again because handleMessage may have changed it while the path was
        // being set up, for example a pause moving it to DOWNLOAD_PAUSED.
        if (state == State.DOWNLOADING && !isCanceled()) {
            try {
                NewVersion newVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();
                // Example: expected size 5000000 and a local file of 5000000 bytes means no
                // request is made and verification runs straight away.
                if (isLocalFileComplete(localPath, newVersion.getSize())) {
                    onDownloadFinished(localPath, newVersion);
                    return;
                }

                downloadFile(localPath);

                onDownloadFinished(localPath, newVersion);
                Log.d(TAG, "state:" + stateHolder.getState() + ":" + isCanceled());
            } catch (IOException e) {
                // A read failure while the state is DOWNLOAD_INTERRUPT first reports the interrupt
                // event.
                state = stateHolder.getState();
                if (state == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(108);
                }

                // If the network type no longer fits the request and the state has already left
                // DOWNLOADING, nothing more is reported.
                if (!DownloadManager.isSupportNetType(context, request)
                        && stateHolder.getState() != State.DOWNLOADING) {
                    return;
                }
                // Still DOWNLOADING means a plain transfer failure, so 116 moves the state to
                // DOWNLOAD_PAUSED and calls onError(3005).
                if (stateHolder.getState() == State.DOWNLOADING) {
                    sendMessage(116);
                }
            } catch (AppUpgradeNetException e) {
                // downloadFile wraps any failure to open the stream in this exception, and it gets
                // the same handling as a read failure.
                state = stateHolder.getState();
                if (state == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(108);
                }

                if (!DownloadManager.isSupportNetType(context, request)
                        && stateHolder.getState() != State.DOWNLOADING) {
                    return;
                }
                if (stateHolder.getState() == State.DOWNLOADING) {
                    sendMessage(116);
                }
            } catch (AppUpgradeDownloadException e) {
                // Raised from the read loop on a state change, a cancel or a deleted file; those
                // paths have already sent their own message or none, so this only logs.
                Log.e(TAG, e.getMessage());
            }
        }

    }

    /**
     * Runs each posted code as a callback and, for some codes, a state change. With no callback
     * set, even the state resets below are skipped.
     */
    @Override
    void handleMessage(Message msg) {
        DownloadManager.DownloadCallBack callBack = request.getCallBack();
        if (callBack == null) {
            return;
        }
        switch (msg.what) {
            case 101:
                if (callBack != null) {
                    callBack.onError(3001);
                }
                break;
            case 102:
                if (callBack != null) {
                    callBack.onError(3002);
                }
                break;
            case 103:
                if (callBack != null) {
                    callBack.onError(1001);
                }
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                break;
            case 104:
                // Completion counts only while still DOWNLOADING, so a pause handled earlier keeps
                // DOWNLOAD_COMPLETE from being set or reported.
                if (stateHolder.getState() == State.DOWNLOADING) {
                    stateHolder.setState(State.DOWNLOAD_COMPLETE);
                    if (callBack != null) {
                        callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                    }
                }
                break;
            case 105:
                if (callBack != null) {
                    callBack.onError(3003);
                }
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                break;
            case 106:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                }
                break;
            case 107:
                // A pause applies only to an active or interrupted download; in any other state
                // the request is dropped without a callback.
                if (stateHolder.getState() != State.DOWNLOADING && stateHolder.getState() != State.DOWNLOAD_INTERRUPT) {
                    break;
                }
                stateHolder.setState(State.DOWNLOAD_PAUSED);
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOAD_PAUSED);
                }
                break;
            case 108:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOAD_INTERRUPT);
                }
                break;
            case 109:
                if (callBack != null) {
                    // arg1 carries the bytes on disk so far and arg2 the expected total; they are
                    // passed to onDownloading as (size, progress).
                    int progress = msg.arg1;
                    int size = msg.arg2;
                    callBack.onDownloading(size, progress);
                }
                break;
            case 110:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOADING);
                }
                break;
            case 111:
                if (callBack != null) {
                    callBack.onError(1003);
                }
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                break;
            case 114:
                if (callBack != null) {
                    callBack.onError(3006);
                }
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                break;
            case 115:
                if (callBack != null) {
                    callBack.onError(3007);
                }
                stateHolder.setState(State.READY_TO_DOWNLOAD);
                break;
            case 116:
                // Reports the transfer error only if no other transition has happened since the
                // failure.
                if (stateHolder.getState() == State.DOWNLOADING) {
                    stateHolder.setState(State.DOWNLOAD_PAUSED);
                    callBack.onError(3005);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void releaseResource(Message msg) {
        switch (msg.what) {
            case 112:
                InputStream inputStream = (InputStream) msg.obj;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 113:
                HttpEntity httpEntity = (HttpEntity) msg.obj;
                UpgradeJob.consumeEntity(httpEntity);
                break;
        }
    }

    /**
     * Only posts 107, and handleMessage makes the state change. The read loop then stops before
     * its next write, when checkDownloadState sees the new state.
     */
    public void pause() {
        sendMessage(107);
    }

    /**
     * Returns cancel's result. The file at the persisted path is deleted only when rmFile is set,
     * and the stored path preference is kept.
     */
    public boolean clearDownload(boolean rmFile) {
        boolean result = cancel();
        final PreferenceStore prefs = new PreferenceStore(context, packageName);
        String localFileName = prefs.getString("key_download_local_filename", "");
        File file = new File(localFileName);

        if (rmFile && file.exists()) {
            file.delete();
        }
        return result;
    }

    /**
     * Returns true when a new path is needed: no path stored, a stored file whose parent differs
     * from the request directory, or a new version flagged isOverOld. A trailing separator is
     * stripped so that "dir/" equals "dir", and an empty request directory never counts as a
     * mismatch.
     */
    private boolean isInvalidateLocalFilePath(String localFilePath, StorageManager manager) {
        boolean emptyLocal = TextUtils.isEmpty(localFilePath);
        localFilePath = emptyLocal ? "" : manager.getParentPath(localFilePath);
        String requestPath = request.getLocalDirectory();
        if (!TextUtils.isEmpty(requestPath) && requestPath.endsWith(File.separator)) {
            requestPath = requestPath.substring(0, requestPath.lastIndexOf(File.separator));
        }

        Log.d(TAG, "localPath = " + localFilePath + " requestPath = " + requestPath);

        boolean unequalDownloadDir = !TextUtils.isEmpty(requestPath) && !emptyLocal && !requestPath.equals(localFilePath);
        NewVersion newVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();
        Log.d(TAG, "isInvalidateLocalFilePath() emptyLocal = " + emptyLocal + " unequalDownloadDir = " + unequalDownloadDir + " isOverOld = " + newVersion.isOverOld());
        return emptyLocal || unequalDownloadDir || newVersion.isOverOld();
    }

    private void deleteOldVersionFile(String localFileName) {
        NewVersion newVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();
        Log.d(TAG, "deleteOldVersionFile(" + localFileName + ") isOverOld = " + newVersion.isOverOld() +  " isEmpty = " + TextUtils.isEmpty(localFileName));
        // Deletes the file only for a version flagged isOverOld and only when a path was stored.
        if (newVersion.isOverOld() && !TextUtils.isEmpty(localFileName)) {
            File file = new File(localFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void onDownloadFinished(String localPath, NewVersion newVersion) {
        Log.d(TAG, "file download finish!!!!");
        // Only an SSUINewVersion carries an MD5, so any other NewVersion type takes the failure
        // branch. There, 114 becomes onError(3006) and resets the state to READY_TO_DOWNLOAD.
        if (newVersion instanceof SSUINewVersion && verifyFileMd5(localPath, ((SSUINewVersion)newVersion).getMd5())) {
            Log.d(TAG, "verify file success!!!");
            HttpUtils.reportEvent(context, 11100, newVersion);
            applyIncPatch(newVersion);
        } else {
            if (request.isDeleteFileOnVerifyError()) {
                AppUtils.deleteFile(localPath);
            }
            sendMessage(114);
        }
    }

    private boolean verifyFileMd5(String localPath, String md5) {
        return AppUtils.isFileMatch(localPath, md5);
    }

    private void applyIncPatch(NewVersion newVersion) {
        // The patch job runs on the current thread when the version is a patch and
        // ApkCreater.hasIncSoFile() is true, and it reports back through statusListener. Otherwise
        // completion is posted directly.
        if (newVersion.isPatch() & ApkCreater.hasIncSoFile()) {
            new PatchJob(context, packageName, statusListener).run();
        } else {
            sendMessage(104);
        }
    }

    /**
     * Maps patch results to download messages: 200 completes; 201, 202, 203 and 206 send 105
     * (onError(3003)); 204 sends 111 (onError(1003)); 205 sends 115 (onError(3007)). Unknown codes
     * are ignored.
     */
    private PatchJob.PatchCallback statusListener = new PatchJob.PatchCallback() {
        @Override
        public void onPatchStatus(int statusCode) {

            switch (statusCode) {
                case 200:
                    sendMessage(104);
                    break;
                case 201:
                case 202:
                    sendMessage(105);
                    break;
                case 203:
                    Log.e(TAG, "PATCH_FAILED_NO_SDCARD");
                    sendMessage(105);
                    break;
                case 204:
                    Log.e(TAG, "PATCH_FAILED_SPACE_NOT_ENOUGH");
                    sendMessage(111);
                    break;
                case 205:
                    sendMessage(115);
                    break;
                case 206:
                    Log.e(TAG, "PATCH_FAILED_LOW_MEMORY");
                    sendMessage(105);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only on an exact size match. A larger file, or an expected size of zero or
     * less, deletes the file so the download restarts at byte 0. Example: expected 1000 and local
     * 600 returns false and keeps the file, so downloadFile resumes from offset 600.
     */
    private boolean isLocalFileComplete(String localPath, long fileSize) {
        File file = new File(localPath);
        if (file.exists()) {
            int localLen = (int)file.length();
            if (fileSize > 0) {
                if (localLen > fileSize) {
                    file.delete();
                } else if (localLen == fileSize) {
                    return true;
                }
            } else {
                file.delete();
            }
        }
        return false;
    }

    private void downloadFile(String localPath) throws IOException {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        File file = new File(localPath);
        // The current file length is the resume offset given to the strategy.
        int curlen = (int) file.length();
        NewVersion newVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();
        // An empty file marks a fresh start, which is reported as event 12100.
        if (curlen == 0) {
            HttpUtils.reportEvent(context, 12100, newVersion);
        }
        int fileSize = (int) newVersion.getSize();
        final byte[] buffer = new byte[16384];
        // This is a JVM system property, so it applies process-wide to later HttpURLConnection
        // use, not just to this download.
        System.setProperty("http.keepAlive", "false");
        try {
            DownloadStrategy strategy = AppUpgrade.with(context, packageName).getDownloadStrategy();
            try {
                inputStream = strategy.openStream(context, newVersion, curlen);
            } catch (Exception e) {
                Log.e(TAG, e);
                throw new AppUpgradeNetException(e.getMessage());
            }

            // Whether bytes are appended to the existing file depends on the strategy.
            outputStream = new FileOutputStream(file, strategy.isAppend());
            BufferedInputStream bis = new BufferedInputStream(inputStream, 16384);
            // Starts at curlen so progress reports the total bytes on disk, not just this
            // session's bytes.
            int receiveSize = curlen;// 已下载数

            Message message = null;
            int len;

            while ((len = bis.read(buffer, 0, 16384)) != -1) {
                // State, cancel and file existence are checked after each read and before its
                // write, so a chunk already read is discarded once a stop is seen.
                if (!checkDownloadState()) {
                    throw new AppUpgradeDownloadException("state error");
                }

                if (isCanceled()) {
                    throw new AppUpgradeDownloadException("job is canceled");
                }

                if (!file.exists()) {
                    // A file deleted mid-transfer reports 105 (onError(3003)) before aborting.
                    sendMessage(105);
                    throw new AppUpgradeDownloadException("file deleted when downloading");
                }

                outputStream.write(buffer, 0, len);
                receiveSize += len;
                message = obtainJobMessage(109);
                message.arg1 = receiveSize;
                message.arg2 = fileSize;
                sendMessage(message);
            }
        } finally {
            // The output is flushed and closed here, while the input stream is handed to
            // releaseResource through a 112 release message instead of being closed inline.
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }

            Message message = obtainReleaseMessage(112);
            message.obj = inputStream;
            sendReleaseMessage(message);
        }

    }

    /**
     * Only DOWNLOADING lets the loop continue; DOWNLOAD_INTERRUPT also posts the 108 interrupt
     * event before returning false.
     */
    private boolean checkDownloadState() {
        State state = stateHolder.getState();

        if (state == State.DOWNLOADING) {
            return true;
        }

        if (state == State.DOWNLOAD_INTERRUPT) {
            sendMessage(108);
        }

        Log.e(TAG, "checkDownloadState state = " + state);

        return false;
    }


}
