// Stand-in for the excellence downloader (com.excellence.downloader.Downloader): file downloads in a
// thread pool, one connection per task (threadCount is not used). Callbacks run on the main thread.
// The system property dorletia.server replaces scheme and host of every url.
package com.excellence.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService executor;
    /** destroy() raises this; tasks started before it stop and report onCancel. */
    private static volatile int generation;

    /** Only the first call counts, as in the library. */
    public static synchronized void init(Context context, int parallelTaskCount, int threadCount) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, parallelTaskCount));
        }
    }

    public static synchronized void addTask(final File storeFile, final String url, final IListener listener) {
        if (executor == null) {
            throw new RuntimeException("Downloader not initialized!!!");
        }
        final int started = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (started != generation) {
                    return;
                }
                File temp = new File(storeFile.getPath() + ".tmp");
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
                        throw new DownloadError("HTTP " + code);
                    }
                    final long size = connection.getContentLength();
                    post(new Runnable() {
                        public void run() { listener.onPreExecute(size); }
                    });
                    if (storeFile.getParentFile() != null) {
                        storeFile.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    long begin = System.currentTimeMillis(), last = 0, done = 0;
                    byte[] buffer = new byte[8192];
                    try {
                        for (int n; (n = in.read(buffer)) > 0 && started == generation; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            long now = System.currentTimeMillis();
                            if (now - last >= 300) {
                                last = now;
                                final long d = done, speed = done * 1000 / Math.max(1, now - begin);
                                post(new Runnable() {
                                    public void run() {
                                        listener.onProgressChange(size, d);
                                        listener.onProgressChange(size, d, speed);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (started != generation) {
                        temp.delete();
                        post(new Runnable() {
                            public void run() { listener.onCancel(); }
                        });
                        return;
                    }
                    storeFile.delete();
                    if (!temp.renameTo(storeFile)) {
                        throw new DownloadError("cannot write " + storeFile);
                    }
                    post(new Runnable() {
                        public void run() { listener.onSuccess(); }
                    });
                } catch (Exception e) {
                    temp.delete();
                    final DownloadError error = e instanceof DownloadError ? (DownloadError) e : new DownloadError(e);
                    post(new Runnable() {
                        public void run() { listener.onError(error); }
                    });
                }
            }
        });
    }

    /** Stops every queued and running task; the downloader stays usable for new tasks. */
    public static void destroy() {
        generation++;
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
