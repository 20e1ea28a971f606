/*
 * Holds a single static entry point into the engine, implemented in native code.
 */
package fareast.CloverLib;

public class FeJniGlRender {

    // 内部フォントの破棄
    public static native void onDestroy();

}
