package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.RegisterAndLoginActivity;
import com.synevo.watergy.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(SplashActivity.iranSans);
        assertTrue(SplashActivity.database.isOpen() || splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchWaitsForTheIntroThenLaterLaunchesGoStraightOn() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(SplashActivity.iranSans);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Default", 0).edit().putBoolean("registered", true).commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sendSmsHandsTheTextToSmsManager() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.sendSMS("09120000000", "آبیاری آغاز شد");
        assertEquals("آبیاری آغاز شد", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
    }
}
