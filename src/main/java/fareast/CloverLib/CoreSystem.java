/*
 * Connects an Android Activity to a native engine loaded from the "Mains" library.
 * dispatchOnCreate gathers storage paths, display metrics, version code and core count, passes
 * them to FeJniMain.onCreate, then may start billing and builds either a CloverSC view or an
 * FeSurfaceView. Key, touch and lifecycle events from the Activity go to the event managers, the
 * SC view or native code, and many public methods are thin delegates to the file, resource, intent
 * and dialog helpers. A running "Jaja" service is bound and its events are forwarded to native
 * code. Work from other threads is posted through the supplied Handler, and dispatchOnDestroy
 * releases everything in a fixed order.
 */
package fareast.CloverLib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import fareast.CloverLib.purchase.CloverPurchase;
import fareast.CloverPlugJaja.IJajaCallback;
import fareast.CloverPlugJaja.IJajaService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class CoreSystem
{
	// Debug.
	static boolean DEBUG = false;
		
	// Donation version.
	static boolean EXIST_DONATION = false;

	
	// Tag.
	static final String TAG = "Core";

	
	// Library load.
	static
	{
		// A failed load is only caught here. DEBUG still holds its initial false while this static
		// block runs, so the log line cannot print at class load.
		try
		{
			// Graphics library for old SDK.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
				System.loadLibrary("jnigraphics");

			// Main.
			System.loadLibrary("Mains");
		}
		catch(UnsatisfiedLinkError e)
		{
			if(DEBUG)
				Log.e(TAG, e.getMessage());
		}
	}
	
	// Version message.
	final static int[] mBootMessages =
	{
		12482,
		12483,
		12484,
		12485,
		12486,
		12487,
		12488,
		12491,
		12492,
		12498,
		12499,
		12500,
		12501,
		12503,
		12504,
		12505,
		12506,
		12507,
		12508,
	};

	// Used in place of mBootMessages when UtilityConf.LINK_ONLY_SC_LIB is true. dispBootMessage
	// compares each entry with the start version and looks up the string resource named from it.
	final static int[] mBootMessagesSC =
	{
		0,
		1000,
		1100,
		2000,
		3000,
		4000,
		4001,
	};
	
	
	// Core information.
	public Activity mActivity;
	// Filled in dispatchOnCreate. mSdCardAppPath is reset to "" when its folder cannot be created,
	// so the engine receives an empty writable path rather than a missing one.
	String mAppPath;
	String mBodyAppPath;
	String mSdCardBodyPath;
	String mSdCardAppPath;
	String mSdCardAppFilesPath;
	// Set in dispatchOnCreate as metrics.xdpi divided by DENSITY_DEFAULT (160). For example, an
	// xdpi of 320 gives 2.0.
	float mDIPpix;
	// All toasts, dialogs and rotation changes started from other threads are posted here.
	Handler mHandler;

	int mDisplayRotation;
	// Starts at -1, which matches no Configuration value, so the first setDisplayOrientation call
	// always reports a change and stores the value.
	int mDisplayOrientation = -1;
	int mVersionCode = 0;
	Vibrator mVibrator = null;
	
	public Class mClzLayout;
	public Class mClzString;
	public Class mClzId;
	public Class mClzRaw;
	public Class mClzDrawable;

	
	// View access.
	public View mView;
	public FeSurfaceView mFeView;
	
	// Event handler class.
	TouchEventMng mTouchEvent = new TouchEventMng(this);
	// Built during field initialisation, before the constructor body runs, so each manager
	// receives this core before mActivity and mHandler are set.
	SensorEventMng mSensorEvent = new SensorEventMng(this);
	ScreenEventMng mScreenEvent = new ScreenEventMng(this);
	public IntentCall mIntent = new IntentCall(this);
	
	// Resource accerss dispatcher.
	public ResAccess mResAccess = null;
	
	// Local file access dispatcher.
	public FileAccess mFileAccess = null;
	
	// Alart and toasts.
	public CloverDialog mDialog = null;
	
	// For C/C++ access stab class.
	public JniStab mJniStab = null;
	
	// SurfaceView access.
	public CloverSC mCloverSC = null;

	// Billing API
	CloverPurchase mPurchase = null;
	PurchaseListener mPurchaseListener = null;
	
	// Method view.
	Method[] mViewMethods = null;


	// Jaja offset.
	static final int eJajaError = -255;
	// Event type codes that arrive in IJajaCallback.onEvent and are passed unchanged to
	// FeJniMain.onJajaEvent.
	static final int eJajaSignalLost = -2;
	static final int eJajaSignalRestored = -1;
	static final int eJajaChangedPress = 0;
	static final int eJajaChangedButton1 = 1;
	static final int eJajaChangedButton2 = 2;
	
	// Jaja access.
	private boolean mJajaValid;
	private boolean mJajaInitialized;
	private IJajaService mJajaService;
	// The running service found by isJajaServiceRunning. Binding needs an explicit Intent.
	private ComponentName mJajaComponent;
	// Jaja event.
	IJajaCallback mJajaCallback = new IJajaCallback.Stub()
	{
		// Runs on a binder thread. On the first event it sends a restored signal to native code,
		// unless the event is one already, then posts the toast to mHandler. After that, only a
		// restored signal shows the toast again. Every event, the first included, is then
		// dispatched.
		@Override
		public void onEvent(int type, boolean press, float pressure) throws RemoteException
		{
			if(mJajaValid == false)
			{
				// Update Pressure last value.
				if(type != eJajaSignalRestored)
					FeJniMain.onJajaEvent(eJajaSignalRestored, false, 0.0f);												
				
				// Connected.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(mActivity, "Jaja connected", Toast.LENGTH_LONG).show();
					}
				});
				
				// Set flag.
				mJajaValid = true;
			}
			else if(type == eJajaSignalRestored)
			{
				// Reconnected.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(mActivity, "Jaja connected", Toast.LENGTH_LONG).show();
					}
				});
			}
			
			// Dispatch.
			FeJniMain.onJajaEvent(type, press, pressure);								
		}		
	};
    private ServiceConnection mJajaServiceConnection = new ServiceConnection()
    {
        // The service process died. The binder and the bound flag are dropped so destroy skips
        // unregisterCallback and unbindService.
        public void onServiceDisconnected(ComponentName className)
        {
        	// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
        	mActivity.unbindService(this);
        	mJajaInitialized = false;
            mJajaService = null;
        }

        // A failed registerCallback is ignored, but mJajaService stays set, so dispatchOnDestroy
        // still calls unregisterCallback on it.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // This is called when the connection with the service has been established, giving us the service object we can use to interact with the service. 
        	mJajaService = IJajaService.Stub.asInterface(service);
        	try
        	{
				mJajaService.registerCallback(mJajaCallback);
			}
        	catch(RemoteException e)
        	{
			}
        }
    };

    // Constructor.
	public CoreSystem(Activity activity, String appPath,
    				  Class clzLayout, Class clzId, Class clzString, Class clzRaw, Class clzDrawable, Handler handler)
	{
		// Class Constructor.
		mActivity = activity;
		// Only stores references and creates helpers. Paths, display data and the view are
		// produced later by dispatchOnCreate, which must be called before anything that needs
		// them.
		mAppPath = appPath;
		mClzLayout = clzLayout;
		mClzId = clzId;
		mClzString = clzString;
		mClzRaw = clzRaw;
		mClzDrawable = clzDrawable;
		mHandler = handler;
		mResAccess = new ResAccess(this);
		mFileAccess = new FileAccess(this);
		mDialog = new CloverDialog(this);
		mJniStab = new JniStab(this);
	}

	// Fills the method cache once, from the first view passed in. Later calls with any other view
	// do nothing, so the managers keep the methods of that first view.
	void getReflectMethods(View view)
	{
		if(mViewMethods == null)
		{
			Class<? extends View> clzEvent = view.getClass();
			mViewMethods = clzEvent.getMethods();
			// Enum Methods.
			mTouchEvent.setReflectMethods(view, mViewMethods);
			mScreenEvent.setReflectMethods(view, this, mViewMethods);				
		}				
	}

	boolean isJajaServiceRunning()
	{
		ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// The running services are matched by class name. The matching ComponentName is kept
		// because the bind in dispatchOnCreate uses an explicit Intent built from it.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
	    boolean result = false;
	
	    final String svname = "fareast.CloverPlugJaja.JajaService";
	    for(int i = 0; i < serviceList.size(); i++)
	    {
	        ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
	        String itname = serviceInfo.service.getClassName();
	        if(itname.equals(svname) == true)
	        {
	        	mJajaComponent = serviceInfo.service;
	        	result = true;
	        	break;
	        }
	    }

	    return result;
	}
	
	/** System event dispatch. **/
	public boolean dispatchOnCreate(boolean useBilling, boolean DEBUG_, boolean existDonation)
	{
		return dispatchOnCreate(useBilling, DEBUG_, existDonation, 0);
	}
	// Counts the /sys/devices/system/cpu/cpuN entries from 0 up to the first one missing, then
	// returns the larger of that count and the runtime count. For example, if cpu0 to cpu7 exist
	// and the runtime reports 4, i stops at 8 and the method returns 8. If cpu0 is absent, the
	// runtime value is used.
	public int getAvailCores()
	 {
		int from_runtime = Runtime.getRuntime().availableProcessors();
		
		for(int i = 0; ; ++i)
		{
			final String path = "/sys/devices/system/cpu/cpu" + String.valueOf(i);
			File f = new File(path);
			if(f.exists() == false)
				return Math.max(i, from_runtime);
		}
	}
	// The order matters. Paths, Jaja binding, display orientation and version code are all set up
	// before the native engine is created. Billing and the view are set up only after it succeeds.
	// Returns false early if the package lookup fails or the native engine reports failure.
	public boolean dispatchOnCreate(boolean useBilling, boolean DEBUG_, boolean existDonation, int id)
	{
		// Get vibration.
		mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		
		// debug option.
		DEBUG = DEBUG_;

		// Donation version, Memo free version.
		EXIST_DONATION = existDonation;
		
		// Application/Documents path.
		mBodyAppPath = getBodyAppPath();
		mSdCardBodyPath = Environment.getExternalStorageDirectory() + "/";
		mSdCardAppPath = mSdCardBodyPath + mAppPath;
		mSdCardAppFilesPath = mActivity.getExternalFilesDir(null).getPath();
		// The second exists check catches a failed mkdirs. In that case the writable app path
		// handed to native code becomes "".
		File file = new File(mSdCardAppPath);
		if(file.exists() == false)
			file.mkdirs();
		if(file.exists() == false)
			mSdCardAppPath = "";
		
		// Jaja bind.
		if(UtilityConf.USE_SC_VIEW == false)
		{
			// Only the FeSurfaceView mode binds. Flag 0 omits BIND_AUTO_CREATE, so the bind only
			// attaches to a service that is already running, which is why the scan comes first.
			if(this.isJajaServiceRunning() == true)
			{
				Intent intent = new Intent(IJajaService.class.getName()).setComponent(mJajaComponent);
				mJajaInitialized = mActivity.bindService(intent, mJajaServiceConnection, 0);				
			}
		}
	
		// Get display.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();  
		display.getMetrics(metrics);
		// Get date & time user input node.
		boolean bUserInputNode = false;
        // The resulting flag is passed to the engine as its user input node value. It becomes true
        // only when year, month and day each pass their own separate limit.
        Calendar calendar = Calendar.getInstance();
        final int cyear = calendar.get(Calendar.YEAR);
        final int cmon = calendar.get(Calendar.MONTH) + 1;		// January = 1.
        final int cday = calendar.get(Calendar.DATE);
        @SuppressWarnings("unused") final int chour = calendar.get(Calendar.HOUR_OF_DAY);
        if((cyear <= 2016) && (cmon <= 6) && (cday <= 31))
        	bUserInputNode = true;
        	
		mDisplayRotation = display.getOrientation();
		int w = display.getWidth(), h = display.getHeight();
	    // The orientation is stored from the current configuration so that getDisplayOrientation
	    // can pass a valid value into FeJniMain.onCreate.
	    setDisplayOrientation(mActivity.getResources().getConfiguration().orientation);

		// Application version code.
	    PackageManager pm = mActivity.getPackageManager();
	    try
	    {
	         PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
	         mVersionCode = pi.versionCode;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	e.printStackTrace();
	    	return false;
	    }

		// DPI.
		mDIPpix = metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;

		// Create Engine instance.
		boolean dispatchResult = FeJniMain.onCreate(metrics.xdpi, w, h, getDisplayOrientation(), mDisplayRotation,
												    Build.VERSION.SDK_INT, mVersionCode, getAvailCores(), // System::AndroidVer, System::ApVersion, System::NumCores,
													mJniStab, // System::mFuncs
												   	mSdCardBodyPath, mSdCardAppPath, mBodyAppPath, // Can Write, Can Read, Can Read only.
												   	Build.BOARD, Build.BRAND, Build.DEVICE,	// System::DeviceBoard, System::DeviceBrand, System::DeviceName
												   	UUID.randomUUID().toString(), // key_1.
												   	EXIST_DONATION || UtilityConf.IS_CLOVER_MEMO_LITE, // system::mData.ExistDonation
												   	bUserInputNode // system::mData.UserInputNode
												   	);					

		// When the engine fails, neither billing nor the view is created.
		if(dispatchResult == false)
			return false;

		// Purchase.
		if(useBilling == true)
		{
			// The listener must exist before CloverPurchase is constructed, and PurchaseListener
			// reads mPurchase, which is assigned on the next line.
			mPurchaseListener = new PurchaseListener();
			mPurchase = new CloverPurchase(mActivity, mPurchaseListener);
			mPurchase.byCreate();
		}

		createView();

		return true;
	}
	// Called only after the native engine exists. In SC mode only mCloverSC is created here, and
	// mView is not assigned in this method.
	void createView()
	{
		// Create view.
		WindowManager wm = mActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();  
		display.getMetrics(metrics);
		
		
		if(UtilityConf.USE_SC_VIEW == true)
		{
			// Create view.
			mCloverSC = new CloverSC(this);				
		}
		else
		{
			// Create view.
			FeSurfaceView.mCore = this;
			mFeView = new FeSurfaceView(mActivity, true, DEBUG);
			mView = mFeView;
		}
		
		// Assign view.
		mActivity.setContentView(mView);
		// Runs after setContentView so that the reflected methods and the full-screen setting
		// apply to the view now attached.
		getReflectMethods(mView);
		mScreenEvent.applyFullScreen();
	}
	// Only the sensor manager and an FeSurfaceView receive resume and pause here. The SC view is
	// not notified by these two methods.
	public void dispatchOnResume()
	{
		// Sensor start.
		mSensorEvent.onResume();

		// Send event.
		if(mFeView != null)
		   mFeView.dispatchOnResume();
	}
	public void dispatchOnPause()
	{
		// Sensor stop.
		mSensorEvent.onPause();
		
		// Send event.
		if(mFeView != null)
		   mFeView.dispatchOnPause();
	}
	// Teardown order: surface, SC view, Jaja callback, then the unbind, native onDestroy, GL font,
	// bitmap pool, native onFinished, billing, and finally the activity reference. The callback is
	// unregistered while the binder is still bound, and onFinished releases the C/C++ area only
	// after the native onDestroy and GL calls.
	public void dispatchOnDestroy()
	{
		// Surface notify.
		if((mFeView != null) && (mFeView.mIsSurfaceDestroyed == false))
			mFeView.dispatchSurfaceDestroy();
		
		// Finalize.
		if(mCloverSC != null)
			mCloverSC.dispatchOnDestroy();
		// Clearing mView leaves mFeView and mCloverSC set. Later methods that check those two
		// fields still see the old objects.
		mView = null;
		
		// Jaja unbind.
		if(UtilityConf.USE_SC_VIEW == false)
		{
			if(mJajaService != null)
			{
		        try
		        {
					mJajaService.unregisterCallback(mJajaCallback);
				}
		        catch(RemoteException e)
		        {
				}
			}
			// Unbinds only when bindService reported success. onServiceDisconnected has already
			// unbound and cleared this flag if the service died.
			if(mJajaInitialized == true)
				mActivity.unbindService(mJajaServiceConnection);
		}
		
		// Native system.
		FeJniMain.onDestroy(this);
		
		// Resource dispose.
		FeJniGlRender.onDestroy();	// Dispose internal font.
		// Cleared after the native and GL teardown calls.
		mResAccess.mBitmapPool.clear();		
		
		// Release C/C++ area.
		FeJniMain.onFinished();
		
		// Billing.
		if(mPurchase != null)
		{
			mPurchase.byDestroy();
			mPurchase = null;
		}
		
		// Clear activity instance.
		mActivity = null;
	}

	// Billing API
	public void requestPurchaseManagedItem(String idtext)
	{
		// Without billing (useBilling false), purchase requests and restores are ignored silently.
		if(mPurchase != null)
			mPurchase.requestPurchaseManagedItem(idtext);
	}
	public void restoreTransactions()
	{
		if(mPurchase != null)
			mPurchase.restoreTransactions();
	}


	// The SC view, when present, gets the key first, and otherwise the screen manager does. The
	// native engine sees the key only if that first handler does not consume it.
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();	// Down, Up.
		int keyCode = event.getKeyCode();
		int repeat = event.getRepeatCount();
		int metaState = event.getMetaState();

		// Skip enum key function.
		if(mCloverSC != null)
		{
			boolean bcapture = mCloverSC.dispatchKeyEvent(event);
			if(bcapture == true)
				return true;
		}
		else
		{
			boolean bcapture = mScreenEvent.dispatchKeyEvent(event);
			if(bcapture == true)
				return true;
		}

		return FeJniMain.onKeyEvent(action, keyCode, repeat, metaState);
	}
	
	/* SurfaceView signal. */
	public void notifyOnTouchEvent(int action, int index, int meta, int npnt, int btns, float[] pos, long eventTime,
			 					   float size, float pressure, float axis_tilt, float axis_orientation,
			 					   float axis_distance, float axis_param, boolean isfinish)
	{
		// Touch data from the surface reaches the SC view only in SC mode. In the other mode these
		// calls are dropped.
		if(mCloverSC != null)
		{
			mCloverSC.notifyOnTouchEvent(action, index, meta, npnt, btns, pos, eventTime,
										 size, pressure, axis_tilt, axis_orientation,
										 axis_distance, axis_param, isfinish);
		}		
	}

	
	// In both modes, Activity touch events go to TouchEventMng.
	public boolean dispatchTouchEvent(MotionEvent tme)
	{
		return mTouchEvent.dispatchTouchEvent(tme);
	}
		
	// Returns whether the value changed. For example, with the stored value 1 (portrait), passing
	// 2 stores 2 and returns true, while passing 1 again returns false.
	boolean setDisplayOrientation(int orientation)
	{
		// <- Activity::onConfigurationChanged().
		boolean changed = (mDisplayOrientation != orientation);
		if(changed == true)
		   mDisplayOrientation = orientation;
		
		return changed;
	}
	int getDisplayOrientation()
	{
		int orientation = 0;
		// Any stored value other than portrait, landscape or square, including the initial -1, is
		// reported as 0.
		if((mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) ||
		   (mDisplayOrientation == ORIENTATION_SQUARE) ||
		   (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT))
			orientation = mDisplayOrientation;
		return orientation;
	}
	// The deprecated constant is read in this one place so the warning suppression stays on a
	// single field.
	@SuppressWarnings("deprecation")
	static final int ORIENTATION_SQUARE = Configuration.ORIENTATION_SQUARE;
	
	
	public void setFullScreen(boolean fullscreen, int mode)
	{
		mScreenEvent.setFullScreen(fullscreen, mode);
	}
	public void lockScreenOrientation()
	{
		mScreenEvent.lockScreenOrientation();
	}
	public void unlockScreenOrientation()
	{
		mScreenEvent.unlockScreenOrientation();
	}
	
	public void setUseSystemRotate(final boolean useSystemRotate)
	{
		// The flag is copied into the Runnable through setParam, and setSystemRotate then runs on
		// the handler's thread.
		mHandler.post(new Runnable()
		{
			boolean mUseSystemRotate_;
			
			@Override
			public void run()
			{
				mScreenEvent.setSystemRotate(mUseSystemRotate_);
			}

			public Runnable setParam(boolean useSystemRotate)
			{
				mUseSystemRotate_ = useSystemRotate;
				return this;
			}
		}.setParam(useSystemRotate));				
	}

	// The fields are written and notify is called while holding the view's monitor. Calling notify
	// outside a synchronized block on that object would throw IllegalMonitorStateException.
	// renderCount is not used.
	public void requestRender(int renderCount, long time)
	{
		if(mFeView != null)
		{
			synchronized(mFeView)
			{
				mFeView.mRenderTime = time;
				mFeView.mTrigNotify = 2;
				mFeView.notify();			
			}			
		}
	}
	// This method and the SC delegates below, except dispatchSetBoolValue, dereference mCloverSC
	// without a check. They need the SC mode, where createView set it. getInfoTilesSC always
	// returns true.
	public boolean getInfoTilesSC(int[] infos)
	{
		mCloverSC.getInfoTilesSC(infos);
		return true;
	}
	public boolean getBitmapTilesSC(Bitmap[] bitmaps)
	{
		return mCloverSC.getBitmapTilesSC(bitmaps);
	}
	public void invalidateTiles(int[] tilelocs)
	{
		mCloverSC.invalidateTiles(tilelocs);
	}
	public void useSpareBitmapTile(int x, int y)
	{
		mCloverSC.useSpareBitmapTile(x, y);
	}
	public void dispatchTimeResInfo(float[] timeResInfos)
	{
		mCloverSC.dispatchTimeResInfo(timeResInfos);
	}
	public void dispatchTouchDeviceAbility(int[] intAbility, float[] fltAbility)
	{
		mCloverSC.dispatchTouchDeviceAbility(intAbility, fltAbility);
	}
	public void dispatchCloverBenchResult(float[] result)
	{
		mCloverSC.dispatchCloverBenchResult(result);
	}
	public void dispatchSetBoolValue(String label, boolean value)
	{
		if(mCloverSC != null)
			mCloverSC.dispatchSetBoolValue(label, value);
		
		// The "HighScanRateMode" label is also applied to the touch manager, in either mode.
		if(label.equals("HighScanRateMode") == true)
			mTouchEvent.mHighScanRate = value;
	}
	public void dispatchSetIntValue(String label, int value)
	{
		mCloverSC.dispatchSetIntValue(label, value);
	}
	public void setBackGroundColor(int color)
	{
		mCloverSC.setBackGroundColor(color);
	}
	

	// File access access.
	// File access dispatcher.
	public String getBodyAppPath()
	{
		// The instance methods here forward to mFileAccess and the static ones to FileAccess's
		// static methods. Results, including failure values, are returned unchanged.
		return mFileAccess.getBodyAppPath();
	}
	public static ByteBuffer readFileFullPath(String fullPath)
	{
		return FileAccess.readFileFullPath(fullPath);
	}
	public static int writeFileFullPath(String fullPath, ByteBuffer buff)
	{
		return FileAccess.writeFileFullPath(fullPath, buff);
	}
	public static boolean renameOverFileFullPath(String targetPath, String targetFName, String sourceFName, boolean deleteBackup)
	{
		return FileAccess.renameOverFileFullPath(targetPath, targetFName, sourceFName, deleteBackup);
	}
	public ByteBuffer readLocalFile(String fname)
	{
		return mFileAccess.readLocalFile(fname);
	}
	public int writeLocalFile(String fname, ByteBuffer buff)
	{
		return mFileAccess.writeLocalFile(fname, buff);
	}
	public static boolean createFolderFullPath(String tgtFPath)
	{
		return FileAccess.createFolderFullPath(tgtFPath);
	}
	public static boolean deleteFileFullPath(String tgtFPath)
	{
		return FileAccess.deleteFileFullPath(tgtFPath);
	}
	public static boolean copyFileFullPath(String tgtFPath, String srcFPath)
	{
		return FileAccess.copyFileFullPath(tgtFPath, srcFPath);
	}
	public static int[] checkExistFilesFullPath(String tgtFolder, String baseName, int column, String ext)
	{
		return FileAccess.checkExistFilesFullPath(tgtFolder, baseName, column, ext);
	}
	public static String[] enumExistFiles(String tgtFolder, String fileNameFilter)
	{
		return FileAccess.enumExistFiles(tgtFolder, fileNameFilter);
	}
	public ByteBuffer readSystemInfo()
	{
		return mFileAccess.readSystemInfo();
	}
	public int writeSystemInfo(ByteBuffer buff)
	{
		return mFileAccess.writeSystemInfo(buff);
	}
	public boolean checkExistPackageLocalFile(String packname, String fname)
	{
		return mFileAccess.checkExistPackageLocalFile(packname, fname);
	}
	public ByteBuffer readPackageLocalFile(String packname, String fname)
	{
		return mFileAccess.readPackageLocalFile(packname, fname);
	}
	public boolean copyFileFromPackageLocalFile(String tgtFPath, String packname, String fname)
	{
		return mFileAccess.copyFileFromPackageLocalFile(tgtFPath, packname, fname);
	}

	

	/** Intent access. **/
	public void dispatchOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards the Activity result to IntentCall. The other intent methods only forward to
		// their IntentCall counterparts.
		mIntent.dispatchOnActivityResult(requestCode, resultCode, data);
	}
	public void intentSendImage(String imagePath, String mimeType)
	{
		mIntent.intentSendImage(imagePath, mimeType);
	}
	public void intentCamera()
	{
		mIntent.intentCamera();
	}
	public void intentImage()
	{
		mIntent.intentImage();
	}
	public void intentImagePSD()
	{
		mIntent.intentImagePSD();
	}
	
	
	/** Text access. **/
	public void dispBootMessage(int oldVersion, boolean isPaintVersion, Class clzLayout, Class clzId, Class clzString)
	{
		// oldVersion 0 is treated as one below the current version code. For example, with
		// mVersionCode 12500 the start is 12499, so only table entries from 12500 up are shown.
		int startVersion = oldVersion;
		if(oldVersion == 0)
			startVersion = mVersionCode - 1;
				
		String dispString = "";
		final int[] bootMessages = (UtilityConf.LINK_ONLY_SC_LIB == true) ? mBootMessagesSC : mBootMessages;
		final int bootMessagesLength = bootMessages.length;
		for(int i = 0 ; i < bootMessagesLength; i++)
		{
			final int n = bootMessages[i];
			if(startVersion < n)
			{
				// The field name uses the code padded to at least four digits: 12500 gives
				// "B12500" and 0 gives "B0000". A missing resource returns null and is skipped.
				String getstr = mResAccess.getStringResourceByFieldName(clzString, String.format("B%04d", n));
				if(getstr != null)
					dispString += getstr + "\n";
			}
		}
		
		// Open dialog-box(SC).
		if((oldVersion == 0) && (mCloverSC != null))
		{
			// The SC help dialog opens only when oldVersion is 0 and the SC view exists.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mCloverSC.openCloverHelpInfoDialog();
				}
			});
		}		
		
		// Donation notice, only outside the SC-only build.
		if((UtilityConf.LINK_ONLY_SC_LIB == false) && (oldVersion < 11900) && (EXIST_DONATION == false))
		{
			// Shown only when the build is not SC-only, oldVersion is below 11900 and
			// EXIST_DONATION is false.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mDialog.openCloverSCCMDialog();
				}
			});
		}

		// Paint version notice.
		if((isPaintVersion == true) && (oldVersion <= 12000))
		{
			// Shown for the paint version when oldVersion is at most 12000, so oldVersion 0 also
			// qualifies.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mDialog.openCBSv2Dialog();
				}
			});
		}

		// Boot message dialog.
		if(dispString.length() != 0)
		{
			// Posted only when at least one message was found. The text and resource classes are
			// copied into the Runnable before it is queued.
			mHandler.post(new Runnable()
			{
				String mBootMsg;
				Class mClzLayout;
				Class mClzId;
				
				@Override
				public void run()
				{
					dispBootMessageInternal(mBootMsg, mClzLayout, mClzId);
				}

				public Runnable setParam(String bootMsg, Class clzLayout, Class clzId)
				{
					mBootMsg = bootMsg;
					mClzLayout = clzLayout;
					mClzId = clzId;
					return this;
				}
			}.setParam(dispString, clzLayout, clzId));				
		}
	}
	void dispBootMessageInternal(String bootMsg, Class clzLayout, Class clzId)
	{
		LayoutInflater li = LayoutInflater.from(mActivity);
		// The layout and the edit box are looked up by name in the resource classes passed in, not
		// in the ones stored by the constructor.
		View bootview = li.inflate(ResAccess.getResourceId("dispbootmessage", clzLayout), null);

		// ダイアログ内編集ボックス直接設定.
		EditText edit = (EditText)bootview.findViewById(ResAccess.getResourceId("dispBootMsg", clzId));
		edit.setText(bootMsg);				

		// ダイアログ.
		new AlertDialog.Builder(mActivity)
		   .setTitle("Clover News")
		   .setView(bootview)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener()
		   {
			   // The empty handler leaves the button to AlertDialog's default behaviour, which
			   // dismisses the dialog.
			   public void onClick(DialogInterface dialog, int whichButton){}
		   })
		   .show();	
	}

	public void dispToast(String text, boolean isLong)
	{
		// Posting lets callers on any thread request a toast, since the Toast is created and shown
		// on the handler's thread.
		mHandler.post(new Runnable()
		{
			String mText;
			boolean mIsLong;
				
			@Override
			public void run()
			{
				dispToastInternal(mText, mIsLong);
			}

			public Runnable setParam(String text, boolean isLong)
			{
				this.mText = text;
				this.mIsLong = isLong;
				return this;
			}
		}.setParam(text, isLong));		
	}
	void dispToastInternal(String text, boolean isLong)
	{
		Toast.makeText(mActivity, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	
	// Resource access.
	public ResAccess.FontBitmap createFont(float size)
	{
		// The resource methods forward to mResAccess and return its results unchanged.
		return mResAccess.createFont(size);
	}
	public void transStringResources(Class clazz)
	{
		mResAccess.transStringResources(clazz);
	}
	public ByteBuffer loadResourceRawData(String name, Class clazz)
	{
		return mResAccess.loadResourceRawData(name, clazz);
	}
	public Bitmap loadResourceBitmap(String name, Class clazz)
	{
		return mResAccess.loadResourceBitmap(name, clazz);
	}
	
	// Character code conversion.
	public String convSJIStoUTF8(ByteBuffer text)
	{
		String result = null;
		try
		{
			// Consumes every remaining byte, so the input buffer's position ends at its limit.
			// Returns null if the MS932 charset is unsupported.
			byte[] chs = new byte[text.remaining()];
			text.get(chs);
			result = new String(chs, "MS932");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	public ByteBuffer convUTF8toSJIS(String text)
	{
		ByteBuffer result = null;
		try 
		{
		   byte[] chs = text.getBytes("MS932");
		   // A direct buffer sized to the encoded byte count. It is returned without flip, so its
		   // position stays at the end of the data.
		   result = ByteBuffer.allocateDirect(chs.length);
		   result.put(chs);
		}
		catch(UnsupportedEncodingException e)
		{
		   e.printStackTrace();
		}
		return result;
	}
	
	
	/** Billing API **/
    private class PurchaseListener implements CloverPurchase.IListener
    {
    	public void onDefinitionSupported()
    	{
    		// Reports both purchase type flags to native code. This relies on mPurchase, which is
    		// assigned right after this listener is created in dispatchOnCreate.
    		FeJniMain.onPurchaseDefinitionSupported(mPurchase.validIAPTypeInApp(), mPurchase.validIAPTypeSubScription());
    	}
    }
}
