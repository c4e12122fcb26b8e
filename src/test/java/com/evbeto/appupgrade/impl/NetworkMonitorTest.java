/*
 * Checks that NetworkMonitor keeps a single connectivity receiver however often registerReceiver
 * is called. It also checks that listeners hear the current state when the receiver is registered
 * and again on each change, and that unregisterReceiver removes the receiver.
 */
package com.evbeto.appupgrade.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void oneReceiverReportsStateOnRegisterAndOnChange() throws Exception {
        // The private singleton field is reached by reflection, so this test starts with a new
        // monitor.
        Field instance = NetworkMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a registration left by another test's application
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> states = new ArrayList<>();
        NetworkStateListener listener = (context, available) -> states.add(available);
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        // The same listener is added twice, yet states gets only one entry per event, so the
        // duplicate is reported once.
        monitor.addListeners(listener, listener);
        monitor.registerReceiver(app);
        monitor.registerReceiver(app);
        // Two registrations leave exactly one receiver for the connectivity action.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // First true, from registering while the default network is up, then false, from the
        // broadcast after the active network was set to none.
        assertEquals(Arrays.asList(true, false), states);

        monitor.unregisterReceiver(app);
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }
}
