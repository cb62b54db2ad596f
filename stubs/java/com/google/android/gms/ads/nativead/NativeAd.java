// Stands in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead, not served); the
// stand-in AdLoader never makes one.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract MediaContent getMediaContent();

    public abstract void destroy();
}
