// Stand-in for the AppLovin ad SDK, which is not served here.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot that stays empty: there is no ad server to fill it. */
public class MaxAdView extends View {
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, where the SDK's loadAd requests a banner.
     */
    public void loadAd() {
    }
}
