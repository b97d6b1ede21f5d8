/*
 * Start positions for drawing progress, each holding the fixed integer returned by getValue.
 */
package com.synevo.watergy.views.progress.utils;

public enum ProgressStartPoint {
    DEFAULT(-90), LEFT(180), RIGHT(0), BOTTOM(90);

     int value;

    ProgressStartPoint(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
