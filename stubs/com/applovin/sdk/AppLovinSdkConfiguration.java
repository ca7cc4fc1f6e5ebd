// Stand-in for the AppLovin ad SDK, which is not served here.
package com.applovin.sdk;

/**
 * Empty here, while the SDK's configuration reports values.
 */
public class AppLovinSdkConfiguration {
}
