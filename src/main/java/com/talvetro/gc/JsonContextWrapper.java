package com.talvetro.gc;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs the game's challenge data (a string map) into the challenge "context" text and back: the
 * map as a JSON object, Base64-encoded. toHashMap(encodeToBase64(m)) equals m.
 */
public class JsonContextWrapper {

    public String encodeToBase64(HashMap<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (String key : map.keySet()) {
                // A null value is kept as JSON null and comes back as null.
                json.put(key, map.get(key) == null ? JSONObject.NULL : map.get(key));
            }
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for a null or empty context (a challenge created without data) and for text
     * that is not a Base64 JSON object.
     */
    public HashMap<String, String> toHashMap(String context) {
        if (context == null || context.length() == 0) {
            return null;
        }
        try {
            String text = new String(Base64.decode(context, Base64.DEFAULT), "UTF-8");
            JSONObject json = new JSONObject(text);
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.isNull(key) ? null : json.getString(key));
            }
            return map;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
