/*
 * Robolectric tests of MyUpgrade's check, dialog, download and install flow against a local
 * UpgradeServer that answers version checks, serves the APK and records each request. setUp resets
 * SDK and MyUpgrade singletons and the FileProvider root cache by reflection, sets the installed
 * version to code 1, name "1.0", and writes seeded random bytes as the APK. Each test starts a
 * server, runs check, then polls with await while idling the main looper. Results are read from
 * dialogs, SDK state, started activities, toasts, preferences and files.
 */
package com.evbeto.appupgrade.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.config.UrlConfig;
import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.preference.PreferenceStore;
import com.evbeto.appupgrade.sdk.storage.strategy.NewVersionStorage;
import com.evbeto.appupgrade.server.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;

/** The game's upgrade calls (init, setIsIncUpgrade, setChannel, checkVersion) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyUpgradeTest {
    private Application app;
    private Activity activity;
    private File apk;
    private byte[] bytes = new byte[40000];
    private UpgradeServer server;

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test in Robolectric's shared sandbox
        for (Class<?> c : new Class<?>[]{AppUpgrade.class, AppUpgradeImpl.class, AsyncWorkService.class, NetworkMonitor.class}) {
            set(c, null, "instance", null);
        }
        // These fields are nulled on the MyUpgrade singleton, so no upgrade object, dialog or
        // download manager from an earlier test carries over.
        for (String field : new String[]{"mAppUpgrade", "myDialog", "mDownloadManager"}) {
            set(MyUpgrade.class, MyUpgrade.getInstance(), field, null);
        }
        set(FileProvider.class, null, "sCache", new HashMap<>()); // roots of an earlier test's files dir
        app = RuntimeEnvironment.getApplication();
        // Installed code 1 and name "1.0" are what a server version code of 1 or 2 is compared
        // against.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 1;
        info.versionName = "1.0";
        // A fixed seed gives the same 40000 bytes on every run, so downloaded files can be
        // compared byte for byte.
        new Random(1).nextBytes(bytes);
        apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), bytes);
        // setup() takes the activity through create, start and resume, giving MyUpgrade a live
        // activity for dialogs and the installer start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Tests that stop the server themselves set the field to null, so it is not stopped
            // twice.
            server.stop();
        }
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible is needed because the fields are private; a null target sets a static
        // field.
        f.setAccessible(true);
        f.set(target, value);
    }

    private void startServer(int versionCode, int updateMode) throws Exception {
        // The version name is always "1.0.1", which appears in the dialog title and in the partial
        // download file name. The last argument is the mode: the force-mode test passes 1, where
        // the later button is hidden, and the rest pass 0.
        server = new UpgradeServer(apk, versionCode, "1.0.1", "修复已知问题", updateMode);
        server.start(0);
        // Points the version check at this server's system-chosen port.
        UrlConfig.setCheckUrl(server.getCheckUrl());
    }

    private void check() {
        MyUpgrade upgrade = MyUpgrade.getInstance();
        upgrade.init(activity);
        upgrade.setIsIncUpgrade(true);
        upgrade.setChannel("test");
        upgrade.checkVersion();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        boolean ok = false;
        // Up to 1000 rounds of 10 ms, about ten seconds. The assignment inside the condition keeps
        // the last result, so the assertion fails only if the wait timed out.
        for (int i = 0; i < 1000 && !(ok = done.call()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    private static UpgradeDialog dialog() {
        // Null until a dialog has been shown, which is why callers check for null before
        // isShowing.
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private com.evbeto.appupgrade.sdk.logic.State sdkState() {
        // This is the SDK's own State, keyed by package name, not the dialog's State from this
        // package that the unqualified name refers to.
        return AppUpgradeImpl.getInstance(app, app.getPackageName()).getState();
    }

    private ShadowActivity.IntentForResult awaitInstaller() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found.
        // getNextStartedActivityForResult consumes that intent, so it could not be fetched a
        // second time.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void newerVersionShowsDialogWithoutLaterInForceMode() throws Exception {
        startServer(2, 1);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        // The check request carries the installed version code 1.
        assertTrue(server.requests.get(0).contains("vc=1"));
        assertTrue(server.requests.get(0).contains("pt=0"));
        assertEquals("发现新版本【V1.0.1】", text(R.id.title));
        assertEquals("修复已知问题", text(R.id.message));
        // In mode 1 the later button is gone, whereas in mode 0 the download test finds it
        // visible.
        assertEquals(View.GONE, dialog().findViewById(R.id.no).getVisibility());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        startServer(1, 0);
        check();
        // Server code 1 equals the installed code. Waiting for both the request and the INITIAL
        // state shows the check has finished, not merely not started, before the no-dialog
        // assertion.
        await(() -> server.requests.size() == 1 && sdkState() == com.evbeto.appupgrade.sdk.logic.State.INITIAL);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badCheckAnswerTakesErrorPath() throws Exception {
        startServer(2, 0);
        // The check URL now names the APK file, so the check answer is binary data rather than a
        // version description.
        UrlConfig.setCheckUrl(server.getCheckUrl().replace(UpgradeServer.CHECK_PATH, UpgradeServer.FILE_PATH + apk.getName()));
        check();
        await(() -> server.requests.size() == 1 && sdkState() == com.evbeto.appupgrade.sdk.logic.State.INITIAL);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadVerifiesAndOpensInstaller() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.no).getVisibility());
        dialog().findViewById(R.id.yes).performClick();

        ShadowActivity.IntentForResult installer = awaitInstaller();
        Intent intent = installer.intent;
        assertEquals(1010, installer.requestCode);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is offered as a content URI under the SDK's FileProvider authority with read
        // permission granted, started for result with request code 1010.
        assertEquals(app.getPackageName() + ".com.myappupgrade.sdk.provider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file at the install path equals the served bytes, and the dialog shows 100% once the
        // download ends.
        assertArrayEquals(bytes, Files.readAllBytes(new File(UpgradeUtils.getApkPath(app, null)).toPath()));
        assertEquals("100%", text(R.id.rate));
    }

    @Test
    public void laterCheckInstallsDownloadedApkWithoutDownloading() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.yes).performClick();
        awaitInstaller();

        // A second check after the download finished: the dialog now offers install, and the
        // server sees no second file request.
        check();
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(app.getString(R.string.update_install), text(R.id.yes));
        dialog().findViewById(R.id.yes).performClick();
        Intent intent = awaitInstaller().intent;
        // The flags must match exactly here: the installer for the saved file is started with
        // NEW_TASK plus the read grant, while the first download test checks only the read bit.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        assertEquals(app.getPackageName() + ".com.myappupgrade.sdk.provider", intent.getData().getAuthority());
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith(UpgradeServer.FILE_PATH)).count());
    }

    @Test
    public void partialDownloadResumesWithRangeAfterRecheck() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        // an earlier download of this version stopped after 10000 bytes
        File part = new File(UpgradeUtils.getDownloadPath(app), app.getPackageName() + "_1.0.1.apk");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(bytes, 10000));
        new PreferenceStore(app, app.getPackageName()).putString("key_download_local_filename", part.getPath());

        check();
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        dialog().findViewById(R.id.yes).performClick();
        awaitInstaller();
        // The request log shows the download continued from byte 10000 instead of starting over,
        // and the finished file holds all 40000 bytes.
        assertTrue(server.requests.toString(), server.requests.contains("/files/" + apk.getName() + " Range=bytes=10000-"));
        assertArrayEquals(bytes, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void md5MismatchTakesErrorPath() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        bytes[100]++;
        Files.write(apk.toPath(), bytes); // the served file no longer matches the checked md5

        dialog().findViewById(R.id.yes).performClick();
        await(() -> dialog().getState() == State.DOWNLOAD_ERROR);
        assertEquals(app.getString(R.string.update_download_error), ShadowToast.getTextOfLatestToast());
        // A failed verification leaves no APK at the install path and starts no installer.
        assertFalse(new File(UpgradeUtils.getApkPath(app, null)).exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unreachableDownloadPauses() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        server.stop();
        // Nulled so tearDown does not stop it a second time.
        server = null;

        dialog().findViewById(R.id.yes).performClick();
        await(() -> dialog().getState() == State.PAUSE);
        assertEquals(app.getString(R.string.update_check_net), ShadowToast.getTextOfLatestToast());
        // The SDK records the download as paused, not as failed.
        assertEquals(com.evbeto.appupgrade.sdk.logic.State.DOWNLOAD_PAUSED, sdkState());
    }

    @Test
    public void installedUpgradeIsCleanedUp() throws Exception {
        File old = new File(UpgradeUtils.getDownloadPath(app), "installed.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), bytes);
        // Preferences record installed version "1.0.1" and a leftover file, and the app's version
        // name is raised to "1.0.1" to match.
        PreferenceStore prefs = new PreferenceStore(app, app.getPackageName());
        prefs.putString("key_install_version_name", "1.0.1");
        prefs.putString("key_download_local_filename", old.getPath());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";

        startServer(1, 0);
        check();
        // The check deletes the leftover file and removes the recorded version, which then reads
        // back as the empty default.
        await(() -> !old.exists());
        assertEquals("", prefs.getString("key_install_version_name", ""));
    }

    @Test
    public void networkChangeShowsDownloadOnlyWhileOneRuns() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // A connectivity broadcast before any download has started leaves the dialog in CHECK.
        assertEquals(State.CHECK, dialog().getState());

        shadowOf(cm).setActiveNetworkInfo(null); // Yes while offline pauses
        dialog().findViewById(R.id.yes).performClick();
        await(() -> dialog().getState() == State.PAUSE);
        // Coming back online only reports the network; the dialog stays in PAUSE until Yes is
        // pressed again.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(State.PAUSE, dialog().getState());
        dialog().findViewById(R.id.yes).performClick(); // continue
        awaitInstaller();
    }

    @Test
    public void noSpaceForDownloadLetsItStartAgain() throws Exception {
        startServer(2, 0);
        check();
        await(() -> dialog() != null && dialog().isShowing());
        NewVersionStorage storage = AppUpgrade.with(app, app.getPackageName()).getNewVersionStorageStrategy();
        NewVersion version = storage.getNewVersion();
        long size = version.getSize();
        version.setSize(Long.MAX_VALUE); // more than the free space
        storage.saveNewVersion(version);

        dialog().findViewById(R.id.yes).performClick();
        await(() -> dialog().getState() == State.DOWNLOAD_ERROR);
        // Lack of space shows as a download error in the dialog, while the SDK goes back to
        // ready-to-download, so a second Yes after restoring the real size reaches the installer.
        assertEquals(com.evbeto.appupgrade.sdk.logic.State.READY_TO_DOWNLOAD, sdkState());
        version.setSize(size);
        storage.saveNewVersion(version);
        dialog().findViewById(R.id.yes).performClick();
        awaitInstaller();
    }

    @Test
    public void checkSendsAndroidIdAsDeviceId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startServer(1, 0);
        check();
        await(() -> server.requests.size() == 1);
        // The Android id set above must appear in the request's d parameter with an aid- prefix.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("d=aid-a1b2c3"));
    }
}
