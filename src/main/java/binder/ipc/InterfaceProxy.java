/*
 * Client side of a binder call: a subclass takes a parcel from obtainParcelWithToken, writes its
 * arguments and passes it to transactAndCheck. That method sends it synchronously, since flags are
 * 0, and rethrows any exception the remote side wrote into the reply.
 */
package binder.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected InterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    protected final void transactAndCheck(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // The caller's data parcel is recycled here too, so it must not be used or recycled
            // again after this call.
            data.recycle();
            reply.recycle();
        }
    }
}
