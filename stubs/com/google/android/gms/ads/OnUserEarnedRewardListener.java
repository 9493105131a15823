/* Stand-in for Google Mobile Ads (the SDK is not served here): told when a rewarded ad gives its reward. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
