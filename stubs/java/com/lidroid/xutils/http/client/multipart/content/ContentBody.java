/* Stand-in for xUtils 2's ContentBody: one part of a multipart body. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {
    String getFilename();

    String getMimeType();

    void writeTo(OutputStream out) throws IOException;
}
