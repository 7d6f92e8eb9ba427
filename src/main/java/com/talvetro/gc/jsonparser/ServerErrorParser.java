/*
 * Parses a server error payload as one JSON object under the class name "ServerError".
 */
package com.talvetro.gc.jsonparser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerErrorParser extends AbstractParser {
    public ServerErrorParser(String json) {
        super(json);
    }
    
    @Override
    protected String getClassName() {
        return "ServerError";
    }  

    @Override
    public Object parse() throws JSONException, IOException {
        // Null or empty text returns null. Any other text must be a single JSON object, or the
        // JSONObject constructor throws JSONException.
        if (dataSource != null && dataSource.length() > 0) {
            return parseObject(new JSONObject(dataSource));
        } else 
            return null;
    }
}
