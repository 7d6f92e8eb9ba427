package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

/**
 * A multipart/form-data request body made of the given parts, in their order. The Content-Type
 * carries the boundary, and the length is known before sending.
 */
public class MultipartEntity extends HttpEntityWrapper {

    /**
     * Request parameter that fixes the boundary; without it a random one is made.
     */
    private static final String MULTIPART_BOUNDARY = "http.method.multipart.boundary";

    public MultipartEntity(Part[] parts, HttpParams params) {
        super(build(parts, params));
    }

    private static org.apache.http.HttpEntity build(Part[] parts, HttpParams params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        Object boundary = params == null ? null : params.getParameter(MULTIPART_BOUNDARY);
        if (boundary != null) {
            builder.setBoundary(boundary.toString());
        }
        for (Part part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
