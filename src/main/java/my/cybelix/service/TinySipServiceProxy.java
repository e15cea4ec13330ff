/*
 * Turns each ISipService call into one synchronous binder transaction on the wrapped IBinder, with
 * a fixed code from 1 to 37 per method. Every method runs the same sequence: obtain two pooled
 * parcels, write the interface token, write the arguments, transact with flags 0, rethrow a remote
 * exception, read the return value if any, then recycle both parcels in finally. The binder is the
 * only state, and each call uses its own parcels, so calls share nothing but the remote object.
 */
package my.cybelix.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalvatra.util.Uri;

/**
 * Client side of ISipService for a binder from another process: each method writes its arguments
 * in the order SipServiceStub.onTransact reads them, sends the transaction and reads the reply. A
 * nullable Uri goes as an int flag (0 - null) followed by its fields; booleans go as ints.
 */
final class TinySipServiceProxy implements ISipService {

    /**
     * Written first in every request; it must equal the descriptor the receiving stub expects, so
     * renaming the interface on one side alone breaks every call.
     */
    private static final String DESCRIPTOR = "my.cybelix.service.ISipService";

    /**
     * The other process's binder; every transaction goes through it.
     */
    private final IBinder remote;

    TinySipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Hands back the wrapped remote binder itself, not this proxy.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * The presence flag must come before the Uri's fields so the reader knows whether to unparcel
     * one. A null Uri takes one int slot, a present Uri takes the flag plus whatever its
     * writeToParcel writes.
     */
    private static void writeUri(Parcel data, Uri uri) {
        if (uri != null) {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }


    /**
     * Layout is string, string, string, int, string, string; proxyPort must be read as the fourth
     * value.
     */
    @Override
    public void configureAccount(String name, String realm, String proxyAddress, int proxyPort, String username, String password) throws RemoteException {
        // Both parcels come from the platform pool; the finally block recycles each exactly once,
        // even when transact or readException throws.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The token precedes all arguments in every method.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            data.writeString(realm);
            data.writeString(proxyAddress);
            data.writeInt(proxyPort);
            data.writeString(username);
            data.writeString(password);
            // Flags 0 make the call two-way: the caller blocks until the remote side replies, and
            // a dead remote surfaces as a RemoteException.
            this.remote.transact(1, data, reply, 0);
            // The reply starts with an exception header, so readException must run before any
            // result is read; with no result here it only rethrows a failure reported by the
            // remote side.
            reply.readException();
        } finally {
            // Neither parcel is touched after this, so the order of the two recycles does not
            // matter.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void releaseAll() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 2 carries only the token, no arguments.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getRegistrationState() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // The int result follows the exception header, which is why it is read only after
            // readException.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int makeCall(Uri to, int accountId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // to may be null; writeUri then writes only 0, so accountId comes next. Example:
            // makeCall(null, 3) writes token, 0, 3, while a present Uri puts its fields between
            // the 1 and the 3.
            writeUri(data, to);
            data.writeInt(accountId);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void hangUp(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // One int argument, the same layout used by codes 7, 23 and 30.
            data.writeInt(callId);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void acceptCall(int callId, boolean lockHold) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // lockHold true goes as 1 and false as 0.
            data.writeInt(lockHold ? 1 : 0);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void declineCall(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean sendMessage(String to, Uri to2, String content, String content2, String lineName) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(to);
            // The nullable Uri sits between two strings, so the reader must check its flag before
            // reading content.
            writeUri(data, to2);
            data.writeString(content);
            data.writeString(content2);
            data.writeString(lineName);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
            // Any nonzero int counts as true, so a reply of 2 also yields true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void dialDTMF(int callId, String networkName, int phonePeerActualState) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // Order is int, string, int; the two ints differ only by position.
            data.writeString(networkName);
            data.writeInt(phonePeerActualState);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setCallHold(int callId, boolean micMuted) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // The boolean travels as 1 or 0 after callId.
            data.writeInt(micMuted ? 1 : 0);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setVolume(int volume) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 11 sends one int, passed on unchanged.
            data.writeInt(volume);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setEchoCancellation(int codec) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Same one-int layout as setVolume, told apart only by code 12.
            data.writeInt(codec);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void transferCall(int callId, Uri ringtone) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // Here the Uri comes after the int, the reverse of makeCall; a null ringtone writes
            // just 0.
            writeUri(data, ringtone);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void transferCalls(int audioRoute, int headsetHtcType) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Two ints in this order; swapping them would not be detected by the reader.
            data.writeInt(audioRoute);
            data.writeInt(headsetHtcType);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isRegistered(int accountId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            this.remote.transact(15, data, reply, 0);
            reply.readException();
            // Result is a nonzero test on the reply int, like every boolean return in this class.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isBluetoothScoOn() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // No arguments, only the token; code 16.
            this.remote.transact(16, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isBluetoothSupported() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Same shape as isBluetoothScoOn, told apart only by code 17.
            this.remote.transact(17, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setSpeakerOn(boolean on) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // on goes as 1 or 0.
            data.writeInt(on ? 1 : 0);
            this.remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isSpeakerOn() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.remote.transact(19, data, reply, 0);
            reply.readException();
            // Code 19 carries no arguments.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setAudioEnabled(boolean enabled) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // enabled goes as 1 or 0.
            data.writeInt(enabled ? 1 : 0);
            this.remote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isMuted() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 21 carries no arguments.
            this.remote.transact(21, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setSpeakerphone(boolean onOff) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(onOff ? 1 : 0);
            // Same one-int layout as setSpeakerOn; only the code, 22 against 18, separates the two
            // calls on the remote side.
            this.remote.transact(22, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resumeCall(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 23, single int.
            data.writeInt(callId);
            this.remote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isTunnelEnabled() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // isTunnelEnabled and isNewTunnel send identical requests except for codes 24 and 25.
            this.remote.transact(24, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isNewTunnel() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            this.remote.transact(25, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getRemoteVideoMode(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // getRemoteVideoMode and getLocalVideoMode share the layout and differ only by codes
            // 26 and 27, so swapping the codes would silently swap the results.
            this.remote.transact(26, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getLocalVideoMode(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            this.remote.transact(27, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getCallerName(int accountId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            this.remote.transact(28, data, reply, 0);
            reply.readException();
            // The reply's string may be null if the remote side wrote null; readString returns it
            // as null.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getCallerNumber(int accountId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            // Same request as getCallerName except code 29.
            this.remote.transact(29, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeFromConference(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // Code 30, single int.
            this.remote.transact(30, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setUserAgent(String userAgent) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // writeString accepts null, so a null userAgent reaches the remote side as null.
            data.writeString(userAgent);
            this.remote.transact(31, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setCodecPriority(String host, int port) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A string followed by an int, code 32.
            data.writeString(host);
            data.writeInt(port);
            this.remote.transact(32, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int publishMyPresence(int accountId, String lineName) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(accountId);
            // Int before string here, the reverse of subscribeForPresence's string then boolean.
            data.writeString(lineName);
            this.remote.transact(33, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int subscribeForPresence(String accountName, boolean blocking) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accountName);
            data.writeInt(blocking ? 1 : 0);
            // subscribeForPresence and answerPresenceSubscription send the same layout, string
            // then boolean as 1 or 0, told apart by codes 34 and 35.
            this.remote.transact(34, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int answerPresenceSubscription(String accountName, boolean blocking) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accountName);
            data.writeInt(blocking ? 1 : 0);
            this.remote.transact(35, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean initDefferedSms(String accountName, String applicationId, String accountProxy, String accountIdName, String accountIdNumber, String userName, String passwd, String registratrarUri) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Eight strings in a row; since all share one type, an order mismatch with the reader
            // is not caught, e.g. userName and passwd swapped would land in each other's slots.
            data.writeString(accountName);
            data.writeString(applicationId);
            data.writeString(accountProxy);
            data.writeString(accountIdName);
            data.writeString(accountIdNumber);
            data.writeString(userName);
            data.writeString(passwd);
            data.writeString(registratrarUri);
            this.remote.transact(36, data, reply, 0);
            reply.readException();
            // Boolean result read as a nonzero test.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getCallQuality(int callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(callId);
            // Code 37, the highest in this proxy; one int argument and one int result.
            this.remote.transact(37, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
