/*
 * Robolectric tests of ClientInfoHelper's three JSON builders, for device, user and app info. Each
 * test sets the inputs through Robolectric shadows: system properties, telephony, connectivity,
 * settings, the package manager and granted permissions. It then checks the keys and values of the
 * returned JSONObject. The user-info test runs its three region cases in sequence within one
 * method. Each case keeps the shadow state set by the earlier cases, such as the personalised-ad
 * setting and the SIM operator.
 */
package com.miui.zeus.utils.clientInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoHelperTest {
    /**
     * The Robolectric application is the context passed to every helper call, so the shadows set
     * on it and on its system services are what the helper reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoHoldsTheDeviceValues() throws Exception {
        ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
        ShadowSystemProperties.override("ro.miui.region", "CN");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        JSONObject info = ClientInfoHelper.getDeviceInfo(context);
        assertEquals(metrics.widthPixels, info.getInt("screenWidth"));
        assertEquals(metrics.heightPixels, info.getInt("screenHeight"));
        // Density is a float but the test expects its int cast, so 1.5 would be compared as 1.
        assertEquals((int) metrics.density, info.getInt("screenDensity"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("androidVersion"));
        assertEquals("14", info.getString("miuiVersion"));
        // bc is Build.TYPE in the policy stub, so the two must match.
        assertEquals(Build.TYPE, info.getString("bc"));
        assertFalse(info.getBoolean("isInter"));
    }

    @Test
    public void userInfoTakesTheBranchOfTheRegion() throws Exception {
        // "DE" is both international (not CN) and in the EU list, so this case takes the EU
        // branch.
        ShadowSystemProperties.override("ro.miui.region", "DE");
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, true));
        JSONObject eu = ClientInfoHelper.getUserInfo(context);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, eu.getInt("networkType"));
        assertEquals(ConnectivityManager.TYPE_MOBILE, eu.getInt("connectionType"));
        assertEquals("26201", eu.getString("serviceProvider"));
        // The trigger-id stub makes a new random UUID per call, so two builds never share an id.
        assertNotEquals(eu.getString("triggerId"), ClientInfoHelper.getUserInfo(context).getString("triggerId"));
        // In the EU branch with personalised ads still off, neither id is added.
        assertFalse(eu.has("gaid") || eu.has("imei"));
        // The policy stub treats only the value 1 as enabled. The gaid then appears, and it is
        // empty because the advertising-id stub always returns "".
        Settings.Global.putInt(context.getContentResolver(), "personalized_ad_enabled", 1);
        assertEquals("", ClientInfoHelper.getUserInfo(context).getString("gaid"));

        ShadowSystemProperties.override("ro.miui.region", "IN");
        JSONObject international = ClientInfoHelper.getUserInfo(context);
        assertTrue(international.has("gaid") && !international.has("imei"));

        // An empty region makes the policy stub fall back to the default locale's country, so
        // Locale.CHINA turns this into the CN branch.
        ShadowSystemProperties.override("ro.miui.region", "");
        Locale.setDefault(Locale.CHINA);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Without READ_PHONE_STATE, getDeviceId can throw SecurityException, which the device stub
        // turns into an empty imei. Granting it lets "861234" come back.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDeviceId("861234");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JSONObject other = ClientInfoHelper.getUserInfo(context);
        assertEquals("CN", other.getString("country"));
        assertEquals(-1, other.getInt("connectionType"));
        assertEquals("861234", other.getString("imei"));
        assertEquals("a1b2", other.getString("androidId"));
        // The aaid is stored in the app's preferences on first use, so a second call returns the
        // same value.
        assertEquals(other.getString("aaid"), ClientInfoHelper.getUserInfo(context).getString("aaid"));
        assertTrue(other.has("mac") && other.has("ip") && !other.has("gaid"));
    }

    @Test
    public void appInfoOfAnInstalledPackageOrNull() throws Exception {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.host";
        pkg.versionName = "3.1";
        shadowOf(context.getPackageManager()).installPackage(pkg);

        JSONObject info = ClientInfoHelper.buildApplicationInfo(context, "com.example.host");
        // The exact string also fixes the key order: platform, then packageName, then version.
        assertEquals("{\"platform\":\"android\",\"packageName\":\"com.example.host\",\"version\":\"3.1\"}", info.toString());
        assertEquals(context.getPackageName(), ClientInfoHelper.getCommonAppInfo(context).getString("packageName"));
        // A null context, or an empty package name, gives null instead of an object.
        assertNull(ClientInfoHelper.getCommonAppInfo(null));
        assertNull(ClientInfoHelper.buildApplicationInfo(context, ""));
        assertNull(ClientInfoHelper.buildApplicationInfo(null, "com.example.host"));
    }
}
