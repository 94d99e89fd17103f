/*
 * A one-line text input dialog. The caller sets the title, hint and input type after show() and
 * reads getResult and getContent after dismiss. Confirm stores the trimmed text and sets result to
 * 1; cancel only dismisses.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.dorletia.app.R;

/**
 * 输入一行文字的对话框 (昵称、学校、职业、车牌、快捷问候…)
 * 标题、提示和输入类型在 show() 之后设置
 */
public class EditUserInfoDialog extends Dialog implements View.OnClickListener {

    TextView tv_title;
    EditText et_content;
    /**
     * Null until confirm is pressed. After confirm it may be an empty string if only spaces were
     * typed.
     */
    String content;
    int result = 0;//确定则为1

    public EditUserInfoDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_user_info);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Because of the trim, "  abc " is returned as "abc".
                content = et_content.getText().toString().trim();
                result = 1;
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle. Before onCreate the views are null, and the call does
        // nothing.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setHint(String hint) {
        if (et_content != null) {
            et_content.setHint(hint);
        }
    }

    /**
     * 密码输入
     */
    public void setPasswordInputType() {
        // Each of these setters replaces the whole input type rather than adding flags, so only
        // the last one called takes effect. Unlike setHint, they need et_content to exist.
        et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * 人名输入
     */
    public void setPersonNameInputType() {
        et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }

    /**
     * 车牌号输入 (大写)
     */
    public void setCarIdInputType() {
        et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    /**
     * 多行文字输入
     */
    public void setMultiLineInputType() {
        // The multi-line flag lets the keyboard insert line breaks, and trim removes them only at
        // the ends.
        et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public int getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }
}
