// Stand-in for UTDID's obfuscated MySharedPreferences (com.ta.utdid2.b.a.b) and its editor MyEditor (b.a):
// a read view of one XML file and the editor that writes it; only the members c calls.
package com.ta.utdid2.b.a;

import java.util.Map;

public interface b {
    Map<String, ?> getAll();

    String getString(String key, String defValue);

    long getLong(String key, long defValue);

    /** the editor */
    a a();

    /** true if the backing file exists */
    boolean a_5();

    interface a {
        a a(String key, String value);

        a a(String key, int value);

        a a(String key, long value);

        a a(String key, float value);

        a a(String key, boolean value);

        /** remove */
        a a(String key);

        /** clear */
        a b();

        boolean commit();
    }
}
