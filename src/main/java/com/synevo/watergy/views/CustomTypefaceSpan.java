/*
 * A span that forces a given Typeface on the text it covers, for both drawing and measuring, so
 * line widths match what is drawn; the family given to the superclass is kept but never applied,
 * because both update methods are overridden.
 */
package com.synevo.watergy.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text in the given Typeface rather than a family.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with a different typeface from drawing would compute line breaks from the
        // wrong glyph widths.
        paint.setTypeface(newType);
    }
}
