/* Stand-in for Google Mobile Ads (the SDK is not served here): the reward a rewarded ad gives. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
