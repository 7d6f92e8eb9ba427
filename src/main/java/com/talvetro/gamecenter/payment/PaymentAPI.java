/*
 * Client-side in-app purchase layer that keeps a cache of purchasable items, keyed by product
 * identifier, and reports every outcome through one delegate. syncProducts fills the cache in one
 * of two modes. When the SDK version is "0.11.4" and product JSON is configured, it uses a local
 * product list built in the constructor. Otherwise it asks the server and falls back to a
 * per-player SQLite table. purchaseProduct opens a full-screen dialog built by the inner
 * PaymentViewBuilder for the item's type. Confirming there pays through the server, or in local
 * mode sends a text message after a confirmation prompt. consumeProduct and successful server
 * purchases re-fetch the item so the cache holds fresh counts.
 */
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.LocalProduct;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.jsonparser.LocalProductsParser;
import com.talvetro.gc.request.BitmapRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Lazily created singleton. Callers are expected to set a delegate and run syncProducts before any
 * lookup, purchase or consume call, since all of those read only the cache. With a null delegate,
 * results are silently dropped.
 */
public class PaymentAPI {

	private static final String TAG = "PaymentAPI";

	private static PaymentAPI sAPI = null;

	private PaymentDelegate mDelegate;

	/**
	 * Filled by syncProducts and refreshed after a consume or purchase. Until a sync has run,
	 * every lookup returns null, so purchase and consume report error 10.
	 */
	private HashMap<String, Item> mSyncedItems = new HashMap<String, Item>();

	/**
	 * File in the app's private storage. The constructor reads it, and it is rewritten after each
	 * successful SMS purchase.
	 */
	private static final String LOCAL_FILE_NAME = "products.txt";

	/**
	 * Assigned only in local mode; otherwise it stays null. It can stay empty or null when both
	 * the saved file and the JSON fail to load.
	 */
	private ArrayList<LocalProduct> mLocalProducts;

	/**
	 * Runs once, on the first getInstance call, and does file I/O only in local mode.
	 */
	private PaymentAPI() {
		// The same local-mode test appears in syncProducts, addConsumeContent and purchase, so all
		// four branch the same way.
		if (DGCInternal.getInstance().getSDKVersion().equals("0.11.4") && !DGCInternal.getInstance().getProducts().equals("")) {
			mLocalProducts = new ArrayList<LocalProduct>();
			try {
				// The saved file is tried first so that item counts raised by earlier SMS
				// purchases survive a restart, instead of being reset from the configured JSON.
				FileInputStream fis = DGCInternal.getInstance().getApplicationConext().openFileInput(LOCAL_FILE_NAME);
				mLocalProducts = (ArrayList<LocalProduct>) DGCUtils.unSerializable(fis);
				// A missing or empty deserialized list is handled like a missing file: the thrown
				// IOException routes control into the JSON fallback below.
				if (mLocalProducts == null || mLocalProducts.size() == 0) {
					throw new IOException("no products found in local assets file");
				}
			} catch (IOException e) {
				// Falls back to the configured product JSON. If parsing throws, the error is only
				// logged and mLocalProducts keeps whatever the first attempt left.
				try {
					String json = DGCInternal.getInstance().getProducts();
					LocalProductsParser parser = new LocalProductsParser(json);
					mLocalProducts = (ArrayList<LocalProduct>) parser.parse();
				} catch (Exception e2) {
					e2.printStackTrace();
					Log.e(TAG, "parse products from assets file error.");
				}
			}
		}
	}

	private Item findItemByIdentifier(String identifier) {
		return mSyncedItems.get(identifier);
	}

	private PayableProduct findProductByIdentifier(String identifier) {
		Item item = findItemByIdentifier(identifier);
		// Returns null for an unknown identifier, and otherwise a product converted from the
		// cached Item.
		return item != null ? item.toPayableProduct() : null;
	}

	/**
	 * The first call constructs the instance and later calls return the same one. There is no
	 * locking, so the first call is best made from one thread.
	 */
	public static PaymentAPI getInstance() {
		if (sAPI == null) {
			sAPI = new PaymentAPI();
		}

		return sAPI;
	}

