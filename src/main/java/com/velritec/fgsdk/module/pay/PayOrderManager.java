/*
 * Builds signed order requests to the SDK server and routes their replies. startH5Pay records H5
 * mode, the order id and the activity, then hands the bean to PayDialog. queryOrder goes through
 * requestOrder, whose JSON reply handleOrderResponse turns into a PayBean or an error text.
 * queryOrderStatus posts to the same endpoint and hands the parsed record to the listener through
 * FGSDKApi.runMThread, closing the pay dialog on a paid status. Both queries fall back to the
 * order id stored by startH5Pay when none is passed.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.IPay;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.RecordUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderManager {

    public static ePay payChannel = ePay.WECHATAPPPAY;
    private static PayMode payMode = PayMode.NATIVE;

    /** orderId */
    private static String orderId;
    private static Activity activity;

    /**
     * 开启h5支付
     * @param act
     * @param bean
     * @param payListener
     */
    public static void startH5Pay(final Activity act, final PayBean bean, PayListener payListener) {
        // The bean must be non-null here, because getOrderid runs before PayDialog's own null
        // check.
        payMode = PayMode.H5Pay;
        orderId = bean.getOrderid();
        activity = act;
        PayDialog.startPay(act, bean, payListener);
    }

    /**
     * 调用查询订单状态回调
     * @param callback
     * @param content
     */
    private static void invokeCallback(final OrderCallback callback, JSONObject content) {
        callback.callback(content);
    }

    /**
     * Exactly one of pay.success or pay.failed is called: success needs errno 1001 and a data
     * object, and a null reply or other errno gives the generic order failure text.
     */
    private static void handleOrderResponse(IPay pay, JSONObject result){
        String ret = null;
        if (result != null) {
            if (result.optInt("errno") == 1001) {
                JSONObject orderData = result.optJSONObject("data");
                if (orderData != null) {
                    PayBean payBean = new PayBean();
                    payBean.setOrderid(orderData.optString("order_no"));
                    payBean.setGoodsdesc(orderData.optString("goodsdesc"));
                    payBean.setGoodsname(orderData.optString("goodsname"));
                    payBean.setGoodsnum(orderData.optInt("goodsnum"));
                    // Missing fields fall back to the org.json opt defaults of "", 0 or NaN rather
                    // than failing.
                    payBean.setMoney(orderData.optDouble("money"));
                    pay.success(payBean);
                } else {
                    ret = "获取订单信息失败";
                }
            } else {
                ret = "获取订单失败";
            }
        } else {
            ret = "获取订单失败";
        }
        if(ret != null) {
            pay.failed(ret);
        }
    }

    /**
     * 请求服务器获取订单
     * @param _orderId
     * @param pay
     */
    private static void requestOrder(String _orderId, ePay pay, final OrderCallback callback) {
        JSONObject params = new JSONObject();
        try {
            String orderIdStr;
            // An empty argument falls back to the order id saved by startH5Pay.
            if (LibSysUtils.isEmpty(_orderId)) {
                orderIdStr = orderId;
            } else {
                orderIdStr = _orderId;
            }
            params.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params.put("order_no", orderIdStr);
            String channelType = FGSDKApi.getConfig("CHANNEL_TYPE");
            // CHANNEL_TYPE must be a decimal integer, since parseInt throws NumberFormatException,
            // which the JSONException catch does not cover.
            int type = Integer.parseInt(channelType);
            // Traced cases: 6 becomes 7, 12 becomes 14, and 3, 8 or 30 take pay's ordinal, so pay
            // must be non-null for those. A negative value or 10000 and above is sent unchanged.
            if (type >= 5 && type <= 7) {
                type += 1;
            } else if (type >= 9 && type <= 26) {
                type += 2;
            } else if ((type >= 0 && type < 5 || type == 8 || type > 26) && type < 10000) {
                type = pay.getOrdinal();
            }
            params.put("type", type);
            // The signature is an MD5 over the sign string of sdkappid, order_no and type plus the
            // app key, added last so it is not part of its own input.
            params.put("sign", SignUtils.md5(SignUtils.toSignString(params) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        (new HttpRequest())
            .setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/getorder")
            .setParams(params)
            .request((record) -> {
                invokeCallback(callback, record);
        });
    }

    /**
     * 查询订单详情
     * @param _orderId
     * @param pay
     * @param iPay
     */
    public static void queryOrder(String _orderId, ePay pay, final IPay iPay) {
        // Adapts the raw reply to the IPay success/failed contract.
        requestOrder(_orderId, pay, (record) -> {
            handleOrderResponse(iPay, record);
        });
    }

    /**
     * 查询订单状态
     * @param _orderId
     * @param pay
     * @param payListener
     * @param isRetCallback
     */
    public static void queryOrderStatus(String _orderId, ePay pay, final PayListener payListener, final boolean isRetCallback) {
        JSONObject params = new JSONObject();
        try {
            String orderIdStr;
            if(LibSysUtils.isEmpty(_orderId)) {
                orderIdStr = orderId;
            } else {
                orderIdStr = _orderId;
            }
            params.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params.put("order_no", orderIdStr);
            // A null pay passes null, which org.json treats as removing the key, so neither the
            // request nor the signature includes type.
            params.put("type", pay == null ? null : "" + pay.getOrdinal());
            params.put("sign",
                    SignUtils.md5(SignUtils.toSignString(params) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        (new HttpRequest())
                .setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/getorder")
                .setParams(params)
                .request((record) -> {
                    // Only errno 1001 with isRetCallback set inspects the status.
                    RetRecord r = RecordUtils.parseRecord(record);
                    if (r != null && r.getErrno() == 1001) {
                        JSONObject ret = r.getData();
                        if (isRetCallback) {
                            // Status 1 closes the pay dialog and then falls through to post the
                            // record as is.
                            if (ret.optInt("status") == 1) {
                                PayDialog.dismiss(activity);
                            } else {
                                // Status 2 posts a failure record with code 302 in place of the
                                // reply. Any other status posts nothing at all.
                                if (ret.optInt("status") == 2) {
                                    FGSDKApi.runMThread.postResult(RecordUtils.createRecord(0, "支付失败，请稍后再试！", 302, null), payListener);
                                }
                                return;
                            }
                        }
                    }
                    // Reached for any reply without errno 1001, when isRetCallback is false, or
                    // after status 1, so the listener may get a null record.
                    FGSDKApi.runMThread.postResult(r, payListener);
                });
    }

    public enum PayMode {
        H5Pay,
        NATIVE,
        THIRD
    }

    private interface OrderCallback {
        void callback(JSONObject content);
    }
}
