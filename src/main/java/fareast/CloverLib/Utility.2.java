/*
 * Bridges an Android activity to native code reached through FeJniMainContext, keeping the
 * dialogs, input hooks and sensor state that the native side drives. Dialogs are built from
 * resources looked up by name through the mClz* class objects, and HTML help text is loaded from
 * raw resources into WebViews. Button choices are passed back as small integer codes. The public
 * dialog openers post to mHandler, which then runs the Internal builder. Lifecycle calls are
 * ordered: dispatchOnResume registers sensors, dispatchOnPause unregisters them, and
 * dispatchOnDestroy releases the view, service, native and purchase state before nulling
 * mActivity.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import fareast.CloverLib.purchase.CloverPurchase;
import fareast.CloverPlugJaja.IJajaService;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements SensorEventListener so dispatchOnResume can register this object directly with
 * mSensorManager; readings are forwarded through onSensorChanged.
 */
public class Utility implements SensorEventListener {

	/**
	 * Gates the Log.v tracing in dispatchOnDestroy; while false, those log calls are skipped.
	 */
	static boolean	DEBUG = false;

	/**
	 * Passed as the second argument to getResourceId, loadResourceRawData and
	 * getStringResourceByFieldName, so a name such as "helpinfo" is resolved within the matching
	 * resource group (raw, string, id or layout).
	 */
	public Class	mClzRaw;
	public Class	mClzString;
	public Class	mClzId;
	public Class	mClzLayout;

	public FeSurfaceView	mFeView;

	private boolean	mJajaInitialized;
	private IJajaService	mJajaService;

	Dialog	mMainMenuDialog;
	CloverPurchase	mPurchase;
	TilesSC	mTilesSC;

	/**
	 * Selects the cursor shift in dispCursorModX/Y: 1 and 2 add a 32-dip horizontal shift in
	 * opposite directions, and any other value applies only the stored offsets.
	 */
	int		mPenSlideMode = 0;
	int		mDispCursorOffsetX = 0;
	int		mDispCursorOffsetY = 0;

	boolean	mIsUseSCGuide = false;
	boolean	mIsUseSCCursor = false;
	boolean	mIsUseSCDelay = false;
	boolean	mIsUseSCEraser = false;
	boolean	mIsUseSCInfo = false;
	boolean	mNoUseSCGuide = false;
	boolean	mNoUseSCCursor = false;
	boolean	mNoUseSCDelay = false;
	boolean	mNoUseSCEraser = false;
	boolean	mNoUseSCInfo = false;
	SaveCursorMode	mSaveCursorMode = null;

	/**
	 * A LinkedHashMap keeps entries in insertion order; dispatchOnDestroy clears it.
	 */
	HashMap<Integer, FontImage>	mBitmapPool = new LinkedHashMap<>();

	Activity	mActivity;
	Handler		mHandler;

	/**
	 * Subtracts the stored X offset, then shifts by 32 dip per mPenSlideMode. Example: with x=200,
	 * offset 10 and mDIPpix 2.0, mode 1 gives 200-10-64=126 and mode 2 gives 200-10+64=254. The
	 * int cast truncates the float result toward zero.
	 */
	int dispCursorModX(int x)
	{
		switch (mPenSlideMode) {
		case 1: x = (int)(x - mDispCursorOffsetX - 32.0f * mDIPpix); break;
		case 2: x = (int)(x - mDispCursorOffsetX + 32.0f * mDIPpix); break;
		default:x -= mDispCursorOffsetX; break;
		}
		return x;
	}

	/**
	 * Unlike X, modes 1 and 2 both move the point up by 16 dip. Example: y=300, offset 0, mDIPpix
	 * 1.5 gives 300-24=276 in either mode.
	 */
	int dispCursorModY(int y)
	{
		switch (mPenSlideMode) {
		case 1: y = (int)(y - mDispCursorOffsetY - (32.0f / 2) * mDIPpix); break;
		case 2: y = (int)(y - mDispCursorOffsetY - (32.0f / 2) * mDIPpix); break;
		default:y -= mDispCursorOffsetY; break;
		}
		return y;
	}

