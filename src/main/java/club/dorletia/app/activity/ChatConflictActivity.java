/*
 * Offers two exits that must be chosen, because back is ignored: btn_exit finishes every activity
 * tracked by AppManager and opens LoginActivity, and btn_relogin opens WelcomeActivity.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;

import club.dorletia.app.AppManager;
import club.dorletia.app.R;

public class ChatConflictActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conflict);
        initView();
    }

    @Override
    protected void initView() {
        getViewByIdToClick(R.id.btn_exit);
        getViewByIdToClick(R.id.btn_relogin);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_exit:
                AppManager.getAppManager().finishAllActivity();
                openActivity(LoginActivity.class);
                break;
            case R.id.btn_relogin:
                openActivity(WelcomeActivity.class);
                break;
        }
        // Runs after any click, including views that match no case, so this screen always closes
        // once it handles a click.
        finish();
    }

    @Override
    public void onBackPressed() {
        // back is disabled; the user must pick one of the buttons
    }
}
