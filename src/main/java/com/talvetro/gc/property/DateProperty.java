/*
 * Describes a date field of a Property object, exchanged in JSON as whole seconds since the epoch;
 * subclasses supply get and set, and copy, generate and parse go through them.
 */
package com.talvetro.gc.property;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DateProperty extends PrimitiveProperty
{
    static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private String mPropertyName;

    public DateProperty(String propertyName)
    {
        mPropertyName = propertyName;
    }

    public abstract Date get(Property self);
    public abstract void set(Property self, Date d);

    @Override
    public void copy(Property dest, Property src)
    {
        set(dest, get(src));
    }

    @Override
    public void generate(Property self, JSONObject stream) throws IOException, JSONException
    {
        // Integer division drops any part of a second, so a round trip through parse can lose up
        // to 999 ms.
        Date d = get(self);
        if (d != null)
        {
            // Writes seconds since the epoch as a string, as parse reads them, e.g. "1500" for
            // 1,500,000 ms. A null date writes JSON null, and the key is still present.
            stream.put(mPropertyName, d.getTime() / 1000 + "");
        }
        else
        {
            stream.put(mPropertyName, JSONObject.NULL);
        }
    }

    @Override
    public void parse(Property self, Object value) throws JSONException, IOException
    {
        try {
            // Text "1500" becomes 1,500,000 ms; any exception, such as the NullPointerException
            // from a null value or a failed parse of "1500.5" or of JSONObject.NULL's text "null",
            // leaves the field null.
            long time = Long.parseLong(value.toString()) * 1000;
            set(self, new Date(time));
        } catch (Exception e) {
           set(self, null);
        }
       
    }
}