	public void setDispCursorOffset(int x, int y)
	{
		mDispCursorOffsetX = x;
		mDispCursorOffsetY = y;
	}

	/**
	 * Returns true only while no SaveCursorMode is active. The handlers that start a timed run or
	 * the bench assign a new one, which blocks this menu until something resets the field.
	 */
	boolean isEnableOpenMenuCloverSC()
	{
		return mSaveCursorMode == null;
	}

	/**
	 * Resets all ten use/no-use flags on the Java side before notifying native code, so both sides
	 * start a new run from cleared state.
	 */
	void	clearTimeResBuffer()
	{
		mIsUseSCCursor = false;
		mNoUseSCCursor = false;
		mIsUseSCDelay = false;
		mNoUseSCDelay = false;
		mIsUseSCEraser = false;
		mNoUseSCEraser = false;
		mIsUseSCGuide = false;
		mNoUseSCGuide = false;
		mIsUseSCInfo = false;
		mNoUseSCInfo = false;
		FeJniMainContext.onClearTimeResBuffer();
	}

//////////////////////////////////////////////////////////////////////////////
// for TimeRes
//////////////////////////////////////////////////////////////////////////////

	Dialog	mTimeResWhenDispOffDialog;
	boolean	mIsStartFromWhenDispOff;

	/**
	 * Both buttons run the same steps and differ only in the 10 or 30 passed to onGetTimeResInfo.
	 * The handlers cancel mMainMenuDialog without a null check, so this dialog is expected to open
	 * from the main menu while that dialog is still set.
	 */
	void	openTimeResWhenDispOffDialog()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("timereswhendispoff", mClzLayout), null);

		Button	Run10Sec = (Button)
				_dialogView.findViewById(getResourceId("Run10SecTimeRes", mClzId));
		Button	Run30Sec = (Button)
				_dialogView.findViewById(getResourceId("Run30SecTimeRes", mClzId));

		Run10Sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMainMenuDialog.cancel();
				mMainMenuDialog = null;
				mTimeResWhenDispOffDialog.cancel();
				mTimeResWhenDispOffDialog = null;
				// The flag, the new SaveCursorMode and the cleared buffers are all set before the
				// native request, so the run starts with fresh Java state.
				mIsStartFromWhenDispOff = true;
				mSaveCursorMode = new SaveCursorMode();
				clearTimeResBuffer();
				FeJniMainContext.onGetTimeResInfo(10);
			}
		});
		Run30Sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMainMenuDialog.cancel();
				mMainMenuDialog = null;
				mTimeResWhenDispOffDialog.cancel();
				mTimeResWhenDispOffDialog = null;
				mIsStartFromWhenDispOff = true;
				mSaveCursorMode = new SaveCursorMode();
				clearTimeResBuffer();
				FeJniMainContext.onGetTimeResInfo(30);
			}
		});

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null);
		// The reference is kept so the button handlers above can cancel this dialog and clear the
		// field.
		mTimeResWhenDispOffDialog = _builder.show();
	}

	/**
	 * Picks the help page from the UtilityConf flags, checking the bench flag first. If neither
	 * flag is set, or no data loads, bbuf stays null and the dialog still opens with an empty
	 * WebView.
	 */
	void	openCloverHelpInfoDialog()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("helpinfo", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			if (UtilityConf.IS_SC_BENCH) {
				bbuf = loadResourceRawData("helpinfobench", mClzRaw);
			} else if (UtilityConf.IS_SC_DONATE) {
				bbuf = loadResourceRawData("helpinfodonate", mClzRaw);
			}
			if (bbuf != null) {
				// Copies bytes 0 to limit-1 with absolute get calls, so the copy ignores the
				// buffer's current position and leaves it unchanged.
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null);
		_builder.show();
	}

	/**
	 * Follows the same load-and-show steps as the help dialog, using the fixed "cbsv2" raw
	 * resource in the shared "helpinfo" layout.
	 */
	void	openCBSv2Dialog()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("helpinfo", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			bbuf = loadResourceRawData("cbsv2", mClzRaw);
			if (bbuf != null) {
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null);
		_builder.show();
	}

	/**
	 * Follows the same steps again, with the "cloversccm" raw resource.
	 */
	void	openCloverSCCMDialog()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("helpinfo", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			bbuf = loadResourceRawData("cloversccm", mClzRaw);
			if (bbuf != null) {
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null);
		_builder.show();
	}

