/*
 * Defines a binder callback under the IStringListener descriptor with three calls: one without
 * arguments, one with an int, a string and a Bundle that may be null, and one with a single
 * string. Its stub a_2 dispatches incoming codes 1, 2 and 3 to these methods from onTransact. Its
 * proxy a_3 writes the arguments in the same order and transacts them with the remote binder.
 * Callers obtain either one through a_2.a(IBinder), which returns null for a null binder.
 */
package tv.zalvetra.console.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder interface of the string callback, with its stub and remote proxy.
public interface c extends IInterface {
    public static abstract class a_2 extends Binder implements c {
        private static class a_3 implements c {
            /**
             * Remote end of the connection; each proxy call transacts on it.
             */
            private IBinder a;

            a_3(IBinder iBinder) {
                this.a = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public void a() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Written first so that the receiving stub's enforceInterface check accepts
                    // the Parcel.
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IStringListener");
                    this.a.transact(1, data, reply, 0);
                    // Any exception raised by the stub comes back here and is thrown again.
                    reply.readException();
                } finally {
                    // Both Parcels return to the pool whether or not the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(int i, String str, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IStringListener");
                    data.writeInt(i);
                    data.writeString(str);
                    // The int flag tells the stub whether a Bundle follows: 1 means the Bundle
                    // comes next, 0 means null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.a.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.zalvetra.console.internal.IStringListener");
                    // Case 3 in onTransact reads this one string back.
                    data.writeString(str);
                    this.a.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static c a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("tv.zalvetra.console.internal.IStringListener");
            // In-process callers skip Parcels entirely, because they get the stub itself when
            // queryLocalInterface finds a c.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof c)) ? new a_3(iBinder) : (c) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The reply to the descriptor query carries only the interface name.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("tv.zalvetra.console.internal.IStringListener");
                    return true;
                case 1:
                    data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
                    a();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
                    // Arguments are read in the order the proxy wrote them: the int, the string,
                    // then the marker and the optional Bundle.
                    a(data.readInt(), data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
                    a(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void a() throws RemoteException;

    void a(int i, String str, Bundle bundle) throws RemoteException;

    void a(String str) throws RemoteException;
}
