/*
 * Shows a full-width popup with two share choices and a cancel row, and records which one was
 * tapped. showAtLocation resets the choice to 0. onClick stores 1 for the social platform row or 2
 * for the text message row and then dismisses. Cancel, or a release above the content, dismisses
 * and leaves 0, and getResult reports the stored value after the popup closes.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import club.dorletia.app.R;

public class ShareRoutePopWin extends PopupWindow implements View.OnClickListener{
    private Context mContext;
    private View view;
    private LinearLayout ll_share_text_message;  //短信分享
    private LinearLayout ll_share_community_platform; //社交平台分享
    RelativeLayout rl_cancel;
    /**
     * 0 means no share chosen, 1 the social platform row and 2 the text message row.
     */
    int result = 0;

    public ShareRoutePopWin(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pop_share_route, null);

        // 分享（短信）
        ll_share_text_message = (LinearLayout)view.findViewById(R.id.ll_share_text_message);
        ll_share_community_platform = (LinearLayout)view.findViewById(R.id.ll_share_community_platform);
        rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);

        ll_share_community_platform.setOnClickListener(this);
        ll_share_text_message.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);

        setOutsideTouchable(true);
        // 点击内容区域上方时关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of ll_bg within its parent is compared with the touch y in the root
                // view, so a release in the space above the content dismisses; the listener
                // consumes all touches on the root.
                int height = view.findViewById(R.id.ll_bg).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Semi-transparent black fill with alpha 0xb0 behind the content.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        this.setAnimationStyle(R.style.pop_anim);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Reset after showing, so each display starts with no choice; the other show methods of
        // PopupWindow do not reset it.
        result = 0;
    }

    public int getResult(){
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_share_text_message:
                result = 2;
                dismiss();
                break;
            case R.id.ll_share_community_platform:
                result = 1;
                dismiss();
                break;
            case R.id.rl_cancel:
                dismiss();
                break;
        }
    }
}
