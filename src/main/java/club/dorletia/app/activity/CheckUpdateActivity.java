/*
 * Shows the label text_version followed by the version name from TDevice, and starts
 * BaseActivity's checkVersionUpdate with a null argument when btn_check_updates is tapped.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.TDevice;

public class CheckUpdateActivity extends BaseActivity {
    TextView tv_version_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_version_num = (TextView) getViewById(R.id.tv_version_num);
        getViewByIdToClick(R.id.btn_check_updates);
        // The version label is filled once in initView and does not change while the screen is
        // open.
        tv_version_num.setText(getString(R.string.text_version) + " " + TDevice.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_updates:
                checkVersionUpdate(null);
                break;
        }
    }
}
