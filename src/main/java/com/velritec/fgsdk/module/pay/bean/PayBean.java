/*
 * Carries one order's fields between server replies, the pay dialog and order requests, plus two
 * derived strings. bean2String renders most fields as single-quoted JSON-like text and appends
 * getMD5Sign, which hashes money, orderid, sdkappid and uid with the app key on each call.
 */
package com.velritec.fgsdk.module.pay.bean;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.utils.SignUtils;

/**
 * 后台调用 Bean
 */
public class PayBean {

    /** 游戏订单号 */
    private String orderid;
    /** 用户id */
    private String uid;
    /** 支付方式 */
    private int paytype;
    /** 金额(元) */
    private double money;
    /** 商品名称 */
    private String goodsname;
    /** 商品数量 */
    private int goodsnum;
    /** 详细描述 */
    private String goodsdesc;
    /** 签名认证串 */
    private String sign;
    /** app_id */
    private String sdkappid;
    /** 商品id */
    private String goodsId;

    /**
     * The values are not escaped, and null fields print as null. With orderid A1, uid u and money
     * 6 the text starts {'orderid':'A1', 'uid':'u', 'money':6.0, which is not strict JSON because
     * of the single quotes.
     */
    public String bean2String() {
        return "{'orderid':'" + getOrderid() + "', 'uid':'" + getUid() + "', 'money':" + getMoney()
                + ",'goodsname':'" + getGoodsname() + "','goodsnum':" + getGoodsnum() + ",'goodsdesc':'"
                + getGoodsdesc() + "','sdkappid':'" + getSdkappid() + "','sign':'" + getMD5Sign() + "'}";
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public int getGoodsnum() {
        return goodsnum;
    }

    /**
     * The fields are joined in alphabetical key order. Money goes through double-to-string, so 6
     * is hashed as money=6.0, and the server must format it the same way for the signatures to
     * match.
     */
    public String getMD5Sign() {
        String sign = "money=" + getMoney()
                + "&orderid=" + getOrderid()
                + "&sdkappid=" + getSdkappid()
                + "&uid=" + getUid()
                + "&key="+ FGSDKApi.getConfig("FG_APP_KEY");

        return SignUtils.md5(sign);
    }

    public double getMoney() {
        return money;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getPaytype() {
        return paytype;
    }

    public String getSdkappid() {
        return sdkappid;
    }

    public String getUid() {
        return uid;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public void setSdkappid(String sdkappid) {
        this.sdkappid = sdkappid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
