/*
 * Describes a float field of a Property object under a fixed JSON key, copying, writing and
 * reading it through the subclass's get and set.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FloatProperty extends PrimitiveProperty
{
    private String mPropertyName;

    public FloatProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract float get(Property self);
    public abstract void set(Property self, float value);

    @Override
    public void copy(Property dest, Property src)
    {
        set(dest, get(src));
    }

    @Override
    public void generate(Property self, JSONObject stream) throws IOException, JSONException
    {
        stream.put(mPropertyName, get(self));
    }

    @Override
    public void parse(Property self, Object value) throws JSONException, IOException
    {
        // Null becomes 0; other values are parsed from their text, so a non-numeric string throws
        // NumberFormatException to the caller.
        if (value == null)
        {
            set(self, 0);
        }
        else
        {
            set(self, Float.parseFloat(value.toString()));
        }
    }
}
