/*
 * Sends an HTTP request on the pool executor from DGCInternal and reports its outcome on the main
 * thread. makeRequest arms a timeout, then on a worker thread signs the request when an access
 * token is ready, builds a multipart or URL-encoded body for POST, executes it and posts
 * HTTP_COMPLETE or HTTP_FAILED to onStateChanged. The timeout and the result both run on the main
 * looper and share the canceled flag, so a subclass sees either onTimeout or one of onHttpComplete
 * and onHttpFail, not both.
 */
package com.talvetro.gc.social.api;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.api.multipart.ByteArrayPartSource;
import com.talvetro.gc.social.api.multipart.FilePart;
import com.talvetro.gc.social.api.multipart.MultipartEntity;
import com.talvetro.gc.social.api.multipart.Part;
import com.talvetro.gc.social.api.multipart.StringPart;
import com.talvetro.gc.social.net.OAuthConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class BaseRequest extends HttpRequest{
	private static final String TAG = "BaseRequest";
	public static final String FAIL_MSG_PARSE_JSON = "Parse JSON object error";
	public static final String FAIL_MSG_PARSE_SERVER_ERROR = "Parse ServerError object error";
	public static final String FAIL_MSG_HTTP_IO = "HTTP request IO error";
	public static final String FAIL_MSG_TIMEOUT = "HTTP timeout error";

	public static final int HTTP_COMPLETE = 12;
	public static final int HTTP_FAILED = 13;
	
	/**
	 * Milliseconds, so a request times out after 30 seconds unless getDefaultTimeout is
	 * overridden.
	 */
	private static final int DEFAULT_REQUEST_TIMEOUT = 30000;

	private boolean mIsRequestMade = false;
	/**
	 * Shared by every request; timeout and result callbacks run on the UI thread through it.
	 */
	protected static final Handler sHandler = new Handler(Looper.getMainLooper());
	protected abstract void addOAuthHeader(HashMap<String, String> data);
	protected abstract HashMap<String, String> generateOAuthParams();
	
	protected boolean needOAuth(){
	    return true;
	}
	protected boolean parseJsonRequired(){
        return true;
    }
	
	public abstract void onFail(String errorMsg);
	
	protected int getDefaultTimeout(){
		return DEFAULT_REQUEST_TIMEOUT;
	}
	
	protected void onHttpFail(HttpRequest newHttpRequest) {
		LogUtil.e(TAG, newHttpRequest.getResponse().toString());
		onFail(FAIL_MSG_HTTP_IO);
		
	}

	protected abstract void onHttpComplete(HttpRequest newHttpRequest);
	
	
	protected void onTimeout(){
		onFail("Timeout to connect to " + getPath());
	}
	/**
	 * Headers go directly onto the underlying request, so they must be added before makeRequest;
	 * once it has run, both setters throw IllegalStateException.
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
	protected void markCanceled(){
		canceled = true;
	}
	private volatile boolean canceled = false;
	protected boolean isCanceled(){
		return canceled;
	}
    /**
     * Posted by makeRequest; it sets canceled first so a result that arrives later is dropped in
     * onStateChanged, then reports the timeout.
     */
    protected Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
        	markCanceled();
        	onTimeout();
        }
    };

    public final void makeRequest() {
    	mIsRequestMade = true;
        // The timer starts before the executor is checked, so with no executor nothing is sent and
        // the request ends only through onTimeout.
        sHandler.postDelayed(mTimeoutRunnable, getDefaultTimeout());
        ThreadPoolExecutor executor = DGCInternal.getInstance().getPoolExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                	// Parameters are generated and signed on the worker for each send; without a
                	// ready token the request goes out unsigned.
                	if (OAuthConstant.getInstance().isAccessTokenReady()){
                    	addOAuthHeader(generateOAuthParams());
                	}
                	
            		if ("POST".equalsIgnoreCase(getMethod())){
            			HttpPost post = (HttpPost)getRequest();
            			String mimeType = getMIMEType();
            			byte[] uploadData = getUploadData();
            			// Multipart is used only when both a MIME type and upload bytes are
            			// supplied; otherwise getData is sent form-encoded.
            			if (mimeType != null && uploadData != null){
            				HashMap<String,String> map = getData();
            				Set<String> set = map.keySet();
            				Iterator<String> iterator = set.iterator();
            				int size = set.size();
            				
            				// One slot per form field plus one for the file: two fields fill
            				// parts[0] and parts[1] with strings and parts[2] with the file.
            				Part[] parts = new Part[size + 1];
            				
            				int index = 0;
            				while (iterator.hasNext()){
            					String key = iterator.next();
            					parts[index++] = new StringPart(key, map.get(key), "utf-8");
            				}
            				
            				String key = getUploadKey();
            				ByteArrayPartSource baps = new ByteArrayPartSource(key, uploadData);
            				parts[size] = new FilePart(key, baps);

							MultipartEntity mpe = new MultipartEntity(parts, post.getParams());
            				post.setEntity(mpe);

            			}else{
            				List pairs = toList(getData());
                			// An empty field list leaves the POST without a body; an
                			// UnsupportedEncodingException for utf-8 is ignored.
                			if (pairs.size() > 0){
    	            			try {
    								post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
    							} catch (UnsupportedEncodingException e) {
    							}
                			}
            			}
            		}
                	
                    try {
                        excute();
                        onStateChanged(BaseRequest.this, HTTP_COMPLETE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            // After an IO error the request is aborted before failure is reported;
                            // UnsupportedOperationException from abort is ignored.
                            HttpUriRequest request = getRequest();
                            if (request != null) {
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
    
    /**
     * Runs on the main thread. A request already canceled by the timeout gets no callback and
     * skips releaseResources. Otherwise the matching handler runs, releaseResources follows it,
     * and the pending timeout is removed so onTimeout cannot fire afterwards.
     */
    protected void onStateChanged(final HttpRequest request, final int state) {
        sHandler.post(new Runnable() {
            public void run() {
                if (isCanceled())
                    return;
                
                if (HTTP_COMPLETE == state) {
                    onHttpComplete(request);
                    request.releaseResources();
                } else if (HTTP_FAILED == state) {
                    onHttpFail(request);
                    request.releaseResources();
                }
                
                sHandler.removeCallbacks(mTimeoutRunnable);
                
            }
        });
    }
    
    
    /**
     * These defaults return null, which keeps makeRequest on the form-encoded path; an upload
     * subclass overrides getMIMEType and getUploadData, and getUploadKey names the file part.
     */
    public String getMIMEType(){
    	return null;
    }
    public byte[] getUploadData(){
    	return null;
    }
    
    public String getUploadKey(){
    	return null;
    }
	
}
