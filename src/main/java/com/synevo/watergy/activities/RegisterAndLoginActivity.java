package com.synevo.watergy.activities;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synevo.watergy.R;
import com.synevo.watergy.adapters.RegisterAndLoginPagerAdapter;
import com.synevo.watergy.fragments.LoginFragment;
import com.synevo.watergy.fragments.RegisterFragment;

import java.util.List;
import java.util.Vector;

/**
 * Hosts the login and register screens in a ViewPager with the action bar hidden.
 */
public class RegisterAndLoginActivity extends AppCompatActivity {

    public RegisterAndLoginPagerAdapter mPagerAdapter;
    /**
     * Static so other classes can reach the pager. It refers to the pager of the latest instance,
     * until that instance is destroyed.
     */
    public static ViewPager pager;
    public List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the first view
        setContentView(R.layout.register_login_activity);

        // Fragment view pager
        fragments = new Vector<>();
        // Page 0 logs in, page 1 registers; each page's button switches to the other.
        fragments.add(Fragment.instantiate(this, LoginFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, RegisterFragment.class.getName()));
        mPagerAdapter = new RegisterAndLoginPagerAdapter(getSupportFragmentManager(),
                fragments);

        // Assign the pager
        pager = findViewById(R.id.viewPager);
        pager.setAdapter(mPagerAdapter);

        // Hide the action bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.hide();
        }

    }

    @Override
    protected void onDestroy() {
        if (pager == findViewById(R.id.viewPager))
            pager = null;
        super.onDestroy();
    }
}
