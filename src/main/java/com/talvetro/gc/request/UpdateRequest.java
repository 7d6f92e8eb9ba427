/*
 * Finishes a POST request by turning the HTTP status into exactly one callback. A 4xx body is
 * parsed as a ServerError and its detail goes to onFail. A 200 body is parsed with the type from
 * getParserType and handed to onSuccess, unless parseJsonRequired returns false, in which case
 * onSuccess gets null. Any other status fails with the code in the message.
 */
package com.talvetro.gc.request;

import android.util.Log;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

public abstract class UpdateRequest extends BaseRequest {

    public abstract int getParserType();

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected void onHttpComplete(final HttpRequest request) {
        String response = (String) request.getResponse();
        int code = request.getResponseCode();
        // Only 400 to 499 get their body parsed as an error; a 500 or a 302, for instance, drops
        // to the last branch.
        if (code >= 400 && code <= 499) {
            // 800 is the ServerError parser type
            AbstractParser parser = ParserFactory.createParser(
                    ParserFactory.TYPE_ERROR, response);
            ServerError serverError = null;
            try {
                serverError = (ServerError) parser
                        .parse();
            } catch (Exception e){
            }
            // Parse exceptions are swallowed, so null here covers both a thrown exception and a
            // parser that returned null.
            if (serverError != null) {
                onFail(serverError.errorDetail);
            } else {
                onFail("Parse ServerError object error");
            }
        } else if (200 == code) {
            if (!parseJsonRequired()) {
                onSuccess(null);
            } else {
                Object data = null;
                AbstractParser parser = ParserFactory.createParser(
                        getParserType(), response);
                try {
                    data = parser
                            .parse();
                } catch (Exception e){
                    Log.e("DGC", "url: " + getFinalUrl());
                    Log.e("DGC", "response: " + response);
                    e.printStackTrace();
                }
                if (data != null) {
                    onSuccess(data);
                } else {
                    onFail("Parse JSON object error");
                }
            }
        } else {
            onFail("Server responsed with code " + code);
        }
    }

    public abstract void onSuccess(Object response);
}
