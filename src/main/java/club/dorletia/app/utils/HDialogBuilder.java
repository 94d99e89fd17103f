/*
 * Wraps one Dialog built from a fixed layout that has a title, a content frame and a negative
 * button. The views are looked up once in the constructor, and each setter changes them directly
 * and returns this for chaining. show and dismiss act on that same dialog.
 */
package club.dorletia.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import club.dorletia.app.R;

/**
 * 简单的对话框构造器：标题、自定义内容、一个取消 (negative) 按钮
 */
public class HDialogBuilder {

    private Dialog dialog;
    private TextView tv_title;
    private FrameLayout fl_content;
    private TextView btn_negative;

    public HDialogBuilder(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_hd_builder);
        tv_title = (TextView) dialog.findViewById(R.id.tv_hd_title);
        fl_content = (FrameLayout) dialog.findViewById(R.id.fl_hd_content);
        btn_negative = (TextView) dialog.findViewById(R.id.btn_hd_negative);
    }

    public HDialogBuilder cancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public HDialogBuilder outsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Any view added earlier is removed, so only the last view passed is shown.
     */
    public HDialogBuilder setCustomView(View view) {
        fl_content.removeAllViews();
        fl_content.addView(view);
        return this;
    }

    public HDialogBuilder title(String title) {
        tv_title.setText(title);
        // Setting a title also makes the view visible, whatever visibility the layout gives it;
        // nBtnText does the same for the button.
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public HDialogBuilder nBtnText(String text) {
        btn_negative.setText(text);
        btn_negative.setVisibility(View.VISIBLE);
        return this;
    }

    public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
        // A tap runs only this listener. The dialog stays open unless the listener calls dismiss.
        btn_negative.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check lets dismiss be called on a dialog that was never shown or is
        // already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
