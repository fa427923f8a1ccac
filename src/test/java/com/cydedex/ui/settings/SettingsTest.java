/*
 * Robolectric tests that drive the settings screens against the cloud fixture inherited from
 * CloudTest: the Me page and the entries it opens, About with its links and its gate to the test
 * settings, and the home background and place with their weather. Each test signs in or opens a
 * host activity, clicks real views, and then reads what the screen, the fixture's account or the
 * preference stores hold afterwards. The small static helpers find the current page, make photo
 * bytes, bind one list row and read a row's value. Weather is injected through a static call, so
 * the @After hook clears it after every test.
 */
package com.cydedex.ui.settings;

import static com.cydedex.ui.MainScreenTest.settle;
import com.cydedex.ui.MainScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydedex.CloudTest;
import com.cydedex.api.AccountApi;
import com.cydedex.R;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.support.util.PhotoUtil;
import com.cydedex.support.widget.itemview.PhotoView;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.friends.ContactsFragment;
import com.cydedex.ui.settings.test.TestSettingsFragment;
import com.cydedex.ui.settings.userinfos.UserInfoFragment;
import com.zmodo.yahooweather.WeatherInfo;
import com.zmodo.yahooweather.YahooWeather;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/** The Me page, About, the home background and place. */
public class SettingsTest extends CloudTest {

    /**
     * The weather is set through a static call on YahooWeather, so it would outlive its test and
     * reach later tests in the same run unless it is reset here.
     */
    @After
    public void noWeather() {
        YahooWeather.setWeatherForTest(null);
    }

