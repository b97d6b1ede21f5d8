/*
 * Tests the remote-control screen for greenhouse "g1": on open it reads actuator states and shows
 * each as an on or off icon, and in manual mode each tap posts the new state. Taps are refused
 * while automatic control is on, so switching to manual must come first and posts its own change.
 * A second test closes the screen while its first read is pending and checks that the loading
 * dialog goes with it.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Switch;

import com.synevo.watergy.activities.RemoteControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends ServerTestBase {

    /**
     * Returns the drawable resource an actuator icon was created from, so on or off can be
     * compared as resource ids.
     */
    private static int icon(RemoteControlActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void actuatorStatesShowAndManualTogglesArePosted() throws Exception {
        loggedIn();
        // "100" means on and "000" off; auto_control on leaves the manual switch unchecked.
        reply("[{\"actuator_type\":\"fan\",\"actuator_value\":\"100\"},{\"actuator_type\":\"window\",\"actuator_value\":\"000\"},"
                + "{\"actuator_type\":\"pomp\",\"actuator_value\":\"000\"},{\"actuator_type\":\"heater\",\"actuator_value\":\"100\"},"
                + "{\"actuator_type\":\"auto_control\",\"actuator_value\":\"100\"}]");
        Intent intent = new Intent(app, RemoteControlActivity.class).putExtra("id", "g1");
        RemoteControlActivity activity = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup().get();
        RecordedRequest read = request();
        assertEquals("/api/actuators/?greenhouse_id=g1", read.getPath());
        assertEquals("Token k1", read.getHeader("Authorization"));
        waitFor(() -> icon(activity, R.id.fan) == R.drawable.fan);
        // The window actuator is shown on the view with id lamp.
        assertEquals(R.drawable.window_disabled, icon(activity, R.id.lamp));
        assertEquals(R.drawable.water_disable, icon(activity, R.id.pomp));
        assertEquals(R.drawable.heater, icon(activity, R.id.heater));
        Switch manual = activity.findViewById(R.id.switch_auto_manual);
        assertFalse(manual.isChecked());

        activity.findViewById(R.id.fan).performClick();
        assertEquals("برای تغییر بایستی حالت کنترل دستی را انتخاب کنید", latestToast());
        // The refused tap sends nothing, so only the initial read has been counted.
        assertEquals(1, server.getRequestCount());

        // Two answers are queued, one for the mode change and one for the fan toggle.
        reply("{}");
        reply("{}");
        manual.setChecked(true);
        // Checking the switch posts auto_control as "000", turning automatic control off.
        assertForm("actuator_type=auto_control", "actuator_value=000", "greenhouse_id=g1");
        activity.findViewById(R.id.fan).performClick();
        // The icon flips to off immediately on tap, before the post is answered; the fan goes from
        // "100" to "000".
        assertEquals(R.drawable.fan_disable, icon(activity, R.id.fan));
        assertEquals("Token k1", assertForm("actuator_type=fan", "actuator_value=000", "greenhouse_id=g1").getHeader("Authorization"));
    }

    @Test
    public void screenClosedDuringASyncTakesItsDialogAlong() throws Exception {
        loggedIn();
        // The 300 ms delay keeps the read pending so the loading dialog is still up when the
        // screen is destroyed.
        server.enqueue(new MockResponse().setBody("[]").setBodyDelay(300, TimeUnit.MILLISECONDS));
        ActivityController<RemoteControlActivity> screen = Robolectric.buildActivity(RemoteControlActivity.class,
                new Intent(app, RemoteControlActivity.class).putExtra("id", "g1")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.pause().stop().destroy();
        // Destroying the activity must dismiss its loading dialog.
        assertFalse(loading.isShowing());
        request();
        // Sleeping past the delay lets the late answer arrive, and idling runs it on a destroyed
        // screen, which must not throw.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
