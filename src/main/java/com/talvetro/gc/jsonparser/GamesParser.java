/*
 * Parses the whole response as a CursorGames object whose "result" key, matched
 * case-insensitively, fills its "games" property with Game objects. getClassName yields
 * "CursorGames" for the top-level object and then "Game" for the array elements. Other keys use a
 * direct map lookup, which matches the base behaviour. parse resets the name index so the parser
 * can run again.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏解析器
 */
public class GamesParser extends AbstractParser {
	private static final String[] CLASS_NAMES = { "CursorGames", "Game" };
	private int mNameIndex;

	public GamesParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return CLASS_NAMES[mNameIndex++];
	}

	@Override
	protected AbstractProperty getProperty(String property, PropertyClass klass) {
		AbstractProperty aProperty = null;

		if (RESULT.equalsIgnoreCase(property)) {
			aProperty = klass.properties.get("games");
		} else {
			aProperty = klass.properties.get(property);
		}

		return aProperty;
	}

	@Override
	public Object parse() throws IOException, JSONException {
		mNameIndex = 0;
		Property aProperty = null;

		if (this.dataSource != null && this.dataSource.length() > 0) {
			JSONObject jsonObject = new JSONObject(this.dataSource);

			aProperty = super.parseObject(jsonObject);
		}

		return aProperty;
	}
}
