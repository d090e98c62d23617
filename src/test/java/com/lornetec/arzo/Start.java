/*
 * Launches the screen chosen by -Dscreen with a launcher Intent and runs the main looper for about
 * two seconds. It then prints the visible views, the message of any open dialog and the activity
 * that would be on top.
 */
package com.lornetec.arzo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lornetec.arzo.Activity.ServerPortalSettingsActivity;
import com.lornetec.arzo.Activity.ServerPortalSettingsTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.MakerServices;

/**
 * The start, not a test (mvn test leaves it out): under Robolectric it launches the launcher
 * activity as its user does, the phone screen or with -Dscreen=tv the TV screen, with the stand-in
 * of stubs/ up, lets it run and prints what the screen then shows.
 * mvn test -Dtest=Start [-Dscreen=tv]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The http.proxyPort property must be set, since a null from Integer.getInteger cannot be
        // unboxed to the int port.
        MakerServices services = new MakerServices(Integer.getInteger("http.proxyPort"), 3, File.createTempFile("update", ".apk"));
        boolean tv = "tv".equals(System.getProperty("screen"));
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> launched = tv ? ServerPortalSettingsTVActivity.class : ServerPortalSettingsActivity.class;
        Activity screen = Robolectric.buildActivity(launched, launcher).setup().get();
        // Forty rounds of idling plus a 50 ms sleep, about two seconds, let network answers and
        // dialogs arrive.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        // An activity the screen started shows here as its Intent; without one, the screen itself
        // is on top.
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("on top: " + (next == null ? screen.getClass().getName() : next.getComponent().getClassName()));
        services.stop();
    }

    static void print(View view) {
        // A view that is not visible hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested before TextView because it is a TextView too; a check box
        // prints only its state.
        if (view instanceof CompoundButton) {
            System.out.println(((CompoundButton) view).isChecked() ? "[x]" : "[ ]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // Children are visited depth first, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
