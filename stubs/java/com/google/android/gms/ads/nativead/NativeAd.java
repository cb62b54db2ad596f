// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served): loads no ad.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract MediaContent getMediaContent();

    public abstract void destroy();
}
