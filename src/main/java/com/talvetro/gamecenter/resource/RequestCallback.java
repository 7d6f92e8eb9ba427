package com.talvetro.gamecenter.resource;

/**
 * Common parent of the resource callbacks: each sub-interface declares its own onSuccess, and all
 * share this single failure callback (called on the UI thread).
 */
public interface RequestCallback {
    void onFail(String failMsg);
}