//////////////////////////////////////////////////////////////////////////////
// for MainMenu
//////////////////////////////////////////////////////////////////////////////

	public void	openAboutBrushExportDialog()
	{
		// Posting makes the dialog build on mHandler's thread, so callers on any thread can
		// request it.
		mHandler.post(new Runnable() {
			@Override
			public void	run()
			{ openAboutBrushExportDialogInternal(); }
		});
	}
	void	openAboutBrushExportDialogInternal()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("aboutbrushexport", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		// The checkbox state is read only when a button is clicked, not when the dialog opens.
		CheckBox	notShowNextTime =
			(CheckBox)_dialogView.findViewById(getResourceId("notShowNextTime", mClzId));

		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			bbuf = loadResourceRawData("brushexport", mClzRaw);
			if (bbuf != null) {
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setPositiveButton(getResourceId("dialog_Accept", mClzString),
							   new DialogInterface.OnClickListener() {
				// setShow stores the checkbox in the listener and returns the listener itself, so
				// the listener can be configured inline in the builder chain. Accept reports 0,
				// and the second argument is 1 when the box is checked.
				CheckBox	mNotShowNextTime;
				public DialogInterface.OnClickListener setShow(CheckBox notShowCBox)
				{ mNotShowNextTime = notShowCBox; return(this); }
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMainContext.onCloseAboutBrushExportDialog(
										0, mNotShowNextTime.isChecked() ? 1 : 0);
				} }.setShow(notShowNextTime)
			)
			.setNegativeButton(getResourceId("dialog_Cancel", mClzString),
							   new DialogInterface.OnClickListener() {
				CheckBox	mNotShowNextTime;
				public DialogInterface.OnClickListener setShow(CheckBox notShowCBox)
				{ mNotShowNextTime = notShowCBox; return(this); }
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel reports 1 with the same checkbox encoding. Dismissing the dialog
					// without pressing a button sends no callback.
					FeJniMainContext.onCloseAboutBrushExportDialog(
										1, mNotShowNextTime.isChecked() ? 1 : 0);
				} }.setShow(notShowNextTime)
			);
		_builder.show();
	}

	public void	openAboutPurchaseEfTDialog()
	{
		mHandler.post(new Runnable() {
			@Override
			public void	run()
			{ openAboutPurchaseEfTDialogInternal(); }
		});
	}
	/**
	 * Reports 0 to native code for Purchase and 1 for Cancel.
	 */
	void	openAboutPurchaseEfTDialogInternal()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("aboutpurchaseeft", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			bbuf = loadResourceRawData("purchaseeft", mClzRaw);
			if (bbuf != null) {
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setPositiveButton(getResourceId("dialog_Purchase", mClzString),
							   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMainContext.onCloseAboutPurchaseEfTDialog(0);
				} }
			)
			.setNegativeButton(getResourceId("dialog_Cancel", mClzString),
							   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMainContext.onCloseAboutPurchaseEfTDialog(1);
				} }
			);
		_builder.show();
	}

	public void	openAboutLimitLicenseEfTDialog()
	{
		mHandler.post(new Runnable() {
			@Override
			public void	run()
			{ openAboutLimitLicenseEfTDialogInternal(); }
		});
	}
	/**
	 * Reuses the purchase layout and text. It differs only in the positive label ("dialog_TryOut")
	 * and in which native close callback receives the 0 or 1 code.
	 */
	void	openAboutLimitLicenseEfTDialogInternal()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("aboutpurchaseeft", mClzLayout), null);

		WebView	dispHelpInfo =
			(WebView)_dialogView.findViewById(getResourceId("dispHelpInfo", mClzId));
		try {
			String	data = null;
			ByteBuffer	bbuf = null;
			bbuf = loadResourceRawData("purchaseeft", mClzRaw);
			if (bbuf != null) {
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int ii = 0; ii < readOnly.limit(); ii++) {
					buff[ii] = readOnly.get(ii);
				}
				data = new String(buff, "UTF-8");
			}
			if (data != null) {
				dispHelpInfo.loadData(
					data,
					"text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setPositiveButton(getResourceId("dialog_TryOut", mClzString),
							   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMainContext.onCloseAboutLimitLicenseEfTDialog(0);
				} }
			)
			.setNegativeButton(getResourceId("dialog_Cancel", mClzString),
							   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMainContext.onCloseAboutLimitLicenseEfTDialog(1);
				} }
			);
		_builder.show();
	}

	/**
	 * Delegates to mPurchase, which dispatchOnDestroy sets to null, so this and
	 * restoreTransactions are for use before destroy.
	 */
	public void	requestPurchaseManagedItem(String idtext)
	{
		mPurchase.requestPurchaseManagedItem(idtext);
	}
	public void	restoreTransactions()
	{
		mPurchase.restoreTransactions();
	}

	void	openCloverBenchDialog()
	{
		LayoutInflater	_inflate = LayoutInflater.from(mActivity);
		View	_dialogView = _inflate.inflate(getResourceId("cloverbench", mClzLayout), null);

		EditText dispDesc =
			(EditText)_dialogView.findViewById(getResourceId("dispCloverBenchDesc", mClzId));
		// The description text comes from a string resource looked up by field name through
		// mClzString, rather than from a layout attribute.
		dispDesc.setText(getStringResourceByFieldName(mClzString, "cloverbench_Desc"));

		AlertDialog.Builder	_builder = new AlertDialog.Builder(mActivity)
			.setView(_dialogView)
			.setPositiveButton(getResourceId("dialog_RunCloverBench", mClzString),
							   new DialogInterface.OnClickListener() {
				// Closing the main menu and setting SaveCursorMode before starting the bench makes
				// isEnableOpenMenuCloverSC return false while the bench runs. mMainMenuDialog must
				// be non-null here.
				public void onClick(DialogInterface dialog, int which)
				{
					mMainMenuDialog.cancel();
					mMainMenuDialog = null;
					mSaveCursorMode = new SaveCursorMode();
					FeJniMainContext.onRunCloverBench();
				} }
			)
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null);
		_builder.show();
	}

	/**
	 * Backs a dynamic proxy for View.OnHoverListener. The interface method receives the View first
	 * and the MotionEvent second, hence args[1]. The touch dispatcher's result is returned as the
	 * listener's result.
	 */
	class HoverInvocationHandler implements InvocationHandler {
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			MotionEvent ev = (MotionEvent)args[1];
			return dispatchOnTouchEvent( ev );
		}
	}
	/**
	 * Does the same for View.OnGenericMotionListener, which takes the same (View, MotionEvent)
	 * arguments.
	 */
	class GenericMotionInvocationHandler implements InvocationHandler {
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			MotionEvent ev = (MotionEvent)args[1];
			return dispatchOnTouchEvent( ev );
		}
	}
	/**
	 * Filled once, from the class of the first view passed to getReflectMethods; later calls reuse
	 * these cached Method objects.
	 */
	Method[]	mViewMethods = null;
	Method		mMtSetOnGenericMotionListener = null;
	Method		mMtSetOnHoverListener = null;
	Method		mMtSetSystemUiVisibility = null;
	/**
	 * Finds the setters by name rather than by direct call, so a platform whose View lacks them
	 * leaves the field null and the hook is skipped. The listeners are built as Proxy instances of
	 * classes loaded by name.
	 */
	void getReflectMethods(View view)
	{
		if (mViewMethods == null) {
			Class<?> clzEvent = view.getClass();
			mViewMethods = clzEvent.getMethods();
			for (Method mt : mViewMethods) {
				if( mt.getName().compareTo("setOnGenericMotionListener") == 0 ) {
					mMtSetOnGenericMotionListener = mt;
				}
				if( mt.getName().compareTo("setOnHoverListener") == 0 ) {
					mMtSetOnHoverListener = mt;
				}
				if( mt.getName().compareTo("setSystemUiVisibility") == 0 ) {
					mMtSetSystemUiVisibility = mt;
				}
			}
		}

		if (mMtSetOnGenericMotionListener != null) try {
			Class<?> clazz = Class.forName("android.view.View$OnGenericMotionListener");
			InvocationHandler handler = new GenericMotionInvocationHandler();
			Object obj = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, handler);
			mMtSetOnGenericMotionListener.invoke(view, obj);
		} catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
		{
		}
		if (mMtSetOnHoverListener != null) try {
			Class<?> clazz = Class.forName("android.view.View$OnHoverListener");
			InvocationHandler handler = new HoverInvocationHandler();
			Object obj = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, handler);
			mMtSetOnHoverListener.invoke(view, obj);
		} catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
		{
		}
	}

