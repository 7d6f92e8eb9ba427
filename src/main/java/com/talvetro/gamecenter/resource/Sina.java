/*
 * Holds a token, a secret and an id, registered under the short keys token, secret and id.
 * copySina can overwrite these three values with another instance's.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

public class Sina extends Property {

	private static final long serialVersionUID = -7769830266055585914L;

	/*
	 * json field name
	 */
	private static final String SINA_TOKEN = "token";

	private static final String SINA_SECRET = "secret";

	private static final String SINA_ID = "id";

	/**
	 * Filled from the token key; the sina-prefixed field names differ from their keys.
	 */
	public String sinaToken;

	public String sinaSecret;

	public String sinaId;

	public static final PropertyClass getResourceClass() {

		PropertyClass pc = new PropertyClass(Sina.class, "Sina") {

			@Override
			public Property factory() {
				return new Sina();
			}

		};
		// Each accessor casts its target to Sina, so the map works only with Sina instances.
		HashMap<String, AbstractProperty> pp = pc.properties;

		pp.put(SINA_TOKEN, new StringProperty(SINA_TOKEN) {

			@Override
			public String get(Property target) {
				return ((Sina) target).sinaToken;
			}

			@Override
			public void set(Property target, String v) {
				((Sina) target).sinaToken = v;
			}
		});

		pp.put(SINA_SECRET, new StringProperty(SINA_SECRET) {

			@Override
			public String get(Property target) {
				return ((Sina) target).sinaSecret;
			}

			@Override
			public void set(Property target, String v) {
				((Sina) target).sinaSecret = v;
			}
		});

		pp.put(SINA_ID, new StringProperty(SINA_ID) {

			@Override
			public String get(Property target) {
				return ((Sina) target).sinaId;
			}

			@Override
			public void set(Property target, String v) {
				((Sina) target).sinaId = v;
			}
		});

		return pc;
	}

	/**
	 * Copies all three strings from the given instance, replacing the current values even when the
	 * new ones are null. A null argument throws NullPointerException and leaves this object
	 * unchanged.
	 */
	public void copySina(Sina sina) {
		if (sina == null) {
			throw new NullPointerException("security is null");
		}
		sinaId = sina.sinaId;
		sinaToken = sina.sinaToken;
		sinaSecret = sina.sinaSecret;
	}
}
