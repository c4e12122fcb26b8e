package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentConfigurationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState("mounted");
    }

    @Test
    public void putCommitGetAndRemove() {
        c store = new c(app, ".UTSystemConfig", "Alvin2", false, true);
        store.putString("UTDID", "abc");
        store.putString("old", "x");
        assertTrue(store.commit());
        store.remove("old");
        assertTrue(store.commit());
        assertEquals("abc", store.getString("UTDID"));
        assertEquals("", store.getString("old"));
        assertEquals("abc", app.getSharedPreferences("Alvin2", 0).getString("UTDID", null));
    }

    @Test
    public void committedValueSurvivesClearedPreferences() {
        c store = new c(app, ".UTSystemConfig", "Alvin2", false, true);
        store.putString("UTDID", "abc");
        assertTrue(store.commit());
        SharedPreferences prefs = app.getSharedPreferences("Alvin2", 0);
        prefs.edit().clear().commit();

        c again = new c(app, ".UTSystemConfig", "Alvin2", false, true);
        assertEquals("abc", again.getString("UTDID"));
        assertEquals("abc", prefs.getString("UTDID", null));
    }
}
