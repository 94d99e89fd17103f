/*
 * Stand-in for xUtils 2's MultipartEntity (com.lidroid.xutils), which no registry serves:
 * a real multipart/form-data body with only the members the app calls.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity {
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<>();
    private final List<ContentBody> bodies = new ArrayList<>();

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    /**
     * Gives the header value as a String; the xUtils entity, an HttpEntity, returns a Header here.
     */
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            ContentBody body = bodies.get(i);
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\""
                    + (body.getFilename() != null ? "; filename=\"" + body.getFilename() + "\"" : "")
                    + "\r\nContent-Type: " + body.getMimeType() + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            body.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
