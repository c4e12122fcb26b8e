// Stand-in for the JJ ad SDK's JJAdSDk (entry point): init keeps nothing; getJJAdNative hands out the one ad loader.
package com.smart.jjadsdk;

public class JJAdSDk {
    private static final JJAdNative AD_NATIVE = new JJAdNative();

    public static void init(JJADConfig config) {
    }

    public static JJAdNative getJJAdNative() {
        return AD_NATIVE;
    }
}
