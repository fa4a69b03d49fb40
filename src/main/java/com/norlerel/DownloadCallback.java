/*
 * Events DownLoadService sends to the bound screens, written by hand in the shape the aidl tool
 * generates (Stub/Proxy), with the methods the service calls and the screens implement.
 */
package com.norlerel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method here is sent by the Proxy as an ordinary synchronous transaction, so the caller
 * blocks until the receiving screen's method returns. The Stub turns each incoming code back into
 * a call on the same method of the subclass that implements it.
 */
public interface DownloadCallback extends IInterface {
    /**
     * The Proxy writes mangaId and then finished, total and state in exactly this order, and
     * onTransact reads them back in the same order, so any change to the parameters must be made
     * on both sides.
     */
    void onProgress(String mangaId, int finished, int total, int state) throws RemoteException;

    void onAllPaused() throws RemoteException;

    void onAllResumed() throws RemoteException;

    /**
     * finished cannot travel as a boolean here, so the Proxy sends it as the int 1 or 0 and the
     * Stub reads any non-zero value back as true.
     */
    void onFinish(String mangaId, int chapterIndex, int downloaded, int total, boolean finished) throws RemoteException;

    void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException;

    void onMangaPaused(String mangaId) throws RemoteException;

    void onCancel() throws RemoteException;

    abstract class Stub extends Binder implements DownloadCallback {
        /**
         * The same token is written first by every Proxy call and checked by enforceInterface
         * before dispatch, so both processes must use identical text.
         */
        private static final String DESCRIPTOR = "com.norlerel.DownloadCallback";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION. The range check in onTransact
         * treats onProgress as the lowest code and onCancel as the highest, so a new method
         * belongs at the end, and the upper bound must move with it.
         */
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAllPaused = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAllResumed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onChapterPaused = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onMangaPaused = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when caller and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the Stub itself, so calls
         * skip parceling. Any other binder is wrapped in a Proxy that marshals each call.
         */
        public static DownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadCallback) {
                return (DownloadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling and are never
            // unmarshalled here.
            if (code < TRANSACTION_onProgress || code > TRANSACTION_onCancel) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token the Proxy wrote and throws if it differs from
            // DESCRIPTOR, so nothing is dispatched on a mismatch.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onProgress:
                    onProgress(data.readString(), data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onAllPaused:
                    onAllPaused();
                    break;
                case TRANSACTION_onAllResumed:
                    onAllResumed();
                    break;
                case TRANSACTION_onFinish:
                    // The trailing int is the finished flag, so 1 gives true and 0 gives false.
                    onFinish(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
                    break;
                case TRANSACTION_onChapterPaused:
                    onChapterPaused(data.readString(), data.readInt());
                    break;
                case TRANSACTION_onMangaPaused:
                    onMangaPaused(data.readString());
                    break;
                // After the range check, the only code left for this branch is
                // TRANSACTION_onCancel. A code inside the range with no case of its own would also
                // end up calling onCancel.
                default:
                    onCancel();
                    break;
            }
            // This writes the success marker that reply.readException in the Proxy expects before
            // it returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The call writes the token, then mangaId unless the code is one of the three
             * argument-free events, then every int in the order given. For example, onFinish("m",
             * 2, 5, 10, true) writes the token, "m", 2, 5, 10 and 1.
             */
            private void call(int code, String mangaId, int... values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // onTransact reads no arguments for these three codes, so their parcels carry
                    // the token alone.
                    if (code != TRANSACTION_onAllPaused && code != TRANSACTION_onAllResumed && code != TRANSACTION_onCancel) {
                        data.writeString(mangaId);
                    }
                    for (int value : values) data.writeInt(value);
                    // Flags 0 makes this a two-way call, so it waits for the receiver to finish
                    // and fill reply.
                    remote.transact(code, data, reply, 0);
                    // If the receiver reported an exception in reply, readException throws it here
                    // in the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(String mangaId, int finished, int total, int state) throws RemoteException {
                call(TRANSACTION_onProgress, mangaId, finished, total, state);
            }

            @Override
            public void onAllPaused() throws RemoteException {
                call(TRANSACTION_onAllPaused, null);
            }

            @Override
            public void onAllResumed() throws RemoteException {
                call(TRANSACTION_onAllResumed, null);
            }

            @Override
            public void onFinish(String mangaId, int chapterIndex, int downloaded, int total, boolean finished) throws RemoteException {
                // The boolean travels as 1 or 0 because this method only sends ints after the
                // string.
                call(TRANSACTION_onFinish, mangaId, chapterIndex, downloaded, total, finished ? 1 : 0);
            }

            @Override
            public void onChapterPaused(String mangaId, int chapterIndex) throws RemoteException {
                call(TRANSACTION_onChapterPaused, mangaId, chapterIndex);
            }

            @Override
            public void onMangaPaused(String mangaId) throws RemoteException {
                call(TRANSACTION_onMangaPaused, mangaId);
            }

            @Override
            public void onCancel() throws RemoteException {
                call(TRANSACTION_onCancel, null);
            }
        }
    }
}
