/* Stand-in for Google Mobile Ads (the SDK is not served here): names the network that
 * AdRequest.Builder.addNetworkExtrasBundle gives extras to. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
