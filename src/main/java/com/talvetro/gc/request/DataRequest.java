package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.ParserFactory;

/**
 * A request whose reply reaches onSuccess as the raw body text, never parsed here (the OAuth
 * steps answer "oauth_token=...&..." text). The subclass names the method.
 */
public abstract class DataRequest extends BaseRequest {

    @Override
    protected void onHttpComplete(HttpRequest request) {
        String response = (String) request.getResponse();
        int code = request.getResponseCode();
        if (200 == code) {
            // An empty body still reaches onSuccess, as "".
            onSuccess(response);
        } else if (code >= 400 && code <= 499) {
            // The server's own message: err_detail of a ServerError body, else the body text.
            ServerError serverError = null;
            try {
                // 800 is the ServerError parser type
                serverError = (ServerError) ParserFactory.createParser(ParserFactory.TYPE_ERROR, response).parse();
            } catch (Exception e) {
            }
            if (serverError != null && serverError.errorDetail != null) {
                onFail(serverError.errorDetail);
            } else {
                onFail(response);
            }
        } else {
            onFail("Server responsed with code " + code);
        }
    }

    public abstract void onSuccess(String response);
}
