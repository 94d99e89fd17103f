// Stand-in for the excellence downloader (com.excellence.downloader.utils.IListener): task callbacks, main thread.
package com.excellence.downloader.utils;

import com.excellence.downloader.exception.DownloadError;

public interface IListener {
    void onPreExecute(long fileSize);

    void onProgressChange(long fileSize, long downloadedSize);

    void onProgressChange(long fileSize, long downloadedSize, long speed);

    void onCancel();

    void onError(DownloadError error);

    void onSuccess();
}
