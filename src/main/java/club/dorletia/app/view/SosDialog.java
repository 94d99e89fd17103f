/*
 * Shows an emergency dialog with two actions: the back row closes it, and the help button tries to
 * place a direct call to 110. The call uses ACTION_CALL only when CALL_PHONE is already granted.
 * The dialog stays open after the call is started.
 */
package club.dorletia.app.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.dorletia.app.R;

public class SosDialog extends Dialog implements View.OnClickListener {
    RelativeLayout rl_back;
    ImageView btn_110_help;

    public SosDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sos);
        initView();
    }

    private void initView() {
        rl_back = findViewById(R.id.rl_back);
        btn_110_help = findViewById(R.id.btn_110_help);
        btn_110_help.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }

    /**
     * A tap on the help button starts the call but leaves the dialog showing. Only the back row
     * dismisses it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_110_help:
                callPhone("110");
                break;
            case R.id.rl_back:
                dismiss();
                break;
        }
    }

    /**
     * Builds a tel: URI from the given number, for example "110" becomes "tel:110", and asks the
     * dialog's context to start the call.
     */
    public void callPhone(String phoneNumber) {
        // ACTION_CALL dials at once without the dialer confirmation step, which is why the
        // CALL_PHONE check below is needed.
        Intent intent = new Intent(Intent.ACTION_CALL);

        Uri data = Uri.parse("tel:" + phoneNumber);

        intent.setData(data);


        // Without the call permission the dial request is silently skipped
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        getContext().startActivity(intent);
    }
}
