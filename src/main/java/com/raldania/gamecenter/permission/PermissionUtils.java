/*
 * Runs one permission request for an activity: chain permission, allowRationale, rationale and
 * callback on getInstance, then call start. start asks Android only for the permissions not yet
 * granted. The activity must pass Android's answer to requestPermissionResult and the return from
 * SETTINGS_REQUEST to onActivityResult, because neither callback checks a request code here. Both
 * lead to check, which ends in granted, in the Rationale dialog, or in unGranted. Each ending
 * calls onPermissionGranted or onUnGranted on the PermissionGrant and then onCompleted.
 */
package com.raldania.gamecenter.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission request of an activity: asks Android for the permissions not yet granted, checks
 * again after its answer (requestPermissionResult) or after the app's settings screen (request
 * 1100, onActivityResult), and tells the PermissionGrant how it ended.
 */
public class PermissionUtils {

    /**
     * Public so the activity can pick out the settings screen's return in its own onActivityResult
     * and route it here.
     */
    public static final int SETTINGS_REQUEST = 1100;
    private static final int PERMISSION_REQUEST = 1000;

    public interface PermissionGrant {
        /** The request ended, granted or not. */
        void onCompleted();

        void onPermissionGranted();

        void onUnGranted();
    }

    /** Explains in a dialog why the permissions are needed and offers the app's settings screen. */
    public static class Rationale {
        /**
         * The settings button leaves the request open until the activity calls onActivityResult.
         * That call checks again and shows this dialog again if anything is still missing, so
         * while permissions stay denied only cancel ends the request.
         */
        void show(final PermissionUtils request) {
            final Activity activity = request.activity;
            final DialogHelper dialog = new DialogHelper(activity);
            dialog.showConfirmDialog(activity.getString(Resource.StringRes.fg_permission_rationale),
                    activity.getString(Resource.StringRes.fg_permission_settings),
                    activity.getString(Resource.StringRes.common_cancel),
                    view -> {
                        dialog.dismissDialog();
                        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), SETTINGS_REQUEST);
                    },
                    view -> {
                        dialog.dismissDialog();
                        request.unGranted();
                    });
        }
    }

    private final Activity activity;
    /**
     * Stays empty until permission is called, so start with no permissions goes straight to
     * granted.
     */
    private String[] permissions = new String[0];
    private boolean allowRationale;
    private Rationale rationale;
    private PermissionGrant grant;

    private PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtils getInstance(Activity activity) {
        return new PermissionUtils(activity);
    }

    public PermissionUtils permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionUtils allowRationale(boolean allowRationale) {
        this.allowRationale = allowRationale;
        return this;
    }

    public PermissionUtils rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionUtils callback(PermissionGrant grant) {
        this.grant = grant;
        return this;
    }

    /**
     * Example: with permissions {A, B} and A already granted, missing gives {B}, and only B is
     * requested.
     */
    public void start() {
        String[] missing = missing();
        if (missing.length == 0) {
            granted();
        } else {
            activity.requestPermissions(missing, PERMISSION_REQUEST);
        }
    }

    /** After Android's answer to the request. */
    public void requestPermissionResult() {
        check();
    }

    /** Back from the app's settings screen. */
    public void onActivityResult() {
        check();
    }

    /**
     * Asks the activity again for every permission instead of reading Android's result arrays, so
     * permissions granted on the settings screen count as well.
     */
    private void check() {
        if (missing().length == 0) {
            granted();
        } else if (allowRationale && rationale != null) {
            rationale.show(this);
        } else {
            unGranted();
        }
    }

    private String[] missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * grant is used without a null check, so callback must be set before start or before a check
     * reaches here.
     */
    private void granted() {
        grant.onPermissionGranted();
        grant.onCompleted();
    }

    private void unGranted() {
        grant.onUnGranted();
        grant.onCompleted();
    }
}
