package fareast.CloverLib;

/**
 * Static entry points into the native library. Each call throws UnsatisfiedLinkError if that
 * library has not been loaded into the process first.
 */
public class FeJniMainContext
{
	/**
	 * Passes screen metrics, the storage directory paths and the APK path to the native side in
	 * one call. The boolean result comes from native code.
	 */
	public static native boolean onCreate(float screen_scale_factor
		, int job_id
		, int screen_width
		, int screen_height
		, int base_width
		, int base_height
		, Object java_dao_class
        , String external_package_dir_path
        , String external_data_dir_path
        , String external_saved_data_dir_path
        , String external_temp_dir_path
        , String internal_package_dir_path
        , String internal_data_dir_path
        , String apk_file_path
        , boolean redraw_on_demand
		, boolean use_fast_input_queuing
	);

	public static native void onDestroy(Object java_dao_class);

	public static native void onFinished();

	public static native void onIntentImage(String file_path, int target_id);

	public static native boolean onKeyEvent(int target_id, int event_type, int key_code, int unicode_char);

	/**
	 * Per-point data arrives as a float array plus scalar values, so each event is a single JNI
	 * crossing.
	 */
	public static native void onTouchEvent(int target_id
        , int event_type
        , int event_index
        , int point_id
        , int device_type
        , float[] point_info
        , long device_id
        , float dTime
        , float rnd0
        , float rnd1
        , float refPressure
        , float refArea
        , float roll
        , boolean has_roll
    );

	public static native void onSensorEvent(boolean has_ime, float x, float y, float z);
	public static native void onOriEvent(float x, float y, float z);
	public static native void onAccEvent(float x, float y, float z);
	public static native void onMagEvent(float x, float y, float z);
	public static native void onJajaEvent(int keycode, boolean isDown, float Time);

    public static native String onGetPublicKey();

    public static native void onPurchaseStateChange(String state, String itemId, long purchaseTime, String developerPayload);
    public static native void onPurchaseDefinitionSupported(boolean inApp, boolean subscription);
    public static native void onCloseAboutLimitLicenseEfTDialog(int target_id);
    public static native void onCloseAboutPurchaseEfTDialog(int target_id);
    /**
     * CloverPurchase's observer forwards these two calls unchanged from the billing layer.
     */
    public static native void onBeginPurchaseStateChange();
    public static native void onEndPurchaseStateChange();

    public static native void onCloseAboutBrushExportDialog(int targetLayer, int TextureNo);

    public static native void onClearTouchDeviceAbility();

    public static native void onTransInputCloverName(boolean is_async, String clover_path, String clover_file_name);

    public static native void onTransInputLayerName(boolean is_async, String input_layer_name);

    /**
     * The nine matrix elements are passed as separate floats, so no float array is built for this
     * call.
     */
    public static native void onTransInputTransInfos(boolean is_async, float mat00, float mat01, float mat02, float mat10, float mat11, float mat12, float mat20, float mat21, float mat22);

    /**
     * The leading boolean appears on each of these three size and name calls.
     */
    public static native void onTransImageOutputSize(boolean is_pc, int sizeX, int sizeY);

    public static native void onTransPlaneBoundSize(boolean is_pc, int aspectX, int aspectY);

    public static native void onTransImageFileName(boolean is_pc, String filename);


    public static native void onGetTouchDeviceAbility();

    public static native void onSetIntValue(String key, int new_value);

    public static native void onSetBoolValue(String key, boolean new_value);

    public static native void onTimeMeasure(int set_val_for, int time_res_interval);

    public static native void onRunCloverBench();
    public static native void onClearTimeResBuffer();
    public static native void onGetTimeResInfo(int index);

    public static native void onTransStringResource(String id, String str);
    public static native void onEndTransStringResource();
};
