/*
 * Carries a player's coin, bean and giftable-bean balances as floats. showCoins asks the server
 * for the balances and hands the parsed object to a callback. getResourceClass binds the keys
 * "coins", "beans" and "gift_beans" to the three fields, so the property layer can fill a new
 * instance by key.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;

public class Coins extends Property {

	private static final long	serialVersionUID		= 6418383782349913074L;

	private static final String	KEY_COINS				= "coins";
	private static final String	KEY_BEANS				= "beans";
	private static final String	KEY_GIFT_BEANS			= "gift_beans";

	public static final String	CLASS_NAME				= "Coins";

	public float				playerCoins;
	public float				playerBeans;
	public float				beansGifted;						//the beans could be gifted.

	public interface ShowCallback extends RequestCallback {
		void onSuccess(Coins coins);
	}

	/**
	 * Sends a request to "playercoins/show" with no parameters, since getData returns null. The
	 * parsed result is cast to Coins, so the parser chosen by type 116 must yield a Coins or
	 * onSuccess throws ClassCastException. With a null callback, both outcomes are dropped.
	 */
	public static final void showCoins(final ShowCallback cb) {
		new JsonRequest() {

			@Override
			public String getPath() {
				return "playercoins/show";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public int getParserType() {
				return 116;
			}

			@Override
			public void onSuccess(Object obj) {
				if (null != cb) {
					cb.onSuccess((Coins) obj);
				}
			}

			@Override
			public void onFail(String error) {
				if (null != cb) {
					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * Each FloatProperty reads or writes one field through a cast. A new key therefore needs its
	 * own field and its own matching accessor pair here.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Coins.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Coins();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(KEY_COINS, new FloatProperty(KEY_COINS) {
			@Override
			public float get(Property property) {
				return ((Coins) property).playerCoins;
			}

			@Override
			public void set(Property property, float coins) {
				((Coins) property).playerCoins = coins;
			}
		});

		properties.put(KEY_BEANS, new FloatProperty(KEY_BEANS) {
			@Override
			public float get(Property property) {
				return ((Coins) property).playerBeans;
			}

			@Override
			public void set(Property property, float beans) {
				((Coins) property).playerBeans = beans;
			}
		});

		properties.put(KEY_GIFT_BEANS, new FloatProperty(KEY_GIFT_BEANS) {
			@Override
			public float get(Property property) {
				return ((Coins) property).beansGifted;
			}

			@Override
			public void set(Property property, float beans) {
				((Coins) property).beansGifted = beans;
			}
		});
		return pc;
	}
}
