/*
 * Gathers the package's R ids into one class for the SDK code, grouped by resource type the same
 * way R is. Callers use names such as Resource.StringRes.common_cancel. Renaming or deleting a
 * resource means changing its line here, or this class no longer compiles.
 */
package com.velritec.fgsdk;

/**
 * The SDK's resource ids, taken from the R that aapt writes for this package.
 */
public final class Resource {

    /**
     * Strings read with getString. fg_permission_rationale and fg_permission_settings supply
     * PermissionUtils.Rationale's text and settings button, and common_cancel its cancel button.
     * common_close labels FGCustomDialogUtils' close button.
     */
    public static final class StringRes {
        public static final int common_retry = R.string.common_retry;
        public static final int common_close = R.string.common_close;
        public static final int common_exit = R.string.common_exit;
        public static final int common_exit_game = R.string.common_exit_game;
        public static final int common_reLogin = R.string.common_reLogin;
        public static final int common_cancel = R.string.common_cancel;
        public static final int common_sure = R.string.common_sure;
        public static final int common_sure_exit = R.string.common_sure_exit;
        public static final int common_check_user_error = R.string.common_check_user_error;
        public static final int common_game_loading = R.string.common_game_loading;
        public static final int common_pay_params_error = R.string.common_pay_params_error;
        public static final int channelMainActivity_game_loading = R.string.channelMainActivity_game_loading;
        public static final int channelMainActivity_load = R.string.channelMainActivity_load;
        public static final int channelMainActivity_reload = R.string.channelMainActivity_reload;
        public static final int channelMainActivity_login_error = R.string.channelMainActivity_login_error;
        public static final int channelPermissionActivity_yes = R.string.channelPermissionActivity_yes;
        public static final int channelPermissionActivity_client_error = R.string.channelPermissionActivity_client_error;
        public static final int fg_common_network_err_txt = R.string.fg_common_network_err_txt;
        public static final int fg_common_set_network_txt = R.string.fg_common_set_network_txt;
        public static final int fg_common_reload_txt = R.string.fg_common_reload_txt;
        public static final int fg_permission_rationale = R.string.fg_permission_rationale;
        public static final int fg_permission_settings = R.string.fg_permission_settings;
    }

    /**
     * Ids taken from R.id, for finding views by id.
     */
    public static final class IdRes {
        public static final int fg_startImage = R.id.fg_startImage;
        public static final int fg_boot_panel = R.id.fg_boot_panel;
        public static final int fg_webView1 = R.id.fg_webView1;
        public static final int fg_welcome_iv = R.id.fg_welcome_iv;
        public static final int fg_goods_name_text = R.id.fg_goods_name_text;
        public static final int fg_pay_money_text = R.id.fg_pay_money_text;
        public static final int fg_pay_dialog_close = R.id.fg_pay_dialog_close;
        public static final int fg_pay_button = R.id.fg_pay_button;
        public static final int fg_payType_rg = R.id.fg_payType_rg;
        public static final int fg_alipay_rb = R.id.fg_alipay_rb;
        public static final int fg_wechat_rb = R.id.fg_wechat_rb;
    }

    public static final class LayoutRes {
        public static final int fg_activity_main = R.layout.fg_activity_main;
        public static final int fg_activity_welcome = R.layout.fg_activity_welcome;
        public static final int fg_dialog_dopay_choice = R.layout.fg_dialog_dopay_choice;
    }

    /**
     * The theme that both CustomDialog and MessageDialog pass to the Dialog constructor, so
     * changing this style changes both.
     */
    public static final class StyleRes {
        public static final int fg_loading_dialog = R.style.fg_loading_dialog;
    }
}
