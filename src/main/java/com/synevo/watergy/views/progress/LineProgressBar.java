/*
 * A plain View that paints its full area in the track colour, then covers a share of it in the
 * fill colour according to the clamped progress and the orientation.
 */
package com.synevo.watergy.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.synevo.watergy.views.progress.utils.ProgressLineOrientation;

/**
 * A bar filled to the progress out of 100, from the left or, vertical, from the bottom.
 */
public class LineProgressBar extends View {
    private final Paint track = new Paint();
    private final Paint fill = new Paint();
    private float progress;
    private ProgressLineOrientation orientation = ProgressLineOrientation.HORIZONTAL;

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.parseColor("#E0E0E0"));
        fill.setColor(Color.parseColor("#468ACB"));
    }

    public void setProgress(float progress) {
        // Clamped to 0..100 so the fill never leaves the view.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setLineOrientation(ProgressLineOrientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setProgressColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The fill is drawn over the full-size track, so the unfilled part shows the track colour.
        canvas.drawRect(0, 0, width, height, track);
        // Vertical fills upward from the bottom edge, so height 200 at 25 puts the fill's top at
        // 150; horizontal fills from the left, so width 300 at 40 ends at 120.
        if (orientation == ProgressLineOrientation.VERTICAL)
            canvas.drawRect(0, height * (1 - progress / 100), width, height, fill);
        else
            canvas.drawRect(0, 0, width * progress / 100, height, fill);
    }
}
