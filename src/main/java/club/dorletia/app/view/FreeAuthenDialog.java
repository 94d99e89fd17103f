/*
 * Shows a free-application explanation whose single button closes the dialog and returns nothing
 * to the caller.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

/**
 * Explains how to apply for a no-criminal-record certificate free of charge; the button closes it.
 */
public class FreeAuthenDialog extends Dialog implements View.OnClickListener {
    TextView btn_know;

    public FreeAuthenDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_authen);
        initView();
    }

    private void initView() {
        btn_know = (TextView) findViewById(R.id.btn_know);
        // btn_know is the only view with the listener, so the switch below has one case and
        // ignores any other id.
        btn_know.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_know:
                dismiss();
                break;
        }
    }
}
