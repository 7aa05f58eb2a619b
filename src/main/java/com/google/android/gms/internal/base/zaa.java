/*
 * Base for Binder proxies that holds a remote IBinder and an interface descriptor. Subclasses
 * build a request with B, which writes the descriptor token first, then send it with E3 (one-way,
 * no reply), I (returns the reply) or O (checks the reply only for a remote exception). Each send
 * method recycles the request parcel it is given, so callers must not reuse it afterwards.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder X;
    private final String Y;

    protected zaa(IBinder iBinder, String str) {
        this.X = iBinder;
        this.Y = str;
    }

    public final IBinder asBinder() {
        return this.X;
    }

    protected final Parcel B() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.Y);
        return obtain;
    }

    /**
     * Sends the caller's transaction code as one-way (flag 1) with no reply parcel. The request
     * parcel is recycled even when transact throws.
     */
    protected final void E3(int i, Parcel parcel) {
        try {
            try {
                this.X.transact(i, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Two-way call (flag 0). readException rethrows any exception the remote side wrote into the
     * reply. On success the caller owns the returned reply and must recycle it. On a
     * RuntimeException the reply is recycled here before the exception is rethrown.
     */
    protected final Parcel I(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.X.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Like I, but the reply is dropped: both parcels are recycled in the finally block, and a
     * RemoteException is rethrown unchecked through sneakyThrow, so callers need no throws clause.
     */
    protected final void O(int i, Parcel parcel) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                this.X.transact(i, parcel, obtain, 0);
                obtain.readException();
            } finally {
                parcel.recycle();
                obtain.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original Throwable is thrown as it is and the declared
        // RuntimeException return never happens.
        throw (T) thrown;
    }
}