	/**
	 * 当获取商品列表失败的时候，读取数据库中的商品数据
	 * 
	 * @return
	 */
	private ArrayList<PayableProduct> readProductsFromLocal() {
		// Returns an empty list, never null, when there is no current player or the cursor is
		// null. Rows are matched by the player's nickname.
		ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
		DGCInternal internal = DGCInternal.getInstance();
		if (internal.getCurrentPlayer() != null) {
			SQLiteDatabase db = SQLiteHelper.getDb(internal.getApplicationConext());
			Cursor cursor = db.rawQuery("SELECT * FROM products WHERE _player_id=?",
					new String[] { String.valueOf(internal.getCurrentPlayer().nickname) });
			if (cursor != null) {
				// Columns are read by position: 0 and 7 are skipped and 8 holds the consumable
				// flag. A change to the products table's column order breaks this mapping.
				while (cursor.moveToNext()) {
					PayableProduct product = new PayableProduct();
					product.name = cursor.getString(1);
					product.identifier = cursor.getString(2);
					product.icon = cursor.getString(3); // ICON
					product.price = cursor.getFloat(4);
					product.isOwned = cursor.getInt(5) == 1;
					product.num = cursor.getInt(6);
					product.isConsumable = (cursor.getInt(8) == 1);
					products.add(product);
				}
				cursor.close();
			}
		}
		return products;
	}

	/**
	 * Re-fetches the item so the delegate sees the count after consumption. If the fetch fails,
	 * the item returned by the consume call is reported instead and the cache is left unchanged.
	 */
	private void syncItemAfterConsume(String productId, final Item originalItem) {
		// update count
		Item.show(productId, new Item.ItemCallback() {

			@Override
			public void onFail(String error) {
				if (mDelegate != null) {
					mDelegate.onProductConsumed(originalItem.toPayableProduct());
				}
			}

			@Override
			public void onSuccess(Item item) {
				mSyncedItems.put(item.product.identifier, item);
				if (mDelegate != null) {
					mDelegate.onProductConsumed(item.toPayableProduct());
				}
			}

		});
	}

	/**
	 * On a failed re-fetch, originalItem is the cache entry looked up before payment, so the
	 * delegate may receive pre-purchase counts.
	 */
	private void syncItemAfterPurchase(String productId, final Item originalItem) {
		Item.show(productId, new Item.ItemCallback() {

			@Override
			public void onFail(String error) {
				if (mDelegate != null) {
					mDelegate.onProductPurchased(originalItem.toPayableProduct());
				}
			}

			@Override
			public void onSuccess(Item item) {
				// Persists before caching. The single-item writer appends a row without deleting
				// older rows and stores only type-0 items with a positive count.
				writeProductsToLocal(item);
				mSyncedItems.put(item.product.identifier, item);
				if (mDelegate != null) {
					mDelegate.onProductPurchased(item.toPayableProduct());
				}
			}

		});
	}

	/**
	 * 保存商品数据到本地 只需要单个保存的需求
	 * 
	 * @param item
	 */
	private void writeProductsToLocal(Item item) {

		// Does nothing when no player is signed in or the item is null.
		if (!(DGCInternal.getInstance().getCurrentPlayer() == null || item == null)) {
			DGCInternal internal = DGCInternal.getInstance();
			SQLiteDatabase db = SQLiteHelper.getDb(internal.getApplicationConext());
			// 是否为激活，是否满足条件
			if (item.product.type != 0 || item.itemCount <= 0) {
				return;
			}
			PayableProduct product = item.toPayableProduct();

			ContentValues values = new ContentValues();
			values.put("_identifier", product.identifier);
			values.put("_name", product.name);
			values.put("_num", product.num);
			values.put("_owned", product.isOwned);
			values.put("_player_id", internal.getCurrentPlayer().nickname);
			values.put("_price", product.price);
			values.put("_consumable", product.isConsumable);
			// ICON
			values.put("_icon", product.icon);

			db.insert("products", null, values);
		}
	}

	/**
	 * Replaces the current player's stored rows with the given list. A null or empty list skips
	 * the delete, so old rows stay in place.
	 */
	private void writeProductsToLocal(List<Item> items) {
		if (DGCInternal.getInstance().getCurrentPlayer() != null && items != null && items.size() != 0) {
			DGCInternal internal = DGCInternal.getInstance();
			SQLiteDatabase db = SQLiteHelper.getDb(DGCInternal.getInstance().getApplicationConext());
			// 删除当前玩家的商品数据
			db.execSQL("DELETE FROM products WHERE _player_id=?",
					new Object[] { String.valueOf(internal.getCurrentPlayer().nickname) });
			for (Item item : items) {

				// Same filter as the single-item writer: other types, or a zero count, are not
				// stored.
				if (item.product.type != 0 || item.itemCount <= 0) {
					continue;
				}

				PayableProduct product = item.toPayableProduct();

				ContentValues values = new ContentValues();
				values.put("_identifier", product.identifier);
				values.put("_name", product.name);
				values.put("_num", product.num);
				values.put("_owned", product.isOwned);
				values.put("_player_id", internal.getCurrentPlayer().nickname);
				values.put("_price", product.price);
				values.put("_consumable", product.isConsumable);
				// ICON
				values.put("_icon", product.icon);

				db.insert("products", null, values);
			}
		}
	}

