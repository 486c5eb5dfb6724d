/*
 * Start-up activity that shows a welcome image, asks for the permissions the subclass lists and
 * then opens the subclass's target activity. onCreate requests them through PermissionUtils and
 * starts the target only from onPermissionGranted; an empty list or a null PermissionUtils
 * instance starts it at once. Activity results with code 1100 and permission results go back to
 * the same PermissionUtils instance, and the back key shows an exit dialog instead of leaving.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.utils.DialogHelper;
import com.raldania.gamecenter.permission.PermissionUtils;

public abstract class ChannelPermissionActivity extends ChannelBaseActivity {

    private PermissionUtils permissionUtils;
    private Activity activity;
    private String[] permissions;


    /**
     * Permissions to request; must not be null, since onCreate reads its length.
     */
    public abstract String[] getPermissions();
    /**
     * Activity class started after permissions are granted or when none are needed.
     */
    public abstract Class getTargetClass();
    public abstract int getStartImageRes();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1100 goes to PermissionUtils; other results are dropped, and super is
        // not called.
        if (permissionUtils != null && requestCode == 1100){
            permissionUtils.onActivityResult();
        }
    }

    private void exitApp(View v) {
        finish();
        // Finishing alone leaves the process alive; killProcess ends it at once.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(Resource.LayoutRes.fg_activity_welcome);

        ImageView welcomeImage = findViewById(Resource.IdRes.fg_welcome_iv);
        if (getStartImageRes() != 0){
            welcomeImage.setImageResource(getStartImageRes());
        }


        /**
         * 1、检查是否需要请求权限
         * 2、如果需要，则发起权限请求
         * 3、如果不需要，则检查完成
         */

        permissions = getPermissions();
        permissionUtils = PermissionUtils.getInstance(this);
        // When permissions are requested, onUnGranted and onCompleted do nothing, so the activity
        // stays on the welcome screen unless onPermissionGranted fires.
        if (permissionUtils != null && permissions.length > 0) {
            permissionUtils
                    .permission(permissions).allowRationale(true)
                    .rationale(new PermissionUtils.Rationale())
                    .callback(new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onPermissionGranted() {
                            startMainActivity();
                        }

                        @Override
                        public void onUnGranted() {
                        }
                    })
                    .start();
        } else {
            startMainActivity();
        }
    }

    /**
     * Cancel action of the exit dialog; only closes it.
     */
    private static void clickSure(DialogHelper dialogHelper, View view) {
        dialogHelper.dismissDialog();
    }

    private void startMainActivity(){
        // Starts the target with no transition animation, then finishes this activity so it does
        // not stay behind it.
        startActivity(new Intent(activity, getTargetClass()));
        overridePendingTransition( 0 , 0 );
        finish();
    }

    private void showExitDialog(){
        DialogHelper dialogHelper = new DialogHelper(this);
        // The first listener ends the app through exitApp; the second only closes the dialog.
        dialogHelper.showConfirmDialog(getString(Resource.StringRes.common_sure_exit),
                getString(Resource.StringRes.channelPermissionActivity_yes),
                getString(Resource.StringRes.channelPermissionActivity_client_error),
                (view -> exitApp(view)),
                (view -> clickSure(dialogHelper, view)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly; it asks for confirmation first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionUtils != null){
            // The result arguments are not passed on; PermissionUtils is only told that a result
            // arrived.
            permissionUtils.requestPermissionResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
