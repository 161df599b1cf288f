/*
 * Server side of the binder interface: the constructor registers this object under the given
 * descriptor. onTransact lets Binder handle framework codes above LAST_CALL_TRANSACTION and checks
 * the interface token on user codes. Any call Binder did not handle goes on to onCustomTransact.
 */
package binder.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String interfaceKey) {
        attachInterface(this, interfaceKey);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // codes above the user range are handled by the framework
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws when the caller's interface token differs from this object's descriptor, so a
            // call of the wrong interface stops here.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handled ? true : onCustomTransact(code, data, reply, flags);
    }

    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
