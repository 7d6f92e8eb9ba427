/*
 * Client calls to the game center's social-connection endpoints, plus the data model for one
 * connection. Each static method builds an anonymous UpdateRequest or JsonRequest, then calls
 * makeRequest. That request's getPath, getData and getParserType supply the endpoint, the form
 * fields and the parser type. Results reach the caller through an optional SCCallback or
 * ListCallback. The Sina bind and unbind calls also update the Sina record and the current
 * player's bound flag, both held by DGCInternal. getResourceClass describes the source and
 * identifier fields so generic property code can create and fill SocialConnection objects.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.api.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SocialConnection extends Property {

	private static final long serialVersionUID = -2597851158175477111L;

	/**
	 * Filled through the StringProperty accessors registered under "source" and "identifier" in
	 * getResourceClass.
	 */
	public String source;
	public String identifier;
	
	/**
	 * These keys serve both as request form field names and as the property keys in
	 * getResourceClass, so renaming one changes both uses.
	 */
	private static final String KEY_SOURCE = "source";
	private static final String KEY_ID = "identifier";
	
	public static final String CLASS_NAME = "SocialConnection";
	
	/**
	 * Failures arrive through onFail inherited from RequestCallback, as the request bodies below
	 * call it on these callbacks.
	 */
	public interface SCCallback extends RequestCallback{
		public void onSuccess(SocialConnection socialConnection);
	}
	
    public interface ListCallback extends RequestCallback{
		public void onSuccess(List<SocialConnection> scList);
	}
    
    /**
     * onSuccess and onFail are empty, so the caller learns neither the result nor any error.
     */
    public static final void importFriends(final String source,final ArrayList<String> identifiers){
    	new UpdateRequest() {
			
			@Override
			public void onSuccess(Object data) {
				
			}
			
			@Override
			public void onFail(String msg) {
				
			}
			
			@Override
			public String getPath() {
				return "socialconnections/import_friends";
			}
			
			@Override
			public int getParserType() {
				return 0;
			}
			
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(KEY_SOURCE, source);
				// Keys are friends[n], with n from indexOf; for ids ["a","b"] this gives
				// friends[0]=a and friends[1]=b. A repeated id finds its first position, so the
				// map holds one entry per distinct id.
				for(String id : identifiers){
					data.put("friends["+identifiers.indexOf(id)+"]", id);
				}
				return data;
			}

			// The reply is not parsed as JSON, and onSuccess never reads it.
			@Override
			protected boolean parseJsonRequired() {
				return false;
			};
		}.makeRequest();
    }
	
	public static final void getSocialConnections(final ListCallback callback){
		new JsonRequest() {
			
			@Override
			public void onSuccess(Object data) {
				// The cast assumes the TYPE_SOCIAL_CONN_ARRAY parser chosen in getParserType
				// yields a List of SocialConnection; with a null callback the result is dropped.
				if(callback!=null)
				callback.onSuccess((List<SocialConnection>)data);
			}
			
			@Override
			public void onFail(String msg) {
				if(callback!=null)
				callback.onFail(msg);
			}
			
			@Override
			public String getPath() {
				return "socialconnections";
			}
			
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN_ARRAY;
			}
			
			@Override
			public HashMap<String, String> getData() {
				// The list request sends no form fields.
				return null;
			}
		}.makeRequest();
	}
	/**
	 * 绑定第三方帐号，例如QQ、新浪微博、Facebook等
	 * @param identifier
	 * @param source
	 * @param callback
	 */
	public static final void bindSocialAccount(final String identifier, final String source,final SCCallback callback){
		
		// The parameters are built once, before the request is made, and getData hands back that
		// same map.
		final HashMap<String, String> params = new HashMap<String, String>(); 
		params.put(KEY_SOURCE, source);
		params.put(KEY_ID, identifier);
		
		new UpdateRequest() {
			
			@Override
			public void onSuccess(Object data) {
				if(callback!=null)callback.onSuccess((SocialConnection)data);
			}
			
			@Override
			public void onFail(String msg) {
				if(callback!=null)callback.onFail(msg);
			}
			
			@Override
			public String getPath() {
				return "socialconnections/bind";
			}
			
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN;
			}
			
			@Override
			public HashMap<String, String> getData() {
				return params;
			}
		}.makeRequest();
		
	}
	
	/**
	 * Escapes the value as JSON does (quotes, backslashes and control characters), so it fits
	 * inside a JSON string literal.
	 */
	private static String escapeJson(Object value){
		// quote wraps the text in double quotes and the substring drops them again; a"b becomes
		// "a\"b", then a\"b. A null value becomes the text null through String.valueOf.
		String text = JSONObject.quote(String.valueOf(value));
		return text.substring(1, text.length() - 1);
	}
	
	public static final void importSinaFriends(final ArrayList<User> userList){
		// An empty list sends no request; a null list throws NullPointerException here.
		if(userList.size()>0){
			new UpdateRequest() {
				
				@Override
				public void onSuccess(Object data) {
				}
				@Override
				public void onFail(String msg) {
				}
				@Override
				public String getPath() {
					return "socialconnections/import_sina_friends";
				}
				@Override
				public int getParserType() {
					return 0;
				}
				@Override
				public HashMap<String, String> getData() {
					HashMap<String, String> data = new HashMap<String, String>();
					StringBuffer sb = new StringBuffer();
					sb.append("[");
					// Builds a JSON array of [id, name, image url] triples, with a comma after
					// every triple except the last; two users give
					// [["1","n1","u1"],["2","n2","u2"]]. The name and image url pass through
					// escapeJson.
					for(int i=0;i<userList.size();i++){
						User user = userList.get(i);
						if(i==userList.size()-1){
							sb.append("[\""+user.user_id+"\",\""+escapeJson(user.user_name)+"\",\""+escapeJson(user.user_image_url)+"\"]");
						}else{
							sb.append("[\""+user.user_id+"\",\""+escapeJson(user.user_name)+"\",\""+escapeJson(user.user_image_url)+"\"],");
						}
					}
					sb.append("]");
					// The whole array is sent as one string in the single friends form field.
					data.put("friends", sb.toString());
					return data;
				}
				
				@Override
				protected boolean parseJsonRequired() {
					return false;
				};
			}.makeRequest();
		}
	}
	
	
	/**
	 * 绑定新浪微博帐号
	 * @param sina_id
	 * @param sina_avartar_url
	 * @param sina_screen_name
	 * @param sina_gender
	 * @param sina_token
	 * @param sina_secret
	 * @param callback
	 */
	public static final void bindSinaAccount(final String sina_id,final String sina_avartar_url,final String sina_screen_name,final String sina_gender,final String sina_token,final String sina_secret,final SCCallback callback){
		// The sina_avartar_url parameter is sent under the key sina_avatar_url.
		final HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("sina_id", sina_id);
		params.put("sina_avatar_url", sina_avartar_url);
		params.put("sina_screen_name", sina_screen_name);
		params.put("sina_gender", sina_gender);
		params.put("sina_token", sina_token);
		params.put("sina_secret", sina_secret);
		
		new UpdateRequest() {
			@Override
			public void onSuccess(Object data) {
				// Reuses the player's Sina record, or a new one when there is none, and stores the
				// new id, token and secret through copySina, so later code sees the binding
				// without another request.
				Sina sina = DGCInternal.getInstance().getCurPlayerSinaInfo();
				if(sina==null){
					sina = new Sina();
				}
				sina.sinaId=sina_id;
				sina.sinaToken=sina_token;
				sina.sinaSecret=sina_secret;
				DGCInternal.getInstance().copySina(sina);
				// The bound flag is set only when a current player is loaded.
				if(DGCInternal.getInstance().getCurrentPlayer()!=null){
					DGCInternal.getInstance().getCurrentPlayer().isSinaBinded = true;
				}
				if(callback!=null)callback.onSuccess((SocialConnection)data);
			}
			@Override
			protected boolean parseJsonRequired() {
				return false;
			};
			@Override
			public void onFail(String msg) {
				if(callback!=null)callback.onFail(msg);
			}
			@Override
			public String getPath() {
				return "socialconnections/bind_sina";
			}
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN;
			}
			@Override
			public HashMap<String, String> getData() {
				return params;
			}
		}.makeRequest();
		
	}
	
	
	/**
	 * 解绑第三方帐号，例如QQ、新浪微博、Facebook等
	 * @param source
	 * @param callback
	 */
	
	public static final void unbindSocialAccount(final String source,final SCCallback callback){
		
		final HashMap<String, String> params = new HashMap<String, String>(); 
		params.put(KEY_SOURCE, source);
		
		new UpdateRequest() {
			
			@Override
			public void onSuccess(Object data) {
				if(callback!=null)callback.onSuccess((SocialConnection)data);
			}
			
			@Override
			public void onFail(String msg) {
				if(callback!=null)callback.onFail(msg);
			}
			
			@Override
			public String getPath() {
				return "socialconnections/unbind";
			}
			
			@Override
			public int getParserType() {
				return 0;
			}
			
			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}
		}.makeRequest();
		
	}
	
	/***
	 * 解绑新浪微博帐号
	 * @param sinaId
	 * @param callback
	 */
	public static final void unbindSinaAccount(final String sinaId,final SCCallback callback){
		new UpdateRequest() {
			
			@Override
			public void onSuccess(Object data) {
				// Mirrors bindSinaAccount: the stored id, token and secret become null and the
				// player's bound flag becomes false, all before the callback runs.
				Sina sina = DGCInternal.getInstance().getCurPlayerSinaInfo();
				if(sina==null){
					sina = new Sina();
				}
				sina.sinaId=null;
				sina.sinaToken=null;
				sina.sinaSecret=null;
				DGCInternal.getInstance().copySina(sina);
				if(DGCInternal.getInstance().getCurrentPlayer()!=null){
					DGCInternal.getInstance().getCurrentPlayer().isSinaBinded = false;
				}
				if(callback!=null)callback.onSuccess((SocialConnection)data);
			}
			
			@Override
			public void onFail(String msg) {
				if(callback!=null)callback.onFail(msg);
			}
			
			@Override
			public String getPath() {
				return "socialconnections/unbind_sina";
			}
			
			@Override
			public int getParserType() {
				return 0;
			}
			
			@Override
			public HashMap<String, String> getData() {
				// Unlike the other calls, this map is rebuilt each time getData runs.
				HashMap<String, String> params = new HashMap<String, String>(); 
				params.put("sina_id", sinaId);
				return params;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}
			
		}.makeRequest();
	}
	
	
	public static final PropertyClass getResourceClass() {
		
		// factory gives the property code an empty SocialConnection to fill.
		PropertyClass propertyClass = new PropertyClass(SocialConnection.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new SocialConnection();
			}
		};
		// Putting accessors into this map registers them on the returned PropertyClass.
		HashMap<String,AbstractProperty> prop = propertyClass.properties;

		// Each StringProperty maps one key to one public field, casting the generic Property to
		// SocialConnection.
		prop.put(KEY_SOURCE, new StringProperty(KEY_SOURCE) {
			
			@Override
			public void set(Property p, String v) {
				((SocialConnection)p).source = v;
			}
			
			@Override
			public String get(Property p) {
				return ((SocialConnection)p).source;
			}
		});
		
		prop.put(KEY_ID, new StringProperty(KEY_ID) {
			
			@Override
			public void set(Property p, String v) {
				((SocialConnection)p).identifier = v;
				
			}
			
			@Override
			public String get(Property p) {
				return ((SocialConnection)p).identifier;
			}
		});
		
		return propertyClass;
	
	}
}
