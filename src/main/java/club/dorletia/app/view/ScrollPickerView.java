package club.dorletia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel base: keeps the items and the selected position, scrolls by dragging (one item
 * per item height) and selects a row by tapping it. Subclasses only draw one item.
 * setSelectedPosition does not call the listener; a drag or tap that changes the selection does.
 */
public abstract class ScrollPickerView extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView view, int position);
    }

    private static final int VISIBLE_COUNT = 5;

    private List<?> mItems = new ArrayList<>();
    private int mSelected;
    private float mOffset;       // drag offset of the rows in px, down is positive
    private float mLastY, mDownY;
    private int mDownSelected;
    private final int mTouchSlop;
    private OnSelectedListener mListener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Draws the item at position. top is the row's top edge, distance its distance from the
     * centre row in rows (0 = selected row).
     */
    protected abstract void drawItem(Canvas canvas, Object item, float top, int itemHeight, float distance);

    protected void setItems(List<?> items) {
        mItems = items == null ? new ArrayList<>() : items;
        if (mSelected >= mItems.size()) {
            mSelected = Math.max(0, mItems.size() - 1);
        }
        mOffset = 0;
        invalidate();
    }

    protected List<?> getItems() {
        return mItems;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mSelected = position;
        mOffset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private int getItemHeight() {
        return getHeight() / VISIBLE_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * VISIBLE_COUNT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        if (h == 0 || mItems.isEmpty()) {
            return;
        }
        int half = VISIBLE_COUNT / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            int position = mSelected + i;
            if (position < 0 || position >= mItems.size()) {
                continue;
            }
            float top = (half + i) * h + mOffset;
            drawItem(canvas, mItems.get(position), top, h, Math.abs(i * h + mOffset) / h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = getItemHeight();
        if (h == 0 || mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = event.getY();
                mDownSelected = mSelected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Each half item dragged moves the selection by one row.
                while (mOffset > h / 2f && mSelected > 0) {
                    mSelected--;
                    mOffset -= h;
                }
                while (mOffset < -h / 2f && mSelected < mItems.size() - 1) {
                    mSelected++;
                    mOffset += h;
                }
                mOffset = Math.max(-h / 2f, Math.min(h / 2f, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap selects the tapped row, e.g. the row above the centre selects the
                    // previous item.
                    int target = mSelected + (int) (event.getY() / h) - VISIBLE_COUNT / 2;
                    mSelected = Math.max(0, Math.min(mItems.size() - 1, target));
                    performClick();
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle() {
        mOffset = 0;
        invalidate();
        if (mSelected != mDownSelected && mListener != null) {
            mListener.onSelected(this, mSelected);
        }
    }
}
