/*
 * Turns an in-memory byte source into one named multipart field. MultipartEntity calls addTo for
 * each part, in array order, on one shared builder.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A file field, sent as application/octet-stream under the source's file name.
 */
public class FilePart extends Part {

    private final ByteArrayPartSource mSource;

    public FilePart(String name, ByteArrayPartSource source) {
        super(name);
        mSource = source;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        // The source is first read here, so a null source surfaces only when the body is built.
        builder.addBinaryBody(getName(), mSource.getBytes(), ContentType.APPLICATION_OCTET_STREAM,
                mSource.getFileName());
    }
}
