/*
 * Checks the chart dialog's data handling. setChartData with an empty list fills the chart with
 * seven zero points labelled with the past seven days and sets axis labels from 0 to 100 in steps
 * of 25; real points then replace them and set a range from the lower of 0 and their minimum up to
 * their maximum, split into four equal steps. After each data change draw() renders the chart into
 * a bitmap to run its drawing code, and finally the close button must dismiss the shown dialog.
 */
package com.melmerel.android.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melmerel.android.R;
import com.melmerel.android.dialog.MtnCurveChartDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The MTN chart dialog: its stand-in week without data, and the axis drawn from real points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtnCurveChartTest {

    /**
     * Labels are "09-01", "09-02" and so on, one per value in order; the single-digit day format
     * only holds for up to nine values.
     */
    static ArrayList<ChartPoint> points(double... values) {
        ArrayList<ChartPoint> out = new ArrayList<ChartPoint>();
        for (int i = 0; i < values.length; i++) {
            out.add(new ChartPoint("09-0" + (i + 1), values[i]));
        }
        return out;
    }

    static void draw(MtnCurveChartView chart) {
        // 1 << 30 is MeasureSpec.EXACTLY, so the chart is measured at exactly 720 by 400 pixels,
        // matching the bitmap drawn into.
        chart.measure(720 | (1 << 30), 400 | (1 << 30));
        chart.layout(0, 0, 720, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void noDataShowsAZeroWeekUpTo100AndRealPointsSetTheirOwnRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtnCurveChartDialog dialog = new MtnCurveChartDialog(activity);
        MtnCurveChartView chart = (MtnCurveChartView) dialog.findViewById(R.id.curve_chart_view);

        dialog.setChartData(new ArrayList<ChartPoint>());
        assertEquals(7, chart.points.size());
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        // Point i is labelled today minus (7 - i) days: point 0 is seven days ago and point 6 is
        // yesterday.
        assertEquals(day.format(new Date(System.currentTimeMillis() - 7 * 86400000L)), chart.points.get(0).label);
        assertEquals(day.format(new Date(System.currentTimeMillis() - 86400000L)), chart.points.get(6).label);
        assertEquals(0.0, chart.points.get(3).value, 0);
        assertEquals(Arrays.asList("0.0", "25.0", "50.0", "75.0", "100.0"), chart.axisLabels);
        draw(chart);

        // real points after the stand-in: the 100 floor is gone, the range runs from 0 (or below) to the top
        dialog.setChartData(points(2, 5, 8, 3));
        // For 2, 5, 8 and 3 the range is 0 to 8, so the four steps are 2 each.
        assertEquals(Arrays.asList("0.0", "2.0", "4.0", "6.0", "8.0"), chart.axisLabels);
        dialog.setChartData(points(-4, 1, 4));
        // For -4, 1 and 4 the range starts at the negative minimum: -4 to 4 in steps of 2.
        assertEquals(Arrays.asList("-4.0", "-2.0", "0.0", "2.0", "4.0"), chart.axisLabels);
        assertEquals(3, chart.points.size());
        draw(chart);
        // a single day draws as a flat run under its fill
        dialog.setChartData(points(5));
        draw(chart);

        dialog.show();
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
