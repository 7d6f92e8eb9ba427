/*
 * Base for Sina Weibo API calls. Construction marks sina as the current weibo in OAuthConstant,
 * and generateOAuthParams and addOAuthHeader sign each send with OAuth 1.0 HMAC-SHA1.
 * onHttpComplete passes a 200 body to onSuccess and any other status's message to onFail. When the
 * error field of the body contains 40072 and a Sina player is known, that account is also unbound,
 * with callbacks that ignore the outcome.
 */
package com.talvetro.gc.social.api;

import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.OAuthUtils;
import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOAuthUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SinaWeiboBaseRequest extends BaseRequest {
	private static final String TAG = "SinaWeiboBaseRequest";
	protected static final int OK = 200;
    private static final int BAD_REQUEST = 400;//请求数据不合法，或者超过请求频率限制
    private static final int FORBIDDEN = 403;//拒绝服务，验证失败
    private static final int INTERNAL_SERVER_ERROR = 500;//内部出错请稍后再试
    private static final int BAD_GATEWAY = 502;//微博接口API关闭或正在升级
	private static final int SERVICE_UNAVAILABLE = 503;//服务端资源不可用
	
	private static final int NOT_AUTHORIZED = 401;//授权失败请稍候再试
	private static final int NOT_FOUND = 404;//请求的资源不存在
	private static final int NOT_ACCEPTABLE = 406;//Returned by the Search API when an invalid format is specified in the request.
	private static final int NOT_MODIFIED = 304;//未改变
	
	/**
	 * Supplies the timestamp, nonce and signature for this request.
	 */
	private SinaWeiboOAuthUtils mUtils = new SinaWeiboOAuthUtils();

	public SinaWeiboBaseRequest(){
		OAuthConstant.getInstance().setCurWeibo("sina");
	}
	/**
	 * Maps a status to a user message; 304 yields null and any unlisted code, such as 200 or 429,
	 * yields an empty string, so onFail can receive null or empty text.
	 */
	protected static String getCause(int statusCode){
        String cause = null;
        switch(statusCode){
            case NOT_MODIFIED:
                break;
            case BAD_REQUEST:
                cause = "请求数据不合法，或者超过请求频率限制";
                break;
            case FORBIDDEN:
                cause = "验证失败,用户名或者密码错误";
                break;
            case NOT_FOUND:
                cause = "请求的资源不存在";
                break;
            case NOT_AUTHORIZED:
                cause = "授权失败，请稍候再试！";
                break;
            case NOT_ACCEPTABLE:
                cause = "Returned by the Search API when an invalid format is specified in the request.";
                break;
            case INTERNAL_SERVER_ERROR:
                cause ="服务器内部错误，请稍候再试";
                break;
            case BAD_GATEWAY:
                cause ="微博接口API关闭或正在升级";
                break;
            case SERVICE_UNAVAILABLE:
                cause = "服务端资源不可用";
                break;
            default :
                cause = "";
        }
        return cause;
    }
	/**
	 * Receives the raw response body; nothing is parsed here.
	 */
	protected abstract void onSuccess(String json);
	
	@Override
	protected void onHttpComplete(HttpRequest newHttpRequest) {
		int code = newHttpRequest.getResponseCode();
		if (code == OK){
			onSuccess((String)newHttpRequest.getResponse());
		}else{
			// onFail is called before the error body is inspected, so any unbind starts after the
			// failure has been reported.
			onFail(getCause(code));
			
			// parseErrorJson gives null for a non-JSON body or one without an error key, which
			// skips the unbind.
			String error = parseErrorJson((String)newHttpRequest.getResponse());
			if (error != null && error.contains("40072") && DGCInternal.getInstance().getCurPlayerSinaInfo() != null){
				SocialConnection.unbindSinaAccount(DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId, new SocialConnection.SCCallback() {
					
					@Override
					public void onSuccess(SocialConnection socialConnection) {
						
					}
					
					@Override
					public void onFail(String failMsg) {
						
					}
				});
			}
		}
	}
	
	private String parseErrorJson(String json){
		String error =  null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			error = jsonObject.getString("error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}
	
	/**
	 * Overrides the base logging with a fixed network-error message; the response is not read.
	 */
	@Override
	protected void onHttpFail(HttpRequest newHttpRequest) {
		onFail("网络错误，请稍候再试!");
	}
	
	@Override
	protected void addOAuthHeader(HashMap<String, String> data) {
		// Signing uses the consumer secret and the access-token secret, both read when the request
		// is sent.
		String consumerSecret = SinaWeiboProx.CONSUMER_SECRET;
		String tokenSecret = OAuthConstant.getInstance().getAccessTokenSecret();
	    String accessToken = OAuthConstant.getInstance().getAccessToken();

		
		String signature;
		try {
			// The signature covers the same map whose timestamp and nonce go into the header, so
			// both must come from one generateOAuthParams() call. On any exception, the request
			// goes out without an Authorization header.
			signature = mUtils.sign(getMethod(), getFinalUrl(), data, consumerSecret, tokenSecret);
			// The header repeats the signed map's values except source, which is signed but not
			// placed in the header.
			String auth = OAuthUtils.prepareOAuthHeader(                    
			    "oauth_consumer_key", SinaWeiboProx.CONSUMER_KEY,
			    "oauth_token", accessToken,
			    "oauth_signature_method", "HMAC-SHA1",
			    "oauth_signature", signature,
			    "oauth_timestamp", data.get("oauth_timestamp"),
			    "oauth_nonce", data.get("oauth_nonce"),
			    "oauth_version", "1.0");
	
			getRequest().addHeader(
			                "Authorization",
			                auth);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	
	
	}

	/**
	 * Called once per send by makeRequest, whose map goes straight to addOAuthHeader; each call
	 * draws a fresh timestamp and nonce from mUtils.
	 */
	@Override
	protected HashMap<String, String> generateOAuthParams() {
		String consumerKey = SinaWeiboProx.CONSUMER_KEY;
	    String accessToken = OAuthConstant.getInstance().getAccessToken();

		String timeStamp = mUtils.generateTimestamp();
		String nonce = mUtils.generateNonce();
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("oauth_consumer_key", consumerKey);
		data.put("oauth_token", accessToken);
		data.put("oauth_signature_method", "HMAC-SHA1");
		data.put("oauth_timestamp", timeStamp);
		data.put("oauth_nonce", nonce);
		data.put("oauth_version", "1.0");
		// source repeats the consumer key as an extra signed parameter.
		data.put("source", consumerKey);
		return data;
	}

}
