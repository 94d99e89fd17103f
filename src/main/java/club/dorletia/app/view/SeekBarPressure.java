/*
 * Draws a horizontal range selector with two draggable thumbs over a track and reports the chosen
 * range. onMeasure turns the stored percentages into pixel centers for both thumbs. onDraw paints
 * the track, the filled span between the thumbs and a number label above each. onTouchEvent moves
 * the centers in response to taps and drags. getAreaFlag classifies the touch-down point, and that
 * class, kept in mFlag, decides what later move events do, while the listener hears
 * onProgressBefore on touch-down, onProgressChanged from each draw and onProgressAfter on
 * touch-up.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import club.dorletia.app.R;

import java.math.BigDecimal;

/**
 * 自定义双向SeekBar
 *
 */
public class SeekBarPressure extends View {
    private static final String TAG = "SeekBarPressure";

    /**
     * Both offsets are x positions of thumb centers in pixels from the view's left edge; the touch
     * handling keeps them between mThumbWidth / 2 and mDistance + mThumbWidth / 2 and keeps the
     * low one at or left of the high one.
     */
    private double mOffsetLow = 0;// 左游标与左边间距
    private double mOffsetHigh = 0;// 右游标与左边间距
    private int mThumbWidth;// 游标宽度
    private int mThumbHeight;// 游标高度
    private int mScollBarWidth;// 进度条宽度
    private int mScollBarHeight;// 进度条高度
    /**
     * Travel of a thumb center in pixels; it is set in onMeasure and stays 0 until the first
     * measure.
     */
    private int mDistance = 0;// 进度条距离=mScollBarWidth-mThumbWidth
    /**
     * Leaves room above the thumbs for the labels that onDraw puts at baseline y 15.
     */
    private int mThumbMarginTop = 30;// 游标距离Progress的上边距大小
    /**
     * Class of the last touch-down from getAreaFlag; ACTION_MOVE acts only on CLICK_ON_LOW and
     * CLICK_ON_HIGH, and the value is not cleared on ACTION_UP but replaced on the next
     * touch-down.
     */
    private int mFlag = CLICK_INVAILD;
    private static final int CLICK_INVAILD = 0;
    private static final int CLICK_ON_LOW = 1;
    private static final int CLICK_ON_HIGH = 2;
    private static final int CLICK_IN_LOW_AREA = 3;
    private static final int CLICK_IN_HIGH_AREA = 4;
    private static final int CLICK_OUT_AREA = 5;
    private Drawable notScrollBarBg, hasScrollBarBg;
    private Drawable mThumbLow, mThumbHigh;
    /**
     * min is added only to the drawn labels, and mLenght is the value of a full span, so with min
     * 0 and mLenght 100 a thumb at the right end reads 100; the listener gets the progress without
     * min.
     */
    private double min = 0;
    private double mLenght = 100;

    /**
     * Thumb positions as percentages from 0 to 100 of the track; onMeasure rebuilds the pixel
     * offsets from them, so positions set before layout survive it.
     */
    private double defaultScreenLow = 0;
    private double defaultScreenHigh = 100;
    /**
     * Set by setProgressLow and setProgressHigh so the redraw they cause does not call
     * onProgressChanged; cleared on touch-down only when a listener is set.
     */
    private boolean isEdit = false;

    private OnSeekBarChangeListener mBarChangeListener;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Track and thumb sizes come from the drawables' intrinsic sizes; onMeasure later replaces the
     * track width, while the thumb size keeps setting the view's height and the thumbs' hit areas.
     */
    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        notScrollBarBg = res.getDrawable(R.drawable.bg_seekbar_default);
        hasScrollBarBg = res.getDrawable(R.drawable.bg_seekbar_progress);

