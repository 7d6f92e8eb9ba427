/*
 * Drives PaymentAPI through logins, product syncs, purchases and consumes. A Recorder stores each
 * PaymentDelegate callback, and the test waits on the main looper until the expected field fills.
 * Dialogs are operated by finding their views by exact text and clicking them. The server URL is
 * saved before each test and put back after it, because some tests point it at an unreachable port
 * to force the offline and error paths.
 */
package com.talvetro.gamecenter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvero.bouncymousecn.AppTestRunner;
import com.galvero.bouncymousecn.TestServer;
import com.galvero.standin.StandInServer;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * PaymentAPI and the card recharge against the stand-in server (server mode: no products.txt).
 * Each test logs a new device in, so it starts owning nothing; a test that needs a held product
 * logs in from a device of the test seed data (src/test/resources/standin-seed.properties).
 */
@RunWith(AppTestRunner.class)
public class PaymentAPITest {

    private static final long WAIT = 10000;
    private static final String FULL = "bm_full_version"; // activation, id 401
    private static final String CHEESE = "bm_cheese_pack"; // consumable, id 402
    private static final String VIP = "bm_vip_month"; // subscription, id 403

    private static int sDevices;

    private final StandInServer server = TestServer.get();
    private String device;
    private final DGCInternal dgc = DGCInternal.getInstance();
    private final PaymentAPI api = PaymentAPI.getInstance();
    private final Recorder rec = new Recorder();
    private Activity activity;
    private String serverUrl;

    /**
     * Keeps only the latest value of each callback. Purchase failures and consume failures write
     * the same failedProduct and error fields, so a test can wait on error for either kind. A test
     * that waits must clear the field first, as sync and buy do, or the wait could pass on an
     * earlier result.
     */
    static class Recorder extends PaymentDelegate {
        ArrayList<PayableProduct> synced;
        PayableProduct purchased, consumed, failedProduct;
        PaymentError error;

        @Override
        public void onProductsSynced(ArrayList<PayableProduct> products) {
            synced = products;
        }

        @Override
        public void onProductPurchased(PayableProduct product) {
            purchased = product;
        }

        @Override
        public void onProductPurchaseFailed(PayableProduct product, PaymentError e) {
            failedProduct = product;
            error = e;
        }

        @Override
        public void onProductConsumed(PayableProduct product) {
            consumed = product;
        }

        @Override
        public void onProductConsumeFailed(PayableProduct product, PaymentError e) {
            failedProduct = product;
            error = e;
        }
    }

    static class Logins extends DGCDelegate {
        boolean loggedIn;

        @Override
        public void onUserLoggedIn() {
            loggedIn = true;
        }
    }

    @Before
    public void logInANewDevice() {
        // For example, the first test in the JVM logs in as payment-test-device-1- followed by the
        // current nanoTime.
        logIn("payment-test-device-" + (++sDevices) + "-" + System.nanoTime());
        // Saved here so logOut can restore it after a test changes it.
        serverUrl = dgc.getPropertyString("server-url");
        api.setDelegate(rec);
    }

    /** Logs the player of the device in, the one logged in before out. */
    private void logIn(String deviceId) {
        // Tests can call this again after @Before has logged in, to log in a seeded device
        // instead. The earlier player is logged out first.
        if (DGC.isPlayerAuthenticated()) {
            DGC.logout();
        }
        device = deviceId;
        // A new Activity is created on each login. It is the host given to DGC.initialize and
        // later to purchaseProduct, which opens its dialogs and starts Profile from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Logins logins = new Logins();
        DGC.initialize(activity, new DGCSettings("key", "secret"), logins);
        // The Logins delegate sets loggedIn. waitFor runs the main looper so the posted callback
        // can run, and it fails after WAIT ms.
        assertTrue(TestServer.waitFor(() -> logins.loggedIn, WAIT));
    }

    @After
    public void logOut() {
        // Restored before logout, so the next test's login goes to the real server URL again.
        dgc.setPropertyString("server-url", serverUrl);
        if (DGC.isPlayerAuthenticated()) {
            DGC.logout();
        }
    }

    private void sync() {
        // Cleared first so the wait cannot pass on the list from an earlier sync.
        rec.synced = null;
        api.syncProducts();
        assertTrue(TestServer.waitFor(() -> rec.synced != null, WAIT));
    }

