/*
 * Hosts a game page in a WebView and drives a channel-specific start-up chain that subclasses fill
 * in through abstract hooks. onCreate sets up a full-screen window and the WebView, then runs
 * doInit if the network is up or shows a network dialog. When init succeeds, startLogin shows a
 * loading dialog and calls doLogin. On success, the token is optionally checked against the
 * TOKEN_API config, and then login loads the host URL built from the returned api_token. Page
 * scripts call back through IJsBridge: pay makes sure role info is loaded, fetches the order, lets
 * the subclass fill the order data and optionally verifies it against ORDER_SIGN_API. Every
 * lifecycle override is final and calls FGSDKApi before the matching abstract hook, while
 * loginBean, token, roleInfo and dialogUtils are state shared along this chain.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.velritec.bean.DialogConfig;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.gamerole.RoleInfo;
import com.velritec.fgsdk.module.gamerole.RoleListener;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.IPay;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.AnimationUtils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.NetworkHelper;
import com.raldania.webview.GLWebView;
import com.raldania.webview.IJsBridge;
import com.raldania.webview.JsBridge;

import org.json.JSONObject;

public abstract class ChannelMainActivity extends ChannelBaseActivity implements IJsBridge{

    /**
     * Result of a subclass's doLogin; retry tells handleLoginFailed whether to show a retry/close
     * dialog (true) or call doLogin again at once (false).
     */
    public interface IChannelLogin{
        public void failed(String msg, boolean retry);

        public void success(JSONObject response, LoginBean bean);
    }


    /**
     * Result of a subclass's doInit; the shared initCallback turns success into startLogin and
     * failure into a retry/close dialog.
     */
    public interface IChannelInit{
        public void failed(String msg);

        public void success(JSONObject response);
    }

    /**
     * Gates the loading dialog in startLogin; it is private and nothing in this class assigns it
     * after its default of true.
     */
    private boolean showLoadingDialog = true;


    /**
     * Start-up panel that is hidden, while the WebView is shown, when a page finishes loading with
     * the panel still visible.
     */
    RelativeLayout bootPanel;
    public GLWebView webView;
    /**
     * Becomes true when a finished page load hides the boot panel.
     */
    boolean pageLoaded = false;

     /**
      * Shared callback passed to doLogin from every caller here. Success stores the reported bean
      * and runs checkToken with null extra data, and failure goes to the overridable
      * handleLoginFailed.
      */
     IChannelLogin loginCallback = new IChannelLogin() {
        @Override
        public void failed(String msg, boolean retry) {
            handleLoginFailed(msg, retry);
        }

        @Override
        public void success(JSONObject response, LoginBean bean) {
            loginBean = bean;
            checkToken(response, null);
        }
    };

    /**
     * Shared callback for every doInit call. On failure, retry dismisses the dialog and calls
     * doInit again with this same callback, so the dialog can come back on each new failure until
     * init succeeds or the user closes.
     */
    IChannelInit initCallback = new IChannelInit() {
        @Override
        public void failed(String msg) {
            FGSDKApi.showTwoButtonDialog(msg,
                    getString(Resource.StringRes.common_retry),
                    getString(Resource.StringRes.common_close),
                    (view -> {
                        FGSDKApi.dialogDismiss();
                        doInit(initCallback);
                    }),
                    (view -> {
                        FGSDKApi.dialogDismiss();
                        finish();
                        // Finishing alone would leave the process alive; System.exit ends it right
                        // after.
                        System.exit(0);
                    }));
        }

        @Override
        public void success(JSONObject response) {
            startLogin();
        }
    };

    /**
     * Set to this in onCreate; used as the context for the dialogs in login and the toasts in pay.
     */
    Activity activity;
    /**
     * Null until startLogin sets a fresh bean. A successful doLogin replaces it with the bean it
     * reports, and retries and showLogin reuse it.
     */
    private LoginBean loginBean;
    FGCustomDialogUtils dialogUtils;
    /**
     * api_token from the last successful login; the SSL error dialog also uses it to rebuild the
     * page URL.
     */
    String token;

    /**
     * Created in onCreate after initWebView and onChannelCreate; onActivityResult and the network
     * dialog buttons rely on it being set.
     */
    private NetworkHelper networkChecker;

    /**
     * Role cached by loadRoleInfo, reset to null when a load fails; pay loads it first while it is
     * null.
     */
    private RoleInfo roleInfo;

    /**
     * Created lazily and registered in onCreate, unregistered in onDestroy when set.
     */
    private BroadcastReceiver homeKeyReceiver;

    protected ChannelMainActivity() {
    }


    /**
     * 注册home键广播
     */
    private void registerHomeKeyReceiver(Context context) {
        // Reuses the existing receiver object, so the instance unregistered in onDestroy is the
        // one registered here.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // Only the close-system-dialogs broadcast whose reason extra is "homekey"
                    // reaches onHomeKeyPressed; other reasons are ignored.
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");
                        if ("homekey".equals(reason)) {
                            // 按下了Home键
                            onHomeKeyPressed();
                        }
                    }
                }
            };
        }
        context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Exit button of the token-check error dialog: closes the dialog, finishes and ends the
     * process.
     */
    private void exitGame(View v) {
        FGSDKApi.dialogDismiss();
        finish();
        System.exit(0);
    }

    /**
     * Fetches the role through FGSDKApi and caches it in roleInfo. With a listener, the outcome
     * goes to it. With null, as from uploadUserInfo, success calls onRoleLoaded instead and
     * failure only clears the cache.
     */
    private void loadRoleInfo(RoleListener loadRoleListener){
        FGSDKApi.loadGameRole(new RoleListener() {
            @Override
            public void failed(String msg) {
               roleInfo = null;
               if (loadRoleListener != null) {
                   loadRoleListener.failed(msg);
               }
            }

            @Override
            public void success(RoleInfo ret) {
                roleInfo = ret;
                if (loadRoleListener != null) {
                    loadRoleListener.success(roleInfo);
                } else {
                    onRoleLoaded();
                }
            }
        });
    }


    /**
     * 二次校验token，如果不需要二次校验，直接执行login方法；
     */
    private void checkToken(JSONObject response, JSONObject data) {
        // Blank counts as absent: a value of only spaces trims to "" and skips the server check.
        String tokenApi = FGSDKApi.getConfig("TOKEN_API");
        if (tokenApi == null || "".equals(tokenApi.trim())) {
            login(loginBean);
            return;
        }
        FGSDKApi.checkToken(tokenApi, response, data, (checkRes) -> {
            // Only errno 1001 passes, and the subclass gets the returned data through
            // onLoginResult before login runs. A null result or any other errno shows a retry/exit
            // dialog, and retry repeats the check with the same response and data.
            if (checkRes != null && checkRes.optInt("errno") == 1001) {
                onLoginResult(loginBean, checkRes.optJSONObject("data"));
                login(loginBean);
            } else {
                FGSDKApi.showTwoButtonDialog(getString(Resource.StringRes.common_check_user_error),
                        getString(Resource.StringRes.common_retry),
                        getString(Resource.StringRes.common_exit),
                        (view -> retryCheckToken(response, data, view)),
                        (view -> exitGame(view)) );
            }
        });
    }

    /**
     * Guarded so that onDestroy does nothing when no receiver was ever created.
     */
    private void unregisterHomeKeyReceiver(Context context) {
        if(homeKeyReceiver!=null) context.unregisterReceiver(homeKeyReceiver);
    }

    /**
     * Confirm action of showExitDialog; same steps as exitGame.
     */
    private void exitAfterDialog(View v) {
        FGSDKApi.dialogDismiss();
        finish();
        System.exit(0);
    }

    /**
     * Closes the error dialog, then reruns checkToken with the original arguments.
     */
    private void retryCheckToken(JSONObject response, JSONObject data, View view) {
        FGSDKApi.dialogDismiss();
        checkToken(response, data);
    }

    /**
     * Verifies an order that onOrderCreated has filled. Without an ORDER_SIGN_API config,
     * onPayResult is called at once with a null response; otherwise the check result goes to
     * handleOrderResult.
     */
    private void checkOrder(JSONObject data, JSONObject extra, PayBean bean){
        String signApi = FGSDKApi.getConfig("ORDER_SIGN_API");
        if (signApi == null || "".equals(signApi.trim())) {
            onPayResult(bean, null);
            return;
        }
        FGSDKApi.doCheck(signApi, data, extra, callbackRes -> {
            handleOrderResult(bean, callbackRes);
        });
    }

    /**
     * Only a non-null result with errno 1001 reaches onPayResult, carrying its data object; any
     * other result ends the flow with no call to the subclass.
     */
    private void handleOrderResult(PayBean bean, JSONObject callbackRes) {
        if (callbackRes != null && callbackRes.optInt("errno") == 1001) {
            onPayResult(bean, callbackRes.optJSONObject("data"));
        }
    }


    /**
     * 对话框取消；
     */
    private static void dismissDialog(View view) {
        FGSDKApi.dialogDismiss();
    }

    /**
     * 登录失败对话框中点击关闭；
     */
    private void onCloseClicked(View v) {
        // Delegates to the subclass's back action; it does not dismiss the dialog itself.
        onBackPressedAction();
    }

    /**
     * 强制重新登录；
     */
    private void onRetryLoginClicked(View v) {
        FGSDKApi.dialogDismiss();
        // Retries with the same loginBean and the shared callback.
        doLogin(loginBean, loginCallback);
    }

    /**
     * Works only when the network is back; otherwise the dialog stays open. Init runs as on an
     * online start.
     */
    private void onReloadClicked(View view) {
        if(networkChecker.isNetworkAvailable()){
            doInit(initCallback);
            FGSDKApi.dialogDismiss();
        }
    }

    private void onSetNetworkClicked(View view) {
        // Opens system network settings through NetworkHelper with request code 1000, then closes
        // the dialog.
        networkChecker.openNetworkSettings(1000);
        FGSDKApi.dialogDismiss();
    }

    /**
     * Shown when offline at start-up and from onActivityResult. The positive button opens settings
     * and the negative button retries init.
     */
    private void showNetworkErrorDialog(){
        DialogConfig dialogConfig = new DialogConfig();
        dialogConfig.setMessage(getString(Resource.StringRes.fg_common_network_err_txt));
        dialogConfig.setPositiveText(getString(Resource.StringRes.fg_common_set_network_txt));
        dialogConfig.setNegativeText(getString(Resource.StringRes.fg_common_reload_txt));
        dialogConfig.setPositiveListener(view -> onSetNetworkClicked(view));
        dialogConfig.setNegativeListener(view -> onReloadClicked(view));

        FGSDKApi.showTwoButtonDialog(dialogConfig);
    }

    /**
     * 准备好登录条件后，开始调用登录
     */
    private final void startLogin() {
        // Replaces any earlier helper, so the instance that shows the loading dialog here is the
        // one onPageFinished later closes.
        dialogUtils = new FGCustomDialogUtils(this);
        if (showLoadingDialog) {
            dialogUtils.showRunMThreadMessageDialogIncludeClose(this,
                    getString(Resource.StringRes.common_game_loading));
        }
        // Each start begins with an empty LoginBean, which the subclass's doLogin may replace
        // through the callback.
        loginBean = new LoginBean();
        doLogin(loginBean, loginCallback);
    }


    /**
     * 初始化webView
     */
    private void initWebView(){
        // A subclass returning 0 keeps the layout's own start image.
        if (getStartImageRes() != 0) {
            ImageView boot = findViewById(Resource.IdRes.fg_startImage);
            boot.setImageResource(getStartImageRes());
        }
        bootPanel = findViewById(Resource.IdRes.fg_boot_panel);
        webView = findViewById(Resource.IdRes.fg_webView1);
        // The page gets a JsBridge built around this activity as its IJsBridge, under the name
        // android.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a load that finishes while the boot panel is still visible swaps it for the
                // WebView; later loads only close the dialog.
                if(bootPanel.getVisibility() != View.GONE){
                    // The OVERANIMATION config, read through LibSysUtils.toBoolean, decides
                    // whether the panel gets a 700 ms animation as it hides.
                    if (LibSysUtils.toBoolean(FGSDKApi.getConfig("OVERANIMATION"))) {
                        bootPanel.setAnimation(AnimationUtils.createAnimation(700L));
                    }
                    bootPanel.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    pageLoaded = true;
                }
                // Runs on every finished load and closes the loading dialog shown during start-up
                // or login.
                dialogUtils.closeDialog(ChannelMainActivity.this);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The failing load is cancelled before asking the user. Load retries the host URL
                // with the current token, and Exit runs the subclass's back action.
                handler.cancel();
                DialogConfig dialogConfig = new DialogConfig();
                dialogConfig.setMessage(getString(Resource.StringRes.channelMainActivity_reload));
                dialogConfig.setPositiveText(getString(Resource.StringRes.channelMainActivity_load));
                dialogConfig.setPositiveListener(view1 -> {
                    loadPage(LibSysUtils.FormatString(FGSDKApi.getHostUrl(), token));
                    FGSDKApi.dialogDismiss();
                });
                dialogConfig.setNegativeText(getString(Resource.StringRes.common_exit));
                dialogConfig.setNegativeListener(view1 -> {
                    onBackPressedAction();
                });
                FGSDKApi.showTwoButtonDialog(dialogConfig);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        initViews();
    }


    /**
     * Lazily creates the helper, so login can use it even if startLogin has not run.
     */
    public FGCustomDialogUtils getDialogUtils(){
        if(dialogUtils == null){
            dialogUtils = new FGCustomDialogUtils(this);
        }
        return dialogUtils;
    }

    protected abstract void onChannelActivityResult(int requestCode, int resultCode, Intent data);
    protected abstract void onChannelNewIntent(Intent intent);

    protected abstract void onChannelCreate(Bundle savedInstanceState);

    /**
     * Runs the SDK login for a ready bean. errno 1001 with a non-empty api_token closes any open
     * dialog, shows the game-loading dialog and stores the token. After checkOpenService it loads
     * the host URL formatted with the token and caches that URL as FG_HOST_URL. errno -1 reopens
     * the cached URL if one exists, otherwise it offers re-login or exit. Other codes and null
     * results do nothing.
     */
    protected void login(LoginBean bean){
        if (bean == null) {
            return;
        }
        FGSDKApi.login(bean, new UserListener() {
            @Override
            public void afterAuth(RetRecord data) {
                if (data == null) {
                    return;
                }
                switch (data.getErrno()){
                    case 1001:
                        if (data.getData() != null) {
                            String api_token = data.getData().optString("api_token");
                            if (!LibSysUtils.isEmpty(api_token)) {
                                if (getDialogUtils().isShow()) {
                                    getDialogUtils().closeDialog(activity);
                                }
                                getDialogUtils().showRunMThreadLoadingMessageDialog(activity,
                                        getString(Resource.StringRes.channelMainActivity_game_loading));
                                token = data.getData().optString("api_token");
                                FGSDKApi.checkOpenService(checkRes -> {
                                    // The check result is not read; the page load is posted to the
                                    // UI thread, where the WebView is driven, whatever thread runs
                                    // this callback.
                                    runOnUiThread(() -> {
                                        String api = LibSysUtils.FormatString(FGSDKApi.getHostUrl(), token);
                                        loadPage(api);
                                        FGSDKApi.setCache("FG_HOST_URL", api);
                                    });
                                });
                            }
                        }
                        break;
                    case -1:
                        // A URL cached by an earlier successful login is opened again as is,
                        // without a new token.
                        String hostUrl = FGSDKApi.getCache("FG_HOST_URL");
                        if (hostUrl == null || "".equals(hostUrl)) {
                            FGSDKApi.showTwoButtonDialog(getString(Resource.StringRes.channelMainActivity_login_error),
                                    getString(Resource.StringRes.common_reLogin),
                                    getString(Resource.StringRes.common_exit_game),
                                    (view -> {
                                        FGSDKApi.dialogDismiss();
                                        doLogin(bean, loginCallback);
                                    }),
                                    (view -> {
                                        FGSDKApi.dialogDismiss();
                                        finish();
                                        System.exit(0);
                                    }));
                        } else {
                            loadPage(hostUrl);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void beforeAuth() {
            }

            @Override
            public void doAuth() {
            }
        });


    }

    protected abstract void doLogin(LoginBean bean, IChannelLogin callback);

    protected abstract void onLoginResult(LoginBean bean, JSONObject response);

    public abstract void onPayResult(PayBean bean, JSONObject response);

    protected abstract void doInit(IChannelInit callback);

    /**
     * Final; every page load, from login, the SSL dialog or subclasses, goes to the one WebView
     * found in initWebView.
     */
    protected final void loadPage(String url) {
        webView.loadUrl(url);
    }

    protected abstract void onOrderCreated(String orderId, JSONObject data, JSONObject extra);
    /**
     * 可复写的登录失败之后继续进行的操作；
     */
    protected void handleLoginFailed(String msg, boolean retry) {
        // retry true shows a retry/close dialog with the message; retry false calls doLogin again
        // straight away with the current bean and no dialog.
        if(retry) {
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.setMessage(msg);
            dialogConfig.setPositiveText(getString(Resource.StringRes.common_retry));
            dialogConfig.setPositiveListener(view -> onRetryLoginClicked(view));
            dialogConfig.setNegativeText(getString(Resource.StringRes.common_close));
            dialogConfig.setNegativeListener(view -> onCloseClicked(view));

            FGSDKApi.showTwoButtonDialog(dialogConfig);

        } else {
            doLogin(loginBean, loginCallback);
        }
    }

    protected abstract boolean onKeyUpCustom(int keyCode, KeyEvent event);

    /**
     * No-op default called by the home-key receiver; subclasses may override it.
     */
    public void onHomeKeyPressed() {

    }

    protected abstract boolean onKeyDownCustom(int keyCode, KeyEvent event);

    /**
     * 0 means no custom start image, which initWebView checks before setting one.
     */
    protected int getStartImageRes() {
        return 0;
    }

    protected abstract void initViews();


    protected abstract void onResumed();

    protected abstract void onPaused();

    protected abstract void onStopped();

    protected abstract void onDestroyed();

    protected abstract void onStarted();

    protected abstract void onBackPressedAction();

    protected abstract void onBackPressedExtra();

    protected abstract void onRestarted();

    protected abstract void onRoleLoaded();

    /**
     * Cancel only closes the dialog, while Sure ends the process through exitAfterDialog. Nothing
     * in this class calls it, so subclasses can use it from their back action.
     */
    protected void showExitDialog(){
        FGSDKApi.showTwoButtonDialog(getString(Resource.StringRes.common_sure_exit),
                getString(Resource.StringRes.common_cancel),
                getString(Resource.StringRes.common_sure),
                (view -> dismissDialog(view)),
                (view -> exitAfterDialog(view)));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every result first, then request 2001 triggers the network re-check, then
        // the subclass hook runs.
        FGSDKApi.onActivityResult(this, requestCode, resultCode, data);
        // When request 2001 returns, the network is checked again and the error dialog comes back
        // if it is still offline; otherwise init runs as on an online start.
        if (requestCode == 2001) {
            if(!networkChecker.isNetworkAvailable()){
                showNetworkErrorDialog();
            } else {
                doInit(initCallback);
            }
        }
        onChannelActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs before onBackPressedExtra.
        super.onBackPressed();
        onBackPressedExtra();
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the window feature must be requested before setContentView, and the
        // layout must be set before initWebView looks up its views. FGSDKApi.onCreate and
        // onChannelCreate both run before init can start.
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setBackgroundResource(android.R.color.black);
        setContentView(Resource.LayoutRes.fg_activity_main);
        initWebView();
        FGSDKApi.onCreate(this);
        onChannelCreate(savedInstanceState);
        // Created only after the subclass hook, just before its first use below.
        networkChecker = new NetworkHelper(this);

        // When offline, init waits: the network dialog's reload button, or the return from the
        // network settings, runs doInit once the network is back.
        if(!networkChecker.isNetworkAvailable()){
            showNetworkErrorDialog();
        }else {
            //开始初始化
            doInit(initCallback);
        }
        // Registered on this activity, which onDestroy also uses to unregister it.
        registerHomeKeyReceiver(this);
    }

    @Override
    protected final void onDestroy() {
        // SDK cleanup first, then the subclass hook, then the home-key receiver is removed.
        super.onDestroy();
        FGSDKApi.onDestroy(this);
        onDestroyed();
        unregisterHomeKeyReceiver(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and routed to onBackPressedAction. Other keys go to the
        // subclass, whose return value decides whether the event counts as handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //自定义后退方法
            this.onBackPressedAction();
            return true;
        }

        return onKeyDownCustom(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUpCustom(keyCode, event);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FGSDKApi.onNewIntent(intent);
        onChannelNewIntent(intent);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        FGSDKApi.onPause(this);
        onPaused();
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        FGSDKApi.onRestart(this);
        onRestarted();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        FGSDKApi.onResume(this);
        onResumed();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        FGSDKApi.onStart(this);
        onStarted();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        FGSDKApi.onStop(this);
        onStopped();
    }


    @Override
    public void pay(JSONObject data) {
        // A null payload or one without an order number shows the parameter-error toast and
        // nothing is requested.
        if (data != null) {
            String order_no = data.optString("order_no");
            if (LibSysUtils.isEmpty(order_no)) {
                Toast.makeText(activity, this.getString(Resource.StringRes.common_pay_params_error),Toast.LENGTH_LONG).show();
            } else {
                // An order is fetched only after role info is available; when it is missing it is
                // loaded first, and a role failure ends the payment with no message.
                if (roleInfo == null) {
                    loadRoleInfo(new RoleListener() {
                        @Override
                        public void failed(String msg) {

                        }

                        @Override
                        public void success(RoleInfo ret) {
                            FGSDKApi.getOrder(order_no, new IPay() {
                                @Override
                                public void failed(String msg) {
                                    Log.e("ChannelMainActivity","角色信息获取失败："+msg);
                                }

                                @Override
                                public void success(PayBean bean) {
                                    if(bean !=null){
                                        // Empty objects that onOrderCreated fills in place;
                                        // checkOrder then gets them as order data and extra data.
                                        JSONObject orderData = new JSONObject();
                                        JSONObject signData = new JSONObject();
                                        onOrderCreated(order_no, orderData, signData);
                                        checkOrder(orderData, signData, bean);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Role already cached: the order is fetched directly, and a failed fetch is
                    // ignored.
                    FGSDKApi.getOrder(order_no, new IPay() {
                        @Override
                        public void failed(String msg) {

                        }

                        @Override
                        public void success(PayBean bean) {
                            if(bean !=null){
                                JSONObject orderData = new JSONObject();
                                JSONObject signData = new JSONObject();
                                onOrderCreated(order_no, orderData, signData);
                                checkOrder(orderData, signData, bean);
                            }
                        }
                    });
                }

            }
        } else {
            Toast.makeText(activity, this.getString(Resource.StringRes.common_pay_params_error),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLogin(JSONObject data) {
        // Reuses the current loginBean and shared callback; before startLogin has run, that bean
        // is null.
        doLogin(loginBean, loginCallback);
    }

    /**
     * Page requests to upgrade role info are accepted and ignored here.
     */
    @Override
    public void upgradeRoleInfo(JSONObject data) {
    }

    @Override
    public void uploadUserInfo(JSONObject data) {
        // Refreshes the cached role; with a null listener, success ends in onRoleLoaded.
        loadRoleInfo(null);
    }
}
