/*
 * Shows a static SOS explanation layout and has no logic of its own.
 */
package club.dorletia.app.activity;

import android.os.Bundle;

import club.dorletia.app.R;

public class SosExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_explain);
    }
}
