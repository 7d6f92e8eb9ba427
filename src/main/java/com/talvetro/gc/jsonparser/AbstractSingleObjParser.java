/*
 * Parses responses shaped {"result": {...}} into one Property of the class named by
 * getClassName(). Null or empty input returns null, and a missing "result" object throws
 * JSONException.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.Property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析仅含单一Json对象的Json
 */
public abstract class AbstractSingleObjParser extends AbstractParser {

	public AbstractSingleObjParser(String dataSource) {
		super(dataSource);
	}

	@Override
	public final Object parse() throws IOException, JSONException {
		Property aProperty = null;

		if (this.dataSource != null && this.dataSource.length() > 0) {
			JSONObject jsonObject = new JSONObject(this.dataSource);
			JSONObject item = jsonObject.getJSONObject(RESULT);

			aProperty = parseObject(item);
		}

		return aProperty;
	}

}
