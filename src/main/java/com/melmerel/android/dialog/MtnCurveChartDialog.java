/*
 * Centered dialog that back presses and outside taps cannot close, showing a curve chart of dated
 * points with a close button. setChartData feeds the chart and substitutes seven zero-valued daily
 * points when no data is given. Closing dismisses the dialog and then reports onCancel to the
 * listener field if it is set.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.view.chart.ChartPoint;
import com.melmerel.android.view.chart.MtnCurveChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lorralix.util.PhoneUtil;

public class MtnCurveChartDialog extends BaseDialog implements
        android.view.View.OnClickListener {

    private ImageView closeButton;

    private TextView titleView;

    private MtnCurveChartView chartView;
    
    BaseDialogOnclicklistener listener;

    public MtnCurveChartDialog(Context context) {
        super(context, 2131230725);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // adjust width
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width leaves 26 dp at each side; for example, if 26 dp is 78 px, a 1080-px screen
        // gives 924 px.
        attributes.width = PhoneUtil.getScreenWidth(context) - 2
                * PhoneUtil.dip2px(26, getContext());
        attributes.gravity = Gravity.CENTER;

        onWindowAttributesChanged(attributes);

        setContentView(2130968647);

        initViews();

        this.closeButton.setOnClickListener(this);

        // Clears the chart view's own title.
        chartView.setTitle("");
    }

    private void initViews() {
        this.closeButton = (ImageView) findViewById(R.id.close_button);
        this.titleView = (TextView) findViewById(R.id.dialog_title);
        this.chartView = (MtnCurveChartView) findViewById(R.id.curve_chart_view);
    }

    public void setChartData(ArrayList<ChartPoint> points) {
        // Null or empty input becomes seven points labeled with the seven days before now, oldest
        // first, all valued 0; the "MM-dd" labels use the default time zone.
        if (points == null || points.size() == 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
            long now = System.currentTimeMillis();
            
            points = new ArrayList<ChartPoint>();
            for (int i=7; i >= 1; i--) {
                // i days back in milliseconds; the largest, 7 days, is 604,800,000, which fits in
                // an int.
                ChartPoint point = new ChartPoint(formatter.format(new Date(now - 24 * 3600 * 1000 * i)), 0d);
                points.add(point);
            }
            
            // With every value at 0, the chart gets a maximum of at least 100; real data passes
            // Integer.MIN_VALUE instead.
            chartView.setMinimumMax(100.0f);
        } else
            chartView.setMinimumMax(Integer.MIN_VALUE);
        chartView.setPoints(points);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close_button:
            dismiss();
            // The dialog is dismissed first, and the listener is called only if it is set.
            if(null!=listener)
                listener.onCancel(this);
            break;
        }
    }
}
