/*
 * Shows a payment-choice dialog for one order and opens the pay link of the chosen channel in an
 * external view. startPay stores the activity and listener, then showPayDialog builds the dialog
 * on the UI thread, and initDialogView wires the close button, the pay button and the channel
 * radio group. All state lives in static fields, so a new startPay replaces the previous activity,
 * listener, order number, dialog and radio references. onPayTypeChanged rebuilds payUrl whenever
 * the selection changes, and openPayUrl reads that stored URL.
 */
package com.velritec.fgsdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.module.enums.ePay;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.utils.ToastUtils;

public class PayDialog {

    private static Activity activity;
    private static Dialog dialog;
    private static PayListener listener;
    private static TextView goodsNameText;
    private static String orderNo;
    /**
     * Public and reassigned by onPayTypeChanged; it stays H5PAY until a checked id matches the
     * alipay radio.
     */
    public static ePay payChannel = ePay.H5PAY;
    /**
     * Empty until initDialogView computes the first URL from the default-checked radio.
     */
    private static String payUrl = "";
    private static RadioButton alipayRadio;
    private static RadioButton wechatRadio;

    /**
     * A dialog must already have been shown, since this dismisses the stored dialog field.
     */
    public static void dismiss(Activity activity) {
        // A null activity keeps the one stored by the last startPay, so callers without an
        // activity can still dismiss.
        if(activity != null) {
            PayDialog.activity = activity;
        }
        PayDialog.activity.runOnUiThread(new Runnable() {
            public void run() {
                PayDialog.dialog.dismiss();
            }
        });
    }

    /**
     * 开启支付弹窗
     * @param activity
     * @param bean
     */
    public static void startPay(Activity activity, PayBean bean, PayListener payListener) {
        PayDialog.activity = activity;
        listener = payListener;
        // With a null bean only a toast appears and no dialog is built, though the listener has
        // already been stored.
        if (bean != null) {
            showPayDialog(PayDialog.activity, bean.getGoodsname(), bean.getMoney(), bean.getOrderid());
        } else {
            ToastUtils.showToast(PayDialog.activity, "创建订单失败请稍后再试", false);
        }
    }


    private static void showPayDialog(final Activity activity, final String goodsname, final double money, final String orderid) {
        // Stored before the UI post so the radio handlers, which run later, read the same order
        // number.
        orderNo = orderid;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the static dialog, so dismiss afterwards closes only the most
                // recent one.
                dialog = new Dialog(activity, Resource.StyleRes.fg_loading_dialog);
                View view = View.inflate(activity, Resource.LayoutRes.fg_dialog_dopay_choice, null);
                dialog.setContentView(view);
                initDialogView(view, dialog, goodsname, money, orderNo);
                dialog.show();
            }
        });
    }


    /**
     * An id matching neither radio keeps the previous channel, but the URL is still rebuilt from
     * the current orderNo, so the query carries order_no and the channel ordinal as type.
     */
    private static String onPayTypeChanged(final int checkedId) {
        if (checkedId == alipayRadio.getId()) {
            payChannel = ePay.ALIPAY;
        } else if (checkedId == wechatRadio.getId()) {
            payChannel = ePay.H5PAY;
        }

        payUrl = "http://api.sdk.example/api/payno?order_no=" + orderNo + "&type=" + payChannel.getOrdinal();
        return payUrl;
    }


    private static void initDialogView(View view, final Dialog dialog, String goodsname, double money, final String orderid) {
        goodsNameText = view.findViewById(Resource.IdRes.fg_goods_name_text);
        goodsNameText.setText(goodsname);
        ((TextView)view.findViewById(Resource.IdRes.fg_pay_money_text)).setText("￥" + money + "元");
        // Closing dismisses first and then reports onCancel, and only when a listener was
        // supplied.
        view.findViewById(Resource.IdRes.fg_pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        final Button okButton = view.findViewById(Resource.IdRes.fg_pay_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while openPayUrl runs, so repeated taps cannot start it
                // twice.
                okButton.setEnabled(false);
                openPayUrl();
                okButton.setEnabled(true);
            }
        });


        final RadioGroup radioGroup = view.findViewById(Resource.IdRes.fg_payType_rg);
        alipayRadio = view.findViewById(Resource.IdRes.fg_alipay_rb);
        wechatRadio = view.findViewById(Resource.IdRes.fg_wechat_rb);

        // The layout must check one radio by default, because the checked id is looked up and
        // dereferenced right away to set payUrl before any tap.
        RadioButton choiceRadio = view.findViewById(radioGroup.getCheckedRadioButtonId());
        onPayTypeChanged(choiceRadio.getId());
        // Later selection changes keep payChannel and payUrl in step with the visible radio.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onPayTypeChanged(checkedId);
            }
        });
    }

    /**
     * Opens the pay URL of the chosen channel for the player.
     */
    private static void openPayUrl() {
        // Uses the activity stored by the last startPay or dismiss call, not the dialog's own
        // context.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
    }
}
