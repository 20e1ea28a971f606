// Stand-in (stubs/aidl): the Jaja pen plug-in's callback, as CoreSystem implements it.
package fareast.CloverPlugJaja;

interface IJajaCallback {
    void onEvent(int type, boolean press, float pressure);
}
