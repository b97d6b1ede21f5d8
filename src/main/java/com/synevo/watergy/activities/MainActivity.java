/*
 * Hosts one app section at a time as a fragment in the activity's content area. onCreate first
 * loads one font from assets into three static Typeface fields that other code reads, then shows
 * the home section on a fresh start. Each options-menu item swaps in a new instance of its section
 * through show.
 */
package com.synevo.watergy.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.fragments.AboutUsFragment;
import com.synevo.watergy.fragments.GreenhouseIntroductionFragment;
import com.synevo.watergy.fragments.HomeFragment;
import com.synevo.watergy.fragments.OwnerIntroductionFragment;
import com.synevo.watergy.fragments.SettingsFragment;

/**
 * Main screen: loads the shared fonts, shows HomeFragment, and its menu switches between the
 * sections.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * All three fields hold the same Typeface object after onCreate, and they stay null until the
     * first onCreate runs.
     */
    public static Typeface iranSans;
    public static Typeface typeface;
    public static Typeface fanum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, which may restore fragments that use them.
        iranSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        typeface = iranSans;
        fanum = iranSans;
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier section, so showing Home here
        // would replace it.
        if (savedInstanceState == null)
            show(new HomeFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A known item gets a fresh fragment and returns true to consume the event, while any
        // other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_home:
                show(new HomeFragment());
                return true;
            case R.id.action_greenhouses:
                show(new GreenhouseIntroductionFragment());
                return true;
            case R.id.action_owner:
                show(new OwnerIntroductionFragment());
                return true;
            case R.id.action_settings:
                show(new SettingsFragment());
                return true;
            case R.id.action_about:
                show(new AboutUsFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment occupies android.R.id.content, so only one section is
        // ever shown; commit is asynchronous, which is why the tests idle the main looper after
        // clicking a menu item.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
