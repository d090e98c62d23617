/*
 * Tests the server list, which is stored as a JSON string under server_list in the server_portal
 * preferences, and the phone screen's fields and keys. MakerServices, reporting version 3, runs
 * around each test. The static helpers are shared with PortalCheckTest: phone builds a fully
 * set-up phone screen, store and stored write and read the list, and await pumps the main looper
 * while Volley's worker threads deliver answers.
 */
package com.lornetec.arzo.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lornetec.arzo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.MakerServices;

/** The settings screens: the stored server list and the fields. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    MakerServices services;

    @Before
    public void startServices() throws Exception {
        // Built fresh for each test and stopped after it, so requests holds only this test's
        // calls.
        services = new MakerServices(Integer.getInteger("http.proxyPort"), 3, File.createTempFile("update", ".apk"));
    }

    @After
    public void stopServices() {
        services.stop();
    }

    static ServerPortalSettingsActivity phone() {
        return Robolectric.buildActivity(ServerPortalSettingsActivity.class).setup().get();
    }

    /**
     * Reads the list as the screens last committed it.
     */
    static JSONArray stored() throws Exception {
        return new JSONArray(RuntimeEnvironment.getApplication()
                .getSharedPreferences("server_portal", Context.MODE_PRIVATE).getString("server_list", ""));
    }

    /**
     * Seeds count entries named s0, s1 and so on, none of them default and in the same shape the
     * screens store, so a list exists before a screen starts.
     */
    static void store(int count) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            list.put(new JSONObject(Map.of("server_name", "s" + i, "server_url", "http://s" + i, "server_default", false)));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("server_portal", Context.MODE_PRIVATE)
                .edit().putString("server_list", list.toString()).commit();
    }

    /**
     * The count comes from the adapter, so it also covers rows that are not laid out.
     */
    static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycleview_server_list)).getAdapter().getItemCount();
    }

    static CheckBox checkBox(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycleview_server_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // laid-out positions can be asked for.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chbchildserverlist);
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Progress dialogs are AlertDialogs too and are excluded, so waiting ends only on a message
     * dialog; a dismissed dialog does not count.
     */
    static boolean alertShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
    }

    /**
     * Polls up to 100 times, 50 ms apart, for about five seconds, idling the main looper each
     * round so that callbacks posted from Volley's threads run. The final idle runs anything
     * posted after the last check. A timeout does not fail here; the test's assertions do.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartStoresAndListsTheBuiltInServers() throws Exception {
        ServerPortalSettingsActivity phone = phone();
        JSONArray list = stored();
        // A first start with nothing stored is expected to seed seven built-in servers with the
        // first as default, and to send no request.
        assertEquals(7, list.length());
        assertEquals("http://portal1.example", list.getJSONObject(0).getString("server_url"));
        assertTrue(list.getJSONObject(0).getBoolean("server_default"));
        assertFalse(list.getJSONObject(1).getBoolean("server_default"));
        assertEquals(7, rows(phone));
        assertTrue(checkBox(phone, 0).isChecked());
        assertFalse(checkBox(phone, 1).isChecked());
        String mac = ((TextView) phone.findViewById(R.id.tvserverportalsettingsmacaddress)).getText().toString();
        // The label must hold six uppercase hex pairs, the format NetworkUtility builds.
        assertTrue(mac, mac.matches("MAC Address: ([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertTrue(services.requests.isEmpty());
    }

    @Test
    public void phoneSeedsOnlyAnEmptyListAndTvOneOfFewerThanSix() throws Exception {
        // On the phone screen one stored entry is kept as it is, because only an empty list is
        // seeded.
        store(1);
        assertEquals(1, rows(phone()));
        // On the TV screen six entries are kept, while five are replaced by the seven built-in
        // servers of the TV list.
        store(6);
        assertEquals(6, rows(Robolectric.buildActivity(ServerPortalSettingsTVActivity.class).setup().get()));
        store(5);
        assertEquals(7, rows(Robolectric.buildActivity(ServerPortalSettingsTVActivity.class).setup().get()));
        assertEquals("http://portal-one.example", stored().getJSONObject(0).getString("server_url"));
    }

    @Test
    public void addServerChecksTheFieldsThenStoresTheOnlyDefault() throws Exception {
        ServerPortalSettingsActivity phone = phone();
        EditText name = phone.findViewById(R.id.etserverportalservername);
        EditText url = phone.findViewById(R.id.etserverportalurl);
        View submit = phone.findViewById(R.id.btnserverportalsubmit);
        // Each submit shows the first rule that fails: a missing name, then a missing URL, then a
        // URL with another scheme such as ftp.
        submit.performClick();
        assertEquals("Enter Server Name", alert());
        name.setText("Mine");
        submit.performClick();
        assertEquals("Enter Server URL", alert());
        url.setText("ftp://mine.example");
        submit.performClick();
        assertEquals("Enter Valid Server URL", alert());
        // Surrounding spaces are expected to be trimmed before the URL is stored.
        url.setText(" http://mine.example ");
        submit.performClick();

        JSONArray list = stored();
        // The new server is appended as the eighth entry and becomes the only default, and both
        // fields are cleared.
        assertEquals(8, list.length());
        assertEquals("http://mine.example", list.getJSONObject(7).getString("server_url"));
        assertTrue(list.getJSONObject(7).getBoolean("server_default"));
        assertFalse(list.getJSONObject(0).getBoolean("server_default"));
        assertEquals(8, rows(phone));
        assertEquals("", name.getText().toString());
        assertEquals("", url.getText().toString());
    }

    @Test
    public void tappedRowBecomesTheOnlyDefaultAndIsChecked() throws Exception {
        ServerPortalSettingsActivity phone = phone();
        RecyclerView list = phone.findViewById(R.id.recycleview_server_list);
        // Tapping row 1 is expected to move the default flag, redraw the boxes and start a check
        // of that server; the idle lets the click's posted work run.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray servers = stored();
        assertFalse(servers.getJSONObject(0).getBoolean("server_default"));
        assertTrue(servers.getJSONObject(1).getBoolean("server_default"));
        assertTrue(checkBox(phone, 1).isChecked());
        assertFalse(checkBox(phone, 0).isChecked());
        // then the new default is checked
        await(SettingsScreenTest::alertShown);
        // The & after the encoded URL rules out a longer host name that starts the same way.
        assertTrue(services.requests.get(0), services.requests.get(0).contains("url=http%3A%2F%2Fportal2.example&"));
    }

    @Test
    public void deleteRemovesTheDefaultAndTheFirstLeftBecomesDefault() throws Exception {
        ServerPortalSettingsActivity phone = phone();
        // Delete is expected to remove the current default, row 0, and make the first remaining
        // entry the default.
        phone.findViewById(R.id.btnserverportaldelete).performClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        JSONArray list = stored();
        assertEquals(6, list.length());
        assertEquals("http://portal2.example", list.getJSONObject(0).getString("server_url"));
        assertTrue(list.getJSONObject(0).getBoolean("server_default"));
        assertEquals(6, rows(phone));
    }

    @Test
    public void focusedFieldFrameChangesAndDpadLeftRefreshesTheRows() throws Exception {
        ServerPortalSettingsActivity phone = phone();
        View nameFrame = phone.findViewById(R.id.layout_servername);
        View urlFrame = phone.findViewById(R.id.layout_serverurl);
        // Drawables loaded from one resource share a ConstantState, so assertSame tells which
        // background a frame shows.
        Object focused = phone.getDrawable(R.drawable.buttonbackground).getConstantState();
        Object unfocused = phone.getDrawable(R.drawable.server_list_selector_default).getConstantState();
        phone.findViewById(R.id.etserverportalservername).requestFocus();
        assertSame(focused, nameFrame.getBackground().getConstantState());
        phone.findViewById(R.id.etserverportalurl).requestFocus();
        assertSame(unfocused, nameFrame.getBackground().getConstantState());
        assertSame(focused, urlFrame.getBackground().getConstantState());

        // A one-element array lets the anonymous observer count changes, because captured locals
        // must be effectively final.
        final int[] changes = {0};
        ((RecyclerView) phone.findViewById(R.id.recycleview_server_list)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        changes[0]++;
                    }
                });
        // DPAD_LEFT is expected to cause exactly one full data-set change on the list's adapter.
        phone.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1, changes[0]);
    }
}
