package ad

import com.google.android.gms.ads.nativead.MediaView

// Holds the media view that a native ad is shown in.
class NativeAdHolder(val mediaView: MediaView?)
