/*
 * Wraps a remote open device identifier binder, passing the binder and its interface name to the
 * superclass. b() issues transaction 1 and returns the reply string. c() issues transaction 2 and
 * delegates reading the boolean reply to c.a.
 */
package co.ab180.airbridge.internal.e0.c.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import co.ab180.airbridge.internal.z.b.c;

/** Binder proxy: transaction 1 reads the id, transaction 2 the limit flag. */
public class a_2 extends co.ab180.airbridge.internal.z.b.a_2 {
    private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMITED = 2;

    public a_2(IBinder iBinder) {
        super(iBinder, DESCRIPTOR);
    }

    public String b() throws RemoteException {
        Parcel parcel = a(TRANSACTION_GET_ID, a());
        String id = parcel.readString();
        parcel.readException();
        parcel.recycle();
        // A missing identifier is mapped to the empty string, so b() never returns null.
        if (id == null) {
            return "";
        }
        return id;
    }

    public boolean c() throws RemoteException {
        // The parcel is recycled only after c.a reads it.
        Parcel parcel = a(TRANSACTION_IS_LIMITED, a());
        boolean result = c.a(parcel);
        parcel.recycle();
        return result;
    }
}
