/*
 * Describes a string field of a Property object under a fixed JSON key, copying, writing and
 * reading it through the subclass's get and set.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringProperty extends PrimitiveProperty
{
    private String mPropertyName;

    public StringProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract String get(Property self);
    public abstract void set(Property self, String value);

    @Override
    public void copy(Property dest, Property src)
    {
        set(dest, get(src));
    }

    @Override
    public void generate(Property self, JSONObject stream) throws IOException, JSONException
    {
        // A null string is written as "", so after a round trip through parse the field reads ""
        // rather than null.
        if (get(self) != null) {
            stream.put(mPropertyName, get(self));
        } else {
            stream.put(mPropertyName, "");
        }
    }

    @Override
    public void parse(Property self, Object value) throws JSONException, IOException
    {
        if (value == null)
        {
            set(self, null);
        }
        else
        {
            set(self, value.toString());
        }
    }
}
