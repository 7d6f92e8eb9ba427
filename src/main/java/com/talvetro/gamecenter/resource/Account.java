/*
 * Describes a player account and the server calls that act on it. getResourceClass registers six
 * nested sub-objects by key, each with a getter and setter, so the property machinery can fill and
 * read an Account. Each static method builds a one-off request subclass that supplies a path, form
 * data and parser type, then fires it. onFail and onSuccess forward to the caller's callback only
 * when that callback is non-null. The parser type decides what object onSuccess receives, and each
 * method casts it to the type its callback expects.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.request.UploadFileRequest;

import java.util.HashMap;

/**
 * Nested parts are filled through the accessors registered in getResourceClass, not set directly
 * by the request methods here.
 */
public class Account extends Property
{
    public static final String CLASS_NAME = "Account";
    private static final long serialVersionUID = 1423828400794506315L;
    public Channel channel;
    public Game game;
    public Options options;
    public Player player;
    public Security security;
    public Sina sina;

    /**
     * Sends no form data and asks for no JSON parsing, so success carries no value and the
     * callback's onSuccess takes no arguments.
     */
    public static final void eraseAccount(final AccountEraseCB callback)
    {
        new UpdateRequest()
        {
            public HashMap<String, String> getData()
            {
                return null;
            }

            public int getParserType()
            {
                return 0;
            }

            public String getPath()
            {
                return "account/erase";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            protected boolean parseJsonRequired()
            {
                return false;
            }
        }
                .makeRequest();
    }

    /**
     * factory() returns a new empty Account. Each map entry then reads or writes one field by its
     * key. A key must equal the name used in the data being parsed, or that part stays null.
     */
    public static final PropertyClass getResourceClass()
    {
        PropertyClass propertyClass = new PropertyClass(Account.class, "Account")
        {
            public Property factory()
            {
                return new Account();
            }
        };
        // The six entries cover every field of this class. A new field needs its own entry here
        // too, or it is never read or written through the map.
        HashMap<String, AbstractProperty> properties = propertyClass.properties;
        properties.put("game", new NestedProperty(Game.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).game;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).game = ((Game) value);
            }
        });
        properties.put("player", new NestedProperty(Player.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).player;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).player = ((Player) value);
            }
        });
        properties.put("options", new NestedProperty(Options.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).options;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).options = ((Options) value);
            }
        });
        properties.put("security", new NestedProperty(Security.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).security;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).security = ((Security) value);
            }
        });
        properties.put("sina", new NestedProperty(Sina.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).sina;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).sina = ((Sina) value);
            }
        });
        properties.put("channel", new NestedProperty(Channel.class)
        {
            public Property get(Property property)
            {
                return ((Account) property).channel;
            }

            public void set(Property property, Property value)
            {
                ((Account) property).channel = ((Channel) value);
            }
        });
        return propertyClass;
    }

    /**
     * Posts the given map unchanged to account/do_security without JSON parsing. On success the
     * callback just gets onSuccess().
     */
    public static final void postContact(final HashMap<String, String> params, final PostContactCallback callback)
    {
        new UpdateRequest()
        {
            // A 60000 ms timeout, so 60 seconds, overrides the request's default for this call
            // only.
            protected int getDefaultTimeout()
            {
                return 60000;
            }

            public HashMap<String, String> getData()
            {
                return params;
            }

            public int getParserType()
            {
                return 0;
            }

            public String getPath()
            {
                return "account/do_security";
            }

            // Returns 2 where the other requests here keep the default. The request base class
            // uses this value to pick the server address.
            protected int getRequetUrlIdentifier()
            {
                return 2;
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            protected boolean parseJsonRequired()
            {
                return false;
            }
        }
                .makeRequest();
    }

    /**
     * Posts the caller's map as given. TYPE_ACCOUNT_CREATE must yield a PlayerOptions, because
     * onSuccess casts to it and any other type would throw ClassCastException.
     */
    public static final void quickCreateAccount(final HashMap<String, String> params, final UpdateAccountCallback callback)
    {
        new UpdateRequest()
        {
            public HashMap<String, String> getData()
            {
                return params;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_CREATE;
            }

            public String getPath()
            {
                return "account/quickcreate";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((PlayerOptions) result);
            }
        }
                .makeRequest();
    }

    /**
     * Sends no form data. The session parser's result is cast to Session for the callback.
     */
    public static final void startSession(final SessionCallBack callback)
    {
        new UpdateRequest()
        {
            public HashMap<String, String> getData()
            {
                return null;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_SESSION;
            }

            public String getPath()
            {
                return "account/start_session";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((Session) result);
            }
        }
                .makeRequest();
    }

    /**
     * Like quickCreateAccount but posts to account/update_profile with its own parser type. The
     * result is still handed over as PlayerOptions.
     */
    public static final void updateProfile(final HashMap<String, String> params, final UpdateAccountCallback callback)
    {
        new UpdateRequest()
        {
            public HashMap<String, String> getData()
            {
                return params;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_UPDATE_PROFILE;
            }

            public String getPath()
            {
                return "account/update_profile";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((PlayerOptions) result);
            }
        }
                .makeRequest();
    }

    /**
     * Only the changes the caller gives are sent. A null string or an isPaySecurity of -1 drops
     * that key entirely rather than sending an empty value. For example, passing only a phone and
     * -1 posts just phone.
     */
    public static final void updateSecurity(String oldPassword, String newPassword, String phone, int isPaySecurity, final UpdateAccountCallback callback)
    {
        // Built before the request object, so getData returns this same filled map every time it
        // is asked.
        final HashMap<String, String> params = new HashMap<String, String>();
        if (oldPassword != null)
            params.put("old_password", oldPassword);
        if (newPassword != null)
            params.put("new_password", newPassword);
        if (phone != null)
            params.put("phone", phone);
        // -1 leaves the pay security setting unchanged
        if (-1 != isPaySecurity)
            params.put("is_pay_security", String.valueOf(isPaySecurity));
        new UpdateRequest()
        {
            public HashMap<String, String> getData()
            {
                return params;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_UPDATE_PASSWORD;
            }

            public String getPath()
            {
                return "account/update_security";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((PlayerOptions) result);
            }
        }
                .makeRequest();
    }

    /**
     * Uses the upload request type. The raw bytes and MIME type are handed over as given, and the
     * parsed result is cast to PlayerOptions.
     */
    public static final void uploadAvatar(final byte[] data, final String mimeType, final UpdateAccountCallback callback)
    {
        new UploadFileRequest()
        {
            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_UPDATE_AVATAR;
            }

            public String getPath()
            {
                return "account/update_avatar";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((PlayerOptions) result);
            }

            public byte[] getUploadData()
            {
                return data;
            }

            public String getMIMEType()
            {
                return mimeType;
            }
        }
                .makeRequest();
    }

    /**
     * The only call here made as a JsonRequest rather than an update request. It returns the whole
     * Account through the credentials parser.
     */
    public static final void verifyAccount(final AccountCallback callback)
    {
        new JsonRequest()
        {
            // Reads SDK version, package version and channel id from DGCInternal at request time,
            // so the values reflect the moment the request is sent.
            public HashMap<String, String> getData()
            {
                HashMap<String, String> map = new HashMap<String, String>(3);
                DGCInternal instance = DGCInternal.getInstance();
                map.put("sdk_version", instance.getSDKVersion());
                map.put("game_version", instance.getPackageVersion());
                map.put("channel_id", instance.getChannelIdentifier());
                return map;
            }

            public int getParserType()
            {
                return ParserFactory.TYPE_ACCOUNT_VERIFY_CREDENTIALS;
            }

            public String getPath()
            {
                return "account/verify_credentials";
            }

            public void onFail(String error)
            {
                if (callback != null)
                    callback.onFail(error);
            }

            public void onSuccess(Object result)
            {
                if (callback != null)
                    callback.onSuccess((Account) result);
            }
        }
                .makeRequest();
    }

    /**
     * Each callback below adds one onSuccess shape to RequestCallback. onFail(String) is called on
     * all of them by the request methods above.
     */
    public static abstract interface AccountCallback extends RequestCallback
    {
        public abstract void onSuccess(Account account);
    }

    /**
     * Used by eraseAccount and, in the same no-argument form, by PostContactCallback.
     */
    public static abstract interface AccountEraseCB extends RequestCallback
    {
        public abstract void onSuccess();
    }

    public static abstract interface PostContactCallback extends RequestCallback
    {
        public abstract void onSuccess();
    }

    public static abstract interface SessionCallBack extends RequestCallback
    {
        public abstract void onSuccess(Session session);
    }

    public static abstract interface UpdateAccountCallback extends RequestCallback
    {
        public abstract void onSuccess(PlayerOptions playerOptions);
    }
}
