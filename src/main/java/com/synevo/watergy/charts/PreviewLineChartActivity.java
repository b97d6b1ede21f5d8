/*
 * Reads a float array from the intent and plots it as one line series, with the x axis fixed to
 * exactly span the points.
 */
package com.synevo.watergy.charts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.synevo.watergy.R;

/**
 * Draws the report's values, the float[] extra "p_values", as a line in their order, the x axis
 * spanning them all; a report with no values draws an empty chart.
 */
public class PreviewLineChartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_line_chart);
        float[] values = getIntent().getFloatArrayExtra("p_values");
        DataPoint[] points = new DataPoint[values.length];
        for (int i = 0; i < values.length; i++) {
            // The index becomes x, so points are evenly spaced: {2.5, 4, 3} becomes (0,2.5),
            // (1,4), (2,3).
            points[i] = new DataPoint(i, values[i]);
        }
        GraphView graph = findViewById(R.id.graph);
        graph.addSeries(new LineGraphSeries<>(points));
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        // The axis ends at the last point's index, and Math.max keeps the bound at 0 instead of -1
        // for an empty array.
        graph.getViewport().setMaxX(Math.max(values.length - 1, 0));
    }
}
