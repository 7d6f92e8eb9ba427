/*
 * Models an owned game item, with a product, a count and dates, and the server calls that act on
 * items: consuming some of an item, listing items, resetting them and showing one. Each call
 * builds a request with a path, parameters and a parser type and forwards the parsed result to a
 * null-checked callback. getResourceClass maps JSON keys to fields, and ItemList wraps a whole
 * list of Item under a single array property. toPayableProduct turns an item and its product into
 * a PayableProduct, and its ownership test depends on the product type and, for non-local items,
 * on the expiry date.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 物品
 */
public class Item extends Property {

    private static final long serialVersionUID = -824550331057897653L;
    
    /**
     * Passed to PropertyClass as the name for this class.
     */
    public static final String CLASS_NAME = "Item";

    private static final String KEY_PRODUCT = "product";
    
    private static final String KEY_EXPIREDATE = "expiredate";
    
    private static final String KEY_ITEMCOUNT = "itemcount";
    
    private static final String KEY_CREATED = "created";
    
    private static final String KEY_UPDATED = "updated";
    
    /**
     * Shared by consume and show, which both deliver a single Item.
     */
    public static interface ItemCallback extends RequestCallback {
    
        void onSuccess(Item item);
    }
   
    /**
     * Sends product_id and count as strings to "items/consume" through an UpdateRequest; the map
     * is built before the request and returned from each getData call.
     */
    public static final void consume(final String productId, final int count, final ItemCallback cb){
        
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("product_id", productId);
        // The count is sent in decimal, for example 2 becomes "2".
        data.put("count", String.valueOf(count));
        
        new UpdateRequest() {

            @Override
            public int getParserType() {
                // The same parser type as show, so both read the reply as one Item.
                return 117;
            }

            @Override
            public String getPath() {
                return "items/consume";
            }
            
            @Override
            public HashMap<String, String> getData() {
            
                return data;
            }

            @Override
            public void onFail(final String exception) {
                if(null != cb){
                    cb.onFail(exception);
                }
            }

            @Override
            public void onSuccess(final Object object) {
                
                if(null != cb){
                    cb.onSuccess((Item)object);
                }
            }
            
        }.makeRequest();
    }
    
    /**
     * Returns a new PropertyClass with a factory for empty Item objects and one accessor per JSON
     * key.
     */
    public static PropertyClass getResourceClass(){
        
        final PropertyClass pc = new PropertyClass(Item.class, CLASS_NAME) {

            @Override
            public Property factory() {

                return new Item();
            }
        };
        
        final HashMap<String, AbstractProperty> properties = pc.properties;
        
        // The nested Product filled here is what toPayableProduct reads, so it must be set before
        // that method is called.
        properties.put(KEY_PRODUCT, new NestedProperty(Product.class) {

            @Override
            public Property get(final Property obj) {
            
                return ((Item)obj).product;
            }
            
            @Override
            public void set(final Property obj, final Property val) {
            
                ((Item)obj).product = (Product)val;
            }
        });
        
        properties.put(KEY_EXPIREDATE, new DateProperty(KEY_EXPIREDATE) {

            @Override
            public Date get(final Property obj) {
            
                return ((Item)obj).expireDate;
            }
            
            @Override
            public void set(final Property obj, final Date val) {
            
                ((Item)obj).expireDate = val;
            }
        });
        
        properties.put(KEY_ITEMCOUNT, new IntProperty(KEY_ITEMCOUNT) {

            @Override
            public int get(final Property obj) {
            
                return ((Item)obj).itemCount;
            }
            
            @Override
            public void set(final Property obj, final int val) {
            
                ((Item)obj).itemCount = val;
            }
        });
        
        properties.put(KEY_CREATED, new DateProperty(KEY_CREATED) {

            @Override
            public Date get(final Property obj) {
            
                return ((Item)obj).created;
            }
            
            @Override
            public void set(final Property obj, final Date val) {
            
                ((Item)obj).created = val;
            }
        });
        
        properties.put(KEY_UPDATED, new DateProperty(KEY_UPDATED) {

            @Override
            public Date get(final Property obj) {
            
                return ((Item)obj).updated;
            }
            
            @Override
            public void set(final Property obj, final Date val) {
            
                ((Item)obj).updated = val;
            }
        });
        
        return pc;
    }

    public static interface ListCallback extends RequestCallback {
        
