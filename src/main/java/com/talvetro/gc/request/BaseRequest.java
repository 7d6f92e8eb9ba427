/*
 * Runs one game-center HTTP call off the UI thread and reports its outcome on it. makeRequest()
 * arms a timeout on the main-looper handler and hands the work to the shared pool. The worker
 * signs the request, builds the POST body, runs excute() and posts the result back through
 * onStateChanged(). On the main thread, onStateChanged() drops the result if the timeout has
 * already fired. Otherwise it calls onHttpComplete or onHttpFail, releases the connection and
 * disarms the timeout. The volatile canceled flag, shared by the timeout runnable and
 * onStateChanged(), makes sure each request reports only one outcome.
 */
package com.talvetro.gc.request;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.OAuthUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * A game-center request. makeRequest() arms a timeout on the main thread and runs the HTTP call on
 * the shared pool; the outcome comes back on the main thread through onStateChanged, so every
 * onSuccess/onFail runs on the UI thread.
 */
public abstract class BaseRequest extends HttpRequest {
    private static final String TAG = "BaseRequest";
    public static final String FAIL_MSG_HTTP_IO = "HTTP request IO error";

    /**
     * State codes passed to onStateChanged(); only their difference matters.
     */
    public static final int HTTP_COMPLETE = 12;
    public static final int HTTP_FAILED = 13;

    /**
     * Milliseconds, so the timeout fires 30 seconds after makeRequest() unless getDefaultTimeout()
     * is overridden.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 30000;

    /**
     * Set by makeRequest(); after that, both header setters throw, because the worker may already
     * be sending the request.
     */
    private boolean mIsRequestMade = false;
    /**
     * Both the timeout and the result posts run on the main looper, so they can never run at the
     * same time.
     */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final OAuthUtils mUtils = new OAuthUtils();

    /**
     * False keeps the player's token off the request (no Authorization header).
     */
    protected boolean needOAuth() {
        return true;
    }

    protected boolean parseJsonRequired() {
        return true;
    }

    public abstract void onFail(String errorMsg);

    protected int getDefaultTimeout() {
        return DEFAULT_REQUEST_TIMEOUT;
    }

    /**
     * Charset of the URL-encoded POST form.
     */
    public String getPostUrlEncoder() {
        return "utf-8";
    }

    protected void onHttpFail(HttpRequest request) {
        // After a failed excute(), the response holds the exception's text, so the log shows the
        // cause.
        LogUtil.e(TAG, String.valueOf(request.getResponse()));
        onFail(FAIL_MSG_HTTP_IO);
    }

    protected abstract void onHttpComplete(HttpRequest request);

    protected void onTimeout() {
        // For example, a path of "players/show" gives "Timeout to connect to players/show".
        onFail("Timeout to connect to " + getPath());
    }

    /**
     * addHeader keeps any earlier header with the same name, while setRequestHeader below replaces
     * it.
     */
    public final void addRequestHeader(String name, String value) {
        if (mIsRequestMade)
            throw new IllegalStateException("Must called before makeRequest()");

        getRequest().addHeader(name, value);
    }

    public final void setRequestHeader(String name, String value) {
        if (mIsRequestMade)
            throw new IllegalStateException("Must called before makeRequest()");

        getRequest().setHeader(name, value);
    }

    protected void markCanceled() {
        canceled = true;
    }

    /**
     * Written by the timeout on the main thread and read in onStateChanged(). A reply that arrives
     * after the timeout is ignored, so onFail is not called a second time.
     */
    private volatile boolean canceled = false;

    protected boolean isCanceled() {
        return canceled;
    }

