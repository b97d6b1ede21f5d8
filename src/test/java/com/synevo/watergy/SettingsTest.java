/*
 * Drives MainActivity's settings screen against the mock server. Every test starts logged in with
 * one stored greenhouse, g1, and opens settings from the menu. It then checks both the forms
 * posted and what the dialogs show. MockWebServer answers in queue order, so each reply is queued
 * before the click that sends its request. Setup consumes the notifications request that opening
 * settings makes, so each test's assertForm sees its own request.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.utilities.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {
    private static final String SAVED = "تنظیمات گلخانه با موفقیت ثبت شد.";
    private MainActivity activity;

    @Before
    public void openSettings() throws Exception {
        loggedIn();
        // The single stored greenhouse becomes position 0 in pickGreenhouse's grid, and its id g1
        // is what later forms carry as greenhouse_id.
        database().addNewGreenHouse("g1", "شمالی", "120", "رز", "Mohem Nist");
        reply("{\"want_notifs\":\"True\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening settings posts the current want_notifs choice, True here. Taking that request
        // off the server now keeps it from being read by a test's first assertForm.
        assertEquals("/api/set_notifs_state/", assertForm("want_notifs=True").getPath());
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private Dialog pickGreenhouse(int setting) {
        activity.findViewById(setting).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Clicks position 0 with the adapter's own item view, as a tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Read after the click, so it is the dialog the click leaves on top. Its fields are read
        // only once contentLL turns visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.contentLL).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void notificationsChoiceIsStoredAndPosted() throws Exception {
        // The reply is queued before unchecking, because the change is posted. The preference must
        // already be stored when setChecked returns, since nothing idles the looper before
        // assertFalse.
        reply("{\"want_notifs\":\"False\"}");
        ((CheckBox) activity.findViewById(R.id.want_notifs_check_box)).setChecked(false);
        assertFalse(app.getSharedPreferences("Default", 0).getBoolean("want_notifs", true));
        // The stored token goes out unchanged, prefix included, as the Authorization header.
        assertEquals("Token k1", assertForm("want_notifs=False").getHeader("Authorization"));
    }

    @Test
    public void criticalPointsAreLoadedAndSaved() throws Exception {
        // A one-element array holding all nine values. The bounds dialog uses the four tmp and hum
        // values, and the actuator test uses the other five.
        reply("[{\"tmp_min\":\"5\",\"tmp_max\":\"35\",\"hum_min\":\"40\",\"hum_max\":\"80\",\"pomps\":\"2\",\"fans\":\"3\",\"heats\":\"1\",\"fogs\":\"0\",\"wins\":\"4\"}]");
        Dialog dialog = pickGreenhouse(R.id.boundry);
        assertEquals("/api/get-settings/", assertForm("greenhouse_id=g1").getPath());
        assertEquals("35", text(dialog, R.id.editTextTempMax));
        assertEquals("40", text(dialog, R.id.editTextHumMin));

        // Only tmp_min is edited. The other three bounds are still expected in the post, so the
        // dialog sends all four from its fields, not just the changed one.
        reply("{\"tmp_min\":\"6\"}");
        type(dialog, R.id.editTextTempMin, "6");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("/api/set-settings/", assertForm("tmp_min=6", "tmp_max=35", "hum_min=40", "hum_max=80", "greenhouse_id=g1").getPath());
        // The toast comes after the reply is handled, so it is waited for rather than read at
        // once.
        waitForToast(SAVED);
    }

    @Test
    public void actuatorCountsAreLoadedAndSaved() throws Exception {
        reply("[{\"tmp_min\":\"5\",\"tmp_max\":\"35\",\"hum_min\":\"40\",\"hum_max\":\"80\",\"pomps\":\"2\",\"fans\":\"3\",\"heats\":\"1\",\"fogs\":\"0\",\"wins\":\"4\"}]");
        Dialog dialog = pickGreenhouse(R.id.actuatorsCount);
        assertForm("greenhouse_id=g1");
        assertEquals("3", text(dialog, R.id.editTextFan));
        assertEquals("1", text(dialog, R.id.editTextHitter));

        reply("{\"pomps\":\"5\"}");
        type(dialog, R.id.editTextPomps, "5");
        dialog.findViewById(R.id.submit).performClick();
        // The edited pomps and the four unchanged loaded counts go back together, with no bound
        // fields among them.
        assertForm("pomps=5", "fans=3", "heats=1", "fogs=0", "wins=4", "greenhouse_id=g1");
        waitForToast(SAVED);
    }

    @Test
    public void controlPasswordChangeSendsBothHashes() throws Exception {
        // No reply is queued yet, so the first two submits must be refused locally.
        activity.findViewById(R.id.password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        assertEquals("رمز قبلی را وارد کنید.", latestToast());
        type(dialog, R.id.editText1, "1234");
        type(dialog, R.id.editText2, "5678");
        type(dialog, R.id.editText3, "5679");
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        // Typing 5679 as the confirmation makes the two new entries differ.
        assertEquals("رمزهای جدید وارد شده تطابق ندارند.", latestToast());
        // The one request is the notifications post from setup. Neither the empty submit nor the
        // mismatch reached the server.
        assertEquals(1, server.getRequestCount());

        reply("\"Password changed.\"");
        type(dialog, R.id.editText3, "5678");
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        assertEquals("/api/change-password/",
                assertForm("password=" + Config.MD5("1234"), "new_password=" + Config.MD5("5678")).getPath());
        waitForToast("گذرواژه تغییر یافت.");
    }
}
