/*
 * Parses the "result" object into a single Leaderboard property.
 */
package com.talvetro.gc.jsonparser;

public class LeaderboardParser extends AbstractSingleObjParser {

	public LeaderboardParser(String dataSource) {
		super(dataSource);
	}
	
	@Override
	protected String getClassName() {
		return "Leaderboard";
	}
}
