/*
 * Holds one chart sample, a text label with its value narrowed from double to float.
 */
package com.melmerel.android.view.chart;

public class ChartPoint {
    public String label; // 日期标签
    public float value;  // 数值

    public ChartPoint(String label, double value) {
        this.label = label;
        this.value = (float)value;
    }
}
