/*
 * Static methods build and show AlertDialogs for confirmations, one-button notices, prompts and
 * item pickers, and pass button taps to small callback interfaces. Every callback is null-checked,
 * so a null listener makes its button just close the dialog. A separate group of methods manages
 * one shared spinner ProgressDialog held in a static field: showing one first closes any previous
 * one, and closeLoadingDialog dismisses it and forgets it.
 */
package club.dorletia.app.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import club.dorletia.app.R;

import java.util.List;

/**
 * 常用对话框
 */
public class DialogUtil {

    public interface OnYesListener {
        void onYes();
    }

    public interface OnNoListener {
        void onNo();
    }

    public interface OnItemChoicedListener {
        /**
         * @param item  选中的条目 (列表里的对象或字符串)
         * @param index 选中的位置
         */
        void OnItemChoiced(Object item, int index);
    }

    /**
     * Static, so every caller and screen shares it. It holds the dialog, and through it the
     * Context it was built with, until closeLoadingDialog clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * 资料未完成的提示：“是”留下继续编辑，“否”回调 onNo
     */
    public static void showEditInfoDialog(Context context, String message, final OnNoListener listener) {
        // A null positive listener lets AlertDialog simply dismiss itself on "yes" with no further
        // action.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.btn_yes, null)
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNo();
                        }
                    }
                })
                .show();
    }

    /**
     * 确认对话框：“是”回调 onYes，“否”关闭
     */
    public static void showCommonDialog(Context context, String message, final OnYesListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_no, null)
                .show();
    }

    /**
     * 只有一个按钮的提示框，按钮回调 onYes (可为 null)
     */
    public static void showSingleDialog(Context context, String message, final OnYesListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                })
                .show();
    }

    /**
     * 权限/次数提示框：按钮文字为 btnTextId，按下回调 onYes；有回调时另有“取消”按钮
     */
    public static void showPowerDialog(Context context, String message, final OnYesListener listener, int btnTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(btnTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                });
        // The cancel button is added only when there is a callback. With a null listener the
        // dialog has a single button that just closes it.
        if (listener != null) {
            builder.setNegativeButton(R.string.btn_cancel, null);
        }
        builder.show();
    }

    /**
     * 认证信息不完整的提示，“是”回调 onYes
     */
    public static void showAuthenInfoDialog(Context context, OnYesListener listener) {
        // Reuses showCommonDialog's yes/no layout with a different message resource; the next two
        // methods do the same.
        showCommonDialog(context, context.getString(R.string.dlg_authen_info), listener);
    }

    /**
     * 车辆未认证的提示，“是”回调 onYes
     */
    public static void showAuthenInfo2Dialog(Context context, OnYesListener listener) {
        showCommonDialog(context, context.getString(R.string.dlg_authen_info2), listener);
    }

    /**
     * 删除照片的确认
     */
    public static void showDeletePhotoDialog(Context context, OnYesListener listener) {
        showCommonDialog(context, context.getString(R.string.dlg_delete_photo), listener);
    }

    /**
     * 单选列表，条目显示 toString()
     */
    public static void showSingleChoicedDialog(Context context, final List<?> items, final OnItemChoicedListener listener) {
        // Labels come from String.valueOf, so a null element shows as "null". The callback still
        // gets the original element at the tapped index.
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.OnItemChoiced(items.get(which), which);
                        }
                    }
                })
                .show();
    }

    /**
     * Same picker for a plain string array; the tapped string itself is passed as item.
     */
    public static void showSingleChoicedDialog(Context context, final String[] items, final OnItemChoicedListener listener) {
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.OnItemChoiced(items[which], which);
                        }
                    }
                })
                .show();
    }

    /**
     * Default message text_loading, not cancelable, no dismiss listener.
     */
    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, context.getString(R.string.text_loading), false, null);
    }

    public static void showLoadingDialog(Context context, int msgId) {
        showLoadingDialog(context, context.getString(msgId), false, null);
    }

    /**
     * 显示加载框 (同一时间只有一个，由 closeLoadingDialog 关闭)
     */
    public static void showLoadingDialog(Context context, String msg, boolean cancelable, DialogInterface.OnDismissListener listener) {
        // Closing first keeps at most one loading dialog on screen. It also drops the reference to
        // the old dialog before it is replaced.
        closeLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        // With cancelable false the back key cannot close it, so it stays until closeLoadingDialog
        // runs.
        loadingDialog.setCancelable(cancelable);
        // The dismiss listener fires however the dialog goes away, including the dismiss in
        // closeLoadingDialog.
        if (listener != null) {
            loadingDialog.setOnDismissListener(listener);
        }
        loadingDialog.show();
    }

    public static void closeLoadingDialog() {
        if (loadingDialog != null) {
            // dismiss can throw if the dialog's window is no longer attached, so the exception is
            // printed and ignored.
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The field is cleared even when the dialog was not showing, so a later call finds
            // nothing to close.
            loadingDialog = null;
        }
    }
}
