/*
 * Makes a VideoView take the space its parent's measure specs give instead of sizing itself to the
 * video's aspect ratio.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {
    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // With 0 as the default, getDefaultSize returns the spec size under EXACTLY or AT_MOST and
        // 0 under UNSPECIFIED, so a parent that sets no bound gets a zero-sized view on that axis.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);


    }
}
