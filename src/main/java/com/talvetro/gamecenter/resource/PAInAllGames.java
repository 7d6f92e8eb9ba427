/*
 * Models one page of a player's achievements across all games: the page number, the total page
 * count, and a list of per-game groups, each holding a list of PlayerAchievement. getPropertyClass
 * maps the keys "page", "total_pages" and "pas" onto these fields, and PAInOneGame maps
 * "pasInOneGame" onto its list. listPAInAllGames sends a JsonRequest to
 * "playerachievements/allgames", lets the parser type named by TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES
 * build the result, and passes it to the callback cast to PAInAllGames.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

public class PAInAllGames extends Property {

	private static final long serialVersionUID = 5381848322686485038L;
	
	public static final String CLASS_NAME = "PAInAllGames";
	
	private static final String PAS = "pas";
	private static final String PAGE = "page";
	private static final String TOTAL_PAGES = "total_pages";
	
	/**
	 * Both counters start at -1 and keep it unless the "page" or "total_pages" accessor sets them.
	 */
	public int page = -1;
	public int totalPageCount = -1;
	public List<PAInOneGame> pas;
	
	public static final PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(PAInAllGames.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PAInAllGames();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(PAGE, new IntProperty(PAGE) {

			@Override
			public int get(Property object) {
				return ((PAInAllGames)object).page;
			}

			@Override
			public void set(Property object, int value) {
				((PAInAllGames)object).page = value;
				
			}
			
		});
		properties.put(TOTAL_PAGES, new IntProperty(TOTAL_PAGES) {

			@Override
			public int get(Property object) {
				return ((PAInAllGames)object).totalPageCount;
			}

			@Override
			public void set(Property object, int value) {
				((PAInAllGames)object).totalPageCount = value;
				
			}

		});
		// Unlike the int properties, this accessor is given the element class instead of a key
		// name; the map key PAS alone ties it to "pas", and PAInOneGame.class tells it what each
		// element is.
		properties.put(PAS, new ArrayProperty(PAInOneGame.class) {

			@Override
			public List<? extends Property> get(Property object) {
				return ((PAInAllGames)object).pas;
			}

			@Override
			public void set(Property object, List<?> value) {
				((PAInAllGames)object).pas = (List<PAInOneGame>)value;
			}
		});
		return pc;
	}
	
	public static interface ListPAInAllGamesCB extends RequestCallback {
		public void onSuccess(PAInAllGames result);
	}
	
	/**
	 * A negative page leaves the "page" parameter out, so only player_id is sent; for example page
	 * 2 sends page "2", while page -1 sends player_id alone. cb may be null, in which case the
	 * result is dropped.
	 */
	public static final void listPAInAllGames(final int page, final String playerID, final ListPAInAllGamesCB cb) {
		JsonRequest jr = new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("player_id", playerID);
				if (page >= 0) {
					data.put(PAGE, String.valueOf(page));
				}
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES;
			}

			@Override
			public String getPath() {
				return "playerachievements/allgames";
			}

			@Override
			public void onFail(String msg) {
				if (cb != null) {
					cb.onFail(msg);
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					// The cast holds only if the configured parser type produces a PAInAllGames;
					// any other type throws ClassCastException here.
					cb.onSuccess((PAInAllGames)result);
				}
			}
		};
		jr.makeRequest();
	}
	
	/**
	 * One game's group of achievements, built by the array accessor registered under "pas" in the
	 * outer class.
	 */
	public static class PAInOneGame extends Property {

		private static final long serialVersionUID = -3982313572183201742L;
		
		public static final String CLASS_NAME = "PAInOneGame";
		
		public static final String PAS_IN_ONE_GAME = "pasInOneGame";
		public static final String LISTP = "pas";
		
		public List<PlayerAchievement> pasInOneGame;
		
		public static PropertyClass getPropertyClass() {
			PropertyClass pc = new PropertyClass(PAInOneGame.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new PAInOneGame();
				}
			};
			HashMap<String, AbstractProperty> properties = pc.properties;
			// The list is registered under "pasInOneGame", so that is the key the nested object is
			// read and written by.
			properties.put(PAS_IN_ONE_GAME, new ArrayProperty(PlayerAchievement.class) {

				@Override
				public List<? extends Property> get(Property object) {
					return ((PAInOneGame)object).pasInOneGame;
				}

				@Override
				public void set(Property object, List<?> value) {
					((PAInOneGame)object).pasInOneGame = (List<PlayerAchievement>) value;
				}
			});
			return pc;
		}
	}
}