    protected Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before onTimeout(), so a result that has already been posted behind
            // this runnable is skipped.
            markCanceled();
            onTimeout();
        }
    };

    public final void makeRequest() {
        mIsRequestMade = true;
        // The timeout is armed before the pool check. When no pool exists, nothing is sent, and
        // only onTimeout() reports, after the delay.
        sHandler.postDelayed(mTimeoutRunnable, getDefaultTimeout());
        ThreadPoolExecutor executor = DGCInternal.getInstance().getPoolExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                    // Signed with the player's token only when this request wants it and no
                    // Authorization header was set by hand (the OAuth handshake sets its own).
                    if (needOAuth() && DGCInternal.getInstance().isAuthorized()
                            && !getRequest().containsHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER)) {
                        // The parameters are built once and then signed and written into the
                        // header, so the timestamp and nonce in the header match the ones that
                        // were signed.
                        addOAuthHeader(generateOAuthParams());
                    }

                    // A GET needs no body, because its parameters are already in the query string
                    // from getFinalUrl().
                    if ("POST".equalsIgnoreCase(getMethod())) {
                        HttpPost post = (HttpPost) getRequest();
                        String mimeType = getMIMEType();
                        byte[] uploadData = getUploadData();
                        // Multipart is used only when both a MIME type and upload data are given:
                        // one text part per form field (none when getData() is null), then the file.
                        if (mimeType != null && uploadData != null) {
                            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                            ContentType text = ContentType.create("text/plain", "utf-8");
                            HashMap<String, String> map = getData();
                            if (map != null) {
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    String value = entry.getValue();
                                    // A null value is sent as an empty text part, the same way
                                    // toList() handles it.
                                    builder.addTextBody(entry.getKey(), value == null ? "" : value, text);
                                }
                            }
                            String key = getUploadKey();
                            // The upload key names both the form field and the file name of the
                            // part.
                            builder.addBinaryBody(key, uploadData, ContentType.parse(mimeType), key);
                            post.setEntity(builder.build());
                        } else {
                            List<NameValuePair> pairs = toList(getData());
                            // A POST without parameters is sent with no entity at all.
                            if (pairs.size() > 0) {
                                try {
                                    // If the charset is unknown, the exception is caught and the
                                    // POST goes out without a body.
                                    post.setEntity(new UrlEncodedFormEntity(pairs, getPostUrlEncoder()));
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    }

                    try {
                        excute();
                        // Only the post to the main thread happens here; callbacks never run on
                        // the worker.
                        onStateChanged(BaseRequest.this, HTTP_COMPLETE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            HttpUriRequest request = getRequest();
                            if (request != null) {
                                // On an IO error, the exchange is aborted before the failure is
                                // reported.
                                request.abort();
                            }
                        } catch (UnsupportedOperationException e1) {
                        }
                        onStateChanged(BaseRequest.this, HTTP_FAILED);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        onStateChanged(BaseRequest.this, HTTP_FAILED);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        onStateChanged(BaseRequest.this, HTTP_FAILED);
                    }
                }
            });
        }
    }

    protected void onStateChanged(final HttpRequest request, final int state) {
        sHandler.post(new Runnable() {
            public void run() {
                // Cancellation means onTimeout() has already reported, so this result is dropped.
                if (isCanceled())
                    return;

                if (HTTP_COMPLETE == state) {
                    onHttpComplete(request);
                    // The body is already held in the response object, so the connection can go
                    // back to the pool right after the callback.
                    request.releaseResources();
                } else if (HTTP_FAILED == state) {
                    onHttpFail(request);
                    request.releaseResources();
                }

                // This runs on the same thread as the timeout, so the timeout cannot fire between
                // handling the result and this removal.
                sHandler.removeCallbacks(mTimeoutRunnable);
            }
        });
    }

    /**
     * The oauth_* fields of one signature: the timestamp and nonce put into the header must be the
     * ones that were signed, so both come from one call.
     */
    protected HashMap<String, String> generateOAuthParams() {
        DGCInternal dgc = DGCInternal.getInstance();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(OAuthUtils.OAUTH_CONSUMER_KEY, dgc.getConsumerKey());
        data.put(OAuthUtils.OAUTH_TOKEN, dgc.getAccessToken());
        data.put(OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD);
        // Each call makes a fresh timestamp and nonce, so every signed request is unique.
        data.put(OAuthUtils.OAUTH_TIMESTAMP, mUtils.generateTimestamp());
        data.put(OAuthUtils.OAUTH_NONCE, mUtils.generateNonce());
        data.put(OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION_1_0);
        return data;
    }

    /**
     * Signs the method, final URL and the given fields with the consumer secret and the player's
     * token secret, and adds the Authorization header. On any exception the request goes out
     * unsigned.
     */
    protected void addOAuthHeader(HashMap<String, String> data) {
        DGCInternal dgc = DGCInternal.getInstance();
        try {
            // The signature covers getFinalUrl(), which for a GET includes the query string. It is
            // computed once, so the signed URL is the one that is sent.
            String signature = mUtils.sign(getMethod(), getFinalUrl(), data, dgc.getConsumerSecret(),
                    dgc.getAccessTokenSecret());
            String auth = OAuthUtils.prepareOAuthHeader(
                    OAuthUtils.OAUTH_CONSUMER_KEY, data.get(OAuthUtils.OAUTH_CONSUMER_KEY),
                    OAuthUtils.OAUTH_TOKEN, data.get(OAuthUtils.OAUTH_TOKEN),
                    OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD,
                    OAuthUtils.OAUTH_SIGNATURE, signature,
                    OAuthUtils.OAUTH_TIMESTAMP, data.get(OAuthUtils.OAUTH_TIMESTAMP),
                    OAuthUtils.OAUTH_NONCE, data.get(OAuthUtils.OAUTH_NONCE),
                    OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION_1_0);
            // The check in makeRequest() has already ruled out an Authorization header set by
            // hand, so only one is present.
            getRequest().addHeader(OAuthUtils.HTTP_AUTHORIZATION_HEADER, auth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMIMEType() {
        // With the default null, a POST is URL-encoded; multipart needs a subclass that overrides
        // both this and getUploadData().
        return null;
    }

    public byte[] getUploadData() {
        return null;
    }

    /**
     * Name of the file part of a multipart body.
     */
    public String getUploadKey() {
        return "file";
    }
}
