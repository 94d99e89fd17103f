package club.dorletia.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image view the user can drag inside its parent. A touch that ends within CLICK_DRAG_TOLERANCE
 * raw pixels of where it started counts as a click.
 */
public class DraggableFloatingActionButton extends AppCompatImageView implements View.OnTouchListener {
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.

    private float downRawX;
    private float downRawY;
    private float dX;
    private float dY;

    public DraggableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public DraggableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /*
                    When a movement is started, we want to record the position of the finger, and
                    the offset of the finger from the FAB's position.
                 */
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                // Stores the offset between the view's position and the finger. Adding it to later
                // raw positions keeps the same point of the view under the finger. Example: view x
                // 100 and finger at 150 give dX -50, so a move to 200 puts the view at 150.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                return true; // Consumed

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // Don't allow the FAB past the left hand side of the parent
                float newX = motionEvent.getRawX() + dX;
                newX = Math.max(0, newX);

                // Don't allow the FAB past the right hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX);

                // Don't allow the FAB past the top of the parent
                float newY = motionEvent.getRawY() + dY;
                newY = Math.max(0, newY);

                // Don't allow the FAB past the bottom of the parent
                newY = Math.min(parentHeight - viewHeight, newY);

                // Now that we've checked boundaries, we can update the FAB's position
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true; // Consumed

            case MotionEvent.ACTION_UP:
                float upRawX = motionEvent.getRawX();
                float upRawY = motionEvent.getRawY();

                // The distance is measured from the down point only. A drag that ends back near
                // its start is still treated as a click.
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                else {
                    // A drag occurred, don't pass the touch to the click handler
                    return true; // Consumed
                }

            // Other actions, such as ACTION_CANCEL, go to the view's own touch handling. A
            // cancelled drag leaves the view where the last move put it.
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

}
