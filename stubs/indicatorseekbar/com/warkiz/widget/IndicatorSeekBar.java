package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the IndicatorSeekBar library, which no registry here serves: a plain seek bar
 * whose setProgress(float) shows a reading from 0 to 1 across the bar: 0.82 stands at 82 of 100.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales a 0 to 1 fraction by the bar's max here. The library's setProgress(float) instead
     * takes the progress value itself, within its min to max range.
     */
    public void setProgress(float progress) {
        setProgress(Math.round(progress * getMax()));
    }
}
