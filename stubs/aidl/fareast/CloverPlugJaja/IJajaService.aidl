// Stand-in (stubs/aidl): the Jaja pen plug-in's service, as CoreSystem binds it.
package fareast.CloverPlugJaja;

import fareast.CloverPlugJaja.IJajaCallback;

interface IJajaService {
    void registerCallback(IJajaCallback callback);
    void unregisterCallback(IJajaCallback callback);
}
