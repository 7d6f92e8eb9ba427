/*
 * Base of the JSON parsers that turn server response text into Property objects described by
 * PropertyClass metadata. A subclass parse() builds an org.json object and calls parseObject or
 * parseArray. These look up a class by name, create an instance with factory(), and fill each JSON
 * key that has a matching property, recursing into nested objects and arrays. getClassName() is
 * called once for the top-level object and again for every array field met, so a subclass can
 * return a sequence of names, and getProperty can be overridden to remap keys.
 */
package com.talvetro.gc.jsonparser;

import android.util.Log;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.PrimitiveProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有parser的基类，负责格式一致的json结果解析<br>
 * 不符合要求的请通过重载实现
 */
public abstract class AbstractParser {
	protected static final String RESULT = "result";
	/**
	 * Raw response text from the constructor; each subclass parse() reads it.
	 */
	protected String dataSource;

	public AbstractParser(String response) {
		this.dataSource = response;
	}

	public abstract Object parse() throws IOException, JSONException;

	protected abstract String getClassName();

	/**
	 * The default lookup matches the JSON key exactly; subclasses override this to map "result" to
	 * a differently named property.
	 */
	protected AbstractProperty getProperty(String property, PropertyClass klass) {
		return klass.properties.get(property);
	}

	private Property parseJsonObjec(PropertyClass klass, JSONObject object)
			throws JSONException, IOException {
		if (klass == null)
			throw new JSONException("klass is 'null' !");

		Property property = klass.factory();

		@SuppressWarnings("unchecked")
		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object item = object.get(key);
			// JSONObject.NULL becomes Java null so setters and the nested branch see a plain null.
			if (item == JSONObject.NULL) {
				item = null;
			}

			AbstractProperty aProperty = getProperty(key, klass);
			if (aProperty == null) {
				// Keys with no matching property are silently skipped.
				continue;
			}

			// 基本类型
			if (aProperty instanceof PrimitiveProperty) {
				((PrimitiveProperty) aProperty).parse(property, item);
			} // Object类型
			else if (aProperty instanceof NestedProperty) {
				NestedProperty childProperty = (NestedProperty) aProperty;
				// The nested class comes from the property's declared type, not from
				// getClassName(), so nested objects do not advance a subclass's name sequence.
				PropertyClass ckls = Property.getKlass(childProperty.getType());
				// The value must be a JSON object or null (no child), or the cast fails.
				Property child = item == null ? null : parseJsonObjec(ckls, (JSONObject) item);
				childProperty.set(property, child);
			} // 数组类型
			else if (aProperty instanceof ArrayProperty) {
				ArrayProperty arrayProperty = (ArrayProperty) aProperty;
				// getClassName() is called anew for each array field, advancing any subclass name
				// sequence; a null value gives a null list, and a non-array value fails the cast.
				ArrayList<Property> array = parseArray(getClassName(),
						(JSONArray) item);
				arrayProperty.set(property, array);
			} else {
				Log.e("Parser", "unknown property!");
			}
		}

		return property;
	}

	/**
	 * Resolves the top-level class through getClassName(); a name with no registered class raises
	 * JSONException.
	 */
	protected final Property parseObject(final JSONObject object)
			throws IOException, JSONException {
		final String name = getClassName();
		final PropertyClass klass = Property.getKlass(name);

		if (klass == null) {
			throw new JSONException("unknown class '" + name + "'");
		}

		return parseJsonObjec(klass, object);
	}

	private Property parseObject(final String name, final JSONObject object)
			throws IOException, JSONException {
		final PropertyClass klass = Property.getKlass(name);

		if (klass == null) {
			throw new JSONException("unknown class '" + name + "'");
		}

		return parseJsonObjec(klass, object);
	}

	/**
	 * Returns null for null input and an empty list for an empty array; an element that is not a
	 * JSON object makes getJSONObject throw JSONException.
	 */
	protected ArrayList<Property> parseArray(String name, JSONArray jsonArray)
			throws JSONException, IOException {
		if (jsonArray == null) {
			return null;
		}

		int len = jsonArray.length();
		ArrayList<Property> array = new ArrayList<Property>(len);
		for (int i = 0; i < len; i++) {
			array.add(parseObject(name, jsonArray.getJSONObject(i)));
		}
		return array;
	}

}
