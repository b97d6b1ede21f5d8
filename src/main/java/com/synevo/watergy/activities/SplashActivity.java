/*
 * Splash screen that opens the local database through DatabaseHandler and loads the IRANSans
 * typeface into static fields that other code can read. On the first launch, marked by the
 * "splash" flag in the "prefs" preferences, it animates the icon and welcome text, runs a Ken
 * Burns background and waits five seconds. Later launches wait zero. After the wait it closes the
 * database handler and opens MainActivity if "registered" is set in the "Default" preferences, or
 * RegisterAndLoginActivity otherwise, then finishes.
 */
package com.synevo.watergy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.synevo.watergy.R;
import com.synevo.watergy.database.DatabaseHandler;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static and set in onCreate; database is taken from the handler right after open(), and the
     * delayed runnable closes the handler.
     */
    public static DatabaseHandler dbHandler;
    public static SQLiteDatabase database;
    public static Typeface iranSans;
    public KenBurnsView kbv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.splash2);
        // Becomes 0 on launches after the first, so the handoff is posted with no delay.
        int secondsDelayed = 5;

        dbHandler = new DatabaseHandler(getApplicationContext());
        dbHandler.open();
        database = dbHandler.getDatabase();

        // The action bar is hidden only on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.hide();
        }

        iranSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        // The splash flag lives in "prefs" while the registration flag is read from "Default";
        // they are separate files.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        boolean splash = pref.getBoolean("splash", false);
        if (splash == false) {


            Animation mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.top2middle);
            AnimationSet mAnimationSet = new AnimationSet(false);
            Animation mEntramentAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mAnimationSet.addAnimation(mEntramentAnimation);
            ImageView mainIcon = findViewById(R.id.mainIcon);
            TextView welcome = findViewById(R.id.welcome);
            mainIcon.startAnimation(mAnimation1);
            welcome.setTypeface(iranSans);
            welcome.startAnimation(mAnimationSet);
            welcome.setVisibility(View.VISIBLE);
            kbv = findViewById(R.id.image);
            kbv.setTransitionListener(new KenBurnsView.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                }
            });


            // Each random pan and zoom transition lasts 5000 ms and decelerates.
            RandomTransitionGenerator generator = new RandomTransitionGenerator(5000, new DecelerateInterpolator());
            kbv.setTransitionGenerator(generator);
            // Set during the first animated launch; commit() writes it before returning, so every
            // later launch skips the animation.
            editor.putBoolean("splash", true);
            editor.commit();
        } else {
            secondsDelayed = 0;
        }
        // after the delay, open the main screen or the registration screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler is closed here rather than in onDestroy, before the next screen
                // starts.
                dbHandler.close();
                SharedPreferences mpref = getSharedPreferences("Default", MODE_PRIVATE);
                boolean registered = mpref.getBoolean("registered", false);

                if (registered) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, RegisterAndLoginActivity.class));
                }

                // Finishing removes the splash from the back stack, so back does not return to it.
                SplashActivity.this.finish();

            }
        }, secondsDelayed * 1000);

    }

    /**
     * Sends msg to phoneNo through the default SmsManager with no delivery or sent intents. It
     * shows a toast on success, and on any exception it shows the exception's message instead.
     */
    public void sendSMS(String phoneNo, String msg) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            Toast.makeText(getApplicationContext(), "Message Sent",
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

}
