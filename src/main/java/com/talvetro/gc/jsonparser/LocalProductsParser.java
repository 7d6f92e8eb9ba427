/*
 * Parses the "result" array into a list of LocalProduct property instances.
 */
package com.talvetro.gc.jsonparser;

public class LocalProductsParser extends AbstractSingleArrayParser {

	public LocalProductsParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "LocalProduct";
	}
}
