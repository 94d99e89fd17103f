package club.dorletia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.List;

/**
 * Wheel of texts: the selected row is large and dark, the others smaller and paler.
 */
public class StringScrollPicker extends ScrollPickerView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = 20 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Items are shown with toString(), e.g. "03-15", "09" or "18". */
    public void setData(List<?> data) {
        setItems(data);
    }

    public Object getSelectedItem() {
        List<?> items = getItems();
        return items.isEmpty() ? null : items.get(getSelectedPosition());
    }

    /** true draws the items with the digital font (assets/fonts/digital-7.ttf). */
    public void setDigital(boolean digital) {
        mPaint.setTypeface(digital ? Typeface.createFromAsset(getContext().getAssets(), "fonts/digital-7.ttf") : Typeface.DEFAULT);
        invalidate();
    }

    @Override
    protected void drawItem(Canvas canvas, Object item, float top, int itemHeight, float distance) {
        float scale = Math.max(0.6f, 1 - 0.2f * distance);
        // 20sp, or less when the rows are short (text at most 70% of a row).
        mPaint.setTextSize(Math.min(mTextSize, itemHeight * 0.7f) * scale);
        int alpha = (int) (255 * Math.max(0.3f, 1 - 0.35f * distance));
        mPaint.setColor(Color.argb(alpha, 0x33, 0x33, 0x33));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = top + itemHeight / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(String.valueOf(item), getWidth() / 2f, baseline, mPaint);
    }
}