	/**
	 * Validates the identifier against the cache, then consumes on the server by the product's id
	 * (not its identifier). On success the count is refreshed through syncItemAfterConsume, which
	 * notifies the delegate.
	 */
	public void consumeProduct(String identifier, int quantity) {
		Item item = findItemByIdentifier(identifier);

		// An unknown identifier fails with code 10 and a null product, since there is nothing to
		// convert.
		if (item == null) {
			if (mDelegate != null) {
				mDelegate.onProductConsumeFailed(null, new PaymentError(10));
			}
			return;
		}

		final PayableProduct pp = item.toPayableProduct();

		// A product that is not consumable fails locally with code 7, without a server call.
		if (!pp.isConsumable) {
			if (mDelegate != null) {
				mDelegate.onProductConsumeFailed(pp, new PaymentError(7));
			}
			return;
		}

		Item.consume(item.product.id, quantity, new Item.ItemCallback() {

			@Override
			public void onFail(String error) {
				if (mDelegate != null) {
					// The server error string is read as an integer code; any non-numeric text
					// becomes -1.
					int code = -1;
					try {
						code = Integer.parseInt(error);
					} catch (NumberFormatException e) {
					}
					mDelegate.onProductConsumeFailed(pp, new PaymentError(code));
				}
			}

			@Override
			public void onSuccess(Item item) {
				syncItemAfterConsume(item.product.id, item);
			}

		});
	}

	public PayableProduct getProduct(String identifier) {
		return findProductByIdentifier(identifier);
	}

	/**
	 * Returns 0 for an unknown identifier, so "not synced" and "owns none" look the same to
	 * callers.
	 */
	public int getProductCount(String identifier) {
		PayableProduct product = findProductByIdentifier(identifier);
		return product != null ? product.num : 0;
	}

	/**
	 * Only type-2 items report an expiry date; every other type, and an unknown identifier, gives
	 * null.
	 */
	public Date getSubscriptionExpiryDate(String identifier) {
		Item item = findItemByIdentifier(identifier);
		if (item == null || 2 != item.product.type) {
			return null;
		}

		return item.expireDate;
	}

	public boolean isProductOwned(String identifier) {
		PayableProduct product = findProductByIdentifier(identifier);
		return product != null ? product.isOwned : false;
	}

	/**
	 * Checks the cache and ownership, then hands the item to a new PaymentViewBuilder, which shows
	 * the purchase dialog and drives the rest of the flow.
	 */
	public void purchaseProduct(Activity activity, String identifier) {
		Item item = findItemByIdentifier(identifier);
		if (item == null) {
			if (mDelegate != null) {
				mDelegate.onProductPurchaseFailed(null, new PaymentError(10));
			}
			return;
		}
		PayableProduct product = item.toPayableProduct();
		// An owned product that is not consumable fails with code 2 and no UI appears. Consumables
		// can be bought again while owned.
		if (product.isOwned && !product.isConsumable) { // 激活类型商品处理
			if (mDelegate != null) {
				mDelegate.onProductPurchaseFailed(product, new PaymentError(2));
			}
			return;
		}

		PaymentViewBuilder vb = new PaymentViewBuilder(activity, item);
		vb.buildPurchaseDialog();
	}

