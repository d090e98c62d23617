/*
 * Drives the settings screens under Robolectric against MakerServices, an HTTP server on the port
 * in the JVM's http.proxyPort. The tests assert on the requests it records and on the dialogs,
 * preferences and started activities that follow. Tests that need answers call startServices; the
 * one that does not has its requests fail. SettingsScreenTest supplies phone, await and alert,
 * which pump the main looper while Volley's threads finish.
 */
package com.lornetec.arzo.Activity;

import static com.lornetec.arzo.Activity.SettingsScreenTest.alert;
import static com.lornetec.arzo.Activity.SettingsScreenTest.await;
import static com.lornetec.arzo.Activity.SettingsScreenTest.phone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lornetec.arzo.Activity.NetworkOperation.IJSONParseListener;
import com.lornetec.arzo.Activity.NetworkOperation.JSONRequestResponse;
import com.lornetec.arzo.Activity.NetworkOperation.MyVolley;
import com.lornetec.arzo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.MakerServices;

/** The checks with the maker's services (the stand-in of stubs/). */
@RunWith(RobolectricTestRunner.class)
public class PortalCheckTest {
    /**
     * Set by startServices and stopped after each test; it stays null in a test that never starts
     * it.
     */
    MakerServices services;
    /**
     * The file MakerServices serves for download; its name forms the download path and its bytes
     * are compared with what the app saves.
     */
    File apk;

    void startServices(int version) throws Exception {
        apk = File.createTempFile("update", ".apk");
        // Seven fixed bytes are written so that the download can be compared byte for byte.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 0, 1, 2});
        // The version is the number versionGet.php reports; in these tests 3 is treated as the
        // current version and 4 as a newer one.
        services = new MakerServices(Integer.getInteger("http.proxyPort"), version, apk);
    }

    @After
    public void stopServices() {
        if (services != null) {
            services.stop();
        }
    }

    @Test
    public void reloadStoresTheUrlAndTheRefusalShowsInvalidUser() throws Exception {
        startServices(3);
        ServerPortalSettingsActivity phone = phone();
        // Reload is expected to save the default URL first and then check it; the check path
        // always answers status false, and the screen shows that as the alert asserted below.
        phone.findViewById(R.id.btnserverportalreloadportal).performClick();
        await(SettingsScreenTest::alertShown);
        assertEquals("http://portal1.example", phone.getSharedPreferences("default_server_url", Context.MODE_PRIVATE).getString("url", ""));
        // The trailing space is the empty body, recorded after method and URI; the portal URL is
        // form-encoded into the query next to type=stalker_xtream.
        assertEquals("GET http://www.check-service.example/check/checkUrl.php?url=http%3A%2F%2Fportal1.example&type=stalker_xtream ",
                services.requests.get(0));
        assertEquals("Invaild App user!", alert());
        // A refusal keeps the screen open.
        assertFalse(phone.isFinishing());
    }

