/*
 * Parses the "result" object into a single Friendship property.
 */
package com.talvetro.gc.jsonparser;

public class FriendShipParser extends AbstractSingleObjParser {

	public FriendShipParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Friendship";
	}

}
