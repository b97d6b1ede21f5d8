/*
 * Drives the login and sign-up screen under Robolectric against a mock HTTP server, checking what
 * each button posts, which toast appears, and what lands in the local database and the "Default"
 * preferences. Every test reaches the screen through page, which builds the activity once and then
 * hands out fragment views by pager index, so page must run before anything reads activity. Each
 * server answer is queued before the click that sends the request, and answers that arrive in the
 * background are awaited with the inherited wait helpers. The last test checks plain helpers in
 * Config.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.RegisterAndLoginActivity;
import com.synevo.watergy.fragments.LoginFragment;
import com.synevo.watergy.utilities.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {
    /**
     * Both stay null until the first page call; screen is kept so a test can drive the lifecycle
     * down to destroy.
     */
    private ActivityController<RegisterAndLoginActivity> screen;
    private RegisterAndLoginActivity activity;

    /**
     * Builds and sets up the activity on the first call only, so every later call in the same test
     * returns views of the same screen; index 0 is the login page and 1 the register page.
     */
    private View page(int index) {
        if (activity == null)
            activity = (screen = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup()).get();
        return activity.fragments.get(index).getView();
    }

    private void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Reads a key from the app database; a key that was never written is expected to come back
     * null, which the failure cases assert.
     */
    private String stored(String key) {
        return database().getValueOfKey(key);
    }

    /**
     * Login completes off the main thread, so it first polls with peek, which leaves the intent in
     * place, and only then takes it with getNextStartedActivity; the stored token is the server's
     * "k1" behind a "Token " prefix.
     */
    private void assertLoggedInAs(String username) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Token k1", stored("token"));
        assertEquals(username, stored("username"));
        assertTrue(app.getSharedPreferences("Default", 0).getBoolean("registered", false));
    }

    @Test
    public void loginButtonPostsTheCredentialsAndStoresTheToken() throws Exception {
        reply("{\"token\":\"k1\"}");
        View login = page(0);
        type(login, R.id.editTextEmail, "ali@example.com");
        type(login, R.id.editTextPass, "secret");
        login.findViewById(R.id.buttonLogin).performClick();

        RecordedRequest sent = request();
        assertEquals("/api/api-token-auth/", sent.getPath());
        String form = sent.getBody().readUtf8();
        // The form is passed as the failure message so a mismatch prints the body; the at sign
        // appears as %40 because the body is form-url-encoded.
        assertTrue(form, form.contains("username=ali%40example.com") && form.contains("password=secret"));
        // Login is the one call made before a token exists, so it must carry no Authorization
        // header.
        assertNull(sent.getHeader("Authorization"));
        assertLoggedInAs("ali@example.com");
    }

    @Test
    public void rejectedEmptyAndUnreachableLoginsStoreNothing() throws Exception {
        View login = page(0);
        // With both fields empty the click is refused locally: a toast, and the request count
        // stays at zero.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("لطفاً تمامی فیلدها را پر کنید.", latestToast());
        assertEquals(0, server.getRequestCount());

        // A 400 answer with non_field_errors maps to the wrong-credentials toast and leaves no
        // token stored.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"non_field_errors\":[\"bad\"]}"));
        type(login, R.id.editTextEmail, "ali");
        type(login, R.id.editTextPass, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        waitForToast("نام کاربری یا گذرواژه نادرست است.");
        assertNull(stored("token"));

        // With the server shut down the connection fails, which gives a different toast than a
        // rejected login, and the registered flag stays false.
        server.shutdown();
        login.findViewById(R.id.buttonLogin).performClick();
        waitForToast("اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید");
        assertFalse(app.getSharedPreferences("Default", 0).getBoolean("registered", false));
    }

    @Test
    public void loginThroughRetrofitGivesTheSameResult() throws Exception {
        reply("{\"token\":\"k1\"}");
        // Called only to build the activity; the Retrofit path is then invoked directly on the
        // login fragment.
        page(0);
        ((LoginFragment) activity.fragments.get(0)).loginForHigherAPI("reza", "pw");
        // The whole body is compared because these values need no percent-encoding.
        assertEquals("username=reza&password=pw", request().getBody().readUtf8());
        assertLoggedInAs("reza");
    }

    @Test
    public void signUpPageRegistersAndOpensTheMainScreen() throws Exception {
        // The sign-up button switches the static pager to the register page, item 1.
        page(0).findViewById(R.id.buttonSignUp).performClick();
        assertEquals(1, RegisterAndLoginActivity.pager.getCurrentItem());
        View register = page(1);
        type(register, R.id.edittextEmail, "sara@example.com");
        type(register, R.id.editTextPass, "pw1");
        // The two passwords differ, so the form is refused before any request is made.
        type(register, R.id.editTextSecondPass, "pw2");
        register.findViewById(R.id.button1).performClick();
        assertEquals("گذرواژه های وارد شده تطابق ندارند.", latestToast());
        assertEquals(0, server.getRequestCount());

        type(register, R.id.editTextSecondPass, "pw1");
        type(register, R.id.editTextMobile, "0912");
        // The 300 ms body delay keeps the answer pending while the click returns, so the toast
        // checked next is still the earlier mismatch message.
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"msg\":\"registered\"}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        register.findViewById(R.id.button1).performClick();
        // the screen does not wait for the server
        assertEquals("گذرواژه های وارد شده تطابق ندارند.", latestToast());
        RecordedRequest sent = request();
        assertEquals("/services/registerUser.php", sent.getPath());
        String form = sent.getBody().readUtf8();
        // location is sent even when it has no value.
        assertTrue(form, form.contains("username=sara%40example.com") && form.contains("password=pw1")
                && form.contains("mobile=0912") && form.contains("location="));
        // The server's msg field is shown as a toast, then the main screen opens and the email is
        // stored as the username.
        waitForToast("registered");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sara@example.com", stored("username"));
        assertTrue(app.getSharedPreferences("Default", 0).getBoolean("registered", false));

        // button2 takes the pager back to the login page.
        register.findViewById(R.id.button2).performClick();
        assertEquals(0, RegisterAndLoginActivity.pager.getCurrentItem());
    }

    @Test
    public void aScreenClosedBeforeTheAnswerShowsNothingAndLetsGoOfItsPager() throws Exception {
        View login = page(0);
        // The delay lets the activity be destroyed after the request is sent but before its 400
        // answer arrives.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        type(login, R.id.editTextEmail, "ali");
        type(login, R.id.editTextPass, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        // Waiting for the request guarantees it was sent before the screen goes away.
        request();
        screen.pause().stop().destroy();
        // Destroying the activity clears the static pager field.
        assertNull(RegisterAndLoginActivity.pager);
        // Sleeping past the 300 ms delay lets the answer arrive; idling the main looper then runs
        // whatever it posted, and no toast may appear.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestToast());
    }

    @Test
    public void configRules() {
        // MD5 is expected as lowercase hex and is checked against a known digest.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Config.MD5("hello"));
        // Only the digits change; the colon, the space and Latin letters pass through untouched.
        assertEquals("۱۲:۰۵ ab", Config.convertToPersianDigits("12:05 ab"));
        assertTrue(Config.isValidEmailAddress("ali@example.com"));
        // An address with nothing after the at sign is rejected.
        assertFalse(Config.isValidEmailAddress("ali@"));
    }
}
