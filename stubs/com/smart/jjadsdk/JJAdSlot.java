// Stand-in for the JJ ad SDK's JJAdSlot: the request of one ad (slot id, style, size); the stand-in keeps none.
package com.smart.jjadsdk;

public class JJAdSlot {

    public static class Builder {
        public Builder setSlotSid(String slotSid) {
            return this;
        }

        public Builder setAdStyle(String adStyle) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public JJAdSlot build() {
            return new JJAdSlot();
        }
    }
}
