/*
 * A ScrollView that reports a fade value to a listener whenever it scrolls. The value falls
 * linearly from 1 at the top to 0 once the scroll offset reaches a third of the screen height.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import club.dorletia.app.activity.UserInfoActivity;

public class TranslucentScrollView extends ScrollView {
    UserInfoActivity.TranslucentListener translucentListener;

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != translucentListener) {
            // The fade distance is a third of the device's screen height. For example, a
            // 1920-pixel screen gives 640 pixels, so a scroll of 320 gives 0.5. It is not clamped,
            // so scrolling past 640 pixels yields a negative value.
            float screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            float y = getScrollY();
            float alpha = 1 - (y / (screenHeight / 3));

            translucentListener.onTranslucent(alpha);
        }
    }

    public void setTranslucentListener(UserInfoActivity.TranslucentListener translucentListener) {
        this.translucentListener = translucentListener;
    }
}
