/*
 * Opens cloud web pages by starting WebActivity with BrowserFragment as the page class, a title
 * string and a URL. Every open method funnels into openPage, and most URLs come from
 * DeviceModelUtil.getWebUrl with a page key. The maintenance notice is the one method that shows a
 * plain alert dialog instead of opening a page.
 */
package com.cydedex.ui.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cydedex.R;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.ui.activity.WebActivity;

/**
 * Opens the cloud service's web pages: subscriptions, offers, help and the user's orders.
 */
public class CloudSubscribeNavigator {

    public static void openNotice(Context context) {
        // The notice URL comes from its own getter rather than from a page key.
        openPage(context, R.string.txt_public_msg, DeviceModelUtil.getNoticeUrl());
    }

    public static void openSubscription(Context context) {
        openPage(context, R.string.title_cloud_subscription, DeviceModelUtil.getWebUrl("subscription"));
    }

    public static void openUpgrade(Context context) {
        openPage(context, R.string.title_cloud_upgrade, DeviceModelUtil.getWebUrl("upgrade"));
    }

    public static void openActivityCenter(Context context) {
        openPage(context, R.string.title_activity_center, DeviceModelUtil.getWebUrl("activity_center"));
    }

    public static void openTutorials(Context context) {
        openPage(context, R.string.title_tutorials, DeviceModelUtil.getWebUrl("tutorials"));
    }

    public static void openUsage(Context context) {
        openPage(context, R.string.title_cloud_usage, DeviceModelUtil.getWebUrl("usage"));
    }

    public static void openUserGuide(Context context, String url) {
        // The given url is loaded as it is, with no key lookup.
        openPage(context, R.string.title_user_guide, url);
    }

    public static void openCustomService(Context context) {
        openPage(context, R.string.title_custom_service, DeviceModelUtil.getWebUrl("custom_service"));
    }

    public static void openVouchers(Context context) {
        openPage(context, R.string.title_vouchers, DeviceModelUtil.getWebUrl("vouchers"));
    }

    public static void openPayManage(Context context) {
        openPage(context, R.string.title_pay_manage, DeviceModelUtil.getWebUrl("pay_manage"));
    }

    public static void openHelp(Context context) {
        openPage(context, R.string.title_help, DeviceModelUtil.getWebUrl("help"));
    }

    /** Tells the user the cloud is under maintenance, in the cloud's own words. */
    public static void showServerMaintenance(Context context, String message) {
        // With a null listener, the OK button only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * The title is resolved here, so callers pass a string resource id. extra_fragment names the
     * page class for the hosting activity, and load_title and load_url are the keys that
     * BrowserFragment reads.
     */
    private static void openPage(Context context, int titleRes, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_fragment", BrowserFragment.class);
        intent.putExtra("load_title", context.getString(titleRes));
        intent.putExtra("load_url", url);
        context.startActivity(intent);
    }

    public static void navigateToPrivacy(Context context) {
        openPage(context, R.string.title_privacy_policy, DeviceModelUtil.getWebUrl("privacy"));
    }

    public static void navigateToService(Context context) {
        openPage(context, R.string.title_service_terms, DeviceModelUtil.getWebUrl("service"));
    }

    /** The subscription page for one device. */
    public static void start(Context context, String physicalId) {
        // A single id goes through the same query, so it is treated as a list of one device.
        openCloudSubscribe(context, physicalId);
    }

    /** The subscription page for the devices physicalIds names (joined by "-"). */
    public static void openCloudSubscribe(Context context, String physicalIds) {
        // physicalIds is appended as it is, as the physical_ids query value. For example, "a1-b2"
        // gives the subscription URL followed by "?physical_ids=a1-b2".
        openPage(context, R.string.title_cloud_subscription,
                DeviceModelUtil.getWebUrl("subscription") + "?physical_ids=" + physicalIds);
    }
}
