/*
 * Turns a text value into one named multipart field. MultipartEntity calls addTo for each part, in
 * array order, on one shared builder.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A text form field, sent as text/plain in the given charset.
 */
public class StringPart extends Part {

    private final String mValue;
    private final String mCharset;

    public StringPart(String name, String value, String charset) {
        super(name);
        mValue = value;
        mCharset = charset;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        // The charset name is first looked up here, when the body is built, not in the
        // constructor.
        builder.addTextBody(getName(), mValue, ContentType.create("text/plain", mCharset));
    }
}
