/*
 * Defines a local product as an Item carrying one free-text message, and builds the PropertyClass
 * description used to create and fill it by key. The factory returns an empty LocalProduct, and
 * the "message" key reads and writes the public field directly.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * 本地商品类
 */
public class LocalProduct extends Item {

	private static final long serialVersionUID = 8429821885780114327L;
	
	public String message;

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(LocalProduct.class, "LocalProduct") {
			@Override
			public Property factory() {
				return new LocalProduct();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		// Only "message" is registered in this map; both accessors cast the object to
		// LocalProduct, so a Property of another class throws ClassCastException.
		properties.put("message", new StringProperty("message") {

			@Override
			public String get(Property object) {
				return ((LocalProduct)object).message;
			}

			@Override
			public void set(Property object, String value) {
				((LocalProduct)object).message = value;
				
			}
			
		});
		return pc;
	}

}
