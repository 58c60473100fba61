/*
 * Declares the three commands the service accepts over a binder, and a Stub that carries out each
 * incoming transaction: 1 stops the tunnel, 2 revokes it and 3 refreshes state. Each one checks
 * the caller's interface token first and writes a no-exception reply.
 */
package com.selsano.openvpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenVPNServiceInternal extends IInterface {
    void refreshState();
    void stopTunnel();
    void onRevoke();

    public static abstract class Stub extends Binder implements OpenVPNServiceInternal {
        private static final String DESCRIPTOR = "com.selsano.openvpn.IOpenVPNServiceInternal";

        public Stub() {
            // Registering the descriptor lets callers in the same process get this object back
            // from queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    stopTunnel();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onRevoke();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    refreshState();
                    reply.writeNoException();
                    return true;
                }
                // Answers an interface query with the descriptor; unknown codes go to Binder's
                // default handling.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
