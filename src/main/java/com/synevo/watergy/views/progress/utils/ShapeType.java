/*
 * Shape choices for a progress view: circle, arc, line or segmented circle.
 */
package com.synevo.watergy.views.progress.utils;

public enum ShapeType {
    CIRCLE, ARC, LINE, SEGMENT_CIRCLE
}
