/*
 * Parses the "result" object into a single Challenge property.
 */
package com.talvetro.gc.jsonparser;

public class ChallengeParser extends AbstractSingleObjParser {

	public ChallengeParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Challenge";
	}
}
