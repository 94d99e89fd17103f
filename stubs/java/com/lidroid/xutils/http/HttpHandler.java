// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): the handle of a running download.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    /** Stops the download; the callback then gets onCancelled instead of onSuccess/onFailure. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
