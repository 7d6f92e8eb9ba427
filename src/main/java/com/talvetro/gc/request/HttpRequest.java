package com.talvetro.gc.request;

import com.talvetro.gc.DGCInternal;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP exchange: the request object, then the status code and body that excute() stores on
 * the instance. The same object is handed to onHttpComplete/onHttpFail as "the HttpRequest".
 */
public abstract class HttpRequest {
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * One client for all requests; its pooled connection manager is safe to use from the worker
     * threads of the shared pool.
     */
    private static CloseableHttpClient sClient;

    private HttpRequestBase mRequest;
    private CloseableHttpResponse mHttpResponse;
    private String mFinalUrl;
    private int mResponseCode;
    /**
     * The body after an exchange ("" when empty), or the error text after a failed one.
     */
    private Object mResponse;

    /**
     * A relative path such as "players/show" (no leading slash), or an absolute http(s) URL that is
     * used as given.
     */
    public abstract String getPath();

    /**
     * The request parameters. May be null, and values may be null (sent as empty values).
     */
    public abstract HashMap<String, String> getData();

    /**
     * "GET" or "POST".
     */
    public abstract String getMethod();

    /**
     * Selects the server base a relative path is put on: 1 events, 2 OAuth, anything else the
     * default API server.
     */
    protected int getRequetUrlIdentifier() {
        return 0;
    }

    private static synchronized CloseableHttpClient getClient() {
        if (sClient == null) {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
            manager.setMaxTotal(20);
            manager.setDefaultMaxPerRoute(10);
            sClient = HttpClients.custom().setConnectionManager(manager).build();
        }
        return sClient;
    }

    /**
     * The absolute URL the request is sent to. Computed once, so it is the same before and after
     * makeRequest(). For GET the parameters travel in the query string, e.g.
     * "http://host/api/players/show?player_id=p1".
     */
    public String getFinalUrl() {
        if (mFinalUrl == null) {
            String path = getPath();
            String url;
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                url = path;
            } else {
                url = DGCInternal.getInstance().getServerUrl(getRequetUrlIdentifier()) + "/" + path;
            }
            if ("GET".equalsIgnoreCase(getMethod())) {
                List<NameValuePair> pairs = toList(getData());
                if (pairs.size() > 0) {
                    url = url + (url.indexOf('?') < 0 ? "?" : "&")
                            + URLEncodedUtils.format(pairs, DEFAULT_CHARSET);
                }
            }
            mFinalUrl = url;
        }
        return mFinalUrl;
    }

    /**
     * The single request object, made on first use so headers can be added before it is sent. A
     * POST gets an HttpPost; its URL is set by excute().
     */
    protected HttpUriRequest getRequest() {
        if (mRequest == null) {
            if ("POST".equalsIgnoreCase(getMethod())) {
                mRequest = new HttpPost();
            } else {
                mRequest = new HttpGet();
            }
        }
        return mRequest;
    }

    /**
     * Sends the request and waits for the answer; status and body are kept on this object.
     */
    protected void excute() throws IOException, URISyntaxException {
        HttpRequestBase request = (HttpRequestBase) getRequest();
        try {
            request.setURI(new URI(getFinalUrl()));
            mHttpResponse = getClient().execute(request);
            mResponseCode = mHttpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = mHttpResponse.getEntity();
            mResponse = readEntity(entity);
        } catch (IOException e) {
            mResponse = String.valueOf(e);
            throw e;
        } catch (URISyntaxException e) {
            mResponse = String.valueOf(e);
            throw e;
        } catch (IllegalStateException e) {
            mResponse = String.valueOf(e);
            throw e;
        }
    }

    /**
     * Turns the body into the response object: text, decoded as UTF-8 unless the server names
     * another charset. An absent body gives "".
     */
    protected Object readEntity(HttpEntity entity) throws IOException {
        if (entity == null) {
            return "";
        }
        return EntityUtils.toString(entity, DEFAULT_CHARSET);
    }

    public Object getResponse() {
        return mResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Gives the connection back to the pool.
     */
    public void releaseResources() {
        if (mHttpResponse != null) {
            EntityUtils.consumeQuietly(mHttpResponse.getEntity());
            try {
                mHttpResponse.close();
            } catch (IOException e) {
            }
            mHttpResponse = null;
        }
    }

    /**
     * The parameters as name/value pairs; null gives an empty list and a null value an empty one.
     */
    protected List<NameValuePair> toList(HashMap<String, String> data) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (data == null) {
            return pairs;
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value));
        }
        return pairs;
    }
}
