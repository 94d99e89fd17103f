/*
 * Settings menu whose rows open sub-screens for notices, security, blocklist, help and update
 * check. Cache cleaning and sign-out first show a confirmation dialog through DialogUtil, and they
 * act only in its yes callback.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;

import club.dorletia.app.AppContext;
import club.dorletia.app.AppManager;
import club.dorletia.app.GuideActivity;
import club.dorletia.app.R;
import club.dorletia.app.utils.DialogUtil;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.ll_setting_notice);
        getViewByIdToClick(R.id.ll_setting_securify);
        getViewByIdToClick(R.id.ll_setting_blocklist);
        getViewByIdToClick(R.id.ll_setting_help);
        getViewByIdToClick(R.id.ll_setting_update);
        getViewByIdToClick(R.id.ll_setting_cleaning);
        getViewByIdToClick(R.id.btn_sign_out);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_setting_notice:
                openActivity(SettingNoticeActivity.class);
                break;
            case R.id.ll_setting_securify:
                openActivity(SettingSecurifyActivity.class);
                break;
            case R.id.ll_setting_help:
                openActivity(GuideActivity.class);
                break;
            case R.id.ll_setting_update:
                openActivity(CheckUpdateActivity.class);
                break;
            case R.id.ll_setting_cleaning:

                // AppContext.cleanFile runs only after the user confirms the dialog.
                DialogUtil.showCommonDialog(this, getString(R.string.dialog_cleaning), new DialogUtil.OnYesListener() {
                    @Override
                    public void onYes() {
                        AppContext.cleanFile();
                    }
                });
                break;
            case R.id.btn_sign_out:
                // On confirm, it logs out of the RongIM chat session and opens the login screen.
                // It then clears the static user id, closes the tracked activities through
                // AppManager and clears the saved user info, in that order.
                DialogUtil.showCommonDialog(this, getString(R.string.dialog_sign_out), new DialogUtil.OnYesListener() {
                    @Override
                    public void onYes() {
                        RongIM.getInstance().logout();
                        openActivity(LoginActivity.class);
                        AppContext.userid = null;
                        AppManager.getAppManager().finishAllActivity();
                        AppContext.clearUserInfo();
                    }
                });

                break;
            // The braces only scope this case. The break after them still ends the switch.
            case R.id.ll_setting_blocklist: {
                openActivity(BlackListActivity.class);
            }
            break;
            default:
                break;
        }

    }

}
