package ads.identifier;

import android.os.Parcel;

/**
 * Booleans travel through the advertising-id service's parcels as an int, 0 for false.
 */
final class ParcelUtils {
    private ParcelUtils() {
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