	public void setDelegate(PaymentDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * In local mode the cache is filled straight from mLocalProducts, with no network call.
	 * Otherwise Item.list is used, with the SQLite table as the fallback on failure. Both paths
	 * end in exactly one delegate callback when a delegate is set.
	 */
	public void syncProducts() {
		if (DGCInternal.getInstance().getSDKVersion().equals("0.11.4") && !DGCInternal.getInstance().getProducts().equals("")) {
			final ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
			final ArrayList<Item> items = new ArrayList<Item>();
			// Each entry of mLocalProducts is a LocalProduct, so in local mode the cache holds
			// only LocalProduct instances; sendSMSAndWait's cast relies on this.
			for (Item item : this.mLocalProducts) {
				Product product = item.product;
				String identifier = product.identifier;
				String id = product.id;
				if (identifier != null && identifier.length() > 0 && id != null && id.length() > 0) {
					// Stores an identifier-to-server-id mapping under "P_" + identifier. It is
					// skipped when either value is null or empty, but the item is still cached.
					DGCInternal.getInstance().setPropertyString("P_" + identifier, id);
				}
				products.add(item.toPayableProduct());
				mSyncedItems.put(identifier, item);
				items.add(item);
			}
			// For example, an empty local list gives onProductsSyncFailed with code 10, while one
			// entry gives onProductsSynced with a one-element list.
			if (mDelegate != null) {
				if (items.size() > 0) {
					mDelegate.onProductsSynced(products);
				} else {
					mDelegate.onProductsSyncFailed(new PaymentError(10));
				}
			}
			return;
		}
		Item.list(new Item.ListCallback() {

			@Override
			public void onFail(String error) {
				// On server failure, the last stored rows for the current player are returned.
				// These are PayableProducts only, so the cache itself is not refilled here.
				ArrayList<PayableProduct> products = readProductsFromLocal();

				if (products.size() == 0) {
					if (mDelegate != null) {
						mDelegate.onProductsSyncFailed(new PaymentError(10));
					}
				} else {
					if (mDelegate != null) {
						mDelegate.onProductsSynced(products);
					}
				}
			}

			@Override
			public void onSuccess(List<Item> items) {
				ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
				for (Item item : items) {
					Product product = item.product;
					String identifier = product.identifier;
					String id = product.id;
					if (identifier != null && identifier.length() > 0 && id != null && id.length() > 0) {
						DGCInternal.getInstance().setPropertyString("P_" + identifier, id);
					}
					products.add(item.toPayableProduct());
					mSyncedItems.put(identifier, item);
				}
				// Persistence runs after the cache is filled. The delegate is told of success even
				// when the server list is empty.
				writeProductsToLocal(items);
				if (mDelegate != null) {
					mDelegate.onProductsSynced(products);
				}
			}

		});
	}

	/**
	 * One instance per purchaseProduct call. It builds the type-specific dialog, remembers the
	 * chosen quantity, and routes confirmation either to a server payment (innerPurchase) or, in
	 * local mode, to the SMS prompt (showConfirmDialog, then sendSMSAndWait).
	 */
	private final class PaymentViewBuilder {

		private View.OnClickListener mConsumeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = mQuntitySpinner.getSelectedItemPosition();
				int n = 1;
				// Spinner positions 0 to 5 map to 1, 2, 5, 10, 20 and 50 units, matching the
				// labels; for example, position 3 buys 10. Any other position keeps 1. In local
				// mode the spinner has a single entry, so the quantity is always 1.
				switch (pos) {
				case 0:
					break;
				case 1:
					n = 2;
					break;
				case 2:
					n = 5;
					break;
				case 3:
					n = 10;
					break;
				case 4:
					n = 20;
					break;
				case 5:
					n = 50;
					break;
				}

				purchase(n);
			}

		};

