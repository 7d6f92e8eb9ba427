/*
 * Supplies the class name "PlayerAchievement" to AbstractSingleObjParser, which does all of the
 * parsing.
 */
package com.talvetro.gc.jsonparser;

public class PlayerAchievementParser extends AbstractSingleObjParser {
	public PlayerAchievementParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "PlayerAchievement";
	}
}
