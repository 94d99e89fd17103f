/*
 * Draws the slices in list order, clockwise from startAngle. Each slice's sweep is its value's
 * share of the sum of all values. Each slice label is placed inside its slice, and the chart name
 * is drawn centred on top.
 */
package club.dorletia.app.view.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws each PieData as a slice sized by its share of the total, clockwise from the start angle
 * (-90 = top). Slice labels sit inside their slices; the chart name is drawn in the middle.
 */
public class PieChart extends View {
    /**
     * The list is read on every draw. The setters do not call invalidate, so changes show at the
     * next redraw.
     */
    ArrayList<PieData> pieData = new ArrayList<>();
    /**
     * Canvas angles run clockwise from the positive x axis, so 0 means three o'clock and -90 means
     * the top.
     */
    float startAngle = 0;
    String name = "";

    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPieData(ArrayList<PieData> pieData) {
        this.pieData = pieData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The pie is a circle with a radius of half the smaller padded side, centred in the padded
        // area.
        float r = Math.min(w, h) / 2;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        float total = 0;
        for (PieData d : pieData) {
            total += d.getValue();
        }
        float angle = startAngle;
        // This guard avoids dividing by zero. With no data, or only zero values, only the name is
        // drawn.
        if (total > 0) {
            textPaint.setColor(Color.WHITE);
            for (PieData d : pieData) {
                // For example, values 1, 1 and 2 give a total of 4 and sweeps of 90°, 90° and
                // 180°.
                float sweep = d.getValue() / total * 360;
                // getColor expects a colour resource id, not an ARGB value.
                arcPaint.setColor(getResources().getColor(d.getColor()));
                canvas.drawArc(oval, angle, sweep, true, arcPaint);
                if (sweep > 0 && d.getName() != null && d.getName().length() > 0) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    // The label sits at 65% of the radius along the slice's bisector. A slice from
                    // -90° sweeping 90° puts it at -45°, up and to the right of the centre.
                    float tx = cx + (float) (Math.cos(mid) * r * 0.65);
                    // ascent is negative, so subtracting half of (ascent + descent) centres the
                    // text vertically on the point.
                    float ty = cy + (float) (Math.sin(mid) * r * 0.65) - (textPaint.ascent() + textPaint.descent()) / 2;
                    canvas.drawText(d.getName(), tx, ty, textPaint);
                }
                angle += sweep;
            }
        }
        if (name != null && name.length() > 0) {
            // The name is drawn after all slices, so it lies on top of them.
            textPaint.setColor(Color.BLACK);
            canvas.drawText(name, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
