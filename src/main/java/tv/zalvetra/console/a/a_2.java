/*
 * Defines five remote calls of an in-app purchase service and the code that carries them between
 * processes. Callers get an a_2 from a_3.a(binder). In the same process that returns the service
 * object itself; otherwise it returns the proxy a_4. Each proxy method writes the interface token,
 * then its arguments in a fixed order, then the callback binder, and sends the call with a code
 * from 1 to 5. a_3.onTransact reads them back in that same order on the service side and calls the
 * matching abstract method, so the proxy and onTransact must always be changed together.
 */
package tv.zalvetra.console.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

// Binder interface of the IAP service, with its stub and remote proxy.
public interface a_2 extends IInterface {
    public static abstract class a_3 extends Binder implements a_2 {
        private static class a_4 implements a_2 {
            /**
             * This is the remote binder that every proxy call is sent through.
             */
            private IBinder a;

            a_4(IBinder iBinder) {
                this.a = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public void a() throws RemoteException {
                // The parcels come from a shared pool, and they are recycled in the finally block
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token must match the one checked by enforceInterface in onTransact, or
                    // the service side throws SecurityException.
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
                    // Flag 0 makes the call synchronous, so it blocks until the service side has
                    // written its reply.
                    this.a.transact(1, data, reply, 0);
                    // This rethrows an exception the service side recorded in the reply; after
                    // writeNoException it does nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String str, tv.zalvetra.console.api.e item, c stringCallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
                    data.writeString(str);
                    // The 1 or 0 flag tells case 3 of onTransact whether an item follows, so a
                    // null item is sent as a single 0.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (stringCallback != null) {
                        iBinder = stringCallback.asBinder();
                    }
                    // A null callback is sent as a null binder, and the service side reads it back
                    // at the end of the arguments.
                    data.writeStrongBinder(iBinder);
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void b(String str, c stringCallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
                    data.writeString(str);
                    if (stringCallback != null) {
                        iBinder = stringCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.a.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String str, List<tv.zalvetra.console.api.e> list, b productsCallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
                    data.writeString(str);
                    // writeTypedList writes the count and then each item; a null list is written
                    // as count -1, which createTypedArrayList reads back as null.
                    data.writeTypedList(list);
                    if (productsCallback != null) {
                        iBinder = productsCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.a.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String str, c stringCallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
                    data.writeString(str);
                    if (stringCallback != null) {
                        iBinder = stringCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.a.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. queryLocalInterface finds the service object when it lives in
         * this process, so its calls skip parceling; any other binder is wrapped in the proxy.
         */
        public static a_2 a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof a_2)) ? new a_4(iBinder) : (a_2) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers the system's descriptor query with the same token the proxy writes.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("tv.zalvetra.console.internal.IIapServiceDefinition");
                    return true;
                case 1:
                    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
                    a();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
                    // The arguments are read in exactly the order the list proxy method wrote
                    // them: string, typed list, then callback binder.
                    a(data.readString(), data.createTypedArrayList(tv.zalvetra.console.api.e.CREATOR), b.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
                    // The flag int is read first, and an item is built only when the flag is
                    // non-zero, which mirrors the proxy's 1 or 0.
                    a(data.readString(), data.readInt() != 0 ? tv.zalvetra.console.api.e.CREATOR.createFromParcel(data) : null, c.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
                    a(data.readString(), c.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
                    b(data.readString(), c.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes outside 1 to 5 fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Transaction code 1; it takes no arguments.
     */
    void a() throws RemoteException;

    /**
     * Transaction code 3; the item may be null.
     */
    void a(String str, tv.zalvetra.console.api.e item, c stringCallback) throws RemoteException;

    /**
     * Transaction code 5.
     */
    void b(String str, c stringCallback) throws RemoteException;

    /**
     * Transaction code 2.
     */
    void a(String str, List<tv.zalvetra.console.api.e> list, b productsCallback) throws RemoteException;

    /**
     * Transaction code 4.
     */
    void a(String str, c stringCallback) throws RemoteException;
}