    /**
     * Searches depth first for a TextView whose text equals the string exactly. Buttons are
     * TextViews, so this finds dialog buttons by their label. It returns null when nothing
     * matches.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void syncAnswersFromTheServerListAndOfflineFromTheSavedActivations() {
        // This seeded device holds the activation product, so the first sync reports it as owned.
        logIn("payment-test-owns-full");
        sync();
        // The server lists all three products.
        assertEquals(3, rec.synced.size());
        assertTrue(api.isProductOwned(FULL));
        assertFalse(api.isProductOwned(CHEESE));
        assertTrue(api.getProduct(CHEESE).isConsumable);
        // CHEESE is known but held 0 times, and VIP has no expiry date because this player does
        // not hold it.
        assertEquals(0, api.getProductCount(CHEESE));
        assertNull(api.getSubscriptionExpiryDate(VIP));

        // Port 1 on the loopback address gives no answer, so the next sync takes the offline path.
        dgc.setPropertyString("server-url", "http://127.0.0.1:1/api");
        sync();
        // Offline, only the saved activation comes back: one product, FULL, still owned.
        assertEquals(1, rec.synced.size());
        assertEquals(FULL, rec.synced.get(0).identifier);
        assertTrue(rec.synced.get(0).isOwned);
    }

    @Test
    public void unpaidPurchaseFailsWith11AndOpensTheRecharge() {
        // A new device owns nothing, so confirming the purchase ends as unpaid.
        sync();
        api.purchaseProduct(activity, CHEESE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the confirm button of the latest dialog sends the purchase. The error arrives
        // later from the background request, hence the wait.
        findText(dialog.getWindow().getDecorView(), "确认购买").performClick();
        assertTrue(TestServer.waitFor(() -> rec.error != null, WAIT));

        assertEquals(11, rec.error.getCode());
        assertEquals(CHEESE, rec.failedProduct.identifier);
        // Code 11 also shows a toast and starts Profile on its payment view. The started intent is
        // read from the activity's shadow queue.
        assertEquals("乐币不足，请充值", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile.class.getName(), started.getComponent().getClassName());
        assertEquals(Profile.VIEW_PAYMENT, started.getIntExtra(Profile.EXTRA_VIEW, -1));
    }

    /** Confirms a purchase of the product, giving the pay password in its dialog. */
    private void buy(String identifier, String password) {
        // Cleared so the wait below only passes on this purchase's answer.
        rec.error = null;
        api.purchaseProduct(activity, identifier);
        // Two dialogs come in turn: first the confirm dialog, then a password dialog. The password
        // goes into the first EditText of the password dialog.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认购买").performClick();
        View passwordDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findEdit(passwordDialog).setText(password);
        findText(passwordDialog, "确定").performClick();
        // buy returns only when a failure arrives. A successful purchase would leave error null,
        // and the assert would fail after WAIT ms.
        assertTrue(TestServer.waitFor(() -> rec.error != null, WAIT));
    }

