package com.talvetro.gc.request;

/**
 * Base for GET requests (parameters in the query string) whose reply is parsed by the parser that
 * getParserType() selects, with the same outcome rules as UpdateRequest: each onHttpComplete call
 * ends in exactly one onSuccess or onFail.
 */
public abstract class JsonRequest extends UpdateRequest {

    @Override
    public String getMethod() {
        return "GET";
    }
}
