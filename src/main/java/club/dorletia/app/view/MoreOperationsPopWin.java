/*
 * A bottom popup showing a route line and three actions. Each action click sets result (1 share, 2
 * mail, anything else leaves 0) and dismisses, and the caller reads getResult after the popup
 * closes. Content, size, focus and outside-touch behaviour are all set once in the constructor.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.bean.ActivityInfo;

/**
 * Bottom popup of the route screen. getResult after dismiss: 1 share the route text, 2 mail
 * customer service, 0 cancelled.
 */
public class MoreOperationsPopWin extends PopupWindow implements View.OnClickListener {
    private final TextView tv_more_route;
    int result = 0;

    public MoreOperationsPopWin(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_more_operations, null);
        tv_more_route = (TextView) view.findViewById(R.id.tv_more_route);
        view.findViewById(R.id.tv_more_share_route).setOnClickListener(this);
        view.findViewById(R.id.tv_more_mail_service).setOnClickListener(this);
        view.findViewById(R.id.tv_more_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside or Back dismiss the popup, which
        // leaves result at 0.
        setFocusable(true);
        setOutsideTouchable(true);
        // 0xb0000000 is black at alpha 0xb0, that is 176 of 255.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setAnimationStyle(R.style.pop_anim);
    }

    /** Shows the mission's route ("start → end") at the top of the popup. */
    public void setActivityInfo(ActivityInfo activityInfo) {
        // Call before showing. If either place getter returns null, string concatenation prints
        // "null" in its place.
        tv_more_route.setText(activityInfo.getPlace_from() + " → " + activityInfo.getPlace_to());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Clears the choice from an earlier showing; only this show method resets it.
        result = 0;
        super.showAtLocation(parent, gravity, x, y);
    }

    public int getResult() {
        return result;
    }

    @Override
    public void onClick(View v) {
        // Cancel, and any other view, falls through to dismiss with result unchanged, which is 0
        // after the reset.
        if (v.getId() == R.id.tv_more_share_route) {
            result = 1;
        } else if (v.getId() == R.id.tv_more_mail_service) {
            result = 2;
        }
        dismiss();
    }
}
