/* Stand-in for Google Mobile Ads (the SDK is not served here): what MobileAds.initialize reports. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
