/*
 * Starts the native drawing engine and the Android-side objects around it. Loading the class runs
 * a static block that loads the native libraries, with the set chosen by UtilityConf flags. The
 * constructor then stores the activity, app path and handler and allocates a pool of font bitmaps.
 * dispatchOnCreate must be called next. It creates the app folder on external storage and, if a
 * JajaService is already running, binds to it. It reads display metrics and the package version
 * and passes them to FeJniMainContext.onCreate, then creates the purchase helper, the sensor
 * manager and the content view. Events from the bound service reach the native layer through
 * mJajaCallback.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import fareast.CloverLib.purchase.CloverPurchase;
import fareast.CloverPlugJaja.IJajaCallback;
import fareast.CloverPlugJaja.IJajaService;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the per-activity state that dispatchOnCreate fills in. Most fields stay null or at their
 * defaults until that method succeeds.
 */
public class Utility implements SensorEventListener {
	static final String TAG = "Utility";

	/**
	 * Static, so the value passed to dispatchOnCreate applies to every instance and to the static
	 * code that reads it.
	 */
	static boolean		DEBUG		= false;		// デバッグ用にログ出力を行うか否か
	static boolean		EXIST_DONATION	= false;

	static {
		// Runs once, when the class is first initialized and before any constructor. Libraries
		// load in the listed order. If one fails, the catch only logs the error, so the libraries
		// after it in the sequence are not loaded and class initialization still completes.
		try {
			System.loadLibrary("stlport_shared");
			// jnigraphics is loaded explicitly only on API levels up to ECLAIR_MR1.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				System.loadLibrary("jnigraphics");
			}
			// When LINK_MARGE_LIB is set, the single library "Mains" is loaded in place of the
			// long list in the else branch.
			if (UtilityConf.LINK_MARGE_LIB) {
				System.loadLibrary("Mains");
			} else {
				System.loadLibrary("MainContext");
				System.loadLibrary("CmiBlendBase");
				System.loadLibrary("ImageIO");
				System.loadLibrary("CmiBlendMul");
				System.loadLibrary("CmiBlendNormal");
				System.loadLibrary("CmiBlendAdd");
				System.loadLibrary("CmiBlendSub");
				System.loadLibrary("CmiBlendScreen");
				System.loadLibrary("CmiBlendOverlay");
				System.loadLibrary("CmiBlendDarkenLum");
				System.loadLibrary("CmiBlendLightenLum");
				System.loadLibrary("CmiBlendDarken");
				System.loadLibrary("CmiBlendLighten");
				System.loadLibrary("CmiBlendDifference");
				System.loadLibrary("CmiBlendExclusion");
				System.loadLibrary("CmiBlendBack");
				System.loadLibrary("CmImage");
				System.loadLibrary("GLRender");
				System.loadLibrary("FeWindow");
				System.loadLibrary("CmBlend");
				System.loadLibrary("AppCore");
				System.loadLibrary("DtPenStrokeBlendMul");
				System.loadLibrary("DtPenStrokeBlendNormal");
				System.loadLibrary("DtPenStrokeBlendAdd");
				System.loadLibrary("DtPenStrokeBlendSub");
				System.loadLibrary("DtPenStrokeBlendScreen");
				System.loadLibrary("DtPenStrokeBlendOverlay");
				System.loadLibrary("DtPenStrokeBlendDarkenLum");
				System.loadLibrary("DtPenStrokeBlendLightenLum");
				System.loadLibrary("DtPenStrokeBlendDarken");
				System.loadLibrary("DtPenStrokeBlendLighten");
				System.loadLibrary("DtPenStrokeBlendDifference");
				System.loadLibrary("DtPenStrokeBlendExclusion");
				System.loadLibrary("DtPenStrokeBlendBack");
			}
			// LINK_ONLY_SC_LIB skips the App* libraries guarded this way. AppCore2, AppDrawTool,
			// AppImpl, AppDtInst and GmMain load in either configuration.
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppUI");
			}
			System.loadLibrary("AppCore2");
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppPenStroke");
			}
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppToolBar");
			}
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppToolDock");
			}
			System.loadLibrary("AppDrawTool");
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppSetting");
			}
			System.loadLibrary("AppImpl");
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppClover");
			}
			if (!UtilityConf.LINK_ONLY_SC_LIB) {
				System.loadLibrary("AppPaintBtnSub");
			}
			System.loadLibrary("AppDtInst");
			System.loadLibrary("GmMain");
		} catch (UnsatisfiedLinkError ulerr) {
			Log.e(TAG, ulerr.getMessage());
		}
	}

	/**
	 * Reset to false by the constructor.
	 */
	boolean 			mIsStartFromWhenDispOff;
	int					nMagneticCount, nAcceleometerCount;
	BaseSC 				mBaseSC;
	float[] mMousePos = new float[2*5*3];
	boolean mHighScanRate = true;	/** ハイスキャンレートモードか否か */

	/** フォント描画用のビットマップとキャンバス */
	static class FontImage
	{
		Bitmap	mBitmap;
		Canvas	mCanvas;
		FontImage() {}
		FontImage(Bitmap bitmap, Canvas canvas) {
			mBitmap = bitmap;
			mCanvas = canvas;
		}
	}

	/**
	 * Set in dispatchOnCreate as xdpi divided by DENSITY_DEFAULT (160). For example, a 320 dpi
	 * screen gives 2.0.
	 */
	float   				mDIPpix;
	static int	mBefX, mBefY;

	/**
	 * These values equal the Android MotionEvent constants of the same names, so they can be
	 * compared with results obtained through the Method fields below.
	 */
	static final int ACTION_HOVER_MOVE = 7, ACTION_SCROLL = 8, ACTION_HOVER_ENTER = 9, ACTION_HOVER_EXIT = 10;
	static final int AXIS_X = 0, AXIS_Y = 1, AXIS_PRESSURE = 2, AXIS_SIZE = 3;
	static final int AXIS_TOUCH_MAJOR = 4, AXIS_TOUCH_MINOR = 5, AXIS_TOOL_MAJOR = 6, AXIS_TOOL_MINOR = 7;
	static final int AXIS_ORIENTATION = 8, AXIS_VSCROLL = 9, AXIS_HSCROLL = 10, AXIS_Z = 11;
	static final int AXIS_RX = 12, AXIS_RY = 13, AXIS_RZ = 14, AXIS_HAT_X = 15, AXIS_HAT_Y = 16;
	static final int AXIS_LTRIGGER = 17, AXIS_RTRIGGER = 18, AXIS_THROTTLE = 19, AXIS_RUDDER = 20;
	static final int AXIS_WHEEL = 21, AXIS_GAS = 22, AXIS_BRAKE = 23, AXIS_DISTANCE = 24, AXIS_TILT = 25;
	static final int AXIS_GENERIC_1 = 32, AXIS_GENERIC_2 = 33;
	static final int BUTTON_PRIMARY = 1, BUTTON_SECONDARY = 2, BUTTON_TERTIARY = 4, BUTTON_BACK = 8, BUTTON_FORWARD = 16;
	static final int TOOL_TYPE_UNKNOWN = 0, TOOL_TYPE_FINGER = 1, TOOL_TYPE_STYLUS = 2, TOOL_TYPE_MOUSE = 3, TOOL_TYPE_ERASER = 4;
	static final int META_STATE_BUTTON1 = 0x0001, META_STATE_BUTTON2 = 0x0002, META_STATE_STYLUS = 0x0200, META_STATE_ERASER = 0x0400, META_STATE_BUTTON2E = 0x0800;
	static final short CACHE_IMAGE_SIZE = 256;
	static final int TEXTURE_MARGIN = 4;
	private static final int MATRIX_SIZE = 16;
	static final int eSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	static final String kBeginTable = "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
	static final String kEndTable = "</table></P>";
	static final int kDeviceIntAbility = 5;
	static final int kDeviceFltAbility = 10;
	static final int kItemNum = 10;
	static final int kItemSize = 3;
	static final int kMinImageSize = 8;
	static final int kMaxImageSize = 32768;
	static final int kMinPlaneBoundSize = 8;
	static final int kMaxPlaneBoundSize = 32768;
	static final String kSystemInfoFileName = "system.bin";
	static final int kTouchDeviceMax = 5;
	static final int kTouchInfoHistorySize = 10;
	static final int kTouchInfoSpaceY = 15;
	static final int kTouchInfoXOffs = 20;
	static final int kTouchInfoYOffs = 20;
	static final boolean kUseDummyBlend = false;

	/**
	 * Only INTENT_CANCEL carries the suppression; the other request codes follow it.
	 */
	@SuppressWarnings("unused")
	static final int INTENT_CANCEL		= 0;
	static final int INTENT_CAMERA		= 1;
	static final int INTENT_IMAGE		= 2;
	static final int INTENT_IMAGE_PSD	= 3;

	Activity 			mActivity;
	CloverPurchase				mPurchase;
	public Class mClzLayout, mClzId, mClzRaw, mClzString;
	Method						mMtGetButtonState;
	Method						mMtGetToolType;
	Method						mMtGetAxisValue;
	Method						mMtGetHistoricalAxisValue;
	/**
	 * Stays null until filled. getReflectMethods(mView) is called at the end of dispatchOnCreate.
	 */
	Method[]					mMotionEventMethods	= null;

	/** SDカード上のアプリのパス */
	String						mAppPath;
	Dialog						mMainMenuDialog;
	Dialog						mTimeResWhenDispOffDialog;

	int							mVersionCode = 0;
	Handler						mHandler;
  PurchaseListener mPurchaseListener 	= new PurchaseListener();		// アプリ内課金
	public FeSurfaceView		mFeView;
	TouchInfoDoc				mTouchInfoDoc;
	TouchInfoView				mTouchInfoView;
	TilesSC 				mTilesSC;
	Method[]					mViewMethods 		= null;
	Method						mMtSetOnGenericMotionListener 			= null;
	Method						mMtSetOnHoverListener 					= null;
	Method						mMtSetSystemUiVisibility				= null;
	View						mView;
	private Uri					mImageUri;

	SensorManager				mSensorManager;
	float[]						accelerometerValues;
	float[]						magneticValues;
	float[]						inR					= new float[MATRIX_SIZE];
	float[]						outR				= new float[MATRIX_SIZE];
	float[]						I					= new float[MATRIX_SIZE];
	float[]						orientationValues	= new float[3];

	/**
	 * A LinkedHashMap keeps insertion order. The constructor fills keys 1 to 9.
	 */
	HashMap<Integer, FontImage>	mBitmapPool			= new LinkedHashMap<>();

    /**
     * Passes the in-app and subscription validity flags from mPurchase to the native layer once
     * purchase definitions are supported.
     */
    private class PurchaseListener implements CloverPurchase.IListener
    {
		@Override
		public void onDefinitionSupported()
		{
			// mPurchase is assigned in dispatchOnCreate right before this listener is handed to
			// CloverPurchase, so it is set by the time the callback can use it.
			FeJniMainContext.onPurchaseDefinitionSupported(mPurchase.validIAPTypeInApp(), mPurchase.validIAPTypeSubScription());
		}
    }
    /** センサー使用フラグ */
	boolean  					mUseOriSensor 		= false, mUseMagSensor = false, mUseAccSensor = false;
	int  						mPenSlideMode		= 0;
	int  						mEraserButton		= 0;
	int  						mPredFactor			= 0;
	/** 遅延表示の表示オンオフ */
	boolean						mDelayGuide			= true;
	/** クローバー専用機能　*/
	boolean						mCloverSCCursor		= false;
	boolean						mCloverSCDelay		= false;
	boolean						mCloverSCEraser		= true;
	boolean						mCloverSCDotStroke	= false;
	int							mDispCursorOffsetX 	= 0;
	int							mDispCursorOffsetY 	= 0;
	// 音量ボタン押下中か否か
	boolean						mVolumeUpHolding 	= false, mVolumeDownHolding = false;
	boolean						mIsUseSCGuide 		= false;
	boolean						mIsUseSCCursor 		= false;
	boolean						mIsUseSCDelay 		= false;
	boolean						mIsUseSCEraser 		= false;
	boolean						mIsUseSCInfo		= false;
	boolean						mNoUseSCGuide 		= false;
	boolean						mNoUseSCCursor 		= false;
	boolean						mNoUseSCDelay 		= false;
	boolean						mNoUseSCEraser 		= false;
	boolean						mNoUseSCInfo		= false;
	SaveCursorMode					mSaveCursorMode 	= null;

	static final int[]	mBootMessages		= new int[]{0, 1180, 1181, 1182, 1183, 1184
															, 1185, 1186, 11807, 11900, 11905
															, 11910, 11920, 11921, 11922, 11930
															, 11931, 12000, 12001, 12002, 12003
															, 12004, 12050, 12051, 12052, 12100
															, 12101, 12105, 12200, 12210, 12211
															, 12220, 12230, 12240, 12241, 12242
															, 12243, 12244, 12245, 12250, 12251
															, 12300, 12310, 12311, 12312, 12313};
	static final int[]	mBootMessagesSC		= new int[]{0, 1000, 1100, 2000, 3000, 4000
															, 4001};
	/**
	 * Non-negative codes name the kind of change. Negative codes report signal or error status.
	 * The callback below treats eJajaSignalRestored specially.
	 */
	static final int	eJajaChangedPress	= 0
															, eJajaChangedButton1	= 1
															, eJajaChangedButton2	= 2
															, eJajaSignalRestored	= -1
															, eJajaSignalLost		= -2
															, eJajaError			= -255
															;

    /**
     * mJajaValid turns true on the first callback event, and nothing in this file clears it.
     * mJajaInitialized holds the bindService result and is cleared on disconnect.
     */
    private boolean mJajaValid, mJajaInitialized;
	/** Jaja */
	private IJajaService mJajaService;
	// The running service found by isJajaServiceRunning. Binding needs an explicit Intent.
	private ComponentName mJajaComponent;

	/**
	 * AIDL callbacks arrive on a binder thread, so the Toasts are posted through mHandler instead
	 * of being shown here. On the first event the native side is sent a synthetic restore first,
	 * unless the event already is one. For example, a first event of type 0 produces
	 * onJajaEvent(-1, false, 0) and then onJajaEvent(0, press, pressure).
	 */
	IJajaCallback mJajaCallback = new IJajaCallback.Stub() {
		@Override
		public void onEvent(final int type, boolean press, float pressure)
				throws RemoteException {
			if (!mJajaValid) {
				if (type != eJajaSignalRestored) {
					FeJniMainContext.onJajaEvent(eJajaSignalRestored, false, 0.0f);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "Jaja connected", Toast.LENGTH_LONG).show();
					}
				});
				mJajaValid = true;
			} else if (type == eJajaSignalRestored) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "Jaja connected", Toast.LENGTH_LONG).show();
					}
				});
			}
			// Every event is forwarded unchanged, including the first one.
			FeJniMainContext.onJajaEvent(type, press, pressure);
		}
	};

	/**
	 * Scans running services for an exact class-name match. As a side effect it stores the match
	 * in mJajaComponent, which the explicit bind Intent in dispatchOnCreate needs. It returns
	 * false if nothing matches.
	 */
	boolean isJajaServiceRunning() {
		final String JAJA_SERVICE_CLASS = "fareast.CloverPlugJaja.JajaService";

		ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(Integer.MAX_VALUE);

		final String svname = JAJA_SERVICE_CLASS;
		if (DEBUG)
		      Log.v(TAG, "svname:"+svname);
		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo last = serviceList.get(i);

			String itname = last.service.getClassName();
			if (DEBUG)
			      Log.v(TAG, "itname:"+itname);
			// Only the class name is compared, not the package, so the first service listed with
			// that class name wins.
			if (itname.equals(svname)) {
				mJajaComponent = last.service;
				return(true);
			}
		}
		return(false);
	}
	private ServiceConnection mJajaServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Unbinding here ends this connection, and mJajaService is null until a new bind
			// connects. The flag is cleared so destroy does not unbind a second time.
			mActivity.unbindService(this);
			mJajaInitialized = false;
			mJajaService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If registerCallback throws, the exception is swallowed. The service stays assigned
			// but sends no events to mJajaCallback.
			mJajaService = IJajaService.Stub.asInterface(service);
			try {
				mJajaService.registerCallback(mJajaCallback);
			} catch (RemoteException e) {
				//なにもしない
			}
		}
	};

	/**
	 * Preallocates nine 256x256 RGB_565 bitmaps, matching CACHE_IMAGE_SIZE, each with its own
	 * Canvas. At 2 bytes per pixel each takes 131,072 bytes, about 1.1 MiB in total.
	 */
	public Utility(Activity activity, String appPath, Handler handler) {
		for (int key = 1; key < 10; key++) {
			Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
			mBitmapPool.put(key, new FontImage(bitmap, new Canvas(bitmap)));
		}
		mIsStartFromWhenDispOff = false;
		mActivity 	= activity;
		mAppPath 	= appPath;
		mHandler 	= handler;
	}
	/**
	 * Uses 0 for cid.
	 */
	public boolean dispatchOnCreate(boolean debug, boolean existDonation) {
		return(dispatchOnCreate(debug, existDonation, 0));
	}
	/**
	 * 起動時の処理
	 */
	public boolean dispatchOnCreate(boolean debug, boolean existDonation, int cid) {
		// Both flags are static, so calling this again on another instance changes them for all
		// instances.
		DEBUG = debug;
		EXIST_DONATION = existDonation;
		// The external storage root gets a trailing slash, then mAppPath is appended. For example,
		// a root of /sdcard with mAppPath "App" gives "/sdcard/App".
		String SdCardBodyPath 	= Environment.getExternalStorageDirectory() + "/";	// SDカードのパス
		String SdCardAppPath 	= SdCardBodyPath + mAppPath;
		String bodyPath 		= getBodyAppPath();
		File dirs = new File(SdCardAppPath);			// 指定されたパスからディレクトリのインスタンス作成
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		// If the folder still cannot be created, an empty path is passed to the native layer
		// instead of a missing directory.
		if (!dirs.exists()) {
			SdCardAppPath = "";
		}
		// isJajaServiceRunning must run before the bind, because it sets mJajaComponent. Flag 0
		// leaves out BIND_AUTO_CREATE, so only a service that is already running is bound. This
		// path is skipped entirely when the SC view is used.
		if (!UtilityConf.USE_SC_VIEW && isJajaServiceRunning()) {
			mJajaInitialized = mActivity.bindService(new Intent(IJajaService.class.getName()).setComponent(mJajaComponent), mJajaServiceConnection, 0);
			if (DEBUG) {
				Log.v(TAG, String.format("bindJajaService[%c]", mJajaInitialized ? 'o' : 'x'));
			}
		}

		Display display = mActivity.getWindowManager().getDefaultDisplay(); // 画面の各種サイズを取得します
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// 時限ライセンスの判定
		final int 	nTodayY, nTodayM, nTodayD, nHour;
	    Calendar calendar = Calendar.getInstance();
	    nTodayY = calendar.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
	    nTodayM = calendar.get(Calendar.MONTH) + 1;
	    nTodayD = calendar.get(Calendar.DAY_OF_MONTH);
	    nHour = calendar.get(Calendar.HOUR_OF_DAY);
	    boolean bTempGui = false;
	    // The year, month and day are each compared separately rather than as one date. The result
	    // is the last argument to FeJniMainContext.onCreate.
	    if((nTodayY <=2014)&&(nTodayM<=4)&&(nTodayD<=31))bTempGui = true;

		PackageManager packageManager = mActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES); // アプリ情報を取得
			mVersionCode  	= packageInfo.versionCode;
			String version 	= packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returning here happens before native initialization, so no purchase helper, sensor
			// manager or view is created.
			return(false);
		}

	    	mDIPpix = displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT;
		// A new random UUID string is generated on every call. If native onCreate fails, the
		// method returns before any view is set, and mPurchase, mSensorManager and mView stay
		// unset.
		if (!FeJniMainContext.onCreate(displayMetrics.xdpi, display.getWidth(), display.getHeight(), display.getOrientation(), android.os.Build.VERSION.SDK_INT, mVersionCode, mActivity, SdCardBodyPath, SdCardAppPath, bodyPath, android.os.Build.BOARD, android.os.Build.BRAND, android.os.Build.DEVICE, UUID.randomUUID().toString(), (EXIST_DONATION || UtilityConf.IS_CLOVER_MEMO_LITE), bTempGui)) {
			return(false);
		}
		// The purchase helper is created only after native initialization succeeds, since its
		// listener calls into FeJniMainContext.
		mPurchase = new CloverPurchase(mActivity, mPurchaseListener);
		mPurchase.byCreate();
		mSensorManager = (SensorManager)mActivity.getSystemService(Activity.SENSOR_SERVICE);
		// FeSurfaceView　生成
		if (DEBUG) {
		    Log.v(TAG, "□FeSurfaceView");
		}
		// Only one view path is built. With USE_SC_VIEW, mFeView stays null. Otherwise mBaseSC,
		// mTilesSC and mTouchInfoDoc stay null.
		if (UtilityConf.USE_SC_VIEW) {
			mBaseSC = new BaseSC(mActivity, display.getWidth(), display.getHeight());
			mView = mBaseSC;
			mTilesSC = new TilesSC(
					mActivity, mHandler, display.getWidth(), display.getHeight(),
				    displayMetrics.xdpi);
			// The delay guide starts with the current mDelayGuide value, which defaults to true.
			mTilesSC.getDelayGuide().setVisible(mDelayGuide);
			mTouchInfoDoc = new TouchInfoDoc();
		} else {
			// FeSurfaceView　生成
			FeSurfaceView.mUtil = this;		// FeSurfaceView にUtility　を渡す
			mFeView = new FeSurfaceView(mActivity, true, DEBUG);
			mView = mFeView;
		}
		// The content view is set before getReflectMethods runs on the same view.
		mActivity.setContentView(mView);	// 生成したビューをセット
		getReflectMethods(mView);
		return(true);
	}


}
