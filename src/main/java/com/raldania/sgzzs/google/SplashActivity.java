/*
 * Fills in the SDK's ChannelPermissionActivity for this app: the two permissions it is given,
 * MainActivity as the screen that follows, and R.drawable.splash as its start image.
 */
package com.raldania.sgzzs.google;

import android.Manifest;

import com.velritec.fgsdk.ui.ChannelPermissionActivity;

/**
 * The launcher: the SDK's splash asks for the app's permissions, then opens MainActivity.
 */
public class SplashActivity extends ChannelPermissionActivity {

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    }

    @Override
    public Class getTargetClass() {
        return MainActivity.class;
    }

    @Override
    public int getStartImageRes() {
        return R.drawable.splash;
    }
}
