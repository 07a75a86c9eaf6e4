/*
 * Connects to Google Play Billing, loads in-app product details and runs purchases for Unity,
 * which gets results as named messages. SyncNetIapProducts calls connectBilling; once setup
 * succeeds, the SKU query fills netSkusDetails, sends the product JSON to Unity and marks the
 * client ready. RequestBuy reuses a cached purchase of the same product or launches the Play
 * purchase screen, whose result arrives in purchasesUpdatedListener and goes through
 * handlePurchase. Success is reported to Adjust and Unity; every failure path goes through
 * purchaseFailed. payClientState, curProductID, netSkusDetails and mPurchasesList are shared by
 * these callbacks, and SyncNetIapProducts must run before RequestBuy because RequestBuy
 * dereferences billingClient.
 */
package com.pririzo.googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonElement;
import com.pririzo.AppActivity;
import com.pririzo.YHUserData;
import com.pririzo.adjust.YHAdjustTrack;
import com.pririzo.baseservice.YHBasePayment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YHGooglePaymentV3 extends YHBasePayment {

    static final String TAG = "YH-YHGooglePayment";

    /**
     * Lifecycle of the billing connection: connected means setup succeeded but product details may
     * not be loaded yet; ready is set only after a successful SKU query or purchase; failed is set
     * by any error path.
     */
    public enum PayClientState {
        none,
        connecting,
        connected,
        ready,
        purchasing,
        failed
    }

    /**
     * The only read is in connectBilling, where connecting blocks a second startConnection; every
     * other state is just recorded.
     */
    PayClientState payClientState = PayClientState.none;

    private AppActivity mThisActivity;
    private BillingClient billingClient;
    /**
     * Stays null until the first successful SKU query, and RequestBuy treats null as not ready.
     */
    private Map<String, SkuDetails> netSkusDetails; // key: SKUID value: SkuDetails
    /**
     * Replaced as a whole by each queryPurchasesAsync result; null until the first one arrives.
     */
    private List<Purchase> mPurchasesList;
    /**
     * Product of the purchase in progress; set by RequestBuy and cleared by purchaseSucceeded and
     * purchaseFailed, so late purchase updates for other products are ignored.
     */
    private String curProductID;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, JsonElement param) {
        super.onCreate(activity, savedInstanceState, param);
        // The cast requires the host activity to be AppActivity; any other Activity throws
        // ClassCastException here.
        mThisActivity = (AppActivity) activity;
    }

    /**
     * 可调用，但必须在Unity端调用SyncNetIapProducts 将获取商品信息的SKUID数组传递进来
     */
    @Override
    public void SyncNetIapProducts(String identifiers) {
        super.SyncNetIapProducts(identifiers);
        Log.d(TAG, "SyncNetIapProducts: " + identifiers);
        // 在确保能连上 Google Play 商店后使用商品信息回调至 Unity 端 callback_updateProductIdentifiers 接口
        connectBilling();
    }


    /**
     * 发起支付，需要在Unity端调用RequestBuy 将商品ID传递进来
     */
    @Override
    public void RequestBuy(String ID) {
        super.RequestBuy(ID);
        Log.d(TAG, "RequestBuy: " + ID);
        // Set before validation; every failure branch below calls purchaseFailed, which clears it
        // again.
        curProductID = ID;
        if (null == ID || ID.equals("")) {
            purchaseFailed();
            return;
        }
        // The request is not queued: Unity gets a failure at once and a reconnect is started so a
        // later RequestBuy can succeed.
        if (billingClient.isReady() == false) {
            Log.d(TAG, "launchBillingFlow: BillingClient is not ready");
            purchaseFailed();
            connectBilling();
            return;
        }

        // Product details are needed to build the purchase request, so a buy before the SKU query
        // finishes fails and retries the connection.
        if (netSkusDetails == null) {
            Log.d(TAG, "RequestBuy: netSkusDetails null");
            purchaseFailed();
            connectBilling();
            return;
        }

        // the purchase list arrives asynchronously and may not be there yet
        if (mPurchasesList != null) {
            for (Purchase purchase :
                    mPurchasesList) {
                Log.d(TAG, "purchase: " + purchase.getSkus().toString());
                // Only the first SKU of each purchase is compared. If the product is already
                // owned, it goes to handlePurchase instead of opening the purchase screen again.
                String sku = purchase.getSkus().get(0);
                if (sku.equals(ID)) {
                    Log.d(TAG, "RequestBuy: 已购买未消耗");
                    handlePurchase(purchase);
                    return;
                }
            }
        }

        launchBillingFlow(ID);
        // 发起支付，初始化并拉起 Google 商店的购买界面
    }

    // Creates the billing client if needed and connects it to Google Play
    private void connectBilling() {
        // The client is built once and reused; purchasesUpdatedListener receives the result of
        // every purchase flow it launches.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mThisActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().
                            build();
        }

        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient: is ready!!!");
        } else {
            Log.d(TAG, "BillingClient: Start connecting...");
            // A connection already in flight is not restarted; its callback will update the state.
            if (payClientState == PayClientState.connecting) {
                Log.d(TAG, "BillingClient: connecting...");
                return;
            }
            payClientState = PayClientState.connecting;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    switch (billingResult.getResponseCode()) {
                        // Both queries are asynchronous; the state becomes ready only later, when
                        // skuDetailsResponseListener gets a non-empty OK result.
                        case BillingClient.BillingResponseCode.OK:
                            querySkuDetails();
                            queryPurchases();
                            payClientState = PayClientState.connected;
                            break;
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            Log.d(TAG, "onBillingSetupFinished: 服务不可用");
                            payClientState = PayClientState.failed;
                            break;
                        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                            Log.d(TAG, "onBillingSetupFinished: 超时");
                            payClientState = PayClientState.failed;
                        default:
                            payClientState = PayClientState.failed;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "BillingClient: onBillingServiceDisconnected: 连接断开");
                    payClientState = PayClientState.failed;
                }
            });
        }
    }


    private void launchBillingFlow(String ID) {
        // Only IDs returned by the last successful SKU query can be bought; any other ID is
        // treated as the channel not being ready.
        SkuDetails skuDetails = netSkusDetails.get(ID);
        if (skuDetails == null) {
            // 如果请求商品 ID 查询不到，表明支付通道未准备好
            Log.e(TAG, "RequestBuy: skuDetails null");
            purchaseFailed();
            connectBilling();
            return;
        }

        payClientState = PayClientState.purchasing;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // This call only opens the Play screen; the outcome of the purchase comes later through
        // purchasesUpdatedListener.
        BillingResult billingResult = billingClient.launchBillingFlow(mThisActivity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        // An OK launch refreshes mPurchasesList so the cache follows the new purchase.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    private void querySkuDetails() {
        Log.d(TAG, "querySkuDetails: INAPP");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The SKU list comes from AppActivity and only one-time in-app products are queried; the
        // result goes to skuDetailsResponseListener.
        params.setSkusList(mThisActivity.getIabSkus()).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.d(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A null list keeps the earlier cache; a non-null list, even an empty one,
                // replaces it.
                if (list != null) {
                    Log.d(TAG, "processPurchases: " + list.size() + " purchase(s)");
                    mPurchasesList = list;
                } else {
                    Log.d(TAG, "processPurchases: with no purchases");
                }
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase: " + purchase.getSkus().toString());
        // Any state other than PURCHASED, including pending, is reported to Unity as a failure.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 已购买
            // An unacknowledged purchase is reported only after Play confirms the acknowledgement;
            // an already acknowledged one succeeds at once.
            if (purchase.isAcknowledged() == false) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.d(TAG, "onAcknowledgePurchaseResponse: 验证成功");
                                    purchaseSucceeded(purchase);
                                } else {
                                    Log.d(TAG, "onAcknowledgePurchaseResponse Failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                    purchaseFailed();
                                }
                            }
                        });
            } else {
                Log.d(TAG, "handlePurchase: 已验证");
                purchaseSucceeded(purchase);
            }
        } else {
            Log.d(TAG, "handlePurchase PurchaseState: " + purchase.getPurchaseState() + " != PURCHASED");
            purchaseFailed();
        }
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "consumePurchase onConsumeResponse 商品消耗成功,下发道具======" + outToken);
                    if (mPurchasesList != null && mPurchasesList.contains(purchase)) {
                        mPurchasesList.remove(purchase);
                    }
                    purchaseSucceeded(purchase);
                } else {
                    Log.d(TAG, "consumePurchase onConsumeResponse: failed: " + billingResult.getResponseCode());
                    purchaseFailed();
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Handles the SKU query started after a successful connection. It rebuilds netSkusDetails,
     * sends the product JSON to Unity and sets the client state.
     */
    SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            int numSkus = mThisActivity.getIabSkus().size();
            // Checked before the response code, so an OK result with no products still leaves the
            // client failed.
            if (list == null || list.isEmpty()) {
                Log.d(TAG, "onSkuDetailsResponse: Expected " + numSkus
                        + ", Found null SkuDetails. "
                        + "Check to see if the SKUs you requested are correctly published "
                        + "in the Google Play Console.");
                payClientState = PayClientState.failed;
                return;
            }

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (netSkusDetails == null) {
                        netSkusDetails = new HashMap<>();
                    }
                    // Cleared before refilling so products no longer returned by Play drop out of
                    // the map.
                    netSkusDetails.clear();
                    for (SkuDetails skuDetails : list) {
                        String skuID = skuDetails.getSku();
                        netSkusDetails.put(skuID, skuDetails);
                        // Products not in the requested list are still stored; they are only
                        // logged as unknown.
                        if (mThisActivity.getIabSkus().contains(skuID)) {
                            Log.d(TAG, "获取到的商品ID=====" + skuDetails.getSku());
                        } else {
                            Log.e(TAG, "未知商品 sku: " + skuDetails.getSku());
                        }
                    }

                    // A shortfall is only logged. For example, 3 requested and 2 returned logs
                    // Expected 3, Found 2, and the client still becomes ready with those 2.
                    if (netSkusDetails.size() != numSkus) {
                        Log.d(TAG, "onSkuDetailsResponse: Expected " + numSkus
                                + ", Found " + netSkusDetails.size() + " SkuDetails. "
                                + "Check to see if the SKUs you requested are correctly published "
                                + "in the Google Play Console.");
                    }
                    try {
                        // Builds one object keyed by SKU whose values are each product's original
                        // JSON, such as {"sku_a":{...},"sku_b":{...}}.
                        JSONObject rootObj = new JSONObject("{}");
                        for (SkuDetails detail :
                                list) {
                            JSONObject itemObj = new JSONObject(detail.getOriginalJson());
                            rootObj.put(detail.getSku(), itemObj);
                        }
                        String sendMsg = rootObj.toString();
                        Log.d(TAG, "updateProductIdentifiers: " + sendMsg);
                        SendMessageToUnity("callback_updateProductIdentifiers", sendMsg);
                    } catch (JSONException e) {
                        Log.e(TAG, "unable to parse SkuDetails-json!!!");
                    }
                    // Reached even if JSON building failed, in which case Unity got no product
                    // message but purchases can still go ahead.
                    payClientState = PayClientState.ready;
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.d(TAG, "USER_CANCELED: " + responseCode + " " + debugMessage);
                    payClientState = PayClientState.failed;
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    Log.d(TAG, "ERROR: " + responseCode + " " + debugMessage);
                    payClientState = PayClientState.failed;
                default:
                    payClientState = PayClientState.failed;
            }
        }
    };

    /**
     * Receives the result of every purchase flow launched through billingClient, and turns it into
     * handlePurchase, success or failure.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // 商品购买返回
            Log.d(TAG, String.format("onPurchasesUpdated: %s %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    if (list != null) {
                        for (Purchase purchase : list) {
                            // Purchases for other products, or any that arrive after curProductID
                            // was cleared, are only logged.
                            if (curProductID != null && purchase.getSkus().get(0).equals(curProductID)) {
                                handlePurchase(purchase);
                            } else {
                                Log.d(TAG, "onPurchasesUpdated: 不是当前商品");
                                if (curProductID != null) {
                                    Log.d(TAG, "onPurchasesUpdated curProductID: " + curProductID);
                                }
                                Log.d(TAG, "onPurchasesUpdated sku: " + purchase.getSkus());
                            }
                        }
                    } else {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        purchaseFailed();
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.d(TAG, "onPurchasesUpdated: 用户取消购买");
                    purchaseFailed();
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.d(TAG, "onPurchasesUpdated: 该用户已拥有该商品 ");
                    if (list != null) {
                        // Owned purchases that are already acknowledged count as successes;
                        // unacknowledged ones are only logged and get no callback here.
                        for (Purchase purchase : list) {
                            if (purchase.isAcknowledged() == true) {
                                purchaseSucceeded(purchase);
                            } else {
                                Log.d(TAG, "onPurchasesUpdated: 商品未确认 " + purchase.toString());
                            }
                        }
                    } else {
                        Log.d(TAG, "onPurchasesUpdated: null owns purchase list");
                        purchaseFailed();
                    }
                    break;
                default:
                    purchaseFailed();
            }
            // Only OK results refresh the cached purchase list; cancel and error paths leave it as
            // it was.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                queryPurchases();
            }
        }
    };


    /**
     * Marks the client ready, clears the pending product, reports revenue to Adjust and sends the
     * purchase to Unity.
     */
    private void purchaseSucceeded(Purchase purchase) {
        payClientState = PayClientState.ready;
        curProductID = null;
        Log.d(TAG, "completePurchase: purchase ====== " + purchase.toString());
        // Expects netSkusDetails to hold the purchase's first SKU, because its price and currency
        // come from that entry.
        SkuDetails skuDetails = netSkusDetails.get(purchase.getSkus().get(0));
        Log.d(TAG, "completePurchase: sku ====== " + skuDetails.toString());

        // report payment info to App Adjust
        YHAdjustTrack.getInstance().trackPurchase(skuDetails.getPriceAmountMicros(),
                skuDetails.getPriceCurrencyCode(), purchase.getOrderId());

        PurchaseSuccessfulCallUnity(purchase);
        // Any SKU whose ID contains noads sets and saves the no-ads flag, after Unity has already
        // been told of the purchase.
        if (skuDetails.getSku().contains("noads")) {
            YHUserData.getInstance().setNoAds(true);
            YHUserData.getInstance().writeData();
            Log.d(TAG, "completePurchase: set NoAds");
        }
        Log.d(TAG, "Purchase successful.");
    }

    /**
     * Single failure path: marks the state failed, so a later connectBilling may reconnect, drops
     * the pending product and sends Unity a failure with an empty parameter.
     */
    private void purchaseFailed() {
        payClientState = PayClientState.failed;
        curProductID = null;
        PurchaseFailedCallUnity();
    }

    /**
     * callUnity
     */
    private void SendMessageToUnity(String methodName, String param) {
        // Goes through the static AppActivity instance, not the activity passed to onCreate.
        AppActivity.appActivity().SendMessageToUnity(methodName, param);
    }

    private void PurchaseSuccessfulCallUnity(Purchase purchase) {
        // Unity receives the purchase's original JSON as the transaction payload.
        SendMessageToUnity("callback_completeTransaction", purchase.getOriginalJson());
    }

    private void PurchaseFailedCallUnity() {
        SendMessageToUnity("callback_failedTransaction", "");
    }

    private void callback_restoreTransactionCallUnity(String productID) {
        SendMessageToUnity("callback_restoreTransaction", productID);
    }

    private void callback_restoreFinishedCallUnity() {
        SendMessageToUnity("callback_restoreFinished", "");
    }

    private void callback_restoreFailedCallUnity() {
        SendMessageToUnity("callback_restoreFailed", "");
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        try {
            // The connection is ended only if it is ready; any exception from closing is logged
            // and swallowed so activity teardown continues.
            if (billingClient != null && billingClient.isReady()) {
                Log.d(TAG, "BillingClient can only be used once -- closing connection");
                billingClient.endConnection();
            }
        } catch (Exception e) {
            Log.d(TAG, "onDestroy: " + e.getMessage());
        }
    }
}
