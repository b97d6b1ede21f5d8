/*
 * Shows a static about page with two labels set to the app's shared typeface, and a logo that
 * opens the publisher's website in an external app.
 */
package com.synevo.watergy.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;

public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about_us, container,
                false);

        TextView about = rootView.findViewById(R.id.txtLabel);
        TextView help_txt = rootView.findViewById(R.id.txtLabel_2);

        about.setTypeface(MainActivity.iranSans);
        help_txt.setTypeface(MainActivity.iranSans);

        ImageView Logo = rootView.findViewById(R.id.Go_To_Site);

        // Tapping the logo sends an ACTION_VIEW intent with the site address, so Android hands the
        // link to whichever installed app handles web links. If no app can, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        Logo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String url = "http://greenhouse-maker.example/";
                Intent goToSite = new Intent(Intent.ACTION_VIEW);
                goToSite.setData(Uri.parse(url));
                startActivity(goToSite);
            }
        });

        return rootView;
    }
}
