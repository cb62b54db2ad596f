/*
 * Client-side binder proxy that turns each interface call into a numbered transaction on the
 * wrapped binder, with the interface token written first and the reply decoded afterwards.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override  // ads.identifier.AdvertisingIdInterface
    public final String getId() throws RemoteException {
        // Transaction code 1 takes no arguments, and its reply holds the identifier string;
        // transactAndRead hands the reply back unrecycled, so it is recycled here after reading.
        Parcel reply = transactAndRead(1, obtainRequestParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override  // ads.identifier.AdvertisingIdInterface
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactAndRead(6, obtainRequestParcel());
        boolean limited = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return limited;
    }

    @Override  // ads.identifier.AdvertisingIdInterface
    public final boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
        Parcel data = obtainRequestParcel();
        // The flag is the only argument after the interface token; transaction code 2 answers with
        // a boolean.
        ParcelUtils.writeBoolean(data, enabled);
        Parcel reply = transactAndRead(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
