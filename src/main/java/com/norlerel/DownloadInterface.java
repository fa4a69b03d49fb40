/*
 * Binder interface of DownLoadService, written by hand in the shape the aidl tool generates
 * (Stub/Proxy), with the methods the service implements and its callers use.
 */
package com.norlerel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers hold a Proxy, and the service extends Stub. Each call is marshalled by Proxy.call and
 * dispatched by onTransact to the matching method. registerCallback carries a binder instead of
 * data, which gives the service a DownloadCallback to report events through.
 */
public interface DownloadInterface extends IInterface {
    void startAll() throws RemoteException;

    void startDownload(String mangaId, int chapterIndex) throws RemoteException;

    void startMangaDownloads(String mangaId) throws RemoteException;

    void pauseDownload(String mangaId, int chapterIndex) throws RemoteException;

    void pauseMangaDownloads(String mangaId) throws RemoteException;

    void registerCallback(DownloadCallback callback) throws RemoteException;

    void removeChapterDownload(String mangaId, int chapterIndex) throws RemoteException;

    void removeDownload(String mangaId) throws RemoteException;

    void refreshMangaDownloads(String mangaId) throws RemoteException;

    abstract class Stub extends Binder implements DownloadInterface {
        /**
         * Every call writes this token first, and enforceInterface checks it before dispatch, so
         * both ends must agree on the text.
         */
        private static final String DESCRIPTOR = "com.norlerel.DownloadInterface";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION. The range check in onTransact
         * treats startAll as the lowest code and refreshMangaDownloads as the highest, so new
         * methods go at the end with the bound updated.
         */
        static final int TRANSACTION_startAll = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startMangaDownloads = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_pauseMangaDownloads = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_removeChapterDownload = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeDownload = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_refreshMangaDownloads = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Attaching the descriptor lets asInterface return this object directly to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, a local Stub is returned as itself, and any other binder is
         * wrapped in a Proxy.
         */
        public static DownloadInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadInterface) {
                return (DownloadInterface) iin;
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
            // Codes this interface does not define are passed to Binder's own handling before any
            // token check.
            if (code < TRANSACTION_startAll || code > TRANSACTION_refreshMangaDownloads) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startAll:
                    startAll();
                    break;
                case TRANSACTION_startDownload:
                    startDownload(data.readString(), data.readInt());
                    break;
                case TRANSACTION_startMangaDownloads:
                    startMangaDownloads(data.readString());
                    break;
                case TRANSACTION_pauseDownload:
                    pauseDownload(data.readString(), data.readInt());
                    break;
                case TRANSACTION_pauseMangaDownloads:
                    pauseMangaDownloads(data.readString());
                    break;
                case TRANSACTION_registerCallback:
                    // The binder read here becomes a DownloadCallback through
                    // DownloadCallback.Stub.asInterface. That gives the real object in the same
                    // process, a Proxy from another process, and null when the caller passed no
                    // callback.
                    registerCallback(DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_removeChapterDownload:
                    removeChapterDownload(data.readString(), data.readInt());
                    break;
                case TRANSACTION_removeDownload:
                    removeDownload(data.readString());
                    break;
                // With the range check above, only TRANSACTION_refreshMangaDownloads reaches this
                // branch, so any in-range code without its own case would run
                // refreshMangaDownloads.
                default:
                    refreshMangaDownloads(data.readString());
                    break;
            }
            // This marks success for reply.readException on the calling side.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * chapterIndex is a boxed Integer so that null can mean this method has no chapter
             * argument. callback is used only for registerCallback. For example,
             * pauseDownload("abc", 3) writes the token, "abc" and 3, while
             * startMangaDownloads("abc") writes the token and "abc" only.
             */
            private void call(int code, String mangaId, Integer chapterIndex, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_registerCallback) {
                        // A null callback is sent as a null binder, which the Stub turns back into
                        // a null DownloadCallback.
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    } else if (code != TRANSACTION_startAll) {
                        data.writeString(mangaId);
                        // The index is unboxed and written after mangaId, matching the
                        // readString-then-readInt order in onTransact.
                        if (chapterIndex != null) data.writeInt(chapterIndex);
                    }
                    // Flags 0 makes the caller wait until the service method has run and the reply
                    // is filled.
                    remote.transact(code, data, reply, 0);
                    // An exception reported by the service is rethrown here in the caller.
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including a failed transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAll() throws RemoteException {
                call(TRANSACTION_startAll, null, null, null);
            }

            @Override
            public void startDownload(String mangaId, int chapterIndex) throws RemoteException {
                call(TRANSACTION_startDownload, mangaId, chapterIndex, null);
            }

            @Override
            public void startMangaDownloads(String mangaId) throws RemoteException {
                call(TRANSACTION_startMangaDownloads, mangaId, null, null);
            }

            @Override
            public void pauseDownload(String mangaId, int chapterIndex) throws RemoteException {
                call(TRANSACTION_pauseDownload, mangaId, chapterIndex, null);
            }

            @Override
            public void pauseMangaDownloads(String mangaId) throws RemoteException {
                call(TRANSACTION_pauseMangaDownloads, mangaId, null, null);
            }

            @Override
            public void registerCallback(DownloadCallback callback) throws RemoteException {
                // Only the callback's binder crosses the process boundary. The service receives a
                // Proxy to it, or the object itself when both sides share a process.
                call(TRANSACTION_registerCallback, null, null, callback);
            }

            @Override
            public void removeChapterDownload(String mangaId, int chapterIndex) throws RemoteException {
                call(TRANSACTION_removeChapterDownload, mangaId, chapterIndex, null);
            }

            @Override
            public void removeDownload(String mangaId) throws RemoteException {
                call(TRANSACTION_removeDownload, mangaId, null, null);
            }

            @Override
            public void refreshMangaDownloads(String mangaId) throws RemoteException {
                call(TRANSACTION_refreshMangaDownloads, mangaId, null, null);
            }
        }
    }
}
