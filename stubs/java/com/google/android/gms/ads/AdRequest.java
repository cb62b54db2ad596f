// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served): loads no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
