/*
 * Describes a long field of a Property object under a fixed JSON key, copying, writing and reading
 * it through the subclass's get and set.
 */
package com.talvetro.gc.property;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LongProperty extends PrimitiveProperty
{
    private String mPropertyName;

    public LongProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract long get(Property self);
    public abstract void set(Property self, long value);

    /**
     * Parses decimal text into a long first; null or malformed text throws NumberFormatException.
     */
    public void set(Property self, String value) {
      this.set(self, Long.valueOf(value).longValue());
    }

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
        // Null gives 0; otherwise the text must be a whole number, so "2.5" throws
        // NumberFormatException.
        if (value == null)
        {
            set(self, 0L);
        }
        else
        {
            set(self, Long.parseLong(value.toString()));
        }
    }
}
