package com.cydedex.ui.devadd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.ui.fragment.BaseFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Serializable;

/**
 * Base of the add flows' tests: the flow's first page in the add-device host's base
 * (BaseFragmentActivity, as AddDeviceActivity will show it: "extra_fragment" and "status_info"),
 * the phone on a Wi-Fi network, and the page on show.
 */
public abstract class AddFlowTest extends CloudTest {

    /** The add-device host's base, for the tests (it is abstract). */
    public static class Host extends BaseFragmentActivity {
    }

    /** The host on show: the test host, or AddDeviceActivity opened at its menu. */
    protected BaseFragmentActivity host;

    @Before
    public void quietPrompts() {
        // the voice prompts: the player takes any sound and plays it for a tenth of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The phone on Wi-Fi network ssid, the Wi-Fi setup's location permission granted. */
    protected static void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Opens the flow's first page in the host. */
    protected Host openFlow(Class<? extends Fragment> firstPage, Serializable status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class)
                .putExtra("extra_fragment", firstPage).putExtra("status_info", status);
        Host opened = Robolectric.buildActivity(Host.class, intent).setup().get();
        host = opened;
        settle();
        return opened;
    }

    /** The page on show. */
    protected Fragment page() {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks a view of the page on show, then lets the next page come. */
    protected void click(int id) {
        View view = page().getView().findViewById(id);
        view.performClick();
        settle();
    }

    private ActivityController<AddDeviceActivity> menu;

    @After
    public void closeMenu() {
        if (menu != null) menu.pause().stop().destroy();
    }

    /**
     * Opens AddDeviceActivity at its menu, as the home tab's add entry does, and taps the entries
     * that lead to a flow's first page.
     */
    protected void openMenu(int... entries) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
                .putExtra("extra_fragment", AddDeviceFragment.class).putExtra("add_to_back_stack", true);
        menu = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        host = menu.get();
        waitFor(() -> cloud.received.containsKey("/device/list"));
        settle();
        for (int id : entries) click(id);
    }
}
