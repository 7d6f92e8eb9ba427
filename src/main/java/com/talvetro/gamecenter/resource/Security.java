/*
 * Keeps a phone number and two flags, one for payment security and one for password setup. It
 * registers them under keys that differ from the field names, and copySecurity copies all three
 * values from another instance.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

public class Security extends Property {

	private static final long serialVersionUID = 8488728999907640469L;

	public boolean paySecurityRequired;

	public String phone;

	public boolean isPasswordSet;

	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Security.class, "Security") {

			@Override
			public Property factory() {
				return new Security();
			}
		};
		HashMap<String, AbstractProperty> pp = pc.properties;

		pp.put("phone", new StringProperty("phone") {

			@Override
			public String get(Property target) {
				return ((Security) target).phone;
			}

			@Override
			public void set(Property target, String v) {
				((Security) target).phone = v;
			}
		});

		// Stored under the key "is_pay_security" but held in the field paySecurityRequired, so
		// code reading the map must use the key.
		pp.put("is_pay_security",
				new BooleanProperty("is_pay_security") {

					@Override
					public boolean get(Property target) {
						return ((Security) target).paySecurityRequired;
					}

					@Override
					public void set(Property target, boolean v) {
						((Security) target).paySecurityRequired = v;
					}
				});

		// The key is_password_ready fills the field isPasswordSet.
		pp.put("is_password_ready",
				new BooleanProperty("is_password_ready") {

					@Override
					public boolean get(Property target) {
						return ((Security) target).isPasswordSet;
					}

					@Override
					public void set(Property target, boolean v) {
						((Security) target).isPasswordSet = v;
					}
				});

		return pc;
	}

	/**
	 * Overwrites all three fields from the given instance. phone is copied as a reference, which
	 * shares nothing mutable because String is immutable. Passing null throws NullPointerException
	 * before any field changes.
	 */
	public void copySecurity(Security security) {
		if (security == null) {
			throw new NullPointerException("security is null");
		}

		phone = security.phone;
		paySecurityRequired = security.paySecurityRequired;
		isPasswordSet = security.isPasswordSet;

	}
}
