// Stand-in for the excellence downloader (com.excellence.downloader.exception.DownloadError): a failed task.
package com.excellence.downloader.exception;

public class DownloadError extends Exception {
    public DownloadError(String message) {
        super(message);
    }

    public DownloadError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
