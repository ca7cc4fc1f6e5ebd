// Stand-in for the AppLovin ad SDK, which is not served here.
package com.applovin.mediation;

/**
 * Empty here, while the SDK's MaxAd has getters.
 */
public interface MaxAd {
}
