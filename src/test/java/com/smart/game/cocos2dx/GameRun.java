package com.smart.game.cocos2dx;

import android.app.Dialog;

import com.evbeto.appupgrade.sdk.config.UrlConfig;
import com.evbeto.appupgrade.server.UpgradeServer;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Start of the program for the README: the launcher activity under Robolectric with the stand-in upgrade server, its log on
 * stdout. Not part of the suite (no *Test name); run with: mvn -B -o test -Dtest=GameRun
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    @Test
    public void run() throws Exception {
        // Robolectric's log goes to stdout, so the run shows the program's own log.
        ShadowLog.stream = System.out;
        File apk = File.createTempFile("hulumanor", ".apk");
        Files.write(apk.toPath(), "stand-in apk".getBytes("UTF-8"));
        UpgradeServer server = new UpgradeServer(apk, 1000, "9.0.0", "stand-in release", 0);
        server.start(0);
        // The finally block resets the check URL before stopping the server.
        UrlConfig.setCheckUrl(server.getCheckUrl());
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            Dialog consent = ShadowDialog.getLatestDialog();
            // Consents, which starts the game behind the dialog.
            consent.findViewById(R.id.positiveTextView).performClick(); // 同意
            JavaScriptToJavaBridge.initCocosSuccess(); // the JS side reports ready
            // 30 rounds of 100 ms: about 3 s of looper time and 3 s of real time for the JS worker
            // and the upgrade check.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            System.out.println("upgrade server requests: " + server.requests);
            System.out.println("latest dialog: " + ShadowDialog.getLatestDialog().getClass().getName());
        } finally {
            UrlConfig.setCheckUrl(null);
            server.stop();
        }
    }
}
