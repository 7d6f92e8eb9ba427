package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

/**
 * A multipart/form-data request body made of the given parts, in their order. The Content-Type
 * carries the boundary, and the length is known before sending.
 */
public class MultipartEntity extends HttpEntityWrapper {

    public MultipartEntity(Part[] parts, HttpParams params) {
        super(build(parts, params));
    }

    /**
     * The request's params are taken as the caller hands them; the builder makes the boundary.
     */
    private static org.apache.http.HttpEntity build(Part[] parts, HttpParams params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Part part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