    /** The page a StandardActivity shows now. */
    static Fragment page(StandardActivity host) {
        // This reads whichever fragment fills the container at this moment. After a click that
        // swaps the page, call settle() first, or the old fragment comes back.
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Builds a 4 x 4 bitmap filled with one colour and encodes it as lossless PNG. The cloud can
     * then serve real image bytes, which the app decodes into a BitmapDrawable.
     */
    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void mePageShowsTheProfileAndOpensItsEntries() throws Exception {
        // signIn returns the fixture's own account object. Fields set on it afterwards, such as
        // photoid, are what the server reports, and it is later read back to see what the server
        // stored.
        CloudServer.Account a = MainScreenTest.signIn(cloud);
        a.photoid = "ph1";
        // The photo is stored under the same id the account names, so the profile refresh can
        // fetch it.
        cloud.settings.photos.put("ph1", png(0xff00ff00));
        // The user's friend list holds one entry, so the contacts page must show a count of
        // exactly 1.
        cloud.settings.list("/friend/list", a.userId).put(new JSONObject().put("name", "Bob"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen's profile refresh brings the photo id
        waitFor(() -> "ph1".equals(AccountApi.getUserInfo().photoid));
        // Clicking this opens the Me page inside MainActivity. settle() runs the queued
        // main-looper work so that page's views exist before they are looked up.
        main.findViewById(R.id.riv_me).performClick();
        settle();
        // getRootView widens every later lookup to the whole window, not just item_user's parent.
        View me = main.findViewById(R.id.item_user).getRootView();
        // The photo loads asynchronously. The wait ends only once the PNG from the cloud has been
        // decoded into a BitmapDrawable.
        waitFor(() -> ((PhotoView) me.findViewById(R.id.ci_more_profile_photo)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Ann", ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) me.findViewById(R.id.tv_account_info)).getText().toString());

        // the profile: the nickname is saved to the cloud, and the Me page shows it
        me.findViewById(R.id.item_user).performClick();
        // nextStarted takes the intent MainActivity asked to start. StandardActivity picks the
        // page to show from the class held in extra_fragment.
        Intent profile = nextStarted(main);
        assertEquals(UserInfoFragment.class, profile.getSerializableExtra("extra_fragment"));
        // open builds the host activity from that intent, as the system would when starting it.
        StandardActivity host = open(StandardActivity.class, profile);
        View page = page(host).getView();
        ((EditText) page.findViewById(R.id.et_nickname)).setText("Annie");
        page.findViewById(R.id.btn_save).performClick();
        // Waiting on the Me page's label, not the profile page, shows the edit came back to the
        // page that started it. The check on a.nickname then shows the server stored it.
        waitFor(() -> "Annie".equals(((TextView) me.findViewById(R.id.tv_user_name)).getText().toString()));
        assertEquals("Annie", a.nickname);

        // contacts: the cloud's list
        me.findViewById(R.id.item_contacts).performClick();
        host = open(StandardActivity.class, nextStarted(main));
        assertTrue(page(host) instanceof ContactsFragment);
        ListView list = page(host).getView().findViewById(R.id.list_view);
        // The adapter is set only after the asynchronous fetch, so both the null check and the
        // count of 1 are needed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Bob", list.getAdapter().getItem(0));

        // help and the notices are the cloud's pages; opening the notices marks them read
        me.findViewById(R.id.item_help).performClick();
        Intent help = nextStarted(main);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18321/web/help", help.getStringExtra("load_url"));
        // Two unread notices are seeded so the check below tells a reset to 0 apart from a value
        // that was never written. The -1 default would show the key is missing.
        AlarmInfoStore.putInt("key_unread_msg_number", 2);
        me.findViewById(R.id.mIv_msg).performClick();
        assertEquals("http://127.0.0.1:18321/web/notice", nextStarted(main).getStringExtra("load_url"));
        assertEquals(0, AlarmInfoStore.getInt("key_unread_msg_number", -1));

        // settings lead to About and the home background
        me.findViewById(R.id.item_settings).performClick();
        host = open(StandardActivity.class, nextStarted(main));
        page(host).getView().findViewById(R.id.item_about).performClick();
        // The About page replaces the settings page inside the same host, so settle() has to run
        // before page(host) is checked.
        settle();
        assertTrue(page(host) instanceof AboutFragment);
    }

    /**
     * About is reached through SettingsFragment, so the item_about click path is exercised. The
     * returned host already shows AboutFragment.
     */
    private StandardActivity openAbout() {
        StandardActivity host = open(StandardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class).putExtra("extra_fragment", SettingsFragment.class));
        page(host).getView().findViewById(R.id.item_about).performClick();
        settle();
        return host;
    }

    @Test
    public void aboutShowsTheVersionAndItsPages() {
        StandardActivity host = openAbout();
        View about = page(host).getView();
        // The label joins the app name and the package's versionName. "1.0.10001" ends in five
        // digits, which the ten-tap check further down relies on.
        assertEquals("Cydedex 1.0.10001", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        // The year is read at run time, so this check does not depend on the date the test runs.
        assertTrue(((TextView) about.findViewById(R.id.tv_copy_right)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        about.findViewById(R.id.item_rate).performClick();
        assertEquals("market://details?id=com.cydedex", nextStarted(host).getDataString());
        about.findViewById(R.id.item_privacy_policy).performClick();
        assertEquals("http://127.0.0.1:18321/web/privacy", nextStarted(host).getStringExtra("load_url"));
        about.findViewById(R.id.item_service).performClick();
        assertEquals("http://127.0.0.1:18321/web/service", nextStarted(host).getStringExtra("load_url"));
        // a build whose version ends in five digits is not a release: ten taps open the test settings
        for (int i = 0; i < 10; i++) about.findViewById(R.id.tv_copy_right).performClick();
        // The ten taps replace the page, so settle() runs before it is checked.
        settle();
        assertTrue(page(host) instanceof TestSettingsFragment);
    }

    @Test
    public void releaseBuildsKeepTheTestSettingsClosed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The versionName is changed in Robolectric's package manager before About opens, so About
        // reads "1.0.3", which has no five-digit ending.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.3";
        StandardActivity host = openAbout();
        // Twelve taps, more than the ten that open the test settings in the other test, show this
        // is gated on the version and not on the tap count.
        for (int i = 0; i < 12; i++) page(host).getView().findViewById(R.id.tv_copy_right).performClick();
        settle();
        assertTrue(page(host) instanceof AboutFragment);
    }

    /** The thumbnail the list binds at a position. */
    @SuppressWarnings("unchecked")
    private static View picture(RecyclerView list, int position) {
        // The adapter is cast to raw holder types so createViewHolder and bindViewHolder can be
        // called on it directly. View type 0 assumes every row uses one layout.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A holder built and bound here does not depend on layout or scrolling, so any position
        // can be reached. Clicking its thumbnail runs the listener the adapter attached while
        // binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.mPic_scence);
    }

    @Test
    public void homeBackgroundAndPlaceWithItsWeather() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainScreenTest.signIn(cloud);
        HomeSettingActivity home = open(HomeSettingActivity.class, new Intent(app, HomeSettingActivity.class));
        RecyclerView pictures = home.findViewById(R.id.mRc_pic);
        assertEquals(4, pictures.getAdapter().getItemCount());
        // a picture of the app's own
        picture(pictures, 2).performClick();
        // Clicking the thumbnail bound at position 2 makes PhotoUtil record index 2 as the chosen
        // background.
        assertEquals(2, PhotoUtil.getSelectedIndex());

        // the place: GPS on, Play services there, coarse location granted
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // All three conditions the location row checks are set before the click, so the map picker
        // opens at once, as locationAsksOnceForPermissionAndWantsGps shows step by step.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // The last known GPS fix is set so the picker has a position to start from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WeatherInfo weather = new WeatherInfo();
        weather.setCurrentText("Sunny");
        weather.setCurrentTemp(21);
        // The weather is injected, so the lookup after the place is chosen gets this value without
        // any network call.
        YahooWeather.setWeatherForTest(weather);
        home.findViewById(R.id.item_location).performClick();
        // The picker is started for a result. The same intent is kept so receiveResult can match
        // the answer to this request.
        Intent map = shadowOf(home).getNextStartedActivityForResult().intent;
        GoogleMapLocationActivity picker = open(GoogleMapLocationActivity.class, map);
        ((EditText) picker.findViewById(R.id.et_name)).setText("Home");
        ((EditText) picker.findViewById(R.id.et_address)).setText("1 Main St, Westminster, London");
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the home screen as if the picker had returned. The
        // home screen then stores the city and fetches the weather.
        shadowOf(home).receiveResult(map, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The stored city detail drops the address's first comma-separated part: "1 Main St,
        // Westminster, London" becomes "Westminster, London".
        assertEquals("Westminster, London", AlarmInfoStore.getString("key_google_map_city_detail", ""));
        // The weather line is the text, a space, the temperature and a degree sign: "Sunny" and 21
        // give "Sunny 21°". It is written asynchronously, hence the wait.
        waitFor(() -> "Sunny 21°".equals(AlarmInfoStore.getString("key_google_map_weather", "")));
    }

    @Test
    public void locationAsksOnceForPermissionAndWantsGps() {
        Context app = RuntimeEnvironment.getApplication();
        MainScreenTest.signIn(cloud);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts off, so the first click meets the first condition.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeSettingActivity home = open(HomeSettingActivity.class, new Intent(app, HomeSettingActivity.class));
        home.findViewById(R.id.item_location).performClick();
        // With GPS off nothing is started and a dialog shows instead. The next two clicks lift one
        // condition each.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // without Play services the map cannot open
        home.findViewById(R.id.item_location).performClick();
        // GPS is on now, but with no Play services package installed the map still does not open.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // no permission yet: coarse location is asked for, and once it is granted the map opens
        home.findViewById(R.id.item_location).performClick();
        // Robolectric records a runtime permission request as a started activity with this action,
        // so this check shows coarse location was asked for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result code 0 equals PackageManager.PERMISSION_GRANTED. The grant is made on the
        // application first, so a later permission check by the activity also passes.
        home.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0});
        // Once the permission is granted and before any place is picked, the row shows the
        // "location unknown" string.
        assertEquals(app.getString(R.string.txt_homesetting_location_unknow), valueOf(home.findViewById(R.id.item_location)));
        home.findViewById(R.id.item_location).performClick();
        assertEquals(GoogleMapLocationActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The value a settings row shows on its right. */
    static String valueOf(View row) {
        // The cast fails with ClassCastException for any other kind of row. The right-hand value
        // is the item's second child, at index 1.
        TextTextItemView item = (TextTextItemView) row;
        return ((TextView) item.getChildAt(1)).getText().toString();
    }
}
