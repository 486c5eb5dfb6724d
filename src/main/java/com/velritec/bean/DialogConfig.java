/*
 * Holds the arguments of FGSDKApi.showTwoButtonDialog(DialogConfig). That method passes
 * positiveText with positiveListener as the first button and negativeText with negativeListener as
 * the second. Every field starts as null and is passed on unchanged, so a listener that is never
 * set reaches the dialog helper as null.
 */
package com.velritec.bean;

import android.view.View;

/**
 * Text and listeners of a two-button dialog; the positive button comes first.
 */
public class DialogConfig {

    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public View.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public View.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }
}
