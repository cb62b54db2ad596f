// Stands in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads, not served).
package com.google.android.gms.ads;

public final class LoadAdError {
}
