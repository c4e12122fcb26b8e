// Stand-in for the vivo ad SDK's VAdConfig: the init settings (media id, debug, privacy controller); the stand-in keeps none.
package com.vivo.mobilead.model;

public class VAdConfig {

    public static class Builder {
        public Builder setMediaId(String mediaId) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCustomController(VCustomController controller) {
            return this;
        }

        public VAdConfig build() {
            return new VAdConfig();
        }
    }
}
