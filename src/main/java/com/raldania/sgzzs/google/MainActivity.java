/*
 * Runs Google Sign-In for channel login and a Google Play Billing flow for consumable in-app
 * items, with delivery confirmed by a server. onPayResult posts the order number to the pay API,
 * and a success reply sets productId, which querySkuDetails looks up before launchBillingFlow
 * opens the purchase sheet. onPurchasesUpdated caches each new purchase under its order number and
 * consumes it. A successful consume reports the purchase to the callback API, and a success reply
 * removes the cache entry. doInit builds both clients, connects billing and replays whatever the
 * cache still holds, while sendingGoods decides whether each server reply shows a dialog or is
 * only logged.
 */
package com.raldania.sgzzs.google;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.ui.ChannelMainActivity;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.SignUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ChannelMainActivity implements PurchasesUpdatedListener {

    public static final String LOG_TAG = MainActivity.class.getName();
    /**
     * Set true only by an OK onBillingSetupFinished and set false on any other setup result or on
     * a disconnect; while it is false, launchBillingFlow reconnects instead of launching.
     */
    private boolean billingReady;
    /**
     * Holds the first result of the last SKU query, and launchBillingFlow builds its params from
     * it, so a query must succeed before a launch.
     */
    private SkuDetails skuDetails;


    private BillingClient billingClient;
    //商品id
    private List<String> skuIds = new ArrayList<>();

    /**
     * Stored by doLogin and called by onGoogleSignedIn, so doLogin has to run before any sign-in
     * result arrives.
     */
    private IChannelLogin loginCallback;
    private GoogleSignInClient signInClient;
    /**
     * One JSON object under this key maps each order number to a purchase JSON string.
     */
    private final String purchaseCacheKey = "google_purchase_";
    private final String separator = "#";
    /**
     * Set from the pay API's product_id and cleared after a delivered report; querySkuDetails
     * queries exactly this one id.
     */
    private String productId = "";
    /**
     * Order number of the current payment, taken in onPayResult; handlePurchase stores it with
     * each purchase and onConsumeResult reads the cache back under it.
     */
    private String orderNo;
    /**
     * While true, server replies are only logged; while false, they show a dialog.
     * restoreCachedPurchases sets it true and each OK consume sets it false.
     */
    private boolean sendingGoods = false;
    private ConsumeResponseListener consumeListener;

    public MainActivity() {
        // Built once so every consumeAsync call routes its result through onConsumeResult.
        consumeListener = (BillingResult result, String purchaseToken) -> onConsumeResult(result, purchaseToken);
    }

    /**
     * On an OK consume, reads the cached purchase for the current orderNo and reports it. Other
     * codes are only logged and leave the cache entry for the next restoreCachedPurchases.
     */
    private void onConsumeResult(BillingResult billingResult, String purchaseToken){
        Log.i(LOG_TAG, "acknowledgePurchaseResponseListener code: " + billingResult.getResponseCode());
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            Log.i(LOG_TAG, "ConsumeResponseListener purchaseToken : " + purchaseToken);
            String purchaseCache = getCachedPurchase(orderNo);
            Log.i(LOG_TAG, "准备通知服务端发货:"+purchaseCache+", token:"+purchaseToken);
            // Clearing the flag before reporting makes handleServerResponse show a dialog for this
            // live purchase rather than only log it.
            sendingGoods = false;
            restorePurchase(purchaseCache);
        }
    }

    @Override
    protected void onChannelCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onChannelActivityResult(int requestCode, int resultCode, Intent data) {
        //Result of google Account login
        if (requestCode == 1001) {
            Log.i(LOG_TAG, "google登录回调");
            // The request code 1001 matches the one startGoogleSignIn passes to
            // startActivityForResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, and its status code is
                // appended to the failure message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onGoogleSignedIn(account);
            } catch (ApiException e) {
                e.printStackTrace();
                //google登陆失败
                handleLoginFailed(this.getString(R.string.login_error) + e.getMessage() + "," + this.getString(R.string.code) + ":" + e.getStatusCode(), true);
            }
        }
    }

    /**
     * 谷歌支付接口
     * @param billingResult -> billing结果
     * @param list ->交易
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

        // Only an OK result with a non-null list is handled; codes other than USER_CANCELED pass
        // with no message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(MainActivity.this, "User cancel", Toast.LENGTH_LONG).show();
        }
    }
    private void handlePurchase(Purchase purchase) {
        // Pending and already acknowledged purchases are skipped, so nothing is cached or consumed
        // for them.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(purchase.getDeveloperPayload()).build();

            Log.i(LOG_TAG, "ConsumeResponseListener handlePurchase : " + purchase.getPurchaseToken());
            JSONObject purchaseJson = new JSONObject();
            try {
                // The purchase is cached before consumeAsync. If the app dies before the server is
                // told, restoreCachedPurchases can replay the entry on the next init.
                purchaseJson.put("purchase", purchase.getOriginalJson());
                purchaseJson.put("signature", purchase.getSignature());
                // myOrderNo ties the purchase to its order, so restorePurchase can report it later
                // without the in-memory orderNo.
                purchaseJson.put("myOrderNo", orderNo);
                //保存
                cachePurchase(orderNo, purchaseJson.toString());
                //消耗品消耗
                billingClient.consumeAsync(consumeParams, consumeListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



    @Override
    protected void onLoginResult(LoginBean bean, JSONObject response) {

    }

    @Override
    public void onPayResult(PayBean payBean, JSONObject data) {
        if (payBean != null) {
            // Saved before the HTTP call, so the purchase callbacks that follow can tag the
            // purchase with it.
            orderNo = payBean.getOrderid();
            JSONObject postData = new JSONObject();
            try {
                postData.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                postData.put("order_no", payBean.getOrderid());
                // The sign is the MD5 of the signing string of sdkappid and order_no with "&key="
                // and the app key appended. It is added after signing, so it is not part of its
                // own input.
                String sign = SignUtils.toSignString(postData);
                postData.put("sign", SignUtils.md5(sign + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // handleOrderCreated receives the reply and starts the SKU query.
            new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + FGSDKApi.getConfig("PAY_API"))
                    .setParams(postData).request(response -> handleOrderCreated(response));
        }//end if
    }

    @Override
    protected void onOrderCreated(String orderId, JSONObject data, JSONObject extra) {
    }

    @Override
    protected boolean onKeyUpCustom(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected boolean onKeyDownCustom(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected int getStartImageRes() {
        return R.drawable.splash;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onResumed() {

    }

    @Override
    protected void onPaused() {

    }

    @Override
    protected void onStopped() {

    }

    @Override
    protected void onDestroyed() {

    }

    @Override
    protected void onStarted() {

    }

    @Override
    protected void onChannelNewIntent(Intent intent) {

    }

    @Override
    protected void onBackPressedAction() {
        showExitDialog();
    }

    @Override
    protected void onBackPressedExtra() {

    }

    @Override
    protected void onRestarted() {

    }

    @Override
    protected void onRoleLoaded() {

    }

    @Override
    protected void doLogin(LoginBean loginBean, IChannelLogin callback) {
        // Kept for onGoogleSignedIn, which runs now if an account is remembered or later when the
        // sign-in activity returns.
        loginCallback = callback;
        Log.i(LOG_TAG, "开始执行google登录");
        startGoogleSignIn();
    }

    @Override
    protected void doInit(IChannelInit callback) {
        Log.i(LOG_TAG, "初始化googleSDK");
        String clientId = this.getString(R.string.server_client_id);

        // requestIdToken with the server client id asks for an ID token on the signed-in account.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId).build();
        signInClient = GoogleSignIn.getClient(this, gso);

        //谷歌支付
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();

        // Connects with fromPay false, so a failed setup here only clears billingReady and shows
        // no dialog.
        connectBilling(false);

        //回调初始化成功
        callback.success(null);
        //初始化成功的时候自动尝试恢复订单
        try {
            // Replays every cached purchase the server has not yet confirmed; because this sets
            // sendingGoods true, the replies are logged, not shown.
            restoreCachedPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the stored purchase string for one order, or null when the cache is missing, cannot
     * be parsed or lacks the key, since every exception is caught.
     */
    private String getCachedPurchase(String myOrderNo) {
        try {
            JSONObject jsonObject = new JSONObject(FGSDKApi.getCache(purchaseCacheKey));
            return jsonObject.get(myOrderNo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null means nothing to restore; restoreCachedPurchases checks for it.
     */
    private JSONObject getPurchaseCache() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(FGSDKApi.getCache(purchaseCacheKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads, changes and writes back the whole map: a missing cache starts an empty object, and an
     * order number that is already present has its entry overwritten.
     */
    private void cachePurchase(String myOrderNo, String purchase) {
        try {
            JSONObject jsonObject = null;
            if (FGSDKApi.getCache(purchaseCacheKey) != null) {
                jsonObject = new JSONObject(FGSDKApi.getCache(purchaseCacheKey));
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put(myOrderNo, purchase);
            FGSDKApi.setCache(purchaseCacheKey, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removing an absent key leaves the map as it was before it is written back.
     */
    private void removeCachedPurchase(String myOrderNo) {
        try {
            JSONObject jsonObject = new JSONObject(FGSDKApi.getCache(purchaseCacheKey));
            jsonObject.remove(myOrderNo);
            FGSDKApi.setCache(purchaseCacheKey, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts every purchase field as a string, plus the order number, to the callback API; the
     * reply goes to handleServerResponse with the same order number so it can drop that cache
     * entry.
     */
    private void reportPurchase(String myOrderNo, String developerPayload, String orderId,
                        String originalJson, String packageName, String purchaseState, String purchaseTime,
                        String purchaseToken, String signature, String sku) {
        String strUrl = FGSDKApi.getConfig("API_URL") + FGSDKApi.getConfig("CALLBACK_API");
        JSONObject postData = new JSONObject();
        try {
            postData.put("developerPayload", developerPayload);
            postData.put("orderId", orderId);
            postData.put("orderNo", myOrderNo);
            postData.put("originalJson", originalJson);
            postData.put("packageName", packageName);
            postData.put("purchaseState", purchaseState);
            postData.put("purchaseTime", purchaseTime);
            postData.put("purchaseToken", purchaseToken);
            postData.put("signature", signature);
            postData.put("sku", sku);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest().setUrl(strUrl).setParams(postData).request(
                data -> handleServerResponse(myOrderNo, data));
    }

    private void restoreCachedPurchases() {
        //准备发货
        sendingGoods = true;
        JSONObject purchaseList = getPurchaseCache();
        if (purchaseList != null && purchaseList.length() > 0) {
            //直接从缓存里取
            try {
                // Each entry is reported separately; a JSONException stops the loop for the
                // entries that remain.
                Iterator<String> iterator = purchaseList.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String purchase = purchaseList.getString(key);
                    restorePurchase(purchase);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void restorePurchase(String purchase) {
        // Null or empty input, such as a miss from getCachedPurchase, returns at once.
        if (LibSysUtils.isEmpty(purchase)) {
            return;
        }
        try {
            JSONObject purchaseJson = new JSONObject(purchase);
            try {
                // Rebuilds a Purchase from the stored original JSON and signature; the constructor
                // throws JSONException if that JSON cannot be parsed.
                Purchase p = new Purchase(purchaseJson.optString("purchase"), purchaseJson.optString("signature"));
                reportPurchase(purchaseJson.optString("myOrderNo"), p.getDeveloperPayload(), p.getOrderId(),
                        p.getOriginalJson(), p.getPackageName(), "" + p.getPurchaseState(),
                        "" + p.getPurchaseTime(), p.getPurchaseToken(), p.getSignature(), p.getSku());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleServerResponse(String myOrderNo, JSONObject data) {
        if (data != null) {
            Log.i(LOG_TAG, "服务端通知回调：" + data.toString());
        }
        // Only errno 1001 counts as delivered; any other value, or a null reply, keeps the cache
        // entry so that a later init retries it.
        if (data != null && data.optInt("errno") == 1001) {
            productId = "";
            //发货成功时会删除本地缓存
            //发货成功时,showSimpleDialog
            if (!sendingGoods) {
                FGSDKApi.showSimpleButtonDialog(getString(R.string.sending), getString(R.string.close), view -> closeSentDialog(view));
            } else {
                Log.i(LOG_TAG, "正在发货中...");
            }
            // The entry is removed whether or not the dialog was shown.
            removeCachedPurchase(myOrderNo);
        } else {
            //发货失败
            //showSimpleDialog
            if (!sendingGoods) {
                FGSDKApi.showSimpleButtonDialog(getString(R.string.send_error), getString(R.string.close), view -> closeSendErrorDialog(view));
            } else {
                Log.i(LOG_TAG, "发货失败，请联系GM");
            }
        }
    }

    private void startGoogleSignIn() {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        // A remembered account skips the sign-in screen and logs in at once.
        if (googleAccount != null) {
            onGoogleSignedIn(googleAccount);
        } else {
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, 1001);
        }
    }

    //Pass the Google account to the channel login callback
    private void onGoogleSignedIn(GoogleSignInAccount account) {
        LoginBean loginBean = new LoginBean();
        loginBean.setOpenid(account.getId());
        loginBean.setNickname(account.getDisplayName());
        // The LoginBean carries only the account id as openid and the display name; the first
        // argument is passed as null.
        loginCallback.success(null, loginBean);
        Log.i(LOG_TAG, "google 登陆成功");
    }

    private static void closeSentDialog(View view) {
        //点击处理接口
        FGSDKApi.dialogDismiss();
    }

    private static void dismissDialog(View view) {
        //点击处理接口
        FGSDKApi.dialogDismiss();
    }

    private static void closeSendErrorDialog(View view) {
        //点击处理接口
        FGSDKApi.dialogDismiss();
    }

    private void onRetryClicked(View view) {
        //点击处理接口
        FGSDKApi.dialogDismiss();
        connectBilling(true);
    }

    /**
     * fromPay true means a purchase is waiting: an OK setup then queries SKU details, and a
     * failure or disconnect shows the retry dialog. With false, only billingReady changes.
     */
    private void connectBilling(boolean fromPay) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                billingReady = false;
                if (fromPay) {
                    showBillingErrorDialog();
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The Play Store is ready to accept payments
                    billingReady = true;
                    if (fromPay) {
                        querySkuDetails();
                    }
                    Log.e("PayDiamondActivity", "谷歌支付链接成功");
                } else {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    billingReady = false;
                    if (fromPay) {
                        showBillingErrorDialog();
                    }
                }
            }
        });
    }

    /**
     * Retry button: onRetryClicked reconnects with fromPay true. Close button only dismisses.
     */
    private void showBillingErrorDialog() {
        FGSDKApi.showTwoButtonDialog(getString(R.string.google_pay_link_error), getString(R.string.retry), getString(R.string.close),
                view -> onRetryClicked(view),
                view -> dismissDialog(view));
    }

    /**
     * Launches the billing flow for the last queried skuDetails. The toast appears only when
     * launching fails or billing is not ready.
     */
    public void launchBillingFlow() {
        String message;
        // When not ready, it reconnects with fromPay true so that an OK setup queries and launches
        // again, while the toast still shows at once.
        if (billingReady) {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // OK here only means the sheet opened; the purchase outcome arrives later in
            // onPurchasesUpdated.
            int responseCode = billingClient.launchBillingFlow(this, purchaseParams).getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                return;
            }
            message = responseCode + ":Current region does not support Google payments";
        } else {
            connectBilling(true);
            message = "Current region does not support Google payments";
        }
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
    }

    private void querySkuDetails() {
        // Cleared so the query holds only the current productId, for example just the single id
        // from the last created order.
        skuIds.clear();
        skuIds.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    onSkuDetailsResult(billingResult, skuDetailsList);
                }
        );
    }

    private void onSkuDetailsResult(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null) {
            // An empty list, as when no product matches, launches nothing and shows nothing.
            if (skuDetailsList.size() > 0) {
                skuDetails = skuDetailsList.get(0);
                launchBillingFlow();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // SERVICE_DISCONNECTED reconnects with fromPay true, which runs the query again once
            // setup succeeds.
            connectBilling(true);
        }
    }

    private void handleOrderCreated(JSONObject data) {
        if (data != null && data.optInt("errno") == 1001) {//订单创建成功
            JSONObject orderInfo = null;
            try {
                // getJSONObject throws when the reply has no "data" object, and the catch then
                // skips the query.
                orderInfo = data.getJSONObject("data");
                if (orderInfo != null) {
                    productId = orderInfo.optString("product_id");
                    querySkuDetails();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
