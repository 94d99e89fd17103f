// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): only download(...) is used by the app.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target on a background thread; callbacks run on the main thread.
     * The app passes false for autoResume and autoRename, so the file is always written afresh
     * under the given name. The system property dorletia.server replaces scheme and host.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        callBack.onStart();
        // Each download runs on a new thread of its own, unlike xUtils, which runs requests on a
        // shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    String address = url;
                    String server = System.getProperty("dorletia.server");
                    if (server != null && server.length() > 0) {
                        address = address.replaceFirst("^\\w+://[^/]+", server);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        throw new HttpException("HTTP " + code);
                    }
                    final long total = connection.getContentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    // The autoResume and autoRename flags are ignored: the target is always
                    // truncated and rewritten under its given name. In xUtils, true for autoResume
                    // continues a partial file and true for autoRename names the file from the
                    // response.
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    long last = 0;
                    try {
                        for (int n; (n = in.read(buffer)) > 0 && !handler.isCancelled(); ) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - last >= 300) {
                                last = now;
                                final long done = current;
                                MAIN.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!handler.isCancelled()) {
                                            callBack.onLoading(total, done, false);
                                        }
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    final long done = current;
                    final ResponseInfo<File> info = new ResponseInfo<File>(file);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler.isCancelled()) {
                                callBack.onCancelled();
                                return;
                            }
                            callBack.onLoading(total < 0 ? done : total, done, false);
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler.isCancelled()) {
                                callBack.onCancelled();
                            } else {
                                callBack.onFailure(error, error.getMessage());
                            }
                        }
                    });
                }
            }
        }).start();
        return handler;
    }
}