    @Test
    public void networkErrorOrTrueStatusOpensTheWebView() throws Exception {
        // No server is started here, so the proxied request fails; the test still expects the
        // WebView to open.
        ServerPortalSettingsActivity phone = phone();
        phone.findViewById(R.id.btnserverportalreloadportal).performClick();
        await(phone::isFinishing);
        assertEquals(WebViewActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        ServerPortalSettingsActivity second = phone();
        // The listener method is called directly with REGISTER_URL as the request code, so the
        // status true branch is covered without the network.
        second.SuccessResponse(new JSONObject("{\"status\":\"true\"}"), second.REGISTER_URL);
        assertTrue(second.isFinishing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStartChecksTheDefaultServerOnEachScreen() throws Exception {
        startServices(3);
        // The first start seeds the stored list without a check. Later starts on either screen
        // find the list and check its default through their own check hosts, which gives the two
        // requests awaited.
        Robolectric.buildActivity(ServerPortalSettingsTVActivity.class).setup();
        Robolectric.buildActivity(ServerPortalSettingsTVActivity.class).setup();
        phone();
        await(() -> services.requests.size() == 2);
        assertTrue(services.requests.contains("GET http://www.check-service.example/check/checkUrl.php?url=http%3A%2F%2Fportal-one.example&type=stalker_xtream "));
        assertTrue(services.requests.contains("GET http://portal-check.example/check/checkUrl.php?url=http%3A%2F%2Fportal-one.example&type=stalker_xtream "));
    }

    @Test
    public void webViewShowsTheSavedPortalAndBackOpensTheScreenUnchecked() throws Exception {
        startServices(3);
        phone();
        // Written after phone() and before the WebView is built, because onCreate reads it only
        // once.
        RuntimeEnvironment.getApplication().getSharedPreferences("default_server_url", Context.MODE_PRIVATE)
                .edit().putString("url", "http://portal3.example/").commit();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The WebView is the only child of the content frame, where setContentView placed it.
        assertEquals("http://portal3.example/", shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        web.onBackPressed();
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(ServerPortalSettingsActivity.class.getName(), back.getComponent().getClassName());
        // The phone screen is started with the Intent that Back produced, after the flag is set,
        // and is expected to send no check; the sleep gives Volley time to record one if it were
        // sent.
        Robolectric.buildActivity(ServerPortalSettingsActivity.class, back).setup();
        Thread.sleep(500);
        assertTrue(services.requests.isEmpty());

        // Switching the shadow's mode type makes Back pick the TV screen and set that screen's
        // flag.
        shadowOf((UiModeManager) web.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        web.onBackPressed();
        assertEquals(ServerPortalSettingsTVActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ServerPortalSettingsTVActivity.isFromWebView);
    }

    /**
     * Simulates granting the storage permission, which the tests expect to start the version
     * request, then waits for a dialog that is not a progress dialog.
     */
    ServerPortalSettingsActivity updateAfterStorageGranted(int version) throws Exception {
        startServices(version);
        ServerPortalSettingsActivity phone = phone();
        phone.onRequestPermissionsResult(phone.REGISTER_URL, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(SettingsScreenTest::alertShown);
        return phone;
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        ServerPortalSettingsActivity phone = updateAfterStorageGranted(4);
        // The version request is expected first, as a form POST carrying get_version=1.
        assertTrue(services.requests.get(0), services.requests.get(0).startsWith("POST http://203.0.113.10/dev/versionGet.php get_version=1"));
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The positive button starts the download. The app is expected to save the file at a fixed
        // path under external storage and then open it with an ACTION_VIEW installer intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(phone::isFinishing);
        Intent installer = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "extremeTV/extremeTV.apk");
        assertEquals(saved.getPath(), installer.getData().getPath());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadShowsAnErrorAndOpensNoInstaller() throws Exception {
        startServices(4);
        // With the APK deleted, MakerServices answers its path with 404, so the download fails.
        assertTrue(apk.delete());
        for (Class<? extends Activity> screen : List.of(ServerPortalSettingsActivity.class, ServerPortalSettingsTVActivity.class)) {
            // Clearing server_portal makes each screen start as on a first launch, which sends no
            // check.
            RuntimeEnvironment.getApplication().getSharedPreferences("server_portal", Context.MODE_PRIVATE).edit().clear().commit();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            await(SettingsScreenTest::alertShown);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // One idle lets the click's posted work run before polling for the error dialog or for
            // finishing.
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> SettingsScreenTest.alertShown() || activity.isFinishing());
            assertEquals("Download failed", alert());
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Dismissed so that, for the next screen, alertShown waits for that screen's own
            // dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void currentVersionReturnsToTheScreen() throws Exception {
        // With version 3 no update is offered; the test expects the portal check as the second
        // request and its refusal to be shown.
        updateAfterStorageGranted(3);
        assertEquals("Invaild App user!", alert());
        assertTrue(services.requests.get(1).contains("/check/checkUrl.php"));
    }

    @Test
    public void macRegistryRefusesAndTheUpdateIsNotAsked() throws Exception {
        startServices(4);
        ServerPortalSettingsActivity phone = phone();
        // The registry answers failed, and exactly one request is expected, so no version request
        // may follow the refusal.
        phone.ValidateMACAddtress();
        await(SettingsScreenTest::alertShown);
        assertTrue(alert(), alert().startsWith("MAC address not registered"));
        assertEquals(1, services.requests.size());
        assertTrue(services.requests.get(0).startsWith("POST http://203.0.113.10/dev/extreme_iptv/getMacAddress.php mac="));
    }

    @Test
    public void answersGoToTheListenerByTheirKind() throws Exception {
        startServices(3);
        final List<String> got = new ArrayList<>();
        IJSONParseListener listener = new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int type) { got.add("object " + type); }
            public void SuccessResponseArray(JSONArray jsonArray, int type) { got.add("array " + type); }
            public void SuccessResponseRaw(String response, int type) { got.add("raw " + response); }
            public void ErrorResponse(VolleyError response, int type) { got.add("error " + type); }
        };
        Context context = RuntimeEnvironment.getApplication();
        // init must run before getResponse, which takes its queue from MyVolley.
        MyVolley.init(context);
        // The APK path is reused as a plain file whose content sets the answer: first a JSON
        // array, then OK.
        String file = "http://203.0.113.10/dev/" + apk.getName();
        Files.write(apk.toPath(), "[1,2]".getBytes());
        new JSONRequestResponse(context).getResponse(Request.Method.GET, file, 1, listener, new Bundle(), false);
        await(() -> got.size() == 1);
        Files.write(apk.toPath(), "OK".getBytes());
        new JSONRequestResponse(context).getResponse(Request.Method.GET, file, 2, listener, new Bundle(), false);
        await(() -> got.size() == 2);
        // MakerServices answers any path it does not know with 404, which Volley passes to
        // ErrorResponse.
        new JSONRequestResponse(context).getResponse(Request.Method.GET, "http://203.0.113.10/missing", 3, listener, new Bundle(), false);
        await(() -> got.size() == 3);
        // Raw answers are recorded with their text and the other kinds with their request code.
        assertEquals(List.of("array 1", "raw OK", "error 3"), got);
    }
}
