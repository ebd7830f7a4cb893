/*
 * Defines the Binder interface for one package-installer session and its wire format. A caller
 * writes named files through descriptors, reports progress, lists or reads names back, and then
 * commits, abandons or closes the session. Stub.asInterface hands back the local object when the
 * binder lives in this process and otherwise wraps it in Proxy, which packs each call into a
 * Parcel under a transaction code. Stub.onTransact checks the interface token, unpacks the
 * arguments in the same order, calls the method a subclass implements and writes the reply. Proxy
 * and the switch must agree on codes, argument order and the 1/0 presence flags for nullable
 * objects.
 */
package com.torrabex.virtual.server;

import android.content.IntentSender;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method throws RemoteException because through Proxy it is a cross-process call that can
 * fail in transport, or can rethrow an exception the remote side wrote into the reply.
 */
public interface IPackageInstallerSession extends IInterface {
    void addClientProgress(float progress) throws RemoteException;

    void commit(IntentSender statusReceiver) throws RemoteException;

    void abandon() throws RemoteException;

    ParcelFileDescriptor openWrite(String name, long offsetBytes, long lengthBytes) throws RemoteException;

    ParcelFileDescriptor openRead(String name)  throws RemoteException;

    String[] getNames()  throws RemoteException;

    void close()  throws RemoteException;

    void setClientProgress(float progress) throws RemoteException;

