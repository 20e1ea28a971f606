/*
 * Declares the bridge from Java into native code: every member is a static native method, so the
 * class holds no state and no Java logic of its own. The Java side pushes lifecycle, timing,
 * touch, key, sensor, setting, purchase, string-resource, dialog, ruler, picked-image and
 * text-input events into the native core through these calls. For example, IntentCall reports
 * captured or picked images through onIntentImage. Only onCreate and onKeyEvent return a boolean
 * and only onGetPublicKey returns a String; every other call is a one-way notification with no
 * reply.
 */
package fareast.CloverLib;

/**
 * JNI binds each method by package, class and method name, for example
 * Java_fareast_CloverLib_FeJniMain_onCreate. Renaming or moving this class or any method therefore
 * breaks the link to the native side, which surfaces as UnsatisfiedLinkError on the first call.
 */
public class FeJniMain {

    // インスタンス生成・開放
    public static native boolean onCreate(float xdpi,					// 密度
                                          int width, int height,			// 画面サイズ
                                          int orientation,					// 画面向き
                                          int rotation,					// 画面の回転
                                          int sdk_version,					// System::AndroidVer
                                          int version_code,				// System::ApVersion
                                          int num_cores,					// System::NumCores
                                          Object funcs,					// System::mFuncs (JniStab)
                                          String sdcard_body_path,			// 書き込み可
                                          String sdcard_app_path,			// 読み込み可
                                          String body_app_path,			// 読み込み専用
                                          String device_board,				// System::DeviceBoard
                                          String device_brand,				// System::DeviceBrand
                                          String device_name,				// System::DeviceName
                                          String key_1,					// key_1
                                          boolean exist_donation,			// system::mData.ExistDonation
                                          boolean user_input_node);		// system::mData.UserInputNode
    public static native void onDestroy(Object core);

    // 時間
    public static native void onFinished();
    public static native void onGetTimeResInfo(int run_sec);
    public static native void onClearTimeResBuffer();

    // タッチイベント
    public static native void onGetTouchDeviceAbility();
    public static native void onClearTouchDeviceAbility();
    /**
     * Only primitives and one float array cross the boundary here, so no Android MotionEvent
     * object reaches native code. The caller must flatten every value the native side needs into
     * poses and the scalar arguments.
     */
    public static native void onTouchEvent(int action, int index, int meta, int npnt, int btns, float poses[], long event_time, float size, float pressure, float axis_tilt, float axis_orientation, float axis_distance, float axis_param, boolean isfinish);

    // キーイベント
    public static native boolean onKeyEvent(int action, int key_code, int repeat, int meta_state);

    // センサーイベント
    public static native void onSensorEvent(boolean enable_accele, float x, float y, float z);
    public static native void onAccEvent(float x, float y, float z);
    public static native void onMagEvent(float x, float y, float z);
    public static native void onOriEvent(float x, float y, float z);
    /**
     * Unlike the three axis callbacks above it, this one carries an event type, a pressed flag and
     * a pressure value instead of x, y and z.
     */
    public static native void onJajaEvent(int type, boolean press, float pressure);

    // 値の設定
    public static native void onSetBoolValue(String key, boolean value);
    public static native void onSetIntValue(String key, int value);

    // Google Play決済管理の動作
    public static native void onPurchaseDefinitionSupported(boolean iapi3, boolean iapi5);
    public static native void onBeginPurchaseStateChange(String purchaseId);
    public static native void onEndPurchaseStateChange(String purchaseId);
    /**
     * The purchase identifier is the first argument to all three purchase-state calls, so native
     * code can pair the begin and end notifications with the state changes reported between them.
     */
    public static native void onPurchaseStateChange(String purchaseId, String orderId, long price, String tokenId);

    // txtリソースをJavaで読み込んだ際の処理部
    public static native void onTransStringResource(String key, String value);

    // 文字列リソースの受け渡し終了
    public static native void onEndTransStringResource();

    // 購入完了
    public static native void onPurchaseFinished(String product_id, String order_id, String purchase_data, long price, String purchase_token);

    // 公開鍵の取得
    public static native String onGetPublicKey();

    // CloverBenchの呼び出し
    public static native void onRunCloverBench();
    public static native void onTimeMeasure(int marker, int rate);

    // ダイアログからの返答
    public static native void onCloseAboutBrushExportDialog(int push_button, int not_show_next_time);
    public static native void onCloseAboutPurchaseEfTDialog(int push_button);
    public static native void onCloseAboutLimitLicenseEfTDialog(int push_button);

    // 定規
    public static native void onInputRulerEllipseInfos(boolean apply, float origin_x, float origin_y, float scale_x, float scale_y, float angle, float free0_x, float free0_y, float free1_x, float free1_y, float free2_x, float free2_y, float free3_x, float free3_y);
    /**
     * A line ruler needs only an origin and one handle point, while the ellipse ruler above also
     * takes scale, angle and four free points. In both calls apply comes first.
     */
    public static native void onInputRulerLineInfos(boolean apply, float origin_x, float origin_y, float handle_x, float handle_y);

    // 画像選択の結果
    public static native void onIntentImage(String image_path, int req_code);

    // 入力値の受け渡し
    public static native void onTransInputCloverName(boolean apply, String caption, String description);
    /**
     * Each onTrans... input call puts an apply flag first, so confirmed and abandoned input both
     * reach native code through the same method.
     */
    public static native void onTransInputLayerName(boolean apply, String label);
    public static native void onTransInputTransInfos(boolean apply, float pos_x, float pos_y, float rotate, float scale_x, float scale_y, float skew_x, float skew_y, float trape_x, float trape_y);
    /**
     * Image output size and plane bound size share one shape, an apply flag plus integer width and
     * height, but they are separate entry points.
     */
    public static native void onTransImageOutputSize(boolean apply, int width, int height);
    public static native void onTransPlaneBoundSize(boolean apply, int width, int height);
    public static native void onTransImageFileName(boolean apply, String filename);

}
