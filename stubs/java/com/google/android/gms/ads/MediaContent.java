// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served): loads no ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
