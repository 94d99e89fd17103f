/*
 * Holds the extras it was started with until its single button is tapped; that tap decides whether
 * the gift-sending screen follows.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.dorletia.app.R;
import club.dorletia.app.bean.ActivityInfo;

/**
 * Explains gifting. When a data item was passed in, it opens GiftSendActivity with the same extras.
 * It always finishes itself, so back navigation skips this screen.
 */
public class GiftExplainActivity extends BaseActivity {


    ActivityInfo data;
    int m_type;

    boolean accept = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_explain);

        data = (ActivityInfo) getIntent().getSerializableExtra("data");
        // m_type defaults to 1 and accept to false when the caller leaves them out; this screen
        // only passes them along.
        m_type = getIntent().getIntExtra("m_type", 1);

        accept = getIntent().getBooleanExtra("accept", false);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        getViewByIdToClick(R.id.btn_go_to_give_gifts);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_go_to_give_gifts:

                // Without a data item the button only closes this screen.
                if (data != null) {
                    Intent intent = new Intent(this, GiftSendActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("m_type", m_type);
                    intent.putExtra("accept", accept);
                    startActivity(intent);
                }
                finish();
                break;
        }

    }
}
