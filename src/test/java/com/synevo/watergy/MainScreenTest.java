/*
 * Exercises the main screen under Robolectric: the options menu switching between content
 * fragments, the home page's Persian date and running clock, the remote-control tile's password
 * dialog and greenhouse picker, and the about page's link. Fragment swaps are committed
 * asynchronously, so every check of the current section goes through shown, which flushes pending
 * transactions first. Tests that reach the server queue an answer before the tap that sends the
 * request and wait for the resulting toast, dialog or started activity.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.RemoteControlActivity;
import com.synevo.watergy.fragments.AboutUsFragment;
import com.synevo.watergy.fragments.GreenhouseIntroductionFragment;
import com.synevo.watergy.fragments.HomeFragment;
import com.synevo.watergy.fragments.OwnerIntroductionFragment;
import com.synevo.watergy.fragments.SettingsFragment;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.utilities.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.GregorianCalendar;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestBase {

    /**
     * Runs a fresh activity through create, start, resume and visible, so each call gives an
     * independent, fully shown screen.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Executes pending transactions first, otherwise the fragment found in the content frame could
     * still be the previous section.
     */
    private Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void mainScreenShowsHomeAndItsMenuReachesEachSection() {
        MainActivity activity = main();
        // The shared font is held in a static field and is set once the activity exists.
        assertNotNull(MainActivity.iranSans);
        assertTrue(shown(activity) instanceof HomeFragment);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The home item stays hidden while home is already shown.
        assertFalse(menu.findItem(R.id.action_home).isVisible());

        // The two arrays are parallel: the item at index i must show the fragment class at index
        // i; ending with home both tests that item and leaves the screen where it began.
        int[] items = {R.id.action_greenhouses, R.id.action_owner, R.id.action_settings, R.id.action_about, R.id.action_home};
        Class<?>[] sections = {GreenhouseIntroductionFragment.class, OwnerIntroductionFragment.class, SettingsFragment.class,
                AboutUsFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(sections[i], shown(activity).getClass());
        }
    }

    @Test
    public void homeShowsTodayAndATickingClockInPersianDigits() throws Exception {
        MainActivity activity = main();
        TextView today = activity.findViewById(R.id.today);
        // The year is computed from today's date exactly as the screen does, so the check never
        // goes stale.
        String year = Config.convertToPersianDigits("" + new PersianCalendar(new GregorianCalendar()).getYear());
        // Expects a weekday name, a one- or two-digit day in Persian digits, a month name in
        // Persian letters and the year.
        assertTrue(today.getText().toString(), today.getText().toString().matches(
                "(شنبه|یکشنبه|دوشنبه|سه شنبه|چهارشنبه|پنجشنبه|جمعه) [۰-۹]{1,2} [آ-ی]+ " + year));

        TextView clock = activity.findViewById(R.id.time);
        // The clock is filled in after the first tick, so the test waits for the HH:MM:SS pattern
        // before reading it.
        waitFor(() -> clock.getText().toString().matches("[۰-۹]{2}:[۰-۹]{2}:[۰-۹]{2}"));
        String before = clock.getText().toString();
        // Sleeping just over a second makes sure a second boundary passes, so the next tick must
        // change the text.
        Thread.sleep(1100);
        waitFor(() -> !clock.getText().toString().equals(before));

        // home left, its clock stops
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Flushes the switch to About so that home's clock has been stopped before the text is
        // sampled.
        shown(activity);
        String left = clock.getText().toString();
        Thread.sleep(1100);
        // Advancing the looper two seconds would run any pending tick; the text staying the same
        // shows the ticking stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, clock.getText().toString());
    }

    @Test
    public void remoteTileAsksTheControlPasswordThenPicksTheGreenhouse() throws Exception {
        loggedIn();
        // Exactly one greenhouse is stored, so the picker grid must hold one item and pass its id
        // on.
        database().addNewGreenHouse("g7", "شمالی", "120", "رز", "Mohem Nist");
        MainActivity activity = main();

        // The password check answers in plain text, not JSON, and this text yields the
        // wrong-password toast.
        reply("Password is wrong.");
        activity.findViewById(R.id.bottomLeft).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("1234");
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        RecordedRequest sent = request();
        assertEquals("/api/check-password/", sent.getPath());
        // The password goes out as its MD5 digest, never in clear text, and the call carries the
        // stored token.
        assertEquals("password=" + Config.MD5("1234"), sent.getBody().readUtf8());
        assertEquals("Token k1", sent.getHeader("Authorization"));
        waitForToast("گذرواژه نادرست است.");

        reply("Password is correct.");
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        // A correct password replaces the password dialog with the greenhouse grid dialog, so the
        // test waits until the latest dialog changes.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping position 0 opens the remote-control screen with that greenhouse's id as the "id"
        // extra.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g7", next.getStringExtra("id"));

        // an answer that comes after home is left shows nothing
        reply("Password is wrong.");
        // Reuses the old dialog to send one more check, then leaves home before the answer is
        // handled; running the looper afterwards must complete without throwing.
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        request();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        shown(activity);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aboutShowsItsTextsAndTheLogoOpensTheSite() {
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        shown(activity);
        assertFalse(((TextView) activity.findViewById(R.id.txtLabel)).getText().toString().isEmpty());
        // The logo fires an ACTION_VIEW intent carrying the site address.
        activity.findViewById(R.id.Go_To_Site).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://greenhouse-maker.example/", site.getDataString());
    }
}