        mThumbLow = res.getDrawable(R.drawable.bg_seekbar_thumb);
        mThumbHigh = res.getDrawable(R.drawable.bg_seekbar_thumb);
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);

        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();// 进度条本身的宽度
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();// 进度条本身的高度
        mThumbWidth = mThumbLow.getIntrinsicWidth();// 游标本身的宽度
        mThumbHeight = mThumbLow.getIntrinsicHeight();// 游标本身的高度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        mScollBarWidth = width;
        mOffsetHigh = mScollBarWidth - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;
        mDistance = width - mThumbWidth;
        // Worked example: width 500 and thumb width 40 give mDistance 460, and defaultScreenLow 25
        // gives 0.25 * 460 = 115 plus the half thumb 20, so the low center sits at x 135.
        mOffsetLow = formatDouble(defaultScreenLow / 100 * mDistance) + mThumbWidth / 2;
        mOffsetHigh =  formatDouble(defaultScreenHigh / 100 * mDistance) + mThumbWidth / 2;
        // Height covers the label margin, the thumb and two extra pixels; the height spec is not
        // consulted.
        setMeasuredDimension(width, mThumbHeight + mThumbMarginTop + 2);
    }

    /**
     * Returns the spec's size in every mode, so the view takes all the width its parent offers and
     * has no width of its own under UNSPECIFIED.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);// 得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);// 得到尺寸
        switch (widthMode) {
            /**
             * mode分三种情况（1）UNSPECIFIED(未指定),父元素部queding的值，view要多大就给多大
             * （2）EXACTLY(完全)，父元素决定自元素的确切大小，子元素将被限定在给定的边界里而忽略它本身大小
             * （3）AT_MOST(至多)，子元素至多达到指定大小的值
             */
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                result = widthSize;
                break;
        }
        return result;
    }

    /**
     * Read only in onDraw, so a new value shows on the next redraw.
     */
    public void setLenght(double mLenght) {
        this.mLenght = mLenght;
    }

    public void setMin(double min) {
        this.min = min;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 100;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);// 得到模式
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);// 得到尺寸
        switch (heightMode) {
            /**
             * mode分三种情况（1）UNSPECIFIED(未指定),父元素部queding的值，view要多大就给多大
             * （2）EXACTLY(完全)，父元素决定自元素的确切大小，子元素将被限定在给定的边界里而忽略它本身大小
             * （3）AT_MOST(至多)，子元素至多达到指定大小的值
             */
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                result = 100;
                break;
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        paint.setTextSize(20);


        // 游标的中心轴=ThumbMarginTop+mThumbHeight/2
        int mScollBarHeightY = mThumbMarginTop + mThumbHeight / 2 - mScollBarHeight / 2;
        int mScollBarTall = mScollBarHeightY + mScollBarHeight;

        // The unfilled track is inset by half a thumb at each end, which matches the range the
        // thumb centers can take.
        notScrollBarBg.setBounds(mThumbWidth / 2, mScollBarHeightY, mScollBarWidth - mThumbWidth / 2, mScollBarTall);
        notScrollBarBg.draw(canvas);

        // The filled span runs from one thumb center to the other.
        hasScrollBarBg.setBounds((int) (mOffsetLow), mScollBarHeightY, (int) (mOffsetHigh), mScollBarTall);
        hasScrollBarBg.draw(canvas);

        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetLow + mThumbWidth / 2),
                mThumbMarginTop + mThumbHeight);
        mThumbLow.draw(canvas);

        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetHigh + mThumbWidth / 2),
                mThumbMarginTop + mThumbHeight);
        mThumbHigh.draw(canvas);

        // Maps a center back to a value: with the numbers from onMeasure, (135 - 20) * 100 / 460 =
        // 25.0.
        double progressLow = formatDouble((mOffsetLow - mThumbWidth / 2) * mLenght / mDistance);
        double progressHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * mLenght / mDistance);
        // Each label shows min plus the progress truncated to int, centered near its thumb with
        // the baseline at y 15.
        canvas.drawText("" + (int) (min + progressLow), (int) mOffsetLow - 2 - 2, 15, paint);
        canvas.drawText("" + (int) (min + progressHigh), (int) mOffsetHigh - 2, 15, paint);
        // Fires on every draw, including draws caused by other invalidations, not only when a
        // thumb moved.
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(SeekBarPressure.this, progressLow, progressHigh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当控件包含多个孩子的情况，首先应该请求父控件不要对事件进行拦截
        ViewParent parent = getParent();

        // Keeps a parent that scrolls from taking over a horizontal drag.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                isEdit = false;
            }
            // The area is classified once per gesture: a tap on the track jumps the nearer thumb
            // to the finger, clamped to the ends of travel, but only a touch that starts on a
            // thumb can drag it.
            mFlag = getAreaFlag(event);
            if (mFlag == CLICK_ON_LOW) {
                // 在左边游标上
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) {
                // 在右边游标上
                mThumbHigh.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_IN_LOW_AREA) {
                // 在左边游标区域
                mThumbLow.setState(STATE_PRESSED);
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    // 确定游标停留再范围在水平线上
                    mOffsetLow = mThumbWidth / 2;
                } else {
                    if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
                        mOffsetLow = mDistance + mThumbWidth / 2;
                    } else {
                        mOffsetLow = formatDouble(event.getX());
                    }
                }
            } else if (mFlag == CLICK_IN_HIGH_AREA) {
                // 在右边游标区域
                mThumbHigh.setState(STATE_PRESSED);
                // Only the right end is clamped, because a high-area tap lies right of the
                // midpoint between the two centers.
                if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
                    mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mFlag == CLICK_ON_LOW) {
                // 是否在左边游标上
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    // 确定游标停留再范围在水平线上
                    mOffsetLow = mThumbWidth / 2;
                } else {
                    // Dragging the low thumb past the right end puts both thumbs at the end of
                    // travel.
                    if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
                        mOffsetLow = mDistance + mThumbWidth / 2;
                        mOffsetHigh = mOffsetLow;
                    } else {
                        mOffsetLow = formatDouble(event.getX());

                        //low 也不能高过high
                        if (mOffsetHigh - mOffsetLow <= 0) {
                            // Moves the high thumb onto the low one, capped at the right end of
                            // travel.
                            mOffsetHigh = mOffsetLow <= (mDistance + mThumbWidth / 2) ? mOffsetLow : mDistance + mThumbWidth / 2;
                        }
                    }
                }
            } else if (mFlag == CLICK_ON_HIGH) {
                // 是否在右边游标上
                if (event.getX() < mThumbWidth / 2) {
                    // Dragging the high thumb left of the start collapses both thumbs to the
                    // start.
                    mOffsetHigh = mThumbWidth / 2;
                    mOffsetLow = mThumbWidth / 2;
                } else {
                    if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
                        mOffsetHigh = mDistance + mThumbWidth / 2;
                    } else {
                        mOffsetHigh = formatDouble(event.getX());

                        //high也不能低于low
                        if (mOffsetHigh - mOffsetLow <= 0) {
                            // Moves the low thumb onto the high one, never left of the start of
                            // travel.
                            mOffsetLow = mOffsetHigh >= mThumbWidth / 2 ? mOffsetHigh : mThumbWidth / 2;
                        }
                    }
                }

            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);

            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    // 确定位置
    public int getAreaFlag(MotionEvent event) {
        // less is the bottom of the thumb band; thumbs are hit-tested with a 20 pixel margin on
        // each side, and the low one is tested first, so a touch on overlapping thumbs grabs the
        // low one.
        int less = mThumbMarginTop + mThumbHeight;

        // 是否在左边游标上
        if (event.getY() + 20 < mThumbMarginTop || event.getY() - 20 > less) {
        } else if ((event.getX() + 20) < (mOffsetLow - (mThumbWidth / 2))
                || (event.getX() - 20) > (mOffsetLow + (mThumbWidth / 2))) {
        } else {
            return CLICK_ON_LOW;
        }

        // 是否在右边游标上
        if (event.getY() + 20 < mThumbMarginTop || event.getY() - 20 > less) {
        } else if ((event.getX() + 20) < (mOffsetHigh - (mThumbWidth / 2))
                || (event.getX() - 20) > (mOffsetHigh + (mThumbWidth / 2))) {
        } else {
            return CLICK_ON_HIGH;
        }

        // 是否在水平线上
        if (event.getY() < mThumbMarginTop || event.getY() > less) {
        } else if (event.getX() >= 0 && event.getX() < (mOffsetLow - (mThumbWidth / 2))) {
            return CLICK_IN_LOW_AREA;
        } else if (event.getX() > (mOffsetLow + (mThumbWidth / 2))
                && event.getX() <= ((mOffsetHigh + mOffsetLow) / 2)) {
            return CLICK_IN_LOW_AREA;
        }
        // 是否在水平线上
        if (event.getY() < mThumbMarginTop || event.getY() > less) {
        } else if (event.getX() > ((mOffsetHigh + mOffsetLow) / 2) && event.getX() < (mOffsetHigh - (mThumbWidth / 2))) {
            return CLICK_IN_HIGH_AREA;
        } else if (event.getX() > (mOffsetHigh + (mThumbWidth / 2)) && event.getX() <= mScollBarWidth) {
            return CLICK_IN_HIGH_AREA;
        }

        // Band points not caught above give CLICK_INVAILD and everything else CLICK_OUT_AREA;
        // onTouchEvent moves nothing for either.
        if (event.getX() >= 0 && event.getX() <= mScollBarWidth && (event.getY() >= mThumbMarginTop && event.getY() <= less)) {
            return CLICK_INVAILD;
        }

        return CLICK_OUT_AREA;
    }

    private void refresh() {
        invalidate();
    }

    /*
     *
     * 设置左边进度
     */
    public void setProgressLow(double progress) {
        // progress is a percentage of the track from 0 to 100, not a value in mLenght units; it is
        // neither clamped nor ordered against the other thumb, and it is stored so the next
        // onMeasure reapplies it.
        defaultScreenLow = progress;
        mOffsetLow = formatDouble(progress / 100 * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }

    /*
     *
     * 设置右边进度
     */
    public void setProgressHigh(double progress) {
        defaultScreenHigh = progress;
        mOffsetHigh = formatDouble(progress / 100 * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mBarChangeListener = listener;
    }

    /**
     * 当SeekBar进度改变时的事件监听器
     *
     */
    public interface OnSeekBarChangeListener {
        /**
         * 进度改变时触发
         *
         * @param seekBar
         *            SeekBar
         * @param progressLow
         *            左边游标进度
         * @param progressHigh
         *            右边游标进度
         */
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        /**
         * Called on touch-down, before the touch area is classified.
         */
        void onProgressBefore();

        /**
         * Called on touch-up, after both thumbs return to the normal state.
         */
        void onProgressAfter();
    }

    /**
     * Empty state set, which a state-list drawable matches with its default item.
     */
    private static final int[] STATE_NORMAL = {};

    /**
     * Pressed and window-focused, so a pressed item in the thumb drawable shows while a thumb is
     * held.
     */
    private static final int[] STATE_PRESSED = {
            android.R.attr.state_pressed,
            android.R.attr.state_window_focused,
    };

    /**
     * Rounds half up to two decimal places through BigDecimal, so 123.456 becomes 123.46; new
     * BigDecimal(d) works on the exact binary value of d.
     */
    public static double formatDouble(double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
