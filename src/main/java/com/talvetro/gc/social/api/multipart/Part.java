package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * One named part of a multipart/form-data body.
 */
public abstract class Part {

    private final String mName;

    protected Part(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Adds this part to the body being built.
     */
    abstract void addTo(MultipartEntityBuilder builder);
}
