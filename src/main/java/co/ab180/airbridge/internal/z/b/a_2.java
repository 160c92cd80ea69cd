package co.ab180.airbridge.internal.z.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder-proxy base: requests carry the service's interface token, replies come back with their exception read. */
public class a_2 implements IInterface {
    private final IBinder a;
    private final String b;

    protected a_2(IBinder binder, String descriptor) {
        a = binder;
        b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    /** A new request holding the interface token. */
    protected Parcel a() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(b);
        return data;
    }

    /** Sends the request (and recycles it); returns the reply past its exception header, for the caller to recycle. */
    protected Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            a.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
