/*
 * Declares no failure callback; only onSuccess marks a completed login.
 */
package club.dorletia.app.listener;

/**
 * 登录过程的回调 (BaseActivity.login)
 */
public interface OnLoginListener {

    void onStart();

    void onFinished();

    /**
     * 登录成功，用户信息已保存到 AppContext
     */
    void onSuccess();
}