		private View.OnClickListener mSubscribeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchase(1);
			}

		};

		private View.OnClickListener mSecurityListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password dialog is closed first, and the quantity comes from mQuantity,
				// which purchase stored before showing this dialog.
				mPasswdDialog.dismiss();
				String passwd = mEditInputPasswd.getText().toString().trim();
				innerPurchase(mQuantity, true, passwd);
			}

		};

		private View.OnClickListener mActivationListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchase(1);
			}

		};

		private Activity mActivity;
		private Dialog mDialog;
		private Product mProduct;
		private Spinner mQuntitySpinner;
		private EditText mEditInputPasswd;
		private Dialog mPasswdDialog;
		/**
		 * Set by purchase and read later by the password listener, showConfirmDialog and
		 * sendSMSAndWait, so purchase must run before any of them.
		 */
		private int mQuantity;
		/**
		 * In local mode this item comes from mLocalProducts through the cache, which
		 * sendSMSAndWait relies on when it casts to LocalProduct.
		 */
		private Item mItem;

		private PaymentViewBuilder(Activity activity, Item item) {
			mActivity = activity;
			mProduct = item.product;
			mItem = item;
		}

		private void addActivationButton(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			Button button = new Button(activity);
			button.setText("确认激活");
			button.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_btn_addfriend));
			button.setOnClickListener(mActivationListener);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (20 * density);
			layout.addView(button, lp);
		}

		/**
		 * The icon sits top-left, the name below it and the description to its right. The rules
		 * refer to the icon by its view id 12.
		 */
		private void addActivationContent(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			FrameLayout fl = new FrameLayout(activity);
			fl.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_tablist_bottom));
			int padding = (int) (20 * density);
			fl.setPadding(padding, padding, padding, padding);
			layout.addView(fl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			RelativeLayout rl = new RelativeLayout(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(rl, lp);

			ImageView productImg = new ImageView(activity);
			productImg.setId(12);
			productImg.setImageDrawable(DGCInternal.getInstance().getDrawable(Rss.drawable.dgc_icon_item_default));
			int imageSize = (int) (72 * density);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageSize, imageSize);
			rlp.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			rl.addView(productImg, rlp);
			// The default icon shows until BitmapRequest fills the view from mProduct.icon.
			BitmapRequest.fillImageView(mProduct.icon, productImg);

			TextView name = new TextView(activity);
			name.setId(13);
			name.setText(mProduct.name);
			name.setTextColor(0xff404040);
			name.setSingleLine();
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, 12);
			rlp.setMargins((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (20 * density));
			rl.addView(name, rlp);

			TextView desc = new TextView(activity);
			desc.setTextColor(0xff404040);
			desc.setTextSize(16);
			desc.setText(mProduct.description);
			rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, 12);
			rlp.setMargins((int) (30 * density), (int) (15 * density), 0, 0);
			rl.addView(desc, rlp);
		}

		private void addActivationHead(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			TextView head = new TextView(activity);
			head.setTextColor(0xffffffff);
			head.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_subtitle));
			head.setText("激活");
			layout.addView(head, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		private void addConsumeContent(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			FrameLayout fl = new FrameLayout(activity);
			fl.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_tablist_bottom));
			int padding = (int) (20 * density);
			fl.setPadding(padding, padding, padding, padding);
			layout.addView(fl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			RelativeLayout rl = new RelativeLayout(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(rl, lp);

			ImageView productImg = new ImageView(activity);
			productImg.setId(12);
			productImg.setImageDrawable(DGCInternal.getInstance().getDrawable(Rss.drawable.dgc_icon_item_default));
			int imageSize = (int) (72 * density);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageSize, imageSize);
			rlp.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			rl.addView(productImg, rlp);
			BitmapRequest.fillImageView(mProduct.icon, productImg);

			TextView name = new TextView(activity);
			name.setId(13);
			name.setText(mProduct.name);
			name.setSingleLine();
			name.setTextColor(0xff404040);
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, 12);
			rlp.setMargins((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (20 * density));
			rl.addView(name, rlp);

			Spinner spinner = new Spinner(activity);
			// Kept in a field because mConsumeListener reads the selected position when the button
			// is pressed.
			mQuntitySpinner = spinner;
			rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, 12);
			rlp.setMargins((int) (30 * density), (int) (15 * density), 0, 0);

			String[] qitems;

			// In local mode only a single-unit choice is offered, so SMS purchases always use
			// quantity 1.
			if (DGCInternal.getInstance().getSDKVersion().equals("0.11.4") && !DGCInternal.getInstance().getProducts().equals("")) {
				qitems = new String[] { "购买一个" };
			} else {
				qitems = new String[] { "购买1个", "购买2个", "购买5个", "购买10个", "购买20个", "购买50个" };
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, qitems);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			rl.addView(spinner, rlp);
		}

		private void addConsumeHead(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			TextView head = new TextView(activity);
			head.setTextColor(0xffffffff);
			head.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_subtitle));
			head.setText("道具购买");
			layout.addView(head, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		private void addPurchaseButton(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			Button button = new Button(activity);
			button.setText("确认购买");
			button.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_btn_addfriend));
			button.setOnClickListener(mConsumeListener);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (20 * density);
			layout.addView(button, lp);
		}

		private void addSubscriptionButton(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			Button button = new Button(activity);
			button.setText("确认订阅");
			button.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_btn_addfriend));
			button.setOnClickListener(mSubscribeListener);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (20 * density);
			layout.addView(button, lp);
		}

		/**
		 * Same layout as the other content builders, but the right-hand text shows the product's
		 * duration in days instead of its description.
		 */
		private void addSubscriptionContent(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			FrameLayout fl = new FrameLayout(activity);
			fl.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_tablist_bottom));
			int padding = (int) (20 * density);
			fl.setPadding(padding, padding, padding, padding);
			layout.addView(fl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			RelativeLayout rl = new RelativeLayout(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(rl, lp);

			ImageView productImg = new ImageView(activity);
			productImg.setId(12);
			productImg.setImageDrawable(DGCInternal.getInstance().getDrawable(Rss.drawable.dgc_icon_item_default));
			int imageSize = (int) (72 * density);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageSize, imageSize);
			rlp.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			rl.addView(productImg, rlp);
			BitmapRequest.fillImageView(mProduct.icon, productImg);

			TextView name = new TextView(activity);
			name.setId(13);
			name.setText(mProduct.name);
			name.setTextColor(0xff404040);
			name.setSingleLine();
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, 12);
			rlp.setMargins((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (20 * density));
			rl.addView(name, rlp);

			TextView desc = new TextView(activity);
			desc.setTextColor(0xff404040);
			desc.setTextSize(18);
			desc.setText("有效期限： " + mProduct.duration + "天");
			rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, 12);
			rlp.setMargins((int) (30 * density), (int) (15 * density), 0, 0);
			rl.addView(desc, rlp);
		}

		private void addSubscriptionHead(DGCInternal manager, LinearLayout layout, Activity activity, float density) {
			TextView head = new TextView(activity);
			head.setTextColor(0xffffffff);
			head.setBackgroundDrawable(manager.getDrawable(Rss.drawable.dgc_bg_subtitle));
			head.setText("激活");
			layout.addView(head, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Stacks head, content and button vertically, with padding scaled by screen density; for
		 * example, density 2 gives 14 px at the sides and 20 px at the top.
		 */
		private View buildActivation() {
			DGCInternal manager = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);

			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xffded9d0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density), (int) (7 * density), 0);

			addActivationHead(manager, layout, activity, density);
			addActivationContent(manager, layout, activity, density);
			addActivationButton(manager, layout, activity, density);

			return layout;
		}

		private View buildConsumable() {
			DGCInternal manager = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);

			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xffded9d0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density), (int) (7 * density), 0);

			addConsumeHead(manager, layout, activity, density);
			addConsumeContent(manager, layout, activity, density);
			addPurchaseButton(manager, layout, activity, density);

			return layout;
		}

		private View buildSubscription() {
			DGCInternal manager = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);

			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xffded9d0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density), (int) (7 * density), 0);

			addSubscriptionHead(manager, layout, activity, density);
			addSubscriptionContent(manager, layout, activity, density);
			addSubscriptionButton(manager, layout, activity, density);

			return layout;
		}

		/**
		 * Any failure while dismissing is ignored, including the case where mDialog was never
		 * assigned because no view was built.
		 */
		private void close() {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}

		private void closePurchaseDialog() {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}

		/**
		 * Each optional argument is applied only when positive or non-empty, so callers pass -1 or
		 * null to keep the platform default.
		 */
		private final TextView generateTextView(Activity activity, int id, String text, float textSize, int gravity,
				int backgroundId, View.OnClickListener listener) {
			TextView button = new TextView(activity);
			if (id > 0) {
				button.setId(id);
			}
			if (text != null && text.length() > 0) {
				button.setText(text);
			}
			if (textSize > 0) {
				button.setTextSize(textSize);
			}
			if (gravity > 0) {
				button.setGravity(gravity);
			}
			if (backgroundId > 0) {
				button.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(backgroundId));
			}
			if (listener != null) {
				button.setOnClickListener(listener);
			}

			button.setTextColor(0xff404040);
			return button;
		}

		/**
		 * Maps the whole-number price to a two-digit suffix for the SMS receiver number; for
		 * example, 3 gives "03", 12 gives "12" and 0 gives "11". Any other value, such as 11 or
		 * 25, gives null, which sendSMSAndWait reports as code 15.
		 */
		private String getCommand(int price) {
			String room = null;
			switch (price) {
			case 1:
				room = "01";
				break;
			case 0:
				room = "11";
				break;
			case 2:
				room = "02";
				break;
			case 3:
				room = "03";
				break;
			case 4:
				room = "04";
				break;
			case 5:
				room = "05";
				break;
			case 6:
				room = "06";
				break;
			case 7:
				room = "07";
				break;
			case 8:
				room = "08";
				break;
			case 9:
				room = "09";
				break;
			case 10:
				room = "10";
				break;
			case 12:
				room = "12";
				break;
			case 15:
				room = "15";
				break;
			case 18:
				room = "18";
				break;
			case 20:
				room = "20";
				break;
			default:
				break;
			}
			return room;
		}

		/**
		 * Shows a blocking progress dialog, creates the server payment, then closes both dialogs
		 * before notifying. A successful payment is followed by an item refresh that notifies the
		 * delegate.
		 */
		private void innerPurchase(int quantity, boolean useSecurity, String passwd) {
			final ProgressDialog pd = new ProgressDialog(mActivity);
			pd.setCancelable(false);
			pd.setMessage("等待服务器回应...");
			pd.show();

			// Looked up before paying, so a failure can report the product and
			// syncItemAfterPurchase has a fallback item.
			final PayableProduct pp = findProductByIdentifier(mProduct.identifier);
			final Item item = findItemByIdentifier(mProduct.identifier);
			// The password is sent only when useSecurity is true; otherwise null goes to the
			// server.
			Payment.create(-1, 0, quantity, mProduct.id, useSecurity ? passwd : null,
					new Payment.PaymentCallback() {

						@Override
						public void onFail(String error) {
							pd.dismiss();
							close();
							if (mDelegate != null) {
								int code = -1;
								try {
									code = Integer.parseInt(error);
								} catch (NumberFormatException e) {
								}
								mDelegate.onProductPurchaseFailed(pp, new PaymentError(code));

								// Code 11 also shows a top-up toast and opens the payment
								// dashboard. Because this sits inside the delegate check, it only
								// happens when a delegate is set.
								if (11 == code) {
									// 弹出充值提示，跳转充值
									DGCInternal.getInstance().makeToast("乐币不足，请充值");
									DGCInternal.getInstance().showPaymentDashboard();
								}
							}
						}

						@Override
						public void onSuccess(Payment payment) {
							pd.dismiss();
							close();
							syncItemAfterPurchase(mProduct.id, item);
						}

					});
		}

		/**
		 * Builds the password prompt. The EditText is kept in mEditInputPasswd so
		 * mSecurityListener can read it on submit.
		 */
		private View prepareDialogView(float density) {
			Activity activity = mActivity;

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			TextView text = generateTextView(activity, -1, "请输入密码", 16f, Gravity.CENTER, -1, null);
			text.setTextColor(0xffffffff);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (15 * density);
			layout.addView(text, lp);

			EditText passwd = new EditText(activity);
			mEditInputPasswd = passwd;
			passwd.setGravity(Gravity.TOP);
			passwd.setSingleLine(true);
			// 0x81 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, which masks the
			// typed characters.
			passwd.setInputType(0x81);// password
			lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) (10 * density), (int) (15 * density), (int) (10 * density), 0);
			layout.addView(passwd, lp);

			TextView submit = generateTextView(activity, -1, "确定", -1f, Gravity.CENTER,
					Rss.drawable.dgc_btn_short_blue, mSecurityListener);
			submit.setTextColor(0xffffffff);
			submit.setOnClickListener(mSecurityListener);

			lp = new LayoutParams((int) (150 * density), (int) (60 * density));
			lp.setMargins(0, (int) (10 * density), 0, (int) (10 * density));
			layout.addView(submit, lp);

			return layout;
		}

		/**
		 * Stores the quantity first because every path below, including the ones started later by
		 * dialog buttons, reads mQuantity.
		 */
		private void purchase(int quantity) {
			mQuantity = quantity;
			if (DGCInternal.getInstance().getSDKVersion().equals("0.11.4") && !DGCInternal.getInstance().getProducts().equals("")) {
				// In local mode the full-screen dialog is closed before the SMS confirmation
				// prompt appears.
				closePurchaseDialog();
				showConfirmDialog();
			} else {
				// In server mode, when the current security settings require a payment password,
				// the prompt is shown and mSecurityListener continues the purchase; otherwise
				// payment starts at once.
				if (DGCInternal.getInstance().getCurrentSecurity().paySecurityRequired) {
					float density = Configuration.getDensity(mActivity);
					View view = prepareDialogView(density);
					mPasswdDialog = new AlertDialog.Builder(mActivity).setView(view).show();
				} else {
					innerPurchase(quantity, false, null);
				}
			}
		}

		/**
		 * Computes the SMS target from the total price, sends the local product's message, and
		 * waits for the send-status broadcast. On success it raises the stored count, saves the
		 * list, calls Payment.create and notifies the delegate.
		 */
		private void sendSMSAndWait() {
			final ProgressDialog dialog = new ProgressDialog(mActivity);
			dialog.setMessage("请稍后...");
			dialog.setCancelable(false);
			dialog.show();

			// The total is truncated to an int; for example, a price of 2.5 times quantity 1
			// becomes 2, which maps to "02".
			int price = (int) (mQuantity * mProduct.price);
			String command = getCommand(price);

			if (command == null) {
				dialog.dismiss();
				if (mDelegate != null) {
					mDelegate.onProductPurchaseFailed(mItem.toPayableProduct(), new PaymentError(15));
				}
				return;
			}

			String receiver = "106598110" + command;
			String message = ((LocalProduct) mItem).message;

			Log.e(TAG, "receiver is " + receiver + ", message is " + message);

			// A fresh random action per send means the receiver reacts only to status broadcasts
			// for this send.
			final String sentAction = "fuck:" + UUID.randomUUID().toString();

			BroadcastReceiver brecv = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					dialog.dismiss();
					// RESULT_OK from the SMS send status counts as success; every other result
					// code fails with code 17.
					int result = getResultCode();
					Log.i(TAG, "send sms, result code is " + result);
					switch (result) {
					case Activity.RESULT_OK: { // send sucess
						LocalProduct found = null;
						// Raises by one the itemCount of the local entry whose identifier matches,
						// so counts read after a restart include this purchase.
						for (LocalProduct p : mLocalProducts) {
							String identifier = p.product.identifier;
							if (identifier.equals(mProduct.identifier)) {
								p.itemCount++;
								found = p;
								break;
							}
						}

						// The whole list is rewritten to the private file, which the constructor
						// reads on the next start. Write errors are ignored, so the new count may
						// exist only in memory.
						try {
							DGCUtils.serializable(
									DGCInternal.getInstance().getApplicationConext()
											.openFileOutput(LOCAL_FILE_NAME, Context.MODE_PRIVATE), mLocalProducts);
						} catch (IOException e) {
						}

						Log.i(TAG, "product id " + mProduct.id + ", identifier " + mProduct.identifier);
						// Called with fixed arguments, quantity 1, no password and no callback, so
						// its outcome is never observed here.
						Payment.create(
								7,
								2,
								1,
								mProduct.id,
								null,
								null);

						if (mDelegate != null) {
							mDelegate.onProductPurchased(found.toPayableProduct());
						}
						break;
					}
					default: {
						if (mDelegate != null) {
							mDelegate.onProductPurchaseFailed(mItem.toPayableProduct(), new PaymentError(17));
						}
						break;
					}
					}
					// The receiver removes itself after handling the first status broadcast it
					// gets.
					mActivity.unregisterReceiver(this);
				}

			};
			// Registered before sending so a status broadcast that arrives quickly is not missed.
			mActivity.registerReceiver(brecv, new IntentFilter(sentAction));
			SmsManager mgr = SmsManager.getDefault();
			// divideMessage splits text that is too long for one SMS. Each part is sent with a
			// PendingIntent for the same action, limited to this app's package.
			ArrayList<String> textParts = mgr.divideMessage(message);
			for (String part : textParts) {
				mgr.sendTextMessage(receiver, null, part,
						PendingIntent.getBroadcast(mActivity, 1001,
								new Intent(sentAction).setPackage(mActivity.getPackageName()), 0), null);
			}

		}

		/**
		 * The prompt shows unit price times quantity. The positive button starts the SMS send; the
		 * negative button only closes the prompt, and the delegate is not told.
		 */
		private void showConfirmDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("购买道具 " + mProduct.description + "，信息费  " + mProduct.price * mQuantity
					+ "元（不含通信费），通过中国电信短信代收，是否确认购买？");
			builder.setTitle("支付确认");
			builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendSMSAndWait();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		}

		/**
		 * Chooses the layout from the product type. An unknown type is only logged: no dialog
		 * appears and the delegate receives no callback.
		 */
		public void buildPurchaseDialog() {
			int type = mProduct.type;
			View view = null;
			switch (type) {
			case Product.TYPE_ACTIVATION:
				view = buildActivation();
				break;
			case Product.TYPE_CONSUMABLE:
				view = buildConsumable();
				break;
			case Product.TYPE_SUBSCRIPTION:
				view = buildSubscription();
				break;
			default:
				Log.e(TAG, "unknown product type " + type);
				break;
			}

			if (view != null) {
				// Full-screen theme without a title bar. The dialog is stored in mDialog so close
				// and closePurchaseDialog can dismiss it later.
				Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				mDialog = dialog;
				dialog.addContentView(view, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
				dialog.show();
			}
		}

	}

}
