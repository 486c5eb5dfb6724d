/*
 * Calls the SDK's payment, content-version, toast, signing and sizing helpers directly on a
 * running main screen, outside the game page. The pay dialog tests use one PayListener, whose
 * onCancel and onResult write to the fields. Order queries and the content-version fetch answer
 * from the local game server, with the results polled through waitFor.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.pay.PayDialog;
import com.velritec.fgsdk.module.pay.PayOrderManager;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.IPay;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.version.ContentVersionChecker;
import com.velritec.fgsdk.utils.DensityUtils;
import com.velritec.fgsdk.utils.SignUtils;
import com.velritec.fgsdk.utils.ToastUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The SDK's calls for other channels, made on a running activity. */
public class SdkTest extends AppTestBase {

    /**
     * These are arrays so the anonymous listener can write to them. JUnit makes a new instance for
     * each test, so they start fresh every time.
     */
    private final boolean[] cancelled = {false};
    private final RetRecord[] result = {null};
    private final PayListener listener = new PayListener() {
        @Override
        public void onCancel() {
            cancelled[0] = true;
        }

        @Override
        public void onResult(RetRecord record) {
            result[0] = record;
        }
    };

    private static PayBean bean(String orderNo, String goods, double money) {
        PayBean bean = new PayBean();
        bean.setOrderid(orderNo);
        bean.setGoodsname(goods);
        bean.setMoney(money);
        return bean;
    }

    @Test
    public void h5PayDialogOpensThePayUrlOfTheChosenChannel() {
        MainActivity activity = startMain();
        // Cleared so the pay button's intent is the next one started.
        shadowOf(activity).clearNextStartedActivities();
        PayOrderManager.startH5Pay(activity, bean("A1001", "60 Diamonds", 6.0), listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = showingDialog();
        // The dialog shows the goods name and the price.
        assertTrue(dialogTexts().containsAll(Arrays.asList("60 Diamonds", "￥6.0元")));

        dialog.findViewById(R.id.fg_pay_button).performClick();
        // Without a choice, the URL uses the H5PAY channel. It is built from the order number and
        // the channel's ordinal.
        assertEquals("http://api.sdk.example/api/payno?order_no=A1001&type=" + ePay.H5PAY.getOrdinal(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Picking the Alipay option changes the type in the next URL.
        dialog.findViewById(R.id.fg_alipay_rb).performClick();
        dialog.findViewById(R.id.fg_pay_button).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://api.sdk.example/api/payno?order_no=A1001&type=" + ePay.ALIPAY.getOrdinal(), pay.getDataString());

        // The close button calls onCancel and dismisses the dialog.
        dialog.findViewById(R.id.fg_pay_dialog_close).performClick();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderStatusClosesDialogWhenPaidAndPostsFailure() {
        MainActivity activity = startMain();
        PayOrderManager.startH5Pay(activity, bean("A1005", "Paid Pack", 12.0), listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = showingDialog();
        PayOrderManager.queryOrderStatus("A1005", ePay.H5PAY, listener, true);
        waitFor(() -> result[0] != null);
        // Order A1005 answers with errno 1001, and the open pay dialog is closed.
        assertEquals(1001, result[0].getErrno());
        assertFalse(dialog.isShowing());

        result[0] = null;
        PayOrderManager.queryOrderStatus("A1006", ePay.H5PAY, listener, true);
        waitFor(() -> result[0] != null);
        // Order A1006 answers with errno 302 through the same listener.
        assertEquals(302, result[0].getErrno());
    }

    @Test
    public void orderQueryAndContentVersion() {
        startMain();
        Object[] answers = new Object[3];
        IPay pay = new IPay() {
            @Override
            public void failed(String msg) {
                answers[0] = msg;
            }

            @Override
            public void success(PayBean bean) {
                answers[1] = bean;
            }
        };
        PayOrderManager.queryOrder("UNKNOWN", ePay.H5PAY, pay);
        PayOrderManager.queryOrder("A1002", ePay.H5PAY, pay);
        ContentVersionChecker.fetch(type -> answers[2] = type);
        waitFor(() -> answers[0] != null && answers[1] != null && answers[2] != null);
        // An unknown order reaches failed with the order failure message.
        assertEquals("获取订单失败", answers[0]);
        // A known order reaches success with its goods name and money.
        assertEquals("300 Diamonds", ((PayBean) answers[1]).getGoodsname());
        assertEquals(30.0, ((PayBean) answers[1]).getMoney(), 0);
        // The server's default content version is 0.
        assertEquals(0, answers[2]);

        // A version this app doesn't know still reaches the callback.
        answers[2] = null;
        server.contentVersion = 3;
        try {
            ContentVersionChecker.fetch(type -> answers[2] = type);
            waitFor(() -> answers[2] != null);
        } finally {
            // The server is shared by the class, so the version is reset even if the wait fails.
            server.contentVersion = 0;
        }
        assertEquals(3, answers[2]);
    }

    @Test
    public void toastDialogClosesAfterItsDuration() throws Exception {
        MainActivity activity = startMain();
        ToastUtils.showToast(activity, "Saved", 500);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog toast = showingDialog();
        assertEquals(Arrays.asList("Saved"), dialogTexts());
        // 400 ms into a 500 ms toast it is still showing; at 600 ms it has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(toast.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(toast.isShowing());

        // Off the main thread: the toast shows and the calling thread goes on.
        Thread worker = new Thread(() -> PayDialog.startPay(activity, null, listener));
        worker.start();
        // The five-second join limit and the isAlive check show the call does not block its
        // thread.
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建订单失败请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signsAndSizes() throws Exception {
        MainActivity activity = startMain();
        // Keys are sorted and joined as key=value with &, so b=x comes after a=1.
        assertEquals("a=1&b=x", SignUtils.toSignString(new JSONObject("{\"b\":\"x\",\"a\":1}")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.md5("abc"));
        PayBean bean = bean("A1", "Gem", 6.0);
        bean.setSdkappid("X");
        bean.setUid("7");
        // The sign is the MD5 of the sorted fields with the key appended as key=.
        String sign = SignUtils.md5("money=6.0&orderid=A1&sdkappid=X&uid=7&key=" + settings.getProperty("FG_APP_KEY"));
        // bean2String writes single-quoted JSON ending with sdkappid and the sign.
        assertTrue(bean.bean2String().endsWith("'sdkappid':'X','sign':'" + sign + "'}"));
        float density = activity.getResources().getDisplayMetrics().density;
        // dp times the screen density, rounded; a negative dp gives 0.
        assertEquals(Math.round(10 * density), DensityUtils.dpToPx(activity, 10));
        assertEquals(0, DensityUtils.dpToPx(activity, -1));
    }
}
