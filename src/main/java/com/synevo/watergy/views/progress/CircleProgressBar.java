/*
 * A TextView that draws a grey ring and a blue arc behind its centred text. The setters clamp or
 * store a value and call invalidate, and onDraw recomputes the stroke width and bounds from the
 * current size on every draw.
 */
package com.synevo.watergy.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.synevo.watergy.views.progress.utils.ProgressStartPoint;

/**
 * A ring whose arc shows the progress out of 100, with a text in its centre.
 */
public class CircleProgressBar extends TextView {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private int startDegrees = ProgressStartPoint.DEFAULT.getValue();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.parseColor("#E0E0E0"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(Color.parseColor("#468ACB"));
    }

    public void setProgress(float progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStartPositionInDegrees(int degrees) {
        // Degrees follow Canvas.drawArc, where 0 is at three o'clock and angles grow clockwise.
        startDegrees = degrees;
        invalidate();
    }

    public void setRoundEdgeProgress(boolean round) {
        // ROUND caps extend the arc past each end by half the stroke width.
        arc.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public void setText(String text, int color) {
        setText(text);
        setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, so a 200×300 view gets 20.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        // Half of a stroke lies outside the path, so insetting by a full stroke keeps it inside
        // the view; a non-square view draws an oval, here 20..180 by 20..280.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, track);
        // 100 percent gives 360 degrees and 25 gives 90, and useCenter false draws the arc alone
        // with no wedge.
        canvas.drawArc(bounds, startDegrees, progress * 3.6f, false, arc);
        // Called last so the text is drawn on top of the ring.
        super.onDraw(canvas);
    }
}
