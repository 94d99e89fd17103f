/*
 * Clips the image to an oval that fills the view and then lets ImageView draw inside it, so a
 * square view shows a circle.
 */
package club.dorletia.app.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside an oval (a circle for a square view), used for avatars.
 */
public class RoundedImageView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is rebuilt from the current size on every draw, so it follows resizes. save and
        // restore confine the clip to the image's own drawing.
        mClip.reset();
        mBounds.set(0, 0, getWidth(), getHeight());
        mClip.addOval(mBounds, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
