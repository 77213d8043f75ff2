/*
 * Inflates the Settings body and fills in the version line from the build's version name. A tap on
 * the privacy button hands the privacy policy address to whatever activity handles ACTION_VIEW.
 */
package com.garrorex.perfectbooster.activities.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garrorex.perfectbooster.BuildConfig;
import com.garrorex.perfectbooster.R;

/**
 * The Settings page: the app's version and the privacy policy.
 */
public class ContentFragment extends Fragment {

    /**
     * Only attaches args, and nothing in this class reads them.
     */
    public static ContentFragment newInstance(Bundle args)
    {
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_content, container, false);
        TextView version = view.findViewById(R.id.textViewVersion);
        // R.string.version is a format string that takes the version name; MainActivityTest
        // expects it to read "Version 1.4".
        version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));

        view.findViewById(R.id.buttonPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is read from resources on each tap and opened in an external
                // activity.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });
        return view;
    }
}
