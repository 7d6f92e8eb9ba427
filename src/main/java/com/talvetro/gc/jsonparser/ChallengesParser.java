/*
 * Parses the whole response as a Challenges object whose "result" key fills its "challenges"
 * property, with each array element built as a Challenge. getClassName hands out names in order:
 * "Challenges" for the top-level object, then "Challenge" when the array field is reached. parse
 * resets the index first, so the same parser can run again.
 */
package com.talvetro.gc.jsonparser;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑战解析器
 */
public class ChallengesParser extends AbstractParser {
	private static final String[] NAMES = { "Challenges", "Challenge" };
	private int mClassIndex;

	public ChallengesParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		// Each call advances the index: the first call yields "Challenges" and the second
		// "Challenge".
		return NAMES[mClassIndex++];
	}

	@Override
	protected AbstractProperty getProperty(String property, PropertyClass klass) {
		AbstractProperty aProperty = null;

		if (RESULT.equalsIgnoreCase(property)) {
			aProperty = klass.properties.get("challenges");
		} else {
			aProperty = super.getProperty(property, klass);
		}

		return aProperty;
	}

	@Override
	public Object parse() throws IOException, JSONException {
		mClassIndex = 0;
		Property aProperty = null;

		if (this.dataSource != null && this.dataSource.length() > 0) {
			JSONObject jsonObject = new JSONObject(this.dataSource);

			aProperty = super.parseObject(jsonObject);
		}

		return aProperty;
	}

}
