/*
 * Callback for a progress view's value updates and for its completion.
 */
package com.synevo.watergy.views.progress.utils;

public interface OnProgressViewListener {
    void onProgressUpdate(float progress);

    void onFinish();
}
