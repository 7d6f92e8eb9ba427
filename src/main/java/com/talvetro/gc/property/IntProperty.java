/*
 * Describes an int field of a Property object under a fixed JSON key, copying, writing and reading
 * it through the subclass's get and set.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IntProperty extends PrimitiveProperty
{
    private String mPropertyName;

    public IntProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract int get(Property self);
    public abstract void set(Property self, int value);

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
        // Null gives 0 and an Integer is taken as is; anything else must parse as an int from its
        // text.
        if (value == null)
        {
            set(self, 0);
        }
        else if (value instanceof Integer)
        {
            set(self, (Integer)value);
        }
        else
        {
            // Text such as "3.0", or a number beyond int range, fails here and is rethrown as a
            // JSONException that includes the value.
            try
            {
                set(self, Integer.parseInt(value.toString()));
            }
            catch (Exception e) {

               throw new JSONException("IntProperty ---the value must be munber value = "+value);
            }

        }
    }
}
