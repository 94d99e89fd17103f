/* Stand-in for xUtils 2's StringBody: a UTF-8 text part. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringBody implements ContentBody {
    private final byte[] content;

    public StringBody(String text) throws UnsupportedEncodingException {
        content = text.getBytes("UTF-8");
    }

    public String getFilename() {
        return null;
    }

    public String getMimeType() {
        return "text/plain; charset=UTF-8";
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
