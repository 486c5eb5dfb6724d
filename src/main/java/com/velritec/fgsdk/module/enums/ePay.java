/*
 * Pay types coded by position: H5PAY 0, ALIPAY 1, WECHATAPPPAY 2; reordering the constants changes
 * the codes.
 */
package com.velritec.fgsdk.module.enums;

public enum ePay {
    H5PAY,
    ALIPAY,
    WECHATAPPPAY;

    /** The pay type code sent to the game server as "type". */
    public int getOrdinal() {
        return ordinal();
    }
}
