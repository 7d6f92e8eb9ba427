package com.talvetro.gc.social.api;

import java.util.List;

/**
 * The calls a social platform offers once its access token is in OAuthConstant. Callbacks run on
 * the main thread.
 */
public abstract class SocialProx {

    /**
     * The platform's name, as given to OAuthConstant.setCurWeibo, e.g. "sina".
     */
    public abstract String getApiType();

    /**
     * Posts a status text. cb may be null when the caller does not need the outcome.
     */
    public abstract void postMessage(String text, PostMessageCallback cb);

    public interface GetUserCallback extends RequestCallback {
        void onSuccess(User user);
    }

    public interface GetFriendIdsCallback extends RequestCallback {
        void onSuccess(List<String> friendIds);
    }

    /**
     * The list is an ArrayList.
     */
    public interface GetFriendsCallback extends RequestCallback {
        void onSuccess(List<User> result);
    }

    public interface PostMessageCallback {
        void onSuccess();

        void onFail(String msg);
    }
}
