/*
 * Common contract for scalar field descriptors: copy a value between two objects, write it into a
 * JSONObject, and read it back from a JSON value.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrimitiveProperty extends AbstractProperty
{
    public abstract void copy(Property dest, Property src);
    public abstract void generate(Property self, JSONObject stream) throws IOException, JSONException;
    public abstract void parse(Property self, Object value) throws JSONException, IOException;
}
