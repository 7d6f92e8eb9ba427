/*
 * Parses the "result" object into a single GameRank property instance.
 */
package com.talvetro.gc.jsonparser;

/**
 * 用户等级信息
 */
public class GameRankParser extends AbstractSingleObjParser {

	public GameRankParser(String dataSource) {
		super(dataSource);
	}

	@Override
	protected String getClassName() {
		return "GameRank";
	}

}
