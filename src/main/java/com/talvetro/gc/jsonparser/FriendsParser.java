/*
 * Parses the whole response as a FriendsOrFollowers object whose "result" key, matched
 * case-insensitively, fills its "playerList" property with Player objects. Names come from NAMES
 * in call order: the first for the top-level object, the second for the array's elements. parse
 * resets that index before each run, so the same parser instance can run again.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsParser extends AbstractParser {
	private static final String[] NAMES = { "FriendsOrFollowers", "Player" };

	public FriendsParser(String dataSource) {
		super(dataSource);
	}

	private int mClassNameIndex = 0;

	@Override
	protected String getClassName() {
		return NAMES[mClassNameIndex++];
	}

	@Override
	protected AbstractProperty getProperty(String property, PropertyClass klass) {
		AbstractProperty aProperty = null;
		if (RESULT.equalsIgnoreCase(property)) {
			aProperty = klass.properties.get("playerList");
		} else {
			aProperty = super.getProperty(property, klass);
		}
		return aProperty;
	}

	@Override
	public Object parse() throws IOException, JSONException {
		mClassNameIndex = 0;
		Property property = null;
		if (this.dataSource != null && this.dataSource.length() > 0) {
			JSONObject jsonObject = new JSONObject(this.dataSource);
			property = super.parseObject(jsonObject);
		}
		return property;
	}

}
