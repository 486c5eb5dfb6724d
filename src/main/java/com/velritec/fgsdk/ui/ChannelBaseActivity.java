/*
 * Base activity that attaches a context passed through LanguageUtils.wrapContext instead of the
 * raw base context, for every subclass.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.content.Context;

import com.velritec.fgsdk.utils.LanguageUtils;

public class ChannelBaseActivity extends Activity {


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }


}
