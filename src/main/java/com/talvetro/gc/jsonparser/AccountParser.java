/*
 * Parses the "result" object into a single Account property.
 */
package com.talvetro.gc.jsonparser;

public class AccountParser extends AbstractSingleObjParser {

	public AccountParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Account";
	}
}
