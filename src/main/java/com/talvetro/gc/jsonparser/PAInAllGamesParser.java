/*
 * Parses a response whose "result" is an array of arrays into a PAInAllGames object, with "result"
 * mapped to its "pas" property. Each inner array becomes a PAInOneGame whose "pasInOneGame" list
 * holds PlayerAchievement objects. Names follow call order: parseObject takes "PAInAllGames", the
 * overridden parseArray takes "PAInOneGame", and each inner super.parseArray takes
 * "PlayerAchievement". Once the list is used up, the last name repeats. parse resets the index so
 * the sequence starts over on each run.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAInAllGamesParser extends AbstractParser {

	public PAInAllGamesParser(String dataSource) {
		super(dataSource);
	}

	/**
	 * 解析属性不一致的json对象数组
	 */
	@Override
	protected final ArrayList<Property> parseArray(final String name, final JSONArray jsonArray)
			throws JSONException,
			IOException {
		if (jsonArray == null) {
			return null;
		}
		int len = jsonArray.length();
		ArrayList<Property> array = new ArrayList<Property>(len);
		PropertyClass klass = Property.getKlass(name);
		for (int i = 0; i < len; i++) {
			array.add(paresObject(jsonArray.getJSONArray(i), klass));
		}
			return array;
		}
	
	/**
	 * Creates one klass instance and fills only its "pasInOneGame" property from the inner array;
	 * if that property is absent or not an ArrayProperty, the instance is returned unfilled.
	 */
	private Property paresObject(JSONArray jsonArray, PropertyClass klass) throws JSONException,
			IOException {
		if (klass == null) {
			throw new JSONException("klass is 'null' !");
		}
		
		if (jsonArray == null){
			throw new JSONException("array is 'null' !");
		}
		
		Property property = klass.factory();
		AbstractProperty aProperty = getProperty("pasInOneGame", klass);
 		if (aProperty instanceof ArrayProperty) {
			ArrayProperty arrayProperty = (ArrayProperty) aProperty;
			// The base parseArray is called so inner elements are read as JSON objects instead of
			// recursing into this override.
			ArrayList<Property> array = super.parseArray(getClassName(), jsonArray);
			arrayProperty.set(property, array);
		}
		return property;
	}
	
	String[] classNames = { "PAInAllGames", "PAInOneGame", "PlayerAchievement" };
	private int mClassNameIndex = 0;
	@Override
	protected String getClassName() {
		// After the three names are used, this keeps returning the last one, so every inner array
		// after the first is also built as PlayerAchievement.
		if (mClassNameIndex >= classNames.length) {
			return classNames[classNames.length - 1];
		} else {
			return classNames[mClassNameIndex++];
		}
	}

	@Override
	protected AbstractProperty getProperty(String property,  PropertyClass klass) {

		AbstractProperty aProperty = null;
		// The "result" key is matched case-sensitively here, unlike the equalsIgnoreCase used by
		// the other parsers.
		if ("result".equals(property)) {
			aProperty = klass.properties.get("pas");
		} else {
			aProperty = klass.properties.get(property);
		}

		return aProperty;

	}
	

	@Override
	public Object parse() throws IOException, JSONException {
		mClassNameIndex = 0;
		Property aProperty = null;
		// Whitespace-only input also returns null here, because the text is trimmed before the
		// emptiness check.
		if (dataSource != null && !"".equals(dataSource.trim())) {
			JSONObject jsonObject = new JSONObject(dataSource);
			aProperty = super.parseObject(jsonObject);
		}
		return aProperty;
	}
}
