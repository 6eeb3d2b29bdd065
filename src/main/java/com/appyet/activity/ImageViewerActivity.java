/*
 * Shows the image viewer as the activity's whole content, handing the launching intent's extras to
 * the fragment as its arguments.
 */
package com.appyet.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import home.tabs.ImageViewerFragment;

/**
 * Hosts the image viewer: the intent's extras (IMAGE_LINK, COOKIE_STRING, COOKIE_DOMAIN) are the
 * fragment's arguments.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the fragment manager restores the earlier
        // viewer, and adding another would put a second one on top.
        if (savedInstanceState == null) {
            ImageViewerFragment fragment = new ImageViewerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
