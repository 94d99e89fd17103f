/*
 * Login screen that allows phone sign-in only after the user agrees to the terms, and chains three
 * dialogs: sign-in, registration and password reset. The agree flag is loaded from preferences,
 * toggled by the checkbox icon and saved on each toggle; the phone button opens the sign-in dialog
 * only while the flag is true. Each dialog is created once and keeps its dismiss listener, and its
 * result code picks the next step. Sign-in result 1 logs in, 2 opens registration and 3 opens
 * reset, and a successful reset reopens sign-in. After a successful login, users who lack a photo
 * or nickname, and all newly registered users, go to first-time profile setup. Other logged-in
 * users go to the chat conversation list, and this screen finishes.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.listener.OnLoginListener;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.PhoneRegisterDialog;
import club.dorletia.app.view.PhoneSignInDialog;
import club.dorletia.app.view.ResetPasswordDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements RongIM.UserInfoProvider {

    TextView tv_terms;
    ImageView iv_terms;

    int try_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // Logs a Base64-encoded SHA digest of each certificate the app package is signed with;
            // if the package or algorithm lookup fails, nothing is logged and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(//获取包的签名
                    "club.dorletia.app",//当前APK的包名
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtil.print(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        // Loaded before initView, which picks the checkbox icon from it; on a first run with
        // nothing stored, the user counts as having agreed.
        agree = PreferenceUtils.getBoolean("agree", true);
        initView();
    }

    boolean agree = true;

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.ibtn_wechat_login);
        getViewByIdToClick(R.id.ibtn_phone_sign_in);
        tv_terms = (TextView) getViewByIdToClick(R.id.tv_terms);
        iv_terms = (ImageView) getViewByIdToClick(R.id.iv_terms);
        iv_terms.setImageDrawable(getResources().getDrawable(agree ? R.drawable.ic_filter_selection : R.drawable.ic_no_filter_selection));
        // Builds "read <terms> 及 <agreement>", where each title is a clickable span that covers
        // its whole text.
        tv_terms.setText(getString(R.string.text_read) + " ");
        SpannableString spannableString = new SpannableString(getString(R.string.text_vip_terms));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                // Type 1 opens the terms for text_vip_terms, type 2 the user agreement.
                bundle.putInt("terms_type", 1);
                openActivity(TermsActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the usual link colour and underline; only the text size
                // is changed on top of that.
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen.font1));
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_terms.append(spannableString);
        tv_terms.append(new SpannableString(" 及 "));
        spannableString = new SpannableString(getString(R.string.text_user_agreement));
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putInt("terms_type", 2);
                openActivity(TermsActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen.font1));
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_terms.append(spannableString);
        // Without LinkMovementMethod the spans are drawn, but taps on them are not delivered to
        // the ClickableSpans.
        tv_terms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ibtn_wechat_login:
                if (!agree) {
                    showLongToast(R.string.text_need_agree_terms);
                }
                break;
            case R.id.iv_terms:
                // Flips the flag and the icon together and saves the new value at once, so the
                // choice survives a restart.
                if (agree) {
                    agree = false;
                    iv_terms.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_filter_selection));
                } else {
                    agree = true;
                    iv_terms.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_selection));
                }
                PreferenceUtils.setBoolean("agree", agree);
                break;
            case R.id.ibtn_phone_sign_in:
                if (agree) {
                    showPhoneDialog();
                } else {
                    showLongToast(R.string.text_need_agree_terms);
                }
                break;
        }
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return null;
    }

    PhoneSignInDialog phoneSignInDialog;

    /**
     * 展示电话登录框
     */
    private void showPhoneDialog() {
        // Created once and reused, so the dismiss listener is attached only once and later calls
        // just show the same dialog again; the isShowing check keeps it from being shown twice.
        if (phoneSignInDialog == null) {
            phoneSignInDialog = new PhoneSignInDialog(this);
            phoneSignInDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Result codes: 1 means signed in, 2 means the user asked to register, 3 means
                    // the user asked to reset the password; any other value just closes the
                    // dialog.
                    if (phoneSignInDialog.getResult() == 1) {
                        //登录成功
                        login(true, new OnLoginListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onSuccess() {
                                AppContext.userid = null;
                                // A missing photo or nickname sends the user to first-time setup
                                // instead of the chat list; both paths finish this screen, so
                                // pressing back does not return to login.
                                if (StringUtils.isEmpty(AppContext.getUserInfo().getPhoto())
                                        || StringUtils.isEmpty(AppContext.getUserInfo().getNickname())) {
                                    openActivity(FirstLoginActivity.class);
                                    finish();
                                } else {
                                    Map<String, Boolean> map = new HashMap<>();
                                    map.put(Conversation.ConversationType.PRIVATE.getName(), false);
                                    RongIM.getInstance().startConversationList(LoginActivity.this, map);
                                    finish();
                                }
                            }
                        });
                    } else if (phoneSignInDialog.getResult() == 2) {
                        showRegisterDialog();
                    } else if (phoneSignInDialog.getResult() == 3) {
                        showResetPasswordDialog();
                    }
                }
            });
        }
        if (!phoneSignInDialog.isShowing()) {
            phoneSignInDialog.show();
        }
    }

    PhoneRegisterDialog phoneRegisterDialog;//手机号注册

    /**
     * 展示注册界面
     */
    private void showRegisterDialog() {
        // Same create-once pattern as the sign-in dialog; result 1 means a new account, which
        // always goes to first-time setup.
        if (phoneRegisterDialog == null) {
            phoneRegisterDialog = new PhoneRegisterDialog(this);
            phoneRegisterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (phoneRegisterDialog.getResult() == 1) {
                        openActivity(FirstLoginActivity.class);
                        finish();
                    }
                }
            });
        }
        if (!phoneRegisterDialog.isShowing()) {
            phoneRegisterDialog.show();
        }
    }

    ResetPasswordDialog resetPasswordDialog;//重置密码

    /**
     * 展示找回密码界面
     */
    private void showResetPasswordDialog() {
        // Result 1 returns to the sign-in dialog, reusing its existing instance and listener.
        if (resetPasswordDialog == null) {
            resetPasswordDialog = new ResetPasswordDialog(this);
            resetPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resetPasswordDialog.getResult() == 1) {
                        // The reset cleared the stored user: log in again with the new password.
                        showPhoneDialog();
                    }
                }
            });
        }
        if (!resetPasswordDialog.isShowing()) {
            resetPasswordDialog.show();
        }
    }
}
