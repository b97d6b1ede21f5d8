/*
 * Single-method interface that sets a progress shape type and returns a ShapeType.
 */
package com.synevo.watergy.views.progress.utils;

public interface ProgressShape {
    ShapeType setType(ShapeType shapeType);
}
