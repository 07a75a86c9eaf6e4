// Stand-in for Google Play Billing (billing service, not rebuilt): connects at once and answers on
// the main looper. It knows the products in catalog.json beside it and keeps the app's owned
// purchases in the app's own storage. A payment is never made unless a test's own call approves it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * Static, so it applies to every client in the process; the real client has no such switch,
     * and a flow ends as the user chooses on the Play purchase screen.
     */
    private static boolean paymentApprovedForTest = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences owned; // purchase token -> purchase JSON
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    /** Only a test calls this: from then on, billing flows end paid. */
    public static void approvePaymentsForTest(boolean approved) {
        paymentApprovedForTest = approved;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; this client never produces a pending purchase.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always ready with OK on the next main-looper turn; the real client binds to the Play service
     * and may fail or later disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject item = catalog.getJSONObject(i);
                if (params.skus.contains(item.getString("productId")) && params.type.equals(item.getString("type"))) {
                    found.add(new SkuDetails(item.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalog.json can't be read", e);
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Opens no screen and returns OK at once; the real answer follows through the listener:
     * already owned, canceled unless approved, or a new stored purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        handler.post(() -> {
            List<Purchase> mine = new ArrayList<>();
            for (Purchase purchase : purchases()) {
                if (purchase.getSkus().contains(sku)) mine.add(purchase);
            }
            if (!mine.isEmpty()) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), mine);
            } else if (!paymentApprovedForTest) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The payment was not made"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(buy(sku)));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored: every stored purchase comes back, whereas the real client lists only
     * that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = purchases();
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        String json = owned.getString(params.purchaseToken, null);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (json != null) {
            try {
                owned.edit().putString(params.purchaseToken, new JSONObject(json).put("acknowledged", true).toString()).apply();
                code = BillingResponseCode.OK;
            } catch (JSONException e) {
                code = BillingResponseCode.ERROR;
            }
        }
        BillingResult result = new BillingResult(code, "");
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = owned.contains(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        owned.edit().remove(params.purchaseToken).apply();
        BillingResult result = new BillingResult(code, "");
        handler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private Purchase buy(String sku) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("acknowledged", false);
            owned.edit().putString(token, json.toString()).apply();
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Purchase> purchases() {
        List<Purchase> list = new ArrayList<>();
        for (Object json : owned.getAll().values()) {
            try {
                list.add(new Purchase((String) json, ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }
}
