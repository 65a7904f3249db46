/*
 * Wraps a list of chart points; points starts null, and getPoints returns the field itself.
 */
package com.melmerel.android.logic.bean;

import com.melmerel.android.view.chart.ChartPoint;

import java.util.ArrayList;

public class MtnProfit {

    private ArrayList<ChartPoint> points;


    public ArrayList<ChartPoint> getPoints() {
        return points;
    }
}
