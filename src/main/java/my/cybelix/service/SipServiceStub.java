/*
 * Implements the server side of the ISipService binder protocol as an abstract Binder. It unpacks
 * each incoming Parcel by transaction code, calls the matching interface method, which the
 * concrete subclass supplies, and writes the reply. asInterface is the client entry point: it
 * returns the local object when the binder lives in the caller's process, and a
 * TinySipServiceProxy otherwise. Each call checks the interface token, reads the arguments in
 * parameter order, then writes the no-exception header followed by any result. Booleans travel as
 * int 1 or 0, and a Uri travels as a presence int followed by its parcelled form.
 */
package my.cybelix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalvatra.util.Uri;

public abstract class SipServiceStub extends Binder implements ISipService {

    public SipServiceStub() {
        // Registers this object under the descriptor, which lets queryLocalInterface in
        // asInterface find it for same-process callers.
        attachInterface(this, "my.cybelix.service.ISipService");
    }

    public static ISipService asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("my.cybelix.service.ISipService");
        // Same-process callers get the implementation itself, so their calls skip parcelling
        // entirely.
        if (iin != null && iin instanceof ISipService) {
            return (ISipService) iin;
        }
        // Any other binder is wrapped in a proxy. Nothing here checks its descriptor;
        // enforceInterface does that on the receiving side.
        return new TinySipServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder.
        return this;
    }

    /**
     * Dispatches codes 1 to 37 to the interface methods in declaration order. Java evaluates call
     * arguments left to right, so inline data.readX() calls consume the Parcel in parameter order,
     * and the sender must write the fields in exactly that order.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (code) {

            // Answers the descriptor query without checking an interface token.
            case INTERFACE_TRANSACTION: {
                reply.writeString("my.cybelix.service.ISipService");
                return true;
            }

            case 1: {
                // enforceInterface throws SecurityException if the Parcel's leading token is not
                // this descriptor, before any argument is read.
                data.enforceInterface("my.cybelix.service.ISipService");
                // The port is the fourth value read and the only int among the six fields.
                configureAccount(data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readInt(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                return true;
            }

            case 2: {
                data.enforceInterface("my.cybelix.service.ISipService");
                releaseAll();
                reply.writeNoException();
                return true;
            }

            case 3: {
                data.enforceInterface("my.cybelix.service.ISipService");
                int result = getRegistrationState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 4: {
                data.enforceInterface("my.cybelix.service.ISipService");
                Uri urisrc = null;
                // A zero flag means a null Uri, and nothing more is read for it. The accountId int
                // follows in either case.
                if ((0 != data.readInt())) {
                    urisrc = (Uri) Uri.CREATOR.createFromParcel(data);
                }
                int _result = makeCall(urisrc, data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 5: {
                data.enforceInterface("my.cybelix.service.ISipService");
                hangUp(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 6: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // Boolean arguments arrive as ints, and any nonzero value is true.
                acceptCall(data.readInt(), 0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            case 7: {
                data.enforceInterface("my.cybelix.service.ISipService");
                declineCall(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 8: {
                data.enforceInterface("my.cybelix.service.ISipService");
                final String to = data.readString();
                // Reads to first, then the Uri flag and the optional Uri. The remaining three
                // strings are read after it as content, content2 and lineName.
                final Uri uri = 0 != data.readInt() ? (Uri) Uri.CREATOR.createFromParcel(data)
                        : null;
                final boolean sent = sendMessage(
                        to,
                        uri,
                        data.readString(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                // Booleans are replied as 1 or 0 after the no-exception header, which the caller
                // reads first.
                reply.writeInt(sent ? 1 : 0);
                return true;
            }

            case 9: {
                data.enforceInterface("my.cybelix.service.ISipService");
                dialDTMF(data.readInt(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }

            case 10: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setCallHold(data.readInt(), 0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            case 11: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setVolume(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 12: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setEchoCancellation(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 13: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // callId is read into a local first so it comes off the Parcel before the Uri
                // flag, matching the write order.
                final int callId = data.readInt();
                Uri urisrc = null;
                if ((0 != data.readInt())) {
                    urisrc = (Uri) Uri.CREATOR.createFromParcel(data);
                }
                transferCall(callId, urisrc);
                reply.writeNoException();
                return true;
            }

            case 14: {
                data.enforceInterface("my.cybelix.service.ISipService");
                transferCalls(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }

            case 15: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean _result = isRegistered(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }

            case 16: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isBluetoothScoOn();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 17: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isBluetoothSupported();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 18: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setSpeakerOn(0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            case 19: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isSpeakerOn();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 20: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setAudioEnabled(0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            case 21: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isMuted();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 22: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setSpeakerphone(0 != data.readInt());
                reply.writeNoException();
                return true;
            }

            case 23: {
                data.enforceInterface("my.cybelix.service.ISipService");
                resumeCall(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 24: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isTunnelEnabled();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 25: {
                data.enforceInterface("my.cybelix.service.ISipService");
                boolean result = isNewTunnel();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 26: {
                data.enforceInterface("my.cybelix.service.ISipService");
                int result = getRemoteVideoMode(data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 27: {
                data.enforceInterface("my.cybelix.service.ISipService");
                int result = getLocalVideoMode(data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 28: {
                data.enforceInterface("my.cybelix.service.ISipService");
                String result = getCallerName(data.readInt());
                reply.writeNoException();
                // A null caller name is written as a null string, and readString on the caller
                // side returns null for it.
                reply.writeString(result);
                return true;
            }

            case 29: {
                data.enforceInterface("my.cybelix.service.ISipService");
                String result = getCallerNumber(data.readInt());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }

            case 30: {
                data.enforceInterface("my.cybelix.service.ISipService");
                removeFromConference(data.readInt());
                reply.writeNoException();
                return true;
            }

            case 31: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setUserAgent(data.readString());
                reply.writeNoException();
                return true;
            }

            case 32: {
                data.enforceInterface("my.cybelix.service.ISipService");
                setCodecPriority(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }

            case 33: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // The basic int is read before the extended string.
                int result = publishMyPresence(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 34: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // The uri string is read before the enabled flag.
                final int result = subscribeForPresence(data.readString(), 0 != data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

            case 35: {
                data.enforceInterface("my.cybelix.service.ISipService");
                final int _result = answerPresenceSubscription(data.readString(), 0 != data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 36: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // Eight strings are read in the declaration order of initDefferedSms. Swapping
                // any two would silently mix up fields.
                final boolean result = initDefferedSms(data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case 37: {
                data.enforceInterface("my.cybelix.service.ISipService");
                // The raw int from getCallQuality is passed through unchanged; the stub gives its
                // value no meaning.
                int result = getCallQuality(data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }

        }
        // Unknown codes fall through to Binder.onTransact, which handles the framework's own codes
        // and returns false for anything else.
        return super.onTransact(code, data, reply, flags);
    }

}