//////////////////////////////////////////////////////////////////////////////
// Activity - Java(JNI) Event
//////////////////////////////////////////////////////////////////////////////

	SensorManager mSensorManager;
	/**
	 * Record which sensor types were registered, so dispatchOnPause unregisters only when at least
	 * one is active.
	 */
	boolean		mUseOriSensor = false;
	boolean		mUseMagSensor = false;
	boolean		mUseAccSensor = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		dispatchOnSensorChanged( event );
	}

//////////////////////////////////////////////////////////////////////////////
// args : class variable
//////////////////////////////////////////////////////////////////////////////

	View	mView;

	public void dispatchOnResume()
	{
		// Every sensor of each of the three types is registered, not just the first one found.
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				mUseOriSensor = true;
			}
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				mUseMagSensor = true;
			}
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				mUseAccSensor = true;
			}
		}
		// When no accelerometer was registered, native code is told once, with false and zero
		// values, that no readings will come.
		if( !mUseAccSensor ){
			FeJniMainContext.onSensorEvent( false, 0, 0, 0 );
		}
		
	}

	public void dispatchOnPause()
	{
		if( mUseOriSensor || mUseMagSensor || mUseAccSensor ) {
			// One unregisterListener(this) call removes all of this object's registrations, after
			// which the flags are reset for the next resume.
			mSensorManager.unregisterListener(this);
			mUseOriSensor = false;
			mUseMagSensor = false;
			mUseAccSensor = false;
		}
	}

	/**
	 * The density scale that multiplies the 32-dip constants. Until it is assigned it is 0, so
	 * modes 1 and 2 add no shift.
	 */
	float	mDIPpix;

	/**
	 * Tears down in a fixed order. The surface is forced through its destroy path if still live,
	 * then the tile worker and overlay view are released, the service is detached, and the native
	 * context and renderer are destroyed. Pooled bitmaps are cleared before onFinished. mActivity
	 * is nulled last because earlier steps use it for getSystemService and unbindService.
	 */
	public void dispatchOnDestroy()
	{
		if (DEBUG) Log.v("Utility", "\u2193dispatchOnDestroy");

		if (mFeView != null && !mFeView.mIsSurfaceDestroyed) {
			if (DEBUG) Log.v("Utility", "\u25C7 force surfaceDestroyed");
			mFeView.dispatchSurfaceDestroy();
		}

		if (mTilesSC != null)
			mTilesSC.terminate();
		if (mTouchInfoView != null) {
			((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).removeView(mTouchInfoView);
			mTouchInfoView = null;
		}
		mView = null;

		if (!UtilityConf.USE_SC_VIEW) {
			// The callback is unregistered before unbinding. A RemoteException is ignored so the
			// unbind still runs.
			if (mJajaService != null) try {
				mJajaService.unregisterCallback(mJajaCallback);
			} catch (RemoteException e) {}
			if (mJajaInitialized)
				mActivity.unbindService(mJajaServiceConnection);
		}

		if (DEBUG) Log.v("Utility", "\u2193onDestroy()");
		FeJniMainContext.onDestroy(this);
		if (DEBUG) Log.v("Utility", "\u2191onDestroy()");
		FeJniGlRender.onDestroy();
		mBitmapPool.clear();
		if (DEBUG) Log.v("Utility", "\u25C7 onFinished()");
		FeJniMainContext.onFinished();
		// After this, mPurchase and mActivity are null, so the object is not meant to be used
		// again.
		mPurchase.byDestroy();
		mPurchase = null;
		if (DEBUG) Log.v("Utility", "\u2191dispatchOnDestroy");
		mActivity = null;
	}
}
