package co.ab180.airbridge.internal.e0.c.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import co.ab180.airbridge.internal.z.b.c;

/** Binder proxy: transaction 1 reads the id, transaction 2 the limit flag. */
public class a_2 extends co.ab180.airbridge.internal.z.b.a_2 {
    private static final String c_2 = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private static final int d = 1;
    private static final int e = 2;

    public a_2(IBinder iBinder) {
        super(iBinder, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
    }

    public String b() throws RemoteException {
        // Code 1, equal to d, requests the id.
        Parcel parcel = a(1, a());
        String readString = parcel.readString();
        parcel.readException();
        parcel.recycle();
        // A null id becomes "", so callers never receive null.
        if (readString == null) {
            return "";
        }
        return readString;
    }

    public boolean c() throws RemoteException {
        // Code 2, equal to e, requests the flag. The parcel is recycled only after c.a reads it.
        Parcel parcel = a(2, a());
        boolean result = c.a(parcel);
        parcel.recycle();
        return result;
    }
}