        void onSuccess(List<Item> items);
    }
    
    /**
     * getData returns null here, so the request carries no parameters; parser type 118 is expected
     * to yield a List of Item.
     */
    public static final void list(final ListCallback cb){
        
        new JsonRequest() {

            @Override
            public HashMap<String, String> getData() {
                return null;
            }

            @Override
            public int getParserType() {
                return 118;
            }

            @Override
            public String getPath() {
                return "items";
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object object) {
                
                if(null != cb){
                    // The cast is unchecked; element types are not checked until the caller reads
                    // from the list.
                    cb.onSuccess((List<Item>)object);
                }
            }

            @Override
            public void onFail(final String exception) {
                
                if(null != cb){
                    cb.onFail(exception);
                }
            }
            
        }.makeRequest();
    }
    
    /**
     * Takes no callback, and both handlers are empty, so the caller learns nothing about success
     * or failure; parseJsonRequired returns false to ask that the reply not be parsed as JSON.
     */
    public static final void reset(){
        
        new UpdateRequest() {

            @Override
            public HashMap<String, String> getData() {
                return null;
            }

            @Override
            public int getParserType() {
                return 0;
            }

            @Override
            protected boolean parseJsonRequired() {

                return false;
            }

            @Override
            public String getPath() {
                return "items/reset";
            }

            @Override
            public void onSuccess(final Object object) {
            }

            @Override
            public void onFail(final String exception) {
            }
        }.makeRequest();
    }
    
    /**
     * Reads one item by product id from "items/show"; the parameter map is built once and returned
     * from each getData call.
     */
    public static final void show(final String productId, final ItemCallback cb){
        
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("product_id", productId);
        
        new JsonRequest() {

            @Override
            public int getParserType() {

                return 117;
            }

            @Override
            public String getPath() {
                return "items/show";
            }
            
            @Override
            public HashMap<String, String> getData() {

                return data;
            }

            @Override
            public void onFail(final String exception) {
                
                if(null != cb){
                    cb.onFail(exception);
                }
            }

            @Override
            public void onSuccess(final Object object) {
            
                if(null != cb){
                    cb.onSuccess((Item)object);
                }
            }
        }.makeRequest();
    }
    
    /**
     * Holds a whole list of Item as one Property, so a JSON array can be filled through the same
     * accessor mechanism.
     */
    public static final class ItemList extends Property {
        
        private static final long serialVersionUID = 5621737006797416495L;
        
        public static final String CLASS_NAME = "ItemLsit";

        public static final PropertyClass getResourceClass(){
            
            final PropertyClass pc = new PropertyClass(ItemList.class, CLASS_NAME) {

                @Override
                public Property factory() {
                
                    return new ItemList();
                }
            };
            
            // The single accessor sits under the key "no-key", with Item.class as the element
            // type.
            pc.properties.put("no-key", new ArrayProperty(Item.class) {

                @Override
                public List<? extends Property> get(final Property obj) {

                    return ((ItemList)obj).items;
                }
                
                @Override
                public void set(final Property obj, final List<?> val) {
                
                    ((ItemList)obj).items = (List<Item>)val;
                }
            });
            
            return pc;
        }
        
        public List<Item> items;
    }
    
    /**
     * Public fields set through the accessors in getResourceClass.
     */
    public Date created;
    
    public Date updated;
    
    public Product product;
    
    public Date expireDate;
    
    public int itemCount;
    
    /**
     * Copies icon, identifier, name, price and count from the nested product and this item;
     * product must be non-null.
     */
    public PayableProduct toPayableProduct(){
        
        final PayableProduct product = new PayableProduct();
        final Product me = this.product;
        
        product.icon = me.icon;
        product.identifier = me.identifier;
        //consumable
        product.isConsumable = 1 == me.type;
        //owned
        if(this instanceof LocalProduct){
            
            product.isOwned = (0 < itemCount);
            
        } else {
            
            // A positive count is needed first; type 2 also needs expireDate not before now. For
            // example, count 3 with type 2 and yesterday's expiry gives false, while count 3 with
            // type 1 gives true. expireDate is read only when the count is positive and the type
            // is 2, and then it must be non-null.
            product.isOwned = 0 < itemCount && (2 != me.type || !expireDate.before(new Date()));
        }
        product.name = me.name;
        product.num = itemCount;
        product.price = me.price;
        return product;
    }
}
