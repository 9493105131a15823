/* Stand-in for Google Mobile Ads (the SDK is not served here): why a full-screen ad failed to show. */
package com.google.android.gms.ads;

public class AdError {
}
