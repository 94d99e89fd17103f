/*
 * Runs GET and multipart POST requests on a shared thread pool and delivers results to the main
 * thread. A progress dialog can be shown over the current activity while a request runs. The
 * worker reads the whole body as UTF-8, and a body means success while an exception means failure.
 * When the system property is set, read swaps the URL's scheme and host before connecting.
 */
package club.dorletia.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import club.dorletia.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程发出，在主线程回调 onStart → onFinished → onSuccess/onFailure。
 * 系统属性 dorletia.server (如 http://127.0.0.1:8080) 设置时替换每个请求的协议和主机。
 */
public class HttpUtil {
    /**
     * A cached pool starts threads as needed, so concurrent requests do not wait on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so results run on the UI thread whatever thread did the work.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * POST 一个 multipart 请求
     *
     * @param loadingMessage 不为null时显示加载框
     */
    public void send(String url, MyMultipartEntity params, String loadingMessage, OnHttpLoadListener listener) {
        params.toJson();
        request(url, params, loadingMessage, listener);
    }

    /**
     * GET 请求
     */
    public void sendGet(String url, String loadingMessage, OnHttpLoadListener listener) {
        request(url, null, loadingMessage, listener);
    }

    private void request(final String url, final MyMultipartEntity params, String loadingMessage, final OnHttpLoadListener listener) {
        // onStart and the dialog run on the caller's thread, which therefore must be the main
        // thread.
        listener.onStart();
        final ProgressDialog dialog = showLoading(loadingMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = read(url, params);
                } catch (Exception e) {
                    // Any failure, a non-2xx status included, becomes text such as
                    // "java.lang.Exception: HTTP 404", and body stays null.
                    error = e.toString();
                }
                final String result = body;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        listener.onFinished();
                        // An empty 2xx body is "" rather than null, so it still goes to onSuccess.
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(message);
                        }
                    }
                });
            }
        });
    }

    private ProgressDialog showLoading(String loadingMessage) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // There is no dialog without a message or without a live activity. The null return then
        // skips the later dismiss.
        if (loadingMessage == null || activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(loadingMessage);
        dialog.show();
        return dialog;
    }

    private static String read(String url, MyMultipartEntity params) throws Exception {
        String server = System.getProperty("dorletia.server");
        if (!StringUtils.isEmpty(server)) {
            // Everything up to the first slash after "://" is replaced, so only the path and query
            // of the original URL are kept.
            url = url.replaceFirst("^\\w+://[^/]+", server);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (params != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", params.getContentType());
            OutputStream out = connection.getOutputStream();
            params.writeTo(out);
            out.close();
        }
        int code = connection.getResponseCode();
        // Only statuses 200–299 count as success; 204 passes, while 301 or 500 throws.
        if (code / 100 != 2) {
            throw new Exception("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
