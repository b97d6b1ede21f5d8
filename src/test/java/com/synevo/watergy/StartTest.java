/*
 * Checks SplashActivity without a server. The first launch opens the database and loads the font,
 * waits on the main looper, then starts registration and finishes. Once the registered flag is
 * stored, a launch goes straight to MainActivity. sendSMS hands its text to the default
 * SmsManager.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsManager;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.RegisterAndLoginActivity;
import com.synevo.watergy.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchPlaysTheIntroThenLaterLaunchesGoStraightOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(SplashActivity.iranSans);
        assertTrue(SplashActivity.database.isOpen());
        // Nothing has started yet. The move waits on the looper, and five seconds of looper time
        // is enough to reach it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // commit writes the flag before the second launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Default", 0).edit().putBoolean("registered", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No idling is needed here: with registered set, the start has already happened during
        // setup().
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendSmsHandsTheTextToSmsManager() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.sendSMS("09120000000", "آبیاری آغاز شد");
        // Robolectric's SmsManager shadow records the last text message instead of sending one.
        assertEquals("09120000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("آبیاری آغاز شد", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
    }
}
