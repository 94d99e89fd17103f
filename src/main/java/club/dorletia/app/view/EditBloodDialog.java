/*
 * Offers four buttons, one per blood type. Each button records a code in result and closes the
 * dialog, and callers read getResult after it is dismissed.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

public class EditBloodDialog extends Dialog implements View.OnClickListener {
    TextView btn_im_a, btn_im_b, btn_im_ab, btn_im_o;

    /**
     * 0 means no button was tapped. The values 1 to 4 map to btn_im_a, btn_im_b, btn_im_ab and
     * btn_im_o, in that order.
     */
    int result = 0;

    public EditBloodDialog(Context context) {
        super(context, R.style.MyDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_blood);
        initView();
    }


    private void initView() {
        btn_im_a = findViewById(R.id.btn_im_a);
        btn_im_b = findViewById(R.id.btn_im_b);
        btn_im_ab = findViewById(R.id.btn_im_ab);
        btn_im_o = findViewById(R.id.btn_im_o);


        btn_im_a.setOnClickListener(this);
        btn_im_b.setOnClickListener(this);
        btn_im_ab.setOnClickListener(this);
        btn_im_o.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_im_a:
                result = 1;
                dismiss();
                break;

            case R.id.btn_im_b:
                result = 2;
                dismiss();
                break;
            case R.id.btn_im_ab:
                result = 3;
                dismiss();
                break;
            case R.id.btn_im_o:
                result = 4;
                dismiss();
                break;

        }
    }

    /**
     * Stays 0 if the dialog closes any other way, such as a back press, so callers should treat 0
     * as no choice.
     */
    public int getResult() {
        return result;
    }

}
