/*
 * Horizontal or vertical direction for a line progress, each carrying the integer code returned by
 * getValue.
 */
package com.synevo.watergy.views.progress.utils;

public enum ProgressLineOrientation {
    HORIZONTAL(0), VERTICAL(1);

    int value;

    ProgressLineOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
