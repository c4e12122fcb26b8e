// Stand-in for the JJ ad SDK's JJADConfig: the init settings (app id, show on lock screen); the stand-in keeps none.
package com.smart.jjadsdk;

public class JJADConfig {

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setShowWhenLocked(boolean showWhenLocked) {
            return this;
        }

        public JJADConfig build() {
            return new JJADConfig();
        }
    }
}
