package com.talvetro.gc.request;

import android.util.Log;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

/**
 * Base for GET requests (parameters in the query string) whose reply is parsed by the parser that
 * getParserType() selects. Each onHttpComplete call ends in exactly one onSuccess or onFail.
 */
public abstract class JsonRequest extends BaseRequest {

    public abstract int getParserType();

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected void onHttpComplete(final HttpRequest request) {
        String response = (String) request.getResponse();
        int code = request.getResponseCode();
        // Any 4xx body is read as a ServerError, {"err_detail": "..."}. If that parse throws or
        // returns null, a fixed message is reported instead.
        if (code >= 400 && code <= 499) {
            ServerError serverError = null;
            try {
                // 800 is the ServerError parser type
                AbstractParser parser = ParserFactory.createParser(800, response);
                serverError = (ServerError) parser.parse();
            } catch (Exception e) {
            }
            if (serverError != null) {
                onFail(serverError.errorDetail);
            } else {
                onFail(FAIL_MSG_PARSE_SERVER_ERROR);
            }
        } else if (200 == code) {
            if (!parseJsonRequired()) {
                onSuccess(null);
                return;
            }
            Object data = null;
            try {
                AbstractParser parser = ParserFactory.createParser(getParserType(), response);
                data = parser.parse();
            } catch (Exception e) {
                Log.e("DGC", "url: " + getFinalUrl());
                Log.e("DGC", "response: " + response);
                e.printStackTrace();
            }
            // A parser that throws and one that returns null both end in the same failure
            // message.
            if (data != null) {
                onSuccess(data);
            } else {
                onFail(FAIL_MSG_PARSE_JSON);
            }
        } else {
            // Every code except 200 and 4xx is a failure, including other 2xx codes and 5xx.
            onFail("Server responsed with code " + code);
        }
    }

    public abstract void onSuccess(Object result);
}
