/*
 * Describes a boolean field of a Property object, stored under a JSON key given at construction;
 * subclasses supply get and set, and this class copies, writes and reads the value through them.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BooleanProperty extends PrimitiveProperty
{
    private String mPropertyName;

    public BooleanProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract boolean get(Property self);
    public abstract void set(Property self, boolean value);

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
        // A null input clears the field to false instead of failing.
        if (value == null)
        {
            set(self, false);
            return;
        }

        // Any value is read through its trimmed text, so only "true", "1" or "yes" in any letter
        // case give true; "0", "no", "2" and a Double 1.0 (text "1.0") all give false.
        String stringValue = value.toString().trim();
        if (stringValue.equalsIgnoreCase("true") // JSON property is a string
            || stringValue.equalsIgnoreCase("1") // JSON property is a number
            || stringValue.equalsIgnoreCase("YES"))
        {
            set(self, true);
        } else
        {
            set(self, false);
        }
    }
}