    abstract class Stub extends Binder
            implements IPackageInstallerSession {
        /**
         * Proxy writes this token at the head of every request and onTransact checks it with
         * enforceInterface, so both processes must use the identical string; it is also the key
         * that attachInterface and queryLocalInterface match on.
         */
        private static final String DESCRIPTOR = "com.torrabex.virtual.server.IPackageInstallerSession";
        /**
         * The proxy sends these codes and the switch matches them.
         */
        static final int TRANSACTION_abandon = 8;
        /**
         * The values 1 through 8 start at IBinder.FIRST_CALL_TRANSACTION; a new method needs an
         * unused value, and caller and callee must be built with the same numbers or calls land on
         * the wrong case.
         */
        static final int TRANSACTION_addClientProgress = 2;
        static final int TRANSACTION_close = 6;
        static final int TRANSACTION_commit = 7;
        static final int TRANSACTION_getNames = 3;
        static final int TRANSACTION_openRead = 5;
        static final int TRANSACTION_openWrite = 4;
        static final int TRANSACTION_setClientProgress = 1;

        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface find this object through
            // queryLocalInterface, so same-process callers call it directly without Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Three outcomes: a null binder gives null; a binder whose local interface is registered
         * under DESCRIPTOR gives that object itself; any other binder, typically one from another
         * process, is wrapped in a new Proxy.
         */
        public static IPackageInstallerSession asInterface(IBinder binder) {
            IPackageInstallerSession session;
            if (binder == null)
                session = null;
            else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test keeps an object registered under the same descriptor but of
                // another type from being cast and failing here.
                if ((localInterface != null) && ((localInterface instanceof IPackageInstallerSession)))
                    session = (IPackageInstallerSession) localInterface;
                else
                    session = new Proxy(binder);
            }
            return session;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code handled below; every other code, including system codes, goes
         * to Binder.onTransact, which decides the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled;
            switch (code) {
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                // This answers a descriptor query without an interface token, so it skips
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                case TRANSACTION_setClientProgress:
                    data.enforceInterface(DESCRIPTOR);
                    setClientProgress(data.readFloat());
                    // writeNoException puts the status header first, which Proxy's readException
                    // consumes before reading any result, so results must follow it.
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_addClientProgress:
                    data.enforceInterface(DESCRIPTOR);
                    addClientProgress(data.readFloat());
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_getNames:
                    data.enforceInterface(DESCRIPTOR);
                    // A null array is written with length -1, and Proxy's createStringArray turns
                    // that back into null.
                    String[] names = getNames();
                    reply.writeNoException();
                    reply.writeStringArray(names);
                    handled = true;
                    break;
                case TRANSACTION_openWrite:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the name and the two longs are
                    // read in exactly the order Proxy wrote them: name, offset, then length.
                    ParcelFileDescriptor writeDescriptor = openWrite(data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    if (writeDescriptor != null) {
                        // The int before the descriptor marks presence: 1 means a descriptor
                        // follows, 0 means the method returned null, and Proxy reads this flag
                        // before calling createFromParcel.
                        reply.writeInt(1);
                        // This flag lets the descriptor be closed on this side once it has been
                        // written into the reply.
                        writeDescriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    handled = true;
                    break;
                case TRANSACTION_openRead:
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor readDescriptor = openRead(data.readString());
                    reply.writeNoException();
                    if (readDescriptor != null) {
                        reply.writeInt(1);
                        readDescriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    handled = true;
                    break;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_commit:
                    data.enforceInterface(DESCRIPTOR);
                    IntentSender sender;
                    // Mirrors Proxy.commit: a flag of 1 means an IntentSender follows in the
                    // Parcel, 0 means the caller passed null, which is what commit then receives.
                    if (data.readInt() != 0)
                        sender = IntentSender.CREATOR.createFromParcel(data);
                    else
                        sender = null;
                    commit(sender);
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_abandon:
                    data.enforceInterface(DESCRIPTOR);
                    abandon();
                    reply.writeNoException();
                    handled = true;
            }

            // Only the default branch can yield false, when the superclass does not recognize the
            // code.
            return handled;
        }

        /**
         * Every method follows one pattern: obtain pooled request and reply Parcels, write the
         * token and arguments, transact with flags 0 so the call blocks until the reply arrives,
         * let readException rethrow a remote error, then recycle both Parcels in finally even when
         * the call throws.
         */
        private static class Proxy
                implements IPackageInstallerSession {
            /**
             * The remote binder this proxy forwards to; asBinder returns it, so asInterface on it
             * builds a fresh Proxy again.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void setClientProgress(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    this.mRemote.transact(Stub.TRANSACTION_setClientProgress, data, reply, 0);
                    // Throws here if the implementation reported an exception, so a failed remote
                    // call surfaces as an exception rather than a silent return.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addClientProgress(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    this.mRemote.transact(Stub.TRANSACTION_addClientProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String[] getNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getNames, data, reply, 0);
                    reply.readException();
                    // The array is built from the reply before finally runs, so recycling the
                    // reply afterwards does not affect the returned value.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ParcelFileDescriptor openWrite(String name, long offsetBytes, long lengthBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ParcelFileDescriptor descriptor;
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeLong(offsetBytes);
                    data.writeLong(lengthBytes);
                    // Arguments go out as name, offset, length; changing this order without
                    // changing onTransact would misread the two longs, for example treating a
                    // length of 4096 as the offset.
                    this.mRemote.transact(Stub.TRANSACTION_openWrite, data, reply, 0);
                    reply.readException();
                    // A flag of 0 means the remote openWrite returned null, so null is returned
                    // here without reading further.
                    if (reply.readInt() != 0) {
                        descriptor = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    } else
                        descriptor = null;
                    return descriptor;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ParcelFileDescriptor openRead(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ParcelFileDescriptor descriptor;
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    this.mRemote.transact(Stub.TRANSACTION_openRead, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        // The descriptor is unpacked from the reply before finally recycles it, so
                        // the returned object stays usable.
                        descriptor = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    } else
                        descriptor = null;
                    return descriptor;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void commit(IntentSender statusReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Nullable argument encoding: write 1 and then the IntentSender, or only 0 for
                    // null, matching the flag check in onTransact.
                    if (statusReceiver != null) {
                        data.writeInt(1);
                        statusReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_commit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Takes no arguments, so the request carries only the interface token that
             * enforceInterface checks on the other side.
             */
            public void abandon() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_abandon, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
