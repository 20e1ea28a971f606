/*
 * Declares the static entry points through which the Java side hands lifecycle, input, sensor,
 * purchase, dialog, settings and benchmark events to native code. Every method is `native` and has
 * no Java body, so each call goes straight into a native library. That library must be loaded and
 * must provide each symbol before the first call, or the JVM throws `UnsatisfiedLinkError`. Of
 * these methods, `CloverPurchase` calls only the purchase-state ones.
 */
package fareast.CloverLib;

public class FeJniMainContext
{
	/**
	 * Passes screen metrics, the version numbers, the storage paths and the device names to the
	 * native side in one call. The boolean result comes from native code.
	 */
	public static native boolean onCreate(float xdpi
		, int width
		, int height
		, int orientation
		, int sdk_version
		, int version_code
		, Object activity
        , String sdcard_body_path
        , String sdcard_app_path
        , String body_app_path
        , String device_board
        , String device_brand
        , String device_name
        , String key_1
        , boolean exist_donation
		, boolean temp_gui
	);

	/**
	 * The parameter is typed `Object`, so any reference compiles at the call site, and only the
	 * native implementation decides what it accepts.
	 */
	public static native void onDestroy(Object utility);

	public static native void onFinished();

	public static native void onIntentImage(String file_path, int request_code);

	/**
	 * The returned boolean comes from native code, like the one from `onCreate`.
	 */
	public static native boolean onKeyEvent(int action, int key_code, int repeat, int meta_state);

	/**
	 * The positions arrive as one float array reference, and every other value of the touch event
	 * is passed as a separate scalar.
	 */
	public static native void onTouchEvent(int action
        , int index
        , int meta
        , int npnt
        , int btns
        , float[] poses
        , long event_time
        , float size
        , float pressure
        , float axis_tilt
        , float axis_orientation
        , float axis_distance
        , float axis_param
        , boolean isfinish
    );

	/**
	 * Each of the sensor calls carries one three-component reading as separate floats rather than
	 * an array.
	 */
	public static native void onSensorEvent(boolean enable_accele, float x, float y, float z);
	public static native void onOriEvent(float x, float y, float z);
	public static native void onAccEvent(float x, float y, float z);
	public static native void onMagEvent(float x, float y, float z);
	public static native void onJajaEvent(int type, boolean press, float pressure);

    /**
     * Only this method returns a `String`, and that value is produced entirely in native code.
     */
    public static native String onGetPublicKey();

    /**
     * `CloverPurchase` fills `state` with the purchase state's `toString()` result, so the native
     * side receives text rather than a Java enum.
     */
    public static native void onPurchaseStateChange(String state, String itemId, long purchaseTime, String developerPayload);
    public static native void onPurchaseDefinitionSupported(boolean inApp, boolean subscription);
    public static native void onCloseAboutLimitLicenseEfTDialog(int target_id);
    public static native void onCloseAboutPurchaseEfTDialog(int target_id);
    public static native void onBeginPurchaseStateChange();
    public static native void onEndPurchaseStateChange();

    public static native void onCloseAboutBrushExportDialog(int push_button, int not_show_next_time);

    public static native void onClearTouchDeviceAbility();

    public static native void onTransInputCloverName(boolean apply, String caption, String description);

    public static native void onTransInputLayerName(boolean apply, String label);

    /**
     * The nine transform values are passed as separate floats, so no float array is built for this
     * call.
     */
    public static native void onTransInputTransInfos(boolean apply, float pos_x, float pos_y, float rotate, float scale_x, float scale_y, float skew_x, float skew_y, float trape_x, float trape_y);

    /**
     * The leading boolean is true when Apply closed the dialog, on each of these three calls.
     */
    public static native void onTransImageOutputSize(boolean apply, int width, int height);

    public static native void onTransPlaneBoundSize(boolean apply, int width, int height);

    public static native void onTransImageFileName(boolean apply, String filename);


    public static native void onGetTouchDeviceAbility();

    /**
     * The setting is selected by a string key, with one overload per value type: int here and
     * boolean below.
     */
    public static native void onSetIntValue(String key, int value);

    public static native void onSetBoolValue(String key, boolean value);

    public static native void onTimeMeasure(int marker, int rate);

    public static native void onRunCloverBench();
    public static native void onClearTimeResBuffer();
    public static native void onGetTimeResInfo(int run_sec);

    public static native void onTransStringResource(String key, String value);
    public static native void onEndTransStringResource();
};
