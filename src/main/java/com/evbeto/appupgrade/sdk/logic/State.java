/*
 * Eight upgrade states with fixed integer values from 0 to 7.
 */
package com.evbeto.appupgrade.sdk.logic;

/**
 * SDK的升级状态，按流程先后取值（作业里按大小比较），以 key_state 保存
 */
public enum State {
    INITIAL(0),
    CHECKING(1),
    READY_TO_DOWNLOAD(2),
    DOWNLOADING(3),
    DOWNLOAD_PAUSED(4),
    DOWNLOAD_INTERRUPT(5),
    DOWNLOAD_COMPLETE(6),
    INSTALLING(7);

    private final int value;

    State(int value) {
        this.value = value;
    }

    /**
     * This number, not the ordinal, is what fromValue maps back, so reordering constants keeps
     * stored values valid only while each value stays unchanged.
     */
    public int getValue() {
        return value;
    }

    /**
     * Unknown numbers fall back to INITIAL; e.g. fromValue(9) or fromValue(-1) returns INITIAL.
     */
    public static State fromValue(int value) {
        for (State state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return INITIAL;
    }
}