    /**
     * Searches depth first and returns the first EditText at or under v, or null.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSetPayPasswordIsCheckedBeforeThePurchaseIsRefusedAsUnpaid() {
        final boolean[] set = new boolean[1];
        // Sets a pay password for the current player. set[0] turns true only in the success
        // callback, so a failure leaves the wait below to time out.
        Account.updateSecurity(null, "pay-secret", null, 1, new Account.UpdateAccountCallback() {
            public void onSuccess(PlayerOptions options) {
                set[0] = true;
            }

            public void onFail(String error) {
            }
        });
        assertTrue(TestServer.waitFor(() -> set[0], WAIT));
        logIn(device); // the pay security setting is read at login
        sync();

        // A wrong password gives 13. The right one passes the check and then fails as unpaid with
        // 11, which shows the password is checked before payment.
        buy(CHEESE, "wrong");
        assertEquals(13, rec.error.getCode());
        buy(CHEESE, "pay-secret");
        assertEquals(11, rec.error.getCode());
    }

    @Test
    public void purchaseRefusesUnknownAndOwnedProducts() {
        logIn("payment-test-owns-full");
        sync();
        // The asserts need no wait, because the callback runs during the call. An unknown
        // identifier fails with code 10 and no product.
        api.purchaseProduct(activity, "no_such_product");
        assertNull(rec.failedProduct);
        assertEquals(10, rec.error.getCode());

        // Buying the activation product that is already held is refused at once with code 2.
        api.purchaseProduct(activity, FULL);
        assertEquals(FULL, rec.failedProduct.identifier);
        assertEquals(2, rec.error.getCode());
    }

    @Test
    public void consumeTakesTheCountDownOnTheServerRefusesNonConsumablesAndResetClearsIt() {
        // This seeded device holds 5 CHEESE. Consuming 2 leaves 3, both in the callback's product
        // and in getProductCount.
        logIn("payment-test-owns-5-cheese");
        sync();
        api.consumeProduct(CHEESE, 2);
        assertTrue(TestServer.waitFor(() -> rec.consumed != null, WAIT));
        assertEquals(3, rec.consumed.num);
        assertEquals(3, api.getProductCount(CHEESE));

        // FULL is not consumable, so consuming it is refused at once with code 7.
        api.consumeProduct(FULL, 1);
        assertEquals(7, rec.error.getCode());

        // Item.reset takes no callback, so the condition below syncs again on every poll until the
        // count reads 0. Each nested sync can wait up to WAIT ms on its own.
        Item.reset();
        assertTrue(TestServer.waitFor(() -> {
            sync();
            return api.getProductCount(CHEESE) == 0;
        }, WAIT));
    }

    @Test
    public void consumeErrorsKeepTheServersCodeOrBecomeMinusOne() {
        logIn("payment-test-owns-1-cheese");
        sync();
        api.consumeProduct(CHEESE, 2); // more than held: the server answers err_detail "12"
        assertTrue(TestServer.waitFor(() -> rec.error != null, WAIT));
        // The server's numeric err_detail is kept as the error code.
        assertEquals(12, rec.error.getCode());

        rec.error = null;
        dgc.setPropertyString("server-url", "http://127.0.0.1:1/api"); // no answer: text, not a number
        api.consumeProduct(CHEESE, 1);
        assertTrue(TestServer.waitFor(() -> rec.error != null, WAIT));
        // When the error text is not a number, the code becomes -1.
        assertEquals(-1, rec.error.getCode());
    }

    @Test
    public void rechargeReachesTheGatewayWhichRefusesAndAnEmptyCardIsReported() {
        // Payment methods arrive with the developer settings sync after login, so the test waits
        // for them before reading the first one.
        assertTrue(TestServer.waitFor(() -> DevSettingsSynchronizer.getInstance().getPaymentMethods() != null, WAIT));
        PaymentMethod method = DevSettingsSynchronizer.getInstance().getPaymentMethods()[0];
        final String[] heard = new String[2];
        VirtualLedouPaymentAPI.VirtualLedouDelegate d = new VirtualLedouPaymentAPI.VirtualLedouDelegate() {
            public void onVirtualCreditChargeFailed(String error) {
                heard[0] = error;
            }

            public void onTiantianfuServerResponse(String response) {
                heard[1] = response;
            }
        };
        // Charges the first listed value of the first method with a card number and password. The
        // gateway's raw answer arrives through onTiantianfuServerResponse.
        new VirtualLedouPaymentAPI(d).charge(method, method.listValues[0], "1234567890", "0987654321");
        assertTrue(TestServer.waitFor(() -> heard[1] != null, WAIT));
        // The answer carries the gateway's refusal code -1 and a non-blank r6_Order value.
        assertTrue(heard[1].contains("r1_Code=-1"));
        assertTrue(heard[1].matches("(?s).*r6_Order=\\S+.*")); // the order the game center created

        // An empty card number is reported through onVirtualCreditChargeFailed, with a message
        // containing empty.
        new VirtualLedouPaymentAPI(d).charge(method, method.listValues[0], "", "0987654321");
        assertTrue(TestServer.waitFor(() -> heard[0] != null, WAIT));
        assertTrue(heard[0].contains("empty"));
    }

    @Test
    public void anExpiredSubscriptionIsNotOwnedButKeepsItsCount() {
        // Built by hand with no server call. A subscription that expired 24 hours ago (24 * 3600 *
        // 1000 ms) converts to a product that is not owned, yet its num stays 1.
        Item item = new Item();
        item.product = new Product();
        item.product.type = Product.TYPE_SUBSCRIPTION;
        item.itemCount = 1;
        item.expireDate = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        PayableProduct p = item.toPayableProduct();
        assertFalse(p.isOwned);
        assertEquals(1, p.num);
    }

    /**
     * The three fields joined in order give the whole message of the vector. So HMAC-MD5 over the
     * fields must equal the digest of the whole message with the key Jefe.
     */
    @Test
    public void hmacIsHmacMd5OverTheFieldsInOrder() {
        // RFC 2104 test vector, split into fields
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
                YeePayDigestUtil.getHmac(new String[] { "what do ya", " want ", "for nothing?" }, "Jefe"));
    }
}
