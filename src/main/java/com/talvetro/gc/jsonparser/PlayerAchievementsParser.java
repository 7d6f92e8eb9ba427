/*
 * Gives AbstractSingleArrayParser the element class name "PlayerAchievement"; all parsing is
 * inherited.
 */
package com.talvetro.gc.jsonparser;

public class PlayerAchievementsParser extends AbstractSingleArrayParser {
	public PlayerAchievementsParser(String json) {
		super(json);
	}

	@Override
	protected String getClassName() {
		return "PlayerAchievement";
	}
}
