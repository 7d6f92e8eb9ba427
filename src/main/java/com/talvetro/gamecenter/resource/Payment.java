/*
 * Represents a payment order: its id, type, unit price, quantity, total amount, success flags for
 * each stage, timestamps, payment URL, the player's coin balance and the bought Product. create
 * sends an UpdateRequest to "payments/create" and show sends a JsonRequest to "payments/show";
 * both use parser type 121 and hand the result, cast to Payment, to a PaymentCallback.
 * getResourceClass maps response keys onto the public fields, with the product built as a nested
 * Product.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;

/**
 * 支付
 */
public class Payment extends Property {
	/**
	 * Passed to PropertyClass in getResourceClass as this class's registered name.
	 */
	public static final String CLASS_NAME = "Payment";
	private static final String KEY_ID = "id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_PRICE = "price";
	private static final String KEY_QUANTITY = "quantity";
	private static final String KEY_AMOUNT = "amount";
	private static final String KEY_ORDERSTATE = "orderstate";
	private static final String KEY_PAYMENTSTATE = "paymentstate";
	/**
	 * Constant and field names differ from these string values, such as "buycoinstate" and
	 * "decutcoinstate"; only the string value is matched against keys.
	 */
	private static final String KEY_BUYCOINSSTATE = "buycoinstate";
	private static final String KEY_DECUTCOINSTATE = "decutcoinstate";
	private static final String KEY_PRODUCTSTATE = "productstate";
	private static final String KEY_CREATED = "created";
	private static final String KEY_UPDATED = "updated";
	private static final String KEY_PAYMENT_URL = "payment_url";
	private static final String KEY_PLAYERCOINS = "playercoins";
	private static final String KEY_PRODUCT = "product";
	
	/**
	 * create sends the type as its decimal string, so TYPE_VIRTUAL_CREDIT goes out as "1".
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_VIRTUAL_CREDIT = 1;
	public static final int TYPE_CHT_SMS = 2;

	private static final long serialVersionUID = -4903670005770847323L;

	public String id; // 支付的唯一标识
	public int type; // 支付的类型，取值必须为：TYPE_PRODUCT, TYPE_VIRTUAL_CREDIT, TYPE_CHT_SMS
	public float price; // 订单商品的金额
	public int quantity; // 订单商品的数量
	/**
	 * Filled from the "amount" key; nothing here derives it from price and quantity.
	 */
	public float amount; // 订单的总金额
	public boolean orderState; // 订单创建是否成功
	public boolean paymentState; // 商品付款是否成功
	public boolean buyCoinState; // 购买游戏币是否成功
	public boolean decutCoinState; // 扣除游戏币是否成功
	public boolean productState;// 购买商品是否成功
	public Date created; // 订单创建时间
	public Date updated; // 订单更新时间
	public String paymentUrl; // 支付地址
	public float playerCoins;// 用户游戏币数
	public Product product; // 虚拟物品

	/**
	 * Used by the factory in getResourceClass to create an empty instance before its fields are
	 * set.
	 */
	public Payment() {
	}

	/**
	 * The parameter map is built once, when create is called, and getData returns that same map
	 * each time it is asked, so changes to the values after the call are not seen.
	 */
	public static final void create(final int payMethod, final int type,  
			final int quantity, final String productId,final String password, final PaymentCallback cb) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// -1 marks "no payment method", so the paymethod parameter is left out; any other value,
		// including 0, is sent.
		if (-1 != payMethod) {
			params.put("paymethod", String.valueOf(payMethod));
		}
		// password and product_id are sent only when non-null, while type and quantity are always
		// sent.
		if (password != null) {
			params.put("password", password);
		}
		String type_s = String.valueOf(type);
		params.put("type", type_s);
		params.put("quantity", String.valueOf(quantity));
		if(productId != null){
			params.put("product_id", productId);
		}
		
		// A null channel identifier becomes an empty string, so channel_id is always present in
		// the request.
		String chanelid = DGCInternal.getInstance().getChannelIdentifier();
		params.put("channel_id", chanelid == null ? "" : chanelid);
		
