/*
 * A callback base for an HTTP load: start, finish and cancel default to doing nothing, while
 * success and failure must be implemented.
 */
package club.dorletia.app.utils;

public abstract class OnHttpLoadListener {
    // 开始
    public void onStart() {

    }

    // 结束
    public void onFinished() {

    }

    // 取消
    public void onCancelled() {

    }

    // 成功
    public abstract void onSuccess(String s);

    // 失败
    public abstract void onFailure(String s);
}
