// Stand-in for the AppLovin ad SDK (not served here): the members the app calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