		UpdateRequest request = new UpdateRequest() {

			@Override
			public int getParserType() {
				// The same parser type as show, so both responses are built the same way and can
				// be cast to Payment.
				return 121;
			}

			@Override
			public String getPath() {
				return "payments/create";
			}

			@Override
			public void onFail(String error) {
				if (cb != null) {
					cb.onFail(error);
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					// The cast relies on parser type 121 producing a Payment; any other result
					// type throws ClassCastException.
					cb.onSuccess((Payment) result);
				}
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}
		};
		// Starts the request; the outcome comes back through onSuccess or onFail, each of which
		// does nothing when cb is null.
		request.makeRequest();
	}
	
	/**
	 * Unlike create, the parameter map is built anew on each getData call; paymentID is put in as
	 * given.
	 */
	public static void show(final String paymentID, final PaymentCallback cb){
		JsonRequest request = new JsonRequest() {

			@Override
			public int getParserType() {
				return 121;
			}

			@Override
			public String getPath() {
				return "payments/show";
			}

			@Override
			public void onFail(String error) {
				if (cb != null) {
					cb.onFail(error);
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (cb != null) {
					cb.onSuccess((Payment) result);
				}
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("payment_id", paymentID);
				return params;
			}
		};
		request.makeRequest();
	}

	/**
	 * Each call builds a new PropertyClass; every accessor casts its object to Payment.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Payment.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Payment();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(KEY_ID, new StringProperty(KEY_ID) {

			@Override
			public String get(Property object) {
				return ((Payment) object).id;
			}

			@Override
			public void set(Property object, String value) {
				((Payment) object).id = value;
			}
			
		});
		properties.put(KEY_TYPE, new IntProperty(KEY_TYPE) {
			@Override
			public int get(Property object) {
				return ((Payment) object).type;
			}

			@Override
			public void set(Property object, int value) {
				((Payment) object).type = value;
			}
			
		});
		properties.put(KEY_PRICE, new FloatProperty(KEY_PRICE) {

			@Override
			public float get(Property object) {
				return ((Payment) object).price;
			}

			@Override
			public void set(Property object, float value) {
				((Payment) object).price = value;
			}
		});
		properties.put(KEY_QUANTITY, new IntProperty(KEY_QUANTITY) {
			@Override
			public int get(Property object) {
				return ((Payment) object).quantity;
			}

			@Override
			public void set(Property object, int value) {
				((Payment) object).quantity = value;
			}
			
		});
		properties.put(KEY_AMOUNT, new FloatProperty(KEY_AMOUNT) {

			@Override
			public float get(Property object) {
				return ((Payment) object).amount;
			}

			@Override
			public void set(Property object, float value) {
				((Payment) object).amount = value;
			}
			
		});
		properties.put(KEY_ORDERSTATE, new BooleanProperty(KEY_ORDERSTATE) {

			@Override
			public boolean get(Property object) {
				return ((Payment) object).orderState;
			}

			@Override
			public void set(Property object, boolean value) {
				((Payment) object).orderState = value;
			}

		});
		properties.put(KEY_PAYMENTSTATE, new BooleanProperty(KEY_PAYMENTSTATE) {

			@Override
			public boolean get(Property object) {
				return ((Payment) object).paymentState;
			}

			@Override
			public void set(Property object, boolean value) {
				((Payment) object).paymentState = value;
			}

		});
		properties.put(KEY_BUYCOINSSTATE, new BooleanProperty(KEY_BUYCOINSSTATE) {

			@Override
			public boolean get(Property object) {
				return ((Payment) object).buyCoinState;
			}

			@Override
			public void set(Property object, boolean value) {
				((Payment) object).buyCoinState = value;
			}

		});
		properties.put(KEY_DECUTCOINSTATE, new BooleanProperty(KEY_DECUTCOINSTATE) {

			@Override
			public boolean get(Property object) {
				return ((Payment) object).decutCoinState;
			}

			@Override
			public void set(Property object, boolean value) {
				((Payment) object).decutCoinState = value;
			}

		});
		properties.put(KEY_PRODUCTSTATE, new BooleanProperty(KEY_PRODUCTSTATE) {

			@Override
			public boolean get(Property object) {
				return ((Payment) object).productState;
			}

			@Override
			public void set(Property object, boolean value) {
				((Payment) object).productState = value;
			}

		});
		properties.put(KEY_CREATED, new DateProperty(KEY_CREATED) {

			@Override
			public Date get(Property object) {
				return ((Payment) object).created;
			}

			@Override
			public void set(Property object, Date value) {
				((Payment) object).created = value;
			}

		});
		properties.put(KEY_UPDATED, new DateProperty(KEY_UPDATED) {

			@Override
			public Date get(Property object) {
				return ((Payment) object).updated;
			}

			@Override
			public void set(Property object, Date value) {
				((Payment) object).updated = value;
			}

		});
		properties.put(KEY_PAYMENT_URL, new StringProperty(KEY_PAYMENT_URL) {

			@Override
			public String get(Property object) {
				return ((Payment) object).paymentUrl;
			}

			@Override
			public void set(Property object, String value) {
				((Payment) object).paymentUrl = value;
			}

		});
		properties.put(KEY_PLAYERCOINS, new FloatProperty(KEY_PLAYERCOINS) {

			@Override
			public float get(Property object) {
				return ((Payment) object).playerCoins;
			}

			@Override
			public void set(Property object, float value) {
				((Payment) object).playerCoins = value;
			}

		});
		// Given Product.class rather than a key name, so the nested value is expected as a
		// Product; the map key ties it to "product".
		properties.put(KEY_PRODUCT, new NestedProperty(Product.class) {

			@Override
			public Property get(Property object) {
				return ((Payment) object).product;
			}

			@Override
			public void set(Property object, Property value) {
				((Payment) object).product = (Product) value;
			}

		});

		return pc;
	}

	/**
	 * Shared by create and show; failures arrive through the inherited RequestCallback.onFail.
	 */
	public static interface PaymentCallback extends RequestCallback {
		public void onSuccess(Payment result);
	}

}
