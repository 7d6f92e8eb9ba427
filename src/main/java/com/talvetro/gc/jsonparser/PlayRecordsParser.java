/*
 * Parses a JSON object as "PlayRecords" while the next class lookup gives "PlayRecord", and reads
 * a "result" key as the playRecords property.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordsParser extends AbstractParser {
	/**
	 * Ordered: getClassName hands out entry 0 first, then entry 1.
	 */
	private static final String[] NAMES = {"PlayRecords", "PlayRecord"};
	private int mClassNameIndex = 0;
	
    public PlayRecordsParser(String json) {
        super(json);
    }
	
    @Override
    protected String getClassName() {
        // Post-increment returns the current name and advances; a third call in one parse would
        // index past the two-entry array and throw.
        return NAMES[mClassNameIndex++];
    }
    
    @Override
    protected AbstractProperty getProperty(String name, PropertyClass klass) {
    	// A "result" key, in any letter case, is stored as playRecords; every other name is looked
    	// up unchanged.
    	if ("result".equalsIgnoreCase(name))
    		return klass.properties.get("playRecords");
    	return klass.properties.get(name);
    }
    
    @Override
	public Object parse() throws IOException, JSONException {
    	// Resets the index so each parse starts again from "PlayRecords"; without it a second
    	// parse would begin at index 2 and throw.
    	mClassNameIndex = 0;
    	// Null or empty input returns null instead of reaching the JSONObject constructor.
    	if (dataSource != null && dataSource.length() > 0) {
    		return parseObject(new JSONObject(dataSource));
    	} else 
    		return null;
	}
}
