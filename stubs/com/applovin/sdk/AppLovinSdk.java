// Stand-in for the AppLovin ad SDK, which is not served here.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** There is no mediation to choose from: the provider is not used. */
    public void setMediationProvider(String provider) {
    }

    /** Reports ready later, on the main thread. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Always succeeds with an empty configuration once the main looper runs this task.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
