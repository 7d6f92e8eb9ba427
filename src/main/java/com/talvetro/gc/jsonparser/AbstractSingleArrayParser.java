/*
 * Parses responses shaped {"result": [...]} into an ArrayList of Property, each of the class named
 * by getClassName(). Null or empty input returns null, and a missing or non-array "result" throws
 * JSONException.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.Property;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析仅含单一Json数组的Json
 */
public abstract class AbstractSingleArrayParser extends AbstractParser {

	public AbstractSingleArrayParser(String dataSource) {
		super(dataSource);
	}

	@Override
	public final Object parse() throws IOException, JSONException {
		ArrayList<Property> result = null;

		if (this.dataSource != null && this.dataSource.length() > 0) {
			JSONObject jsonObject = new JSONObject(this.dataSource);

			JSONArray array = jsonObject.getJSONArray(AbstractParser.RESULT);
			result = parseArray(getClassName(), array);

		}

		return result;
	}

}
