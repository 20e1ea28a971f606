package fareast.CloverLib;

public class FeJniMain {

    // インスタンス生成・開放
    public static native boolean onCreate(float density,				// 密度
                                          int width, int height,			// レンダリングサイズ
                                          int ssw, int ssh,				// 画面サイズ
                                          int orientation,					// 画面向き
                                          int app_origin_x,				// アプリ原点X
                                          int app_origin_y,				// アプリ原点Y
                                          Object surface,					// Window
                                          String bodytempdir_path,			// テンポラリパス
                                          String bodycachedir_path,		// キャッシュパス
                                          String bodyfiledir_path,			// 保存パス
                                          String bodypackagename,			// このアプリのパッケージ名
                                          String deviceLanguage,			// システムの言語
                                          String deviceDescription,		// デバイス詳細情報
                                          String appVersion,				// アプリケーションのバージョン
                                          boolean debug,					// 内部フラグ
                                          boolean fes_farmable);			// 内部フラグ
    public static native void onDestroy(Object releaseData);

    // 時間
    public static native void onFinished();
    public static native void onGetTimeResInfo(int res_app_time_usec);
    public static native void onClearTimeResBuffer();

    // タッチイベント
    public static native void onGetTouchDeviceAbility();
    public static native void onClearTouchDeviceAbility();
    public static native void onTouchEvent(int type, int pid, int x, int y, int pressure, float history_data[], long time_diff_stamp, float vec_x, float vec_y, float vec_r, float deg_x, float deg_y, float deg_r, boolean is_stylus);

    // キーイベント
    public static native boolean onKeyEvent(int type, int key, int flag, int repeat);

    // センサーイベント
    public static native void onSensorEvent(boolean enable_accele, float x, float y, float z);
    public static native void onAccEvent(float x, float y, float z);
    public static native void onMagEvent(float x, float y, float z);
    public static native void onOriEvent(float x, float y, float z);
    public static native void onJajaEvent(int jaja_x, boolean flick_x, float flick_speed);

    // 値の設定
    public static native void onSetBoolValue(String key, boolean value);
    public static native void onSetIntValue(String key, int value);

    // Google Play決済管理の動作
    public static native void onPurchaseDefinitionSupported(boolean iapi3, boolean iapi5);
    public static native void onBeginPurchaseStateChange(String purchaseId);
    public static native void onEndPurchaseStateChange(String purchaseId);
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
    public static native void onCloseAboutBrushExportDialog(int push_button, int check_id);
    public static native void onCloseAboutPurchaseEfTDialog(int push_button);
    public static native void onCloseAboutLimitLicenseEfTDialog(int push_button);

    // 定規
    public static native void onInputRulerEllipseInfos(boolean enable, float vec_x, float vec_y, float x, float y, float vec1_x, float vec1_y, float x1, float y1, float vec2_x, float vec2_y, float x2, float y2, float deg);
    public static native void onInputRulerLineInfos(boolean enable, float vec_x, float vec_y, float x, float y);

    // 画像選択の結果
    public static native void onIntentImage(String image_path, int req_code);

    // 入力値の受け渡し
    public static native void onTransInputCloverName(boolean cancel, String name, String data);
    public static native void onTransInputLayerName(boolean cancel, String name);
    public static native void onTransInputTransInfos(boolean cancel, float scale, float posx, float posy, float rotate, float vpos, float hpos, float mirror_x, float mirror_y, float bg_color);
    public static native void onTransImageOutputSize(boolean cancel, int width, int height);
    public static native void onTransPlaneBoundSize(boolean cancel, int left, int top);
    public static native void onTransImageFileName(boolean cancel, String filename);

}
