/*
 * Describes a purchasable product and loads products from the server. getResourceClass registers
 * eleven keys, each with an accessor that casts the target to Product and reads or writes one
 * field, plus a factory for empty instances. ProductList wraps a list of products behind a single
 * array accessor. getProduct and list each start a JSON request at once and pass the cast result,
 * or the error text, to an optional callback.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Product extends Property {

    private static final long serialVersionUID = -7250277448168934271L;

    public static final String CLASS_NAME = "Product";

    /*
     * product type define
     */
    public static final int TYPE_ACTIVATION = 0;
    public static final int TYPE_CONSUMABLE = 1;
    public static final int TYPE_SUBSCRIPTION = 2;

    public Date created;

    public Date updated;

    public String id;

    public String name;

    public String description;

    public String icon;

    public String identifier;

    /**
     * Holds one of the TYPE_ codes above (0, 1 or 2). The int setter accepts any value, so nothing
     * keeps type in that range.
     */
    public int type;

    /**
     * Stored as a float, so decimal prices are kept only approximately; 0.1, for example, cannot
     * be held exactly.
     */
    public float price;

    public int maxPerPlayer;

    public int duration;

    private static final String KEY_CREATED = "created";

    private static final String KEY_UPDATED = "updated";

    private static final String KEY_ID = "id";

    private static final String KEY_NAME = "name";

    private static final String KEY_DESCRIPTION = "description";

    private static final String KEY_ICON = "icon";

    private static final String KEY_IDENTIFIER = "identifier";

    private static final String KEY_TYPE = "type";

    private static final String KEY_PRICE = "price";

    /**
     * This lowercase key feeds the field maxPerPlayer, and it is the key, not the field name, that
     * the accessor is registered under.
     */
    private static final String KEY_MAXPERPLAYER = "maxperplayer";

    private static final String KEY_DURATION = "duration";

    public static final PropertyClass getResourceClass() {
        PropertyClass pc = new PropertyClass(Product.class, CLASS_NAME) {

            @Override
            public Property factory() {
                return new Product();
            }
        };
        HashMap<String, AbstractProperty> pp = pc.properties;
        // The order of these puts carries no meaning, because a HashMap does not keep insertion
        // order.
        pp.put(KEY_IDENTIFIER, new StringProperty(KEY_IDENTIFIER) {

            @Override
            public String get(Property target) {
                return ((Product) target).identifier;
            }

            @Override
            public void set(Property target, String v) {
                ((Product) target).identifier = v;
            }
        });
        pp.put(KEY_ID, new StringProperty(KEY_ID) {

            @Override
            public String get(Property target) {
                return ((Product) target).id;
            }

            @Override
            public void set(Property target, String v) {
                ((Product) target).id = v;
            }
        });
        pp.put(KEY_NAME, new StringProperty(KEY_NAME) {

            @Override
            public String get(Property target) {
                return ((Product) target).name;
            }

            @Override
            public void set(Property target, String v) {
                ((Product) target).name = v;
            }
        });
        pp.put(KEY_DESCRIPTION, new StringProperty(KEY_DESCRIPTION) {

            @Override
            public String get(Property target) {
                return ((Product) target).description;
            }

            @Override
            public void set(Property target, String v) {
                ((Product) target).description = v;
            }
        });
        pp.put(KEY_ICON, new StringProperty(KEY_ICON) {

            @Override
            public String get(Property target) {
                return ((Product) target).icon;
            }

            @Override
            public void set(Property target, String v) {
                ((Product) target).icon = v;
            }
        });
        pp.put(KEY_TYPE, new IntProperty(KEY_TYPE) {

            @Override
            public int get(Property target) {
                return ((Product) target).type;
            }

            @Override
            public void set(Property target, int v) {
                ((Product) target).type = v;
            }
        });
        // The float accessor copies price as it is, with no rounding or range check.
        pp.put(KEY_PRICE, new FloatProperty(KEY_PRICE) {

            @Override
            public float get(Property target) {
                return ((Product) target).price;
            }

            @Override
            public void set(Property target, float v) {
                ((Product) target).price = v;
            }
        });
        pp.put(KEY_MAXPERPLAYER, new IntProperty(KEY_MAXPERPLAYER) {

            @Override
            public int get(Property target) {
                return ((Product) target).maxPerPlayer;
            }

            @Override
            public void set(Property target, int v) {
                ((Product) target).maxPerPlayer = v;
            }
        });
        pp.put(KEY_DURATION, new IntProperty(KEY_DURATION) {

            @Override
            public int get(Property target) {
                return ((Product) target).duration;
            }

            @Override
            public void set(Property target, int v) {
                ((Product) target).duration = v;
            }
        });

        pp.put(KEY_CREATED, new DateProperty(KEY_CREATED) {

            @Override
            public Date get(Property target) {
                return ((Product) target).created;
            }

            @Override
            public void set(Property target, Date v) {
                ((Product) target).created = v;
            }
        });

        pp.put(KEY_UPDATED, new DateProperty(KEY_UPDATED) {

            @Override
            public Date get(Property target) {
                return ((Product) target).updated;
            }

            @Override
            public void set(Property target, Date v) {
                ((Product) target).updated = v;
            }
        });
        return pc;
    }

    /**
     * Wraps a list of products so the list can be handled as a single Property with its own
     * PropertyClass.
     */
    public static class ProductList extends Property {

        private static final long serialVersionUID = -4774286580654655532L;

        public static final String CLASS_NAME = "ProductList";

        public List<Product> products;

        public static final PropertyClass getResourceClass() {
            PropertyClass pc = new PropertyClass(ProductList.class, CLASS_NAME) {

                @Override
                public Property factory() {
                    return new ProductList();
                }
            };
            HashMap<String, AbstractProperty> pp = pc.properties;
            // The single accessor is stored under the literal key "no-key" and is given Product as
            // its element class.
            pp.put("no-key", new ArrayProperty(Product.class) {

                @Override
                public List<? extends Property> get(Property t) {
                    return ((ProductList) t).products;
                }

                // The cast to List<Product> is unchecked. Any List is accepted here, and a wrong
                // element type shows up only when an element is read as a Product.
                @Override
                public void set(Property t, List<?> v) {
                    ((ProductList) t).products = (List<Product>) v;
                }

            });
            return pc;
        }

    }

    /**
     * On success this receives the single parsed product; failures go to the inherited onFail.
     */
    public interface ProductCallback extends RequestCallback {

        void onSuccess(Product product);
    }

    /**
     * Fetches one product by its id, which is sent as product_id. The reply is cast to Product,
     * and a null callback drops both outcomes.
     */
    public static final void getProduct(final String productID,
            final ProductCallback cb) {
        new JsonRequest() {

            @Override
            public String getPath() {
                return "products/show";
            }

            @Override
            public int getParserType() {
                // This parser type is a literal. The result handed to onSuccess must be a Product,
                // or the cast there throws ClassCastException.
                return 119;
            }

            @Override
            public HashMap<String, String> getData() {
                // A new map is built on each call. A null productID is stored as a null value,
                // since HashMap allows null values.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("product_id", productID);
                return params;
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null)
                    cb.onSuccess((Product) result);
            }

            @Override
            public void onFail(String err) {
                if (cb != null)
                    cb.onFail(err);
            }

        }.makeRequest();
    }

    /**
     * On success this receives the whole product list; failures go to the inherited onFail.
     */
    public interface ListCallback extends RequestCallback {

        void onSuccess(List<Product> products);
    }

    /**
     * Requests the products path with no parameters; the callback is optional.
     */
    public static final void list(final ListCallback cb) {
        new JsonRequest() {

            @Override
            public String getPath() {
                return "products";
            }

            @Override
            public int getParserType() {
                // This is the literal parser type for the list reply. onSuccess casts the result
                // to List<Product> without a check, so only a non-list fails at once.
                return 120;
            }

            @Override
            public HashMap<String, String> getData() {
                // Returns null rather than an empty map, because this request carries no
                // parameters.
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null)
                    cb.onSuccess((List<Product>) result);
            }

            @Override
            public void onFail(String err) {
                if (cb != null)
                    cb.onFail(err);
            }

        }.makeRequest();
    }
}
