/*
 * Checks that a call through a proxy reaches a stub only when the proxy was built with the
 * descriptor the stub was built with. The test proxy fills a parcel from obtainParcelWithToken
 * with one int and sends it as FIRST_CALL_TRANSACTION. The stub, handed in directly as the proxy's
 * binder, records that int in onCustomTransact. With any other descriptor the test expects a
 * SecurityException and an unchanged value.
 */
package binder.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceProxyTest {

    private static final String DESCRIPTOR = "test.Counter";

    private static final class CounterStub extends InterfaceStub {
        int received;

        CounterStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
            // Keeps the last int received, so the test can tell whether a call got through.
            received = data.readInt();
            reply.writeNoException();
            return true;
        }
    }

    private static final class CounterProxy extends InterfaceProxy {
        CounterProxy(IBinder remote, String descriptor) {
            super(remote, descriptor);
        }

        void send(int value) throws RemoteException {
            Parcel data = obtainParcelWithToken();
            data.writeInt(value);
            // The test expects this call to throw SecurityException when the proxy's descriptor
            // differs from the stub's.
            transactAndCheck(IBinder.FIRST_CALL_TRANSACTION, data);
        }
    }

    @Test
    public void aCallThroughTheProxyReachesTheStubOnlyWithItsToken() throws RemoteException {
        CounterStub stub = new CounterStub();
        new CounterProxy(stub, DESCRIPTOR).send(42);
        assertEquals(42, stub.received);

        try {
            // Same stub, other descriptor: the call must throw before the stub stores 7, so
            // received stays at 42.
            new CounterProxy(stub, "test.Other").send(7);
            fail();
        } catch (SecurityException expected) {
            assertEquals(42, stub.received);
        }
    }
}
