/*
 * Finishes a file-upload POST: a 4xx body is parsed as a ServerError for onFail, a 200 body always
 * goes through the subclass's parser to onSuccess, and any other status fails with the code.
 */
package com.talvetro.gc.request;

import android.util.Log;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

import java.util.HashMap;

public abstract class UploadFileRequest extends BaseRequest {
	
	public abstract int getParserType();
	
	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	protected void onHttpComplete(HttpRequest request) {
		String response = (String) request.getResponse();

		int code = request.getResponseCode();
		if (code >= 400 && code <= 499) {
			// 800 is the ServerError parser type
			AbstractParser parser = ParserFactory.createParser(
					ParserFactory.TYPE_ERROR, response);
			ServerError serverError = null;
			try {
				serverError = (ServerError) parser.parse();
			} catch (Exception e) {
			}
			if (serverError != null) {
				onFail(serverError.errorDetail);
			} else {
				onFail("Parse ServerError object error");
			}
		} else if (200 == code) {
			// There is no parseJsonRequired check here, so every 200 response must parse to a
			// non-null object or onFail is called.
			Object data =null;
			AbstractParser parser = ParserFactory.createParser(
					getParserType(), response);
			try {
				data = parser.parse();
			} catch (Exception e) {
				Log.e("DGC", "url: " + getFinalUrl());
				Log.e("DGC", "response: " + response);
				e.printStackTrace();
			}

			if (data != null) {
				onSuccess(data);
			} else {
				onFail("Parse JSON object error");
			}
		} else {
			onFail("Server responsed with code " + code);
		}
	}

	public abstract void onSuccess(Object response);
	
	/**
	 * Returns null, so this class supplies no key-value form fields with the upload.
	 */
	@Override
	public HashMap<String,String> getData(){
		return null;
	}
	
}
