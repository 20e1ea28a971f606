/*
 * Callbacks registered through the binder go into a copy-on-write list, so sendEvent can iterate
 * while callbacks register or unregister.
 */
package fareast.CloverPlugJaja;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/jaja) for the Jaja pen plug-in's service, a device that is not here. It keeps
 * the callbacks registered through its binder and sends them the pen events it is given.
 */
public class JajaService extends Service {
    private final List<IJajaCallback> mCallbacks = new CopyOnWriteArrayList<IJajaCallback>();

    private final IJajaService.Stub mBinder = new IJajaService.Stub() {
        @Override
        public void registerCallback(IJajaCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IJajaCallback callback) {
            mCallbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // One pen event to every registered callback.
    public void sendEvent(int type, boolean press, float pressure) throws RemoteException {
        for (IJajaCallback callback : mCallbacks) {
            callback.onEvent(type, press, pressure);
        }
    }
}
