// Stand-in for UTDID's obfuscated StringUtils (com.ta.utdid2.a.a.f); only the member PersistentConfiguration (c) calls.
package com.ta.utdid2.a.a;

public class f {
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
