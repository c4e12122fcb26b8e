package com.bytedance.sdk.component.image;

/**
 * Told when each step of a request starts and ends.
 */
public interface StepListener {
    void onStepStart(String stepName, ImageTask task);

    void onStepEnd(String stepName, ImageTask task);
}
