/*
 * Parses the "result" array into a list of Leaderboard property instances.
 */
package com.talvetro.gc.jsonparser;

/**
 * 排行榜解析器 
 */
public class LeaderboardsParser extends AbstractSingleArrayParser {

	public LeaderboardsParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "Leaderboard";
	}
}
