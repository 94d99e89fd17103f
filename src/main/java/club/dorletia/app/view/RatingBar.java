/*
 * Draws five stars as a grey outline with an amber overlay clipped to the current rating, and,
 * when the view is clickable, turns touches into a new rating. setStar keeps the rating between 0
 * and 5 and redraws. Touch handling rounds the finger position up to the chosen step, clamps it,
 * and calls the listener only when the value changes. Stars are 30dp wide with 6dp gaps.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of 5 stars showing a rating from 0 to 5. When clickable, touching sets the rating, rounded
 * up to the step size (e.g. Half: a touch in the left half of the 4th star gives 3.5).
 */
public class RatingBar extends View {
    public enum StepSize { Half, Full }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int COUNT = 5;
    /**
     * One paint and one path are shared by all five stars; makeStar rebuilds the path for each
     * star before it is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mSize, mGap;
    /**
     * The current rating, always kept within 0..COUNT by setStar.
     */
    private float star;
    private StepSize stepSize = StepSize.Full;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSize = 30 * density;
        mGap = 6 * density;
    }

    public void setStar(float star) {
        // Out-of-range values are clamped, e.g. 7 becomes 5 and -1 becomes 0.
        this.star = Math.max(0, Math.min(COUNT, star));
        invalidate();
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is 5 stars plus 4 gaps: 5*30 + 4*6 = 174dp, or 348px at density 2.
        // resolveSize lets the parent's spec override this.
        setMeasuredDimension(resolveSize((int) (COUNT * mSize + (COUNT - 1) * mGap), widthMeasureSpec),
                resolveSize((int) mSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            float left = i * (mSize + mGap);
            makeStar(left);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
            // This is the fill share of star i, from 0 to 1. For a rating of 3.5, stars 0 to 2 get
            // 1, star 3 gets 0.5 and star 4 gets 0.
            float filled = Math.max(0, Math.min(1, star - i));
            if (filled > 0) {
                // The filled part is the star clipped to its left "filled" share.
                canvas.save();
                canvas.clipRect(left, 0, left + mSize * filled, mSize);
                mPaint.setColor(0xFFFFB300);
                canvas.drawPath(mStar, mPaint);
                // Restoring the canvas drops the clip, so the next star's grey base is drawn in
                // full.
                canvas.restore();
            }
        }
    }

    private void makeStar(float left) {
        mStar.reset();
        float cx = left + mSize / 2, cy = mSize / 2, outer = mSize / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // The angle moves in 36° steps starting at -90° (the top). Even k gives the outer tips
            // and odd k the inner corners at 0.4 of the radius, which makes a ten-vertex
            // five-pointed star.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is not clickable, returning false means the bar ignores every touch.
        if (!isClickable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The position is measured in star pitches, and each pitch includes the gap. At
            // density 1 the pitch is 36px, so x=120 gives 3.33. With Half that becomes
            // ceil(6.67)*0.5 = 3.5; with Full it becomes ceil(3.33) = 4.
            float value = event.getX() / (mSize + mGap);
            float step = stepSize == StepSize.Half ? 0.5f : 1f;
            value = (float) Math.ceil(value / step) * step;
            // The lower bound is one step, so a touch at or left of x=0 gives 0.5 or 1, never 0.
            value = Math.max(step, Math.min(COUNT, value));
            // Moves that stay within the same step cause no redraw and no listener call.
            if (value != star) {
                setStar(value);
                if (listener != null) {
                    listener.onRatingChange(star);
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            // Consuming DOWN is what makes the MOVE and UP events of the same gesture arrive here.
            // Any other action, such as CANCEL, goes to the superclass.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
