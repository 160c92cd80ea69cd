package co.ab180.airbridge.internal.z.b;

import android.os.Parcel;

/** Reads binder replies. */
public class c {
    /** Reads a boolean written as an int. */
    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
