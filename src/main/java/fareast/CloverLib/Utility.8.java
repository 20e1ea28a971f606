/*
 * Renders glyphs into pooled 256x256 bitmaps for native text, paints a solid-color surface, shows
 * an overlay of recent touch samples, builds HTML table rows, loads bitmaps by resource field
 * name, and turns sensor readings into native callbacks. FontBitmap draws glyphs into FontImage
 * entries kept in mBitmapPool, keyed by the caller's bitmap id. The two invocation handlers pass
 * the MotionEvent to dispatchOnTouchEvent. TouchInfoDoc keeps a ten-slot ring of touch samples,
 * and TouchInfoView draws it from newest to oldest. SaveCursorMode clears the cursor, delay and
 * overlay state, and its reset puts them back. dispatchOnSensorChanged caches the latest
 * accelerometer and magnetic vectors and forwards raw and derived orientation to FeJniMainContext.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import fareast.CloverLib.purchase.CloverPurchase;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Utility implements SensorEventListener {
	boolean mUseOriSensor = false;
	boolean mUseMagSensor = false;
	boolean mUseAccSensor = false;
	boolean mDelayGuide = true;
	boolean mCloverSCCursor = false;
	boolean mCloverSCDelay = false;
	boolean mCloverSCEraser = true;
	int	nMagneticCount;
	int	nAcceleometerCount;
	TilesSC mTilesSC;
	TouchInfoView mTouchInfoView;
	TouchInfoDoc mTouchInfoDoc;
	/**
	 * Declared as a HashMap but built as a LinkedHashMap, so iterating it follows the order in
	 * which bitmap ids were first added.
	 */
	HashMap<Integer, FontImage> mBitmapPool = new LinkedHashMap<Integer, FontImage>();
	float[] accelerometerValues;
	float[] magneticValues;
	/**
	 * inR and outR receive rotation matrices and orientationValues receives three angles;
	 * dispatchOnSensorChanged writes into them, so they must be allocated before fused sensor
	 * events arrive.
	 */
	float[] inR;
	float[] outR;
	float[] I;
	float[] orientationValues;
	/**
	 * Passed to getStringResourceByFieldName with field names, so it must be the class whose
	 * static fields hold the string resource ids.
	 */
	public Class mClzString;

	Activity mActivity;
	CloverPurchase mPurchase;
	
	/**
	 * One bitmap's request: mAllocChars holds groups of four shorts, and allocCache fills in
	 * mBitmap and each glyph width.
	 */
	public static class AllocFontCharsPacket {
		short [] mAllocChars;
		Bitmap mBitmap;
		int mBitmapId;
	};
	public class FontBitmap {
		Paint.FontMetrics mMetrics;
		Paint mPaint = new Paint();
		Paint mPaintBack = new Paint();
		int mItemSize;
		
		public Paint.FontMetrics getFontMetrics() { return mMetrics; }

		public FontBitmap(float iTextSize) {
			mPaintBack.setColor(Color.BLACK);
			mPaint.setTextSize(iTextSize);
			mPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(Color.WHITE);
			mMetrics = mPaint.getFontMetrics();
			// Square cell side used for each glyph, with 4 pixels of padding; for example ascent
			// -20.5 and descent 5.2 give ceil(25.7) + 4 = 30.
			mItemSize = (int) Math.ceil(mMetrics.descent - mMetrics.ascent) + 4;
		}
	
		// Each entry holds four shorts: character code, x, y, and the measured width written back.
		public void allocCache(AllocFontCharsPacket[] iAllocChars) {
			for(AllocFontCharsPacket chars:iAllocChars) {
				FontImage bitmap = mBitmapPool.get(chars.mBitmapId);
				if(bitmap == null) {
					// RGB_565 has no alpha channel, so glyphs are stored as white-on-black
					// coverage rather than transparency.
					Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
					bitmap = new FontImage(bmp, new Canvas(bmp));
					mBitmapPool.put(chars.mBitmapId, bitmap);
				}
				chars.mBitmap = bitmap.mBitmap;
				// Steps by four over code, x, y and width, so the array length must be a multiple
				// of four or the reads run past its end.
				for(int i=0;i<chars.mAllocChars.length;i+=4) {
					char code = (char)chars.mAllocChars[i+0];
					int x = chars.mAllocChars[i+1];
					int y = chars.mAllocChars[i+2];
					// Clears the whole cell to black first, so a glyph drawn earlier at the same
					// spot does not show through.
					bitmap.mCanvas.drawRect(x, y, x + mItemSize, y + mItemSize, mPaintBack);
					// Ascent is negative, so y - ascent puts the baseline below the cell's top
					// edge and the tallest glyphs fit inside it.
					bitmap.mCanvas.drawText(Character.toString(code), x, y - mMetrics.ascent, mPaint);
					float lenM = mPaint.measureText(Character.toString(code));
					// The advance width is cut down to a whole short and written back into the
					// packet so the caller can lay out text.
					chars.mAllocChars[i+3] = (short) lenM; 
				}
			}
		}
		
	}
	/**
	 * Pairs a pooled bitmap with the canvas that draws into it, so later requests for the same id
	 * reuse both.
	 */
	static class FontImage {
		Bitmap mBitmap;
		Canvas mCanvas;
		FontImage() {}
		FontImage(Bitmap iBitmap, Canvas iCanvas) {mBitmap = iBitmap; mCanvas = iCanvas;}
	}

	/**
	 * Fills its surface with a single color; once the surface exists, redraws run on a single
	 * background thread.
	 */
	class BaseSC extends SurfaceView implements SurfaceHolder.Callback {
		ScheduledExecutorService mExecutor = null;
		SurfaceHolder mHolder;
		int mColor;
		public void setColor(int color) {
			mColor = color;
			// While no surface exists there is no executor, so the color is only stored and gets
			// painted by surfaceCreated.
			if(mExecutor != null) {
				mExecutor.submit(new Runnable() {
					@Override
					public void run() {
						draw();
					}
				});
			}
		}
		
		public BaseSC(Activity activity, int iWidth, int iHeight) {
			super(activity);
			init();
			mColor = Color.WHITE;
		}
		/**
		 * Registers this view as its own surface callback, which is what gets surfaceCreated and
		 * surfaceDestroyed called.
		 */
		void init() {
			mHolder = getHolder();
			mHolder.addCallback(this);
			setFocusable(true);
			requestFocus();
		}
		
		void draw() {
			Canvas canvas = mHolder.lockCanvas();
			canvas.drawColor(mColor);
			mHolder.unlockCanvasAndPost(canvas);
		}
		@Override
		public void surfaceChanged(SurfaceHolder iHolder, int format,
				int iWidth, int iHeight) {
			
		}
		@Override
		public void surfaceCreated(SurfaceHolder iHolder) {
			// Paints the stored color first, then creates the executor, so any setColor call made
			// before this point is shown here.
			draw();
			mExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mExecutor != null) {
				// Clearing the field sends later setColor calls back to only storing the color
				// until a new surface is created.
				mExecutor.shutdown();
				mExecutor = null;
			}
		}
	}
	/**
	 * Field initializers run before the constructor body, so the saved copies hold the flag values
	 * from before the constructor clears them.
	 */
	class SaveCursorMode {
		boolean mSaveDelayGuide = mDelayGuide;
		boolean mSaveSCCursor   = mCloverSCCursor;
		boolean mSaveSCDelay    = mCloverSCDelay;
		boolean mSaveSCEraser   = mCloverSCEraser;
		/**
		 * Records only whether the overlay existed; the view itself is removed, and reset builds a
		 * new one.
		 */
		boolean mTouchInfo = mTouchInfoView != null;
		
		public SaveCursorMode() {
			mCloverSCCursor = false;
			mCloverSCDelay = false;
			mCloverSCEraser = false;
			mDelayGuide = false;
			// Needs mTilesSC to be set already, or construction throws.
			mTilesSC.getDelayGuide().setVisible(false);
			if(mTouchInfoView != null) {
				WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mTouchInfoView);
				mTouchInfoView = null;
			}
		}
		public void reset() {
			mDelayGuide = mSaveDelayGuide;
			mCloverSCCursor = mSaveSCCursor;
			mCloverSCDelay  = mSaveSCDelay;
			mCloverSCEraser = mSaveSCEraser;
			mTilesSC.getDelayGuide().setVisible(mDelayGuide);
			if(mTouchInfo) {
				// The TouchInfoView constructor adds itself to the window manager, so this alone
				// brings the overlay back.
				mTouchInfoView = new TouchInfoView(mActivity, mTouchInfoDoc);
			}
		}
	}
	class GenericMotionInvocationHandler implements InvocationHandler  {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// Expects the proxied method to pass the MotionEvent as its second argument; the
			// handler's result becomes the proxy call's return value.
			MotionEvent event = (MotionEvent) args[1];
			return dispatchOnTouchEvent(event);
		}
		
	}

	class HoverInvocationHandler implements InvocationHandler  {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			MotionEvent event = (MotionEvent) args[1];
			return dispatchOnTouchEvent(event);
		}
		
	}
	/**
	 * Parallel ten-slot arrays form one ring buffer of touch samples; the single fields hold the
	 * latest summary values shown above the history.
	 */
	class TouchInfoDoc {
		int mAction[] = new int[10];
		int mIndex[] = new int[10];
		long mTime[] = new long[10];
		float mPress[] = new float[10];
		float mTiltS[] = new float[10];
		float mOrieS[] = new float[10];
		int   mBtnA[]  = new int[10];
		float mPosX[]  = new float[10];
		float mPosY[]  = new float[10];

		int   mHistoryIndex = 0;
		int   mHistoryCount = 0;
		
		float mPressure;
		float mSize;
		int   mMeta;
		int   mNPnt;
		int   mBtns;
		float mTilt;
		float mOrientation;
		float mDistance;
		int   mColor = Color.BLACK;
		
		void setColor(int iColor) {
			mColor = iColor;
		}
		void setAction(int iAction, int iIndex, long iTime, float iPress, float iTiltS, float iOrieS, int iBtnA, float iPosX, float iPosY) {
			// The index moves before writing, so mHistoryIndex always points at the newest slot;
			// the first sample lands in slot 1, and the tenth wraps to slot 0.
			++mHistoryIndex;
			if(mHistoryIndex >= 10) {
				mHistoryIndex = 0;
			}
			++mHistoryCount;
			// The count caps at the buffer size, so onDraw never walks more than ten slots.
			if(mHistoryCount > 10) mHistoryCount = 10;

			mAction[mHistoryIndex] = iAction;
			mIndex [mHistoryIndex] = iIndex;
			mTime  [mHistoryIndex] = iTime;
			mPress [mHistoryIndex] = iPress;
			mTiltS [mHistoryIndex] = iTiltS;
			mOrieS [mHistoryIndex] = iOrieS;
			mBtnA  [mHistoryIndex] = iBtnA;
			mPosX  [mHistoryIndex] = iPosX;
			mPosY  [mHistoryIndex] = iPosY;
		}
	}
	class TouchInfoView extends View {
		Paint mPaint = new Paint();
		TouchInfoDoc mDoc;
		public TouchInfoView(Activity iActivity, TouchInfoDoc iTouchInfoDoc) {
			super(iActivity);
			
			mDoc = iTouchInfoDoc;
			int w = 384;
			int h = 320;
			mPaint.setColor(mDoc.mColor);
			WindowManager wm = (WindowManager)iActivity.getSystemService(Context.WINDOW_SERVICE);
			// A 384x320 overlay at the top-left corner; it is neither focusable nor touchable, so
			// touches still reach the activity below.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(w,h, 0, 0,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			wm.addView(this, params);
			
			mFmtAction = getStringResourceByFieldName(mClzString, "touchinfo_FmtAction");
			mFmtMeta   = getStringResourceByFieldName(mClzString, "touchinfo_FmtMeta");
			mFmtNPnt   = getStringResourceByFieldName(mClzString, "touchinfo_FmtNPnt");
			mFmtPress  = getStringResourceByFieldName(mClzString, "touchinfo_FmtPress");
			mFmtBtns   = getStringResourceByFieldName(mClzString, "touchinfo_FmtBtns");
			mFmtBtnA   = getStringResourceByFieldName(mClzString, "touchinfo_FmtBtnA");
			mFmtPos    = getStringResourceByFieldName(mClzString, "touchinfo_FmtPos");
			mFmtTime   = getStringResourceByFieldName(mClzString, "touchinfo_FmtTime");
			mFmtSize      = getStringResourceByFieldName(mClzString, "touchinfo_FmtSize");
			mFmtPressure  = getStringResourceByFieldName(mClzString, "touchinfo_FmtPressure");
			mFmtTilt      = getStringResourceByFieldName(mClzString, "touchinfo_FmtTilt");
			mFmtOrientation = getStringResourceByFieldName(mClzString, "touchinfo_FmtOrientation");
			mFmtDistance    = getStringResourceByFieldName(mClzString, "touchinfo_FmtDistgance");
					
		}
		
		String mFmtAction; 
		String mFmtMeta;   
		String mFmtNPnt;  
		String mFmtPress; 
		String mFmtBtns;   
		String mFmtBtnA;  
		String mFmtPos;    
		String mFmtTime;  
		String mFmtSize;      
		String mFmtPressure;  
		String mFmtTilt;      
		String mFmtOrientation;
		String mFmtDistance;    
		
		String getActionName(int action, int index) {
			String s = "Unknown";
			// ACTION_MASK strips the pointer index bits, so secondary-pointer down and up events
			// match their cases.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				s = "DOWN";
				break;
			case MotionEvent.ACTION_UP:
				s = "UP";
				break;
			case MotionEvent.ACTION_CANCEL:
				s = "CANCEL";
				break;
			case MotionEvent.ACTION_MOVE:
				s = "MOVE";
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				s = "HOVER_MOVE";
				break;
			case MotionEvent.ACTION_HOVER_ENTER:
				s = "HOVER_ENTER";
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				s = "HOVER_EXIT";
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				s = "DOWN(" + Integer.toString(index, 10) + ")";
				break;
			case MotionEvent.ACTION_POINTER_UP:
				s = "UP(" + Integer.toString(index, 10) + ")";
				break;
			}
			return s;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			
			int yline = 0;
			// Nothing is drawn until at least one sample has been recorded.
			if(mDoc.mHistoryCount == 0) return;

			String s;


			s = String.format(mFmtPressure+"%6.4f", mDoc.mPressure);
			// Lines are 15 pixels apart starting at y=20; eight summary lines, a blank, a header
			// and ten history rows reach y = 20 + 19*15 = 305, inside the 320-pixel height.
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			s = String.format(mFmtSize+"%6.4f", mDoc.mSize);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			s = String.format(mFmtMeta+"0x%08x", mDoc.mMeta);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			s = String.format(mFmtNPnt+"%d", mDoc.mNPnt);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			// Secondary and tertiary button bits are each shown as a circle when pressed and a
			// dash when not.
			s = String.format(mFmtBtns+"%s/%s", (mDoc.mBtns & MotionEvent.BUTTON_SECONDARY) != 0 ? "\u25ef" : "\uff0d"
											, (mDoc.mBtns & MotionEvent.BUTTON_TERTIARY) != 0 ? "\u25ef" : "\uff0d");
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			// Converts radians to degrees; for example 0.5236 shows as 30.00.
			s = String.format(mFmtTilt+"%5.2f", mDoc.mTilt * 180 / Math.PI);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			s = String.format(mFmtOrientation+"%5.2f", mDoc.mOrientation * 180 / Math.PI);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			s = String.format(mFmtDistance+"%5.4f", mDoc.mDistance);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			++yline;
			s = String.format("%4s / %-12s / %-5s / %-5s / %-5s /%s/ %s", 
					mFmtTime, mFmtPos, mFmtPress, mFmtTilt, mFmtOrientation, mFmtBtnA, mFmtAction
					);
			canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
			// history is drawn from the newest entry backwards
			int index = mDoc.mHistoryIndex;
			int i = 0;
			while(i<mDoc.mHistoryCount) {
				// Keeps only the last four digits of the timestamp; for example 1234567 shows as
				// 4567.
				s = String.format("%04d(%7.2f,%7.2f) %6.4f %6.2f %6.2f[%c/%c] %s", mDoc.mTime[index] % 10000, 
						mDoc.mPosX[index], mDoc.mPosY[index], mDoc.mPress[index], mDoc.mTiltS[index] * 180 / Math.PI, mDoc.mOrieS[index] * 180 / Math.PI,
						((mDoc.mBtnA[index] & MotionEvent.BUTTON_SECONDARY) != 0) ? 'o' : '-',
						((mDoc.mBtnA[index] & MotionEvent.BUTTON_TERTIARY) != 0) ? 'o' : '-',
						getActionName(mDoc.mAction[index], mDoc.mIndex[index])
						);
				canvas.drawText(s, 20, 20 + yline++ * 15, mPaint);
				--index;
				if(index < 0) index = 9;
				
				++i;
			}
		}
		void setColor(int iColor) {
			mPaint.setColor(iColor);
		}
		
	}

	/**
	 * Builds table markup row by row: beginRow starts a fresh row, addData appends cells, and
	 * endRow adds the finished row to the text.
	 */
	class BuildHtmlTable{
		String mText = "";
		String mTextRow = "";
		public String getText() {
			return mText;
		}
		public void beginRow() {
			mTextRow = "<tr>";
		}
		
		public void endRow() {
			mTextRow += "</tr>";
			mText += mTextRow;
		}
		
		public void addData(String item, int iAlgin) {
			// -1 gives a plain cell, 0 a centered cell and 1 a right-aligned cell.
			switch(iAlgin) {
			case -1: mTextRow += "<td>"; break;
			case 0:  mTextRow += "<td align=\"center\">"; break;
			case 1: mTextRow += "<td align=\"right\">"; break;
			}
			mTextRow += item;
			mTextRow += "</td>";
		}

		public BuildHtmlTable() {}
	}
	
	private class PurchaseListener implements CloverPurchase.IListener {
		@Override
		public void onDefinitionSupported() {
			// Tells native code whether in-app and subscription purchase types are valid once
			// definitions are supported.
			FeJniMainContext.onPurchaseDefinitionSupported(mPurchase.validIAPTypeInApp(), mPurchase.validIAPTypeSubScription());
		}

	}

	/**
	 * Finds a static int field with the given name on the class, such as a generated resource
	 * class, and decodes that resource; it returns null if the field is missing or cannot be read.
	 */
	public Bitmap loadResourceBitmap(String name, Class clazz) {
		Bitmap bitmap = null;
		Field f;
		try {
			f = clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return bitmap;
		}
		int res;
		try {
			// Passing null works only because the field is static.
			res = f.getInt(null);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			return bitmap;
		}
		Resources r = mActivity.getResources();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Turning off scaling keeps the image at its stored pixel size on any screen density.
		opt.inScaled = false;

		bitmap = BitmapFactory.decodeResource(r, res, opt);
		return bitmap;
	}
	public void dispatchOnSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Copies the values so later readings do not overwrite the stored vector; the counters
			// record how many readings of each kind have arrived.
			accelerometerValues = event.values.clone();
			++nAcceleometerCount;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magneticValues = event.values.clone();
			++nMagneticCount;
			break;
		}

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if (mUseOriSensor) {
				FeJniMainContext.onOriEvent(event.values[0], event.values[1], event.values[2]);
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (mUseMagSensor) {
				FeJniMainContext.onMagEvent(event.values[0], event.values[1], event.values[2]);
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (mUseAccSensor) {
				FeJniMainContext.onAccEvent(event.values[0], event.values[1], event.values[2]);
			}
		}

		// With both sensors enabled, orientation is computed only after each has delivered at
		// least one reading.
		if (mUseMagSensor && mUseAccSensor) {
			if (magneticValues != null && accelerometerValues != null) {
				SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues);
				// Maps the device X and Z axes onto the world X and Y axes, the setup for a device
				// held upright, before angles are taken.
				SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, orientationValues);
				// orientationValues holds azimuth, pitch and roll in radians, in that order.
				FeJniMainContext.onSensorEvent(true, orientationValues[0], orientationValues[1], orientationValues[2]);
			}
		} else if (mUseAccSensor) {
			if (accelerometerValues != null) {
				// without a magnetic reading, a fixed field vector is used
				if (magneticValues == null) {
					// After this runs, magneticValues is no longer null, so it runs only once; a
					// real magnetic reading later replaces the fixed vector.
					magneticValues = new float[3];
					magneticValues[0] = 12.0f;
					magneticValues[1] = 21.0f;
					magneticValues[2] = -31.0f;
				}
				SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues);
				SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, orientationValues);
				FeJniMainContext.onSensorEvent(true, orientationValues[0], orientationValues[1], orientationValues[2]);
			}
		}
	}

}
