/*
 * Parses the "result" array into a list of Activities properties.
 */
package com.talvetro.gc.jsonparser;

public class ActivitiesParser extends AbstractSingleArrayParser {

	public ActivitiesParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Activities";
	}
}
