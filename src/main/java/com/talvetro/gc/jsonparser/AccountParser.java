package com.talvetro.gc.jsonparser;

public class AccountParser extends AbstractSingleObjParser {

	public AccountParser(String tokenResponse) {
		super(tokenResponse);
	}

	/**
	 * Parses a single Account object from the response's result field.
	 */
	@Override
	protected String getClassName() {
		return "Account";
	}
}
