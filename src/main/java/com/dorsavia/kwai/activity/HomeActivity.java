/*
 * Shows the activity_home layout and nothing else; the main screen's home button starts it.
 */
package com.dorsavia.kwai.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import video.downloader.forKwai.R;

public class HomeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
