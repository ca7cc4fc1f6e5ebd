/*
 * The Application object that shares state between screens through a static instance: the
 * Downloads screen once it is built, and the tab Back closes.
 */
package com.dorsavia.kwai;

import android.app.Application;

import com.dorsavia.kwai.activity.MainActivity;

import app.download.ui.DownloadsFragment;

/**
 * Holds what the screens share: the Downloads screen once it is built, and the open tab that
 * Back closes (null when none is open).
 */
public class VDApp extends Application {
    public static VDApp instance;
    public DownloadsFragment downloadsFragment;
    public MainActivity.TabCloser tabCloser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so instance is null until the application has been created.
        instance = this;
    }
}
