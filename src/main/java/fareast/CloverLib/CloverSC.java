/*
 * Runs the on-screen side of a touch and stylus measurement tool. It builds a background surface
 * and a tile view, moves pen, delay and eraser cursors on each touch event, and keeps a ten-entry
 * touch history that an optional overlay draws. A Back key release opens the main menu, whose
 * buttons send requests through FeJniMain. Results return through dispatchTimeResInfo,
 * dispatchTouchDeviceAbility and dispatchCloverBenchResult, which build HTML tables into WebView
 * dialogs. While a measurement runs, a SaveCursorMode snapshot hides the display aids and blocks
 * the menu, and the result dispatchers restore them.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class CloverSC {

	/**
	 * Kept so the measurement launchers can cancel the main menu before a run starts; they set it
	 * back to null afterwards.
	 */
	Dialog mMainMenuDialog;
	/**
	 * Kept so the 10 s and 30 s run buttons can close their own dialog before the run starts.
	 */
	Dialog mTimeResWhenDispOffDialog;
	/**
	 * Non-null exactly while the overlay is attached to the window manager. Several places test it
	 * instead of a separate "touch info shown" flag, so attach and null it together.
	 */
	TouchInfoView mTouchInfoView;

	//設定ユーザ値
	int mPenSlideMode = 0;	//ペンスライドモード
	/**
	 * Index chosen in the settings list and read by checkEraserButtonHolding: 0 is the stylus
	 * secondary button, 1 is volume up, 2 is volume down. Any other value never counts as held.
	 */
	int mEraserButton = 0;	//消しゴムボタン
	/**
	 * Index into the four-item prediction list in openSettingDialog. It is only stored here and
	 * forwarded to native code.
	 */
	int mPredFactor = 0;	//予測倍率

	/**
	 * Mirrored onto the TilesSC delay guide's visibility, both directly and by the resync at the
	 * start of notifyOnTouchEvent.
	 */
	boolean mDelayGuide = true;		//タイルの遅れ表示
	boolean mCloverSCCursor = false;	//ペンカーソル表示開始
	boolean mCloverSCDelay = false;		//ディレイ表示開始
	boolean mCloverSCEraser = true;		//消しゴム表示開始
	/**
	 * Only stored and forwarded to native code. No drawing in this class reads it.
	 */
	boolean mCloverSCDotStroke = false;	//点座標補正

	//表示カーソルオフセット
	int mDispCursorOffsetX = 0;
	/**
	 * Subtracted from every cursor position by dispCursorModX and dispCursorModY, before the
	 * slide-mode shift is applied.
	 */
	int mDispCursorOffsetY = 0;

	//音量ボタンの押下状態
	boolean mVolumeUpHolding = false;
	/**
	 * Set and cleared by dispatchKeyEvent. They matter only when mEraserButton is 1 or 2, which
	 * lets a volume key act as the eraser switch.
	 */
	boolean mVolumeDownHolding = false;

	//前回のカーソル位置
	static int mBefX = 0;
	/**
	 * Static, so every instance shares the last touch position. notifyOnTouchEvent draws the delay
	 * cursor here, one event behind the live cursor.
	 */
	static int mBefY = 0;

	//(タイムレゾリューション動作テスト用(START)
	//(目視と書き込みを判断する各表示の利用状態確認用)
	boolean mIsUseSCGuide = false;		//Guide使用
	/**
	 * Paired flags from here down. notifyOnTouchEvent sets one of each pair on every event, so
	 * after a run both being true means the option changed partway through.
	 */
	boolean mIsUseSCCursor = false;		//Cursor使用
	boolean mIsUseSCDelay = false;		//Delay使用
	boolean mIsUseSCEraser = false;		//Eraser使用
	boolean mIsUseSCInfo = false;		//Info使用
	boolean mNoUseSCGuide = false;		//Guide未使用
	boolean mNoUseSCCursor = false;		//Cursor未使用
	boolean mNoUseSCDelay = false;		//Delay未使用
	boolean mNoUseSCEraser = false;		//Eraser未使用
	boolean mNoUseSCInfo = false;		//Info未使用
	//(タイムレゾリューション動作テスト用(END)

	//数値関係
	static final int kDeviceIntAbility   = 5;	//タッチデバイス能力用の整数値(スタイラスまたはフィンガー時)
	/**
	 * Number of float values per device block. dispatchTouchDeviceAbility needs five such blocks,
	 * 50 floats, and 5 ints per block, 25 ints.
	 */
	static final int kDeviceFltAbility   = 10;	//タッチデバイス能力用の実数数値(スタイラスまたはフィンガー時)

	static final int kTouchDeviceMax   = 5;		//対応最大タッチデバイステーブル

	/**
	 * Capacity of the TouchInfoDoc ring buffers. Older entries are overwritten once ten events
	 * have been recorded.
	 */
	static final int kTouchInfoHistorySize = 10;	//タッチ情報の履歴数
	static final int kTouchInfoXOffs       = 20;	//表示位置(X)
	static final int kTouchInfoYOffs       = 20;	//表示位置(Y)
	/**
	 * Row height in pixels. Row n is drawn at y = 20 + 15 × (n − 1), so row 1 sits at 20 and row
	 * 20 at 305.
	 */
	static final int kTouchInfoSpaceY      = 15;	//１行の高さ

	/**
	 * Every table that the result dialogs build is wrapped between kBeginTable and kEndTable.
	 */
	static final String kBeginTable = "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
	static final String kEndTable   = "</table></P>";

	//外部クラス参照
	CoreSystem mCore;
	ResAccess mResAccess;
	BaseSC mBaseSC;
	TilesSC mTilesSC;
	/**
	 * Density scale taken from the core. The cursor slide offsets in dip are multiplied by it.
	 */
	float mDIPpix;

	//タッチ情報の履歴情報格納用
	class TouchInfoDoc {
		/**
		 * These scalar fields hold only the latest event and are overwritten each time. The arrays
		 * below keep the history.
		 */
		public int mMeta;		//Meta情報
		public int mNPnt;		//Point数
		public int mBtns;		//MotionEventのボタン情報

		public float mSize;			//タッチ接触範囲
		public float mPressure;		//圧力値
		public float mTilt;			//傾き
		public float mOrientation;	//方向
		public float mDistance;		//距離

		/**
		 * Ring buffers that share one slot index. Slot mHistoryIndex always holds the newest event
		 * once any event has been recorded.
		 */
		int[]   mAction = new int[kTouchInfoHistorySize];				//アクション
		int[]   mIndex = new int[kTouchInfoHistorySize];				//アクションインデックス
		long[]  mTime = new long[kTouchInfoHistorySize];				//イベント時間
		float[] mPress = new float[kTouchInfoHistorySize];				//圧力値履歴
		float[] mTiltS = new float[kTouchInfoHistorySize];				//傾き履歴
		float[] mOrieS = new float[kTouchInfoHistorySize];				//方向履歴
		int[]   mBtnA = new int[kTouchInfoHistorySize];					//アクション時ボタン情報
		float[] mPosX = new float[kTouchInfoHistorySize];				//イベント位置(X)
		float[] mPosY = new float[kTouchInfoHistorySize];				//イベント位置(Y)

		/**
		 * Starts at 0, but setAction advances it before writing, so the first event lands in slot
		 * 1 and slot 0 is filled only after the index wraps.
		 */
		int mHistoryIndex = 0;		//履歴インデックス
		/**
		 * Saturates at kTouchInfoHistorySize, so onDraw never walks more slots than have been
		 * written.
		 */
		int mHistoryCount = 0;		//履歴登録数

		/**
		 * Read only when a TouchInfoView is created. That is how a re-created overlay gets the
		 * colour chosen while no view existed.
		 */
		public int mColor = Color.BLACK;	//表示色

		public TouchInfoDoc(){
		}

		void setColor(int col){
			mColor = col;
		}

		/**
		 * Advances the ring index with wraparound, then stores one event in every array at that
		 * slot. After 12 calls the index is 12 mod 10 = 2 and the count is 10, so slot 2 holds the
		 * newest event and slot 3 the oldest.
		 */
		void setAction(final int action, final int index, final long time,
				final float pressure, final float tilt, final float orie, final int btns, final float x, final float y){
			// The index is moved before writing so that it names the newest slot, which is where
			// onDraw starts.
			mHistoryIndex++;
			if(mHistoryIndex >= kTouchInfoHistorySize){
				mHistoryIndex = 0;
			}
			// The count stops at capacity, since older slots are then being reused.
			mHistoryCount++;
			if(mHistoryCount > kTouchInfoHistorySize){
				mHistoryCount = kTouchInfoHistorySize;
			}
			mAction[mHistoryIndex] = action;
			mIndex[mHistoryIndex] = index;
			mTime[mHistoryIndex] = time;
			mPress[mHistoryIndex] = pressure;
			mTiltS[mHistoryIndex] = tilt;
			mOrieS[mHistoryIndex] = orie;
			mBtnA[mHistoryIndex] = btns;
			mPosX[mHistoryIndex] = x;
			mPosY[mHistoryIndex] = y;
		}
	}

	//タッチ履歴表示のViewクラス
	class TouchInfoView extends View {
		/**
		 * Takes the doc's colour at construction. Later colour changes come through setColor.
		 */
		Paint mPaint = new Paint();
		TouchInfoDoc mDoc;

		/**
		 * Label prefixes loaded once in the constructor. onDraw appends a number format to each
		 * one.
		 */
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

		/**
		 * Constructing the view also shows it, because it adds itself to the window manager.
		 * Callers hide it by calling removeView and nulling mTouchInfoView, and make a new
		 * instance to show it again.
		 */
		public TouchInfoView(Activity activity, TouchInfoDoc doc) {
			super(activity);

			mDoc = doc;

			// A fixed 384×320 pixel window. The deepest row, 20, is drawn at y = 305, so eight
			// summary rows, a gap row, a header and ten history rows all fit.
			final int w = 384, h = 320;
			mPaint.setColor(mDoc.mColor);

			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// Not focusable and not touchable, so touches pass through to the drawing surface
			// below. It is translucent so that only the text covers the content.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h,
							   0, 0,
							   WindowManager.LayoutParams.TYPE_APPLICATION,
							   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							   WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
							   WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
							   PixelFormat.TRANSLUCENT);
			// Pinned to the top-left corner, at offset 0,0.
			params.gravity = Gravity.TOP | Gravity.LEFT;
			wm.addView(this, params);

			// Reads the outer instance's mResAccess and mCore, so it works only after the CloverSC
			// constructor has set them.
			mFmtAction = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtAction");
			mFmtMeta = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtMeta");
			mFmtNPnt = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtNPnt");
			mFmtPress = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtPress");
			mFmtBtns = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtBtns");
			mFmtBtnA = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtBtnA");
			mFmtPos = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtPos");
			mFmtTime = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtTime");

			mFmtSize = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtSize");
			mFmtPressure = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtPressure");
			mFmtTilt = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtTilt");
			mFmtOrientation = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtOrientation");
			mFmtDistance = mResAccess.getStringResourceByFieldName(mCore.mClzString, "touchinfo_FmtDistgance");
		}

		/**
		 * Masks off the pointer-index bits before switching. Pointer down and up events also show
		 * the index passed in, so POINTER_DOWN with index 1 gives "DOWN(1)". Actions not listed
		 * give "Unknown".
		 */
		String getActionName(final int action, final int index){
			String s = "Unknown";
			switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:			s = "DOWN";								break;
			case MotionEvent.ACTION_POINTER_DOWN:	s = "DOWN(" + Integer.toString(index, 10) + ")";	break;

			case MotionEvent.ACTION_MOVE:			s = "MOVE";								break;
			case MotionEvent.ACTION_HOVER_MOVE:		s = "HOVER_MOVE";						break;

			case MotionEvent.ACTION_UP:				s = "UP";								break;
			case MotionEvent.ACTION_POINTER_UP:		s = "UP(" + Integer.toString(index, 10) + ")";		break;

			case MotionEvent.ACTION_CANCEL:			s = "CANCEL";							break;
			case MotionEvent.ACTION_HOVER_ENTER:	s = "HOVER_ENTER";						break;
			case MotionEvent.ACTION_HOVER_EXIT:		s = "HOVER_EXIT";						break;
			}
			return s;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			// Nothing is drawn until at least one touch event has been recorded.
			if(mDoc.mHistoryCount == 0){
				return;
			}

			// yline counts rows. Each row increments it first and draws at yline − 1 steps, so the
			// first row lands at y = 20.
			int yline = 0;
			//タッチ情報の表示
			yline++;canvas.drawText(
				String.format(mFmtPressure + "%6.4f", mDoc.mPressure),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			yline++;canvas.drawText(
				String.format(mFmtSize + "%6.4f", mDoc.mSize),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			yline++;canvas.drawText(
				String.format(mFmtMeta + "0x%08x", mDoc.mMeta),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			yline++;canvas.drawText(
				String.format(mFmtNPnt + "%d",     mDoc.mNPnt),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			//ボタン情報
			yline++;canvas.drawText(
				String.format(mFmtBtns + "%s/%s",   (mDoc.mBtns & MotionEvent.BUTTON_SECONDARY) != 0 ? "◯" : "－",
													(mDoc.mBtns & MotionEvent.BUTTON_TERTIARY) != 0 ? "◯" : "－"),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			//傾き、向き
			yline++;canvas.drawText(
				String.format(mFmtTilt + "%5.2f",  mDoc.mTilt * 180.0f / Math.PI),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			yline++;canvas.drawText(
				String.format(mFmtOrientation + "%5.2f",  mDoc.mOrientation * 180.0f / Math.PI),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
			//ホバリング中の距離
			yline++;canvas.drawText(
				String.format(mFmtDistance + "%5.4f", mDoc.mDistance),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);

			// Skips one row to leave a blank line between the summary and the history table.
			yline++;
			// Column header that uses the same label strings as the summary rows.
			yline++;canvas.drawText(
				String.format("%4s / %-12s / %-5s / %-5s / %-5s /%s/ %s", mFmtTime, mFmtPos, mFmtPress, mFmtTilt, mFmtOrientation, mFmtBtnA, mFmtAction),
				kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);

			//履歴を新しい順に表示
			for(int i = mDoc.mHistoryIndex, j = 0;j < mDoc.mHistoryCount;j++){
				yline++;canvas.drawText(
					String.format("%04d(%7.2f,%7.2f) %6.4f %6.2f %6.2f[%c/%c] %s",
								  mDoc.mTime[i] % 10000L,
								  mDoc.mPosX[i],
								  mDoc.mPosY[i],
								  mDoc.mPress[i],
								  mDoc.mTiltS[i] * 180.0f / Math.PI,
								  mDoc.mOrieS[i] * 180.0f / Math.PI,
								  (mDoc.mBtnA[i] & MotionEvent.BUTTON_SECONDARY) != 0 ? 'o' : '-',
								  (mDoc.mBtnA[i] & MotionEvent.BUTTON_TERTIARY) != 0 ? 'o' : '-',
								  getActionName(mDoc.mAction[i], mDoc.mIndex[i])),
					kTouchInfoXOffs, kTouchInfoYOffs + (kTouchInfoSpaceY * (yline - 1)), mPaint);
				i--;if(i < 0) { i = kTouchInfoHistorySize - 1; }
			}
		}

		/**
		 * Changes only the paint. Callers invalidate afterwards so the change becomes visible.
		 */
		void setColor(int col){
			mPaint.setColor(col);
		}
	}

	//表示用タッチ情報履歴インスタンス
	TouchInfoDoc mTouchInfoDoc;

	//(タイムレゾリューション動作テスト用(START)
	void clearTimeResBuffer(){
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

		FeJniMain.onClearTimeResBuffer();
	}
	//(タイムレゾリューション動作テスト用(END)

	//ペンカーソル保存状態の保持
	class SaveCursorMode {
		/**
		 * Values copied from the outer fields when the snapshot is made, put back by reset.
		 */
		boolean mSaveDelayGuide; //遅延ガイド
		boolean mSaveSCCursor;   //ペンカーソル
		boolean mSaveSCDelay;    //カーソル遅延
		boolean mSaveSCEraser;   //消しゴムカーソル
		boolean mTouchInfo;      //タッチ情報表示

		/**
		 * Making an instance is what starts a measurement period. It records the four display
		 * flags and whether the overlay was shown, then turns every aid off and removes the
		 * overlay. While the instance is stored in mSaveCursorMode, the main menu stays closed.
		 */
		public SaveCursorMode(){
			mSaveDelayGuide = CloverSC.this.mDelayGuide;
			mSaveSCCursor   = CloverSC.this.mCloverSCCursor;
			mSaveSCDelay    = CloverSC.this.mCloverSCDelay;
			mSaveSCEraser   = CloverSC.this.mCloverSCEraser;
			mTouchInfo      = CloverSC.this.mTouchInfoView != null;

			CloverSC.this.mCloverSCCursor    = false;
			CloverSC.this.mCloverSCDelay     = false;
			CloverSC.this.mCloverSCEraser    = false;
			CloverSC.this.mDelayGuide        = false;
			// Applied at once so the guide is hidden before the run starts, not at the next touch
			// event.
			CloverSC.this.mTilesSC.getDelayGuide().setVisible(CloverSC.this.mDelayGuide);
			if(CloverSC.this.mTouchInfoView != null){
				WindowManager wm = (WindowManager) CloverSC.this.mCore.mActivity.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(CloverSC.this.mTouchInfoView);
				CloverSC.this.mTouchInfoView = null;
			}
		}
		/**
		 * Restores the flags and guide visibility. If the overlay had been shown, it builds a new
		 * one on the same TouchInfoDoc, so the history recorded during the run still appears.
		 */
		public void reset(){
			CloverSC.this.mDelayGuide        = mSaveDelayGuide;
			CloverSC.this.mCloverSCCursor    = mSaveSCCursor;
			CloverSC.this.mCloverSCDelay     = mSaveSCDelay;
			CloverSC.this.mCloverSCEraser    = mSaveSCEraser;
			CloverSC.this.mTilesSC.getDelayGuide().setVisible(CloverSC.this.mDelayGuide);
			if(mTouchInfo){
				CloverSC.this.mTouchInfoView = new TouchInfoView(CloverSC.this.mCore.mActivity, CloverSC.this.mTouchInfoDoc);
			}
		}
	}

	//計測中に退避した表示状態(null以外の間はメニューを開かない)
	SaveCursorMode mSaveCursorMode;

	//コンストラクタ
	CloverSC(CoreSystem core){
		// The sizes used for the views come from the default display's size and metrics.
		mCore = core;
		mResAccess = core.mResAccess;
		mDIPpix = core.mDIPpix;

		WindowManager windowManager = core.mActivity.getWindowManager();
		Display officialdisplay = windowManager.getDefaultDisplay();	//getWidth(),getHeight()
		DisplayMetrics metrics = new DisplayMetrics();
		officialdisplay.getMetrics(metrics);							//xdpi,ydpi

		//背景表示を行うBaseSurfaceViewの作成
		mBaseSC = new BaseSC(core.mActivity, officialdisplay.getWidth(), officialdisplay.getHeight());
		// Published through mCore.mView so the core can reach the background surface.
		mCore.mView = mBaseSC;

		//タイル表示を行うTilesSurfaceViewの作成・表示
		mTilesSC = new TilesSC(core.mActivity, core.mHandler, officialdisplay.getWidth(), officialdisplay.getHeight(), metrics.xdpi);
		// Makes the guide's visibility match mDelayGuide's starting value of true.
		mTilesSC.getDelayGuide().setVisible(mDelayGuide);

		//タッチ情報の履歴情報格納用インスタンスを生成
		mTouchInfoDoc = new TouchInfoDoc();

		//表示状態の退避なし
		mSaveCursorMode = null;
	}

	//【概要】本クラスの破棄要求通知
	void dispatchOnDestroy(){
		// Stops the tile view and detaches the overlay, if it exists, so no window stays attached
		// after the activity goes.
		if(mTilesSC != null){
			mTilesSC.terminate();
		}
		if(mTouchInfoView != null){
			WindowManager wm = (WindowManager) mCore.mActivity.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mTouchInfoView);
			mTouchInfoView = null;
		}
	}

	//【概要】背景色を描画するサーフェースビュー
	class BaseSC extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		/**
		 * A single-thread executor, so redraws that setColor requests run one after another and
		 * off the caller's thread.
		 */
		ScheduledExecutorService mExecutor = null;
		int mColor;

		//コンストラクタ：サーフェースビューの初期化を実行する
		public BaseSC(final Activity activity, final int w, final int h){
			// init registers the SurfaceHolder callback before any surface exists, so
			// surfaceCreated will trigger the first draw.
			super(activity);
			init();

			mColor = Color.WHITE;
		}

		/**
		 * Always stores the colour. It redraws only when a live surface has an executor; otherwise
		 * surfaceCreated paints the stored colour later.
		 */
		public void setColor(final int color){
			mColor = color;

			if(mExecutor != null){
				mExecutor.submit(new Runnable(){
					public void run(){
						draw();
					}
				});
			}
		}

		//サーフェースビューの追加
		void init() {
			mHolder = getHolder();
			mHolder.addCallback(this);

			// Takes focus so that key events reach this view.
			setFocusable(true);
			requestFocus();
		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			// Paints the current colour as soon as the surface exists, because nothing else draws
			// until setColor is called.
			draw();

			// The executor exists only from the surface's first draw until surfaceDestroyed.
			// Otherwise setColor just stores the colour, which the next draw then uses.
			mExecutor = Executors.newSingleThreadScheduledExecutor();
		}

		/**
		 * Size changes cause no redraw here.
		 */
		@Override
		public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the executor and drops it, so later setColor calls only store the colour.
			if(mExecutor != null){
				mExecutor.shutdown();
				mExecutor = null;
			}
		}

		/**
		 * Locks the whole surface, fills it with mColor and posts it. It runs on the callback
		 * thread or on the executor thread.
		 */
		void draw(){
			Canvas canvas = mHolder.lockCanvas();

			canvas.drawColor(mColor);

			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	//-----------------------------------------------------------------------------------------
	//【概要】キーイベント通知関数
	boolean dispatchKeyEvent(KeyEvent event) {
		// The action, key code and repeat count decide between opening the menu and exiting.
		final int what = event.getAction();
		final int code = event.getKeyCode();
		final int repeat = event.getRepeatCount();
		boolean captured = false;
		// The volume state is recorded but the event is not captured. The method returns false for
		// volume keys, so the system still handles them.
		if(code == KeyEvent.KEYCODE_VOLUME_UP) {
			if(what == KeyEvent.ACTION_DOWN) {
				mVolumeUpHolding = true;
			} else if(what == KeyEvent.ACTION_UP) {
				mVolumeUpHolding = false;
			}
		}
		if(code == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if(what == KeyEvent.ACTION_DOWN) {
				mVolumeDownHolding = true;
			} else if(what == KeyEvent.ACTION_UP) {
				mVolumeDownHolding = false;
			}
		}
		// Only the Back key is captured. Every other key returns false.
		switch(code){
		case KeyEvent.KEYCODE_BACK:						//BackKey
			// A short press opens the menu when the key is released with repeat count 0. A held
			// key, a DOWN with a non-zero repeat count, exits the app instead.
			if(what == KeyEvent.ACTION_UP && repeat == 0){
				// Refused while a SaveCursorMode snapshot is held, so the menu cannot open during
				// a run.
				if(isEnableOpenMenuCloverSC()){

					//ユーザ設定ダイアログ要素の初期化
					LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
					// The layout is inflated on each press, so every menu is a new dialog with new
					// listeners.
					View view = inflater.inflate(ResAccess.getResourceId("mainmenu", mCore.mClzLayout),null);

					//ユーザ設定ダイアログGUIの作成
					CheckBox    DelayGuide    = (CheckBox)view.findViewById(ResAccess.getResourceId("DelayGuide",    mCore.mClzId));
					Button      TimeResolution = (Button)view.findViewById(ResAccess.getResourceId("TimeResolution", mCore.mClzId));
					Button      TimeResWhenOff = (Button)view.findViewById(ResAccess.getResourceId("TimeResWhenDispOff", mCore.mClzId));
					Button      StylusAbility = (Button)view.findViewById(ResAccess.getResourceId("StylusAbility", mCore.mClzId));
					CheckBox	TouchInfo     = (CheckBox)view.findViewById(ResAccess.getResourceId("TouchInfo",     mCore.mClzId));
					Button      CloverBench    = (Button)view.findViewById(ResAccess.getResourceId("CloverBench",    mCore.mClzId));
					Button      Setting       = (Button)view.findViewById(ResAccess.getResourceId("Setting",       mCore.mClzId));
					Button      HelpInfo      = (Button)view.findViewById(ResAccess.getResourceId("HelpInfo",      mCore.mClzId));

					//ユーザ設定ダイアログGUIの設定
					DelayGuide.setChecked(mDelayGuide);
					DelayGuide.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    	// Keeps the guide view, the local flag and the native setting in step.
					    	mTilesSC.getDelayGuide().setVisible(isChecked);
					    	mDelayGuide = isChecked;
							FeJniMain.onSetBoolValue("CloverSCDelayGuide", isChecked);
					    }
					});

					//(タイムレゾリューション動作テスト用(START)
					TimeResolution.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Clearing the display-off flag makes dispatchTimeResInfo show the
							// usage markers and a clear button. The 0 passed here differs from the
							// 10 and 30 that the display-off dialog passes.
							mIsStartFromWhenDispOff = false;
							FeJniMain.onGetTimeResInfo(0);
						}
					});
					//(タイムレゾリューション動作テスト用(END)

					//各種情報の取得
					TimeResWhenOff.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							openTimeResWhenDispOffDialog();
						}
					});
					StylusAbility.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							FeJniMain.onGetTouchDeviceAbility();
						}
					});

					//タッチ情報表示ボタン
					TouchInfo.setChecked(mTouchInfoView != null);
					TouchInfo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(mTouchInfoView == null){
								// Creating the view attaches it to the window.
								mTouchInfoView = new TouchInfoView(mCore.mActivity, mTouchInfoDoc);
							} else {
								WindowManager wm = (WindowManager) mCore.mActivity.getSystemService(Context.WINDOW_SERVICE);
								wm.removeView(mTouchInfoView);
								mTouchInfoView = null;
							}
						}
					});

					CloverBench.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							openCloverBenchDialog();
						}
					});

					//設定画面
					Setting.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							openSettingDialog();
						}
					});

					HelpInfo.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							openCloverHelpInfoDialog();
						}
					});

					//ユーザ設定ダイアログ表示
					mMainMenuDialog = new AlertDialog.Builder(mCore.mActivity)
						.setView(view)
                        .setPositiveButton(ResAccess.getResourceId("dialog_AppExit", mCore.mClzString), new DialogInterface.OnClickListener(){
                            // Finishes the activity, then moves its task to the back.
                            public void onClick(DialogInterface dialog, int which) {
						        mCore.mActivity.finish();
						        mCore.mActivity.moveTaskToBack(true);
                            }
                        })
                        .setNegativeButton(ResAccess.getResourceId("dialog_Return", mCore.mClzString), null)
						.show();
				}
			}
			//長押しでアプリを終了する
			if(what == KeyEvent.ACTION_DOWN && repeat != 0){
				mCore.mActivity.finish();
				mCore.mActivity.moveTaskToBack(true);
			}
			// Any Back event, up or down, counts as handled.
			captured = true;
			break;
		}
		return captured;
	}

	//【概要】表示カーソル位置をオフセット分変更する
	int dispCursorModX(int afterX){
		// Mode 1 shifts the cursor 32 dip left, mode 2 shifts it 32 dip right, and other modes
		// apply only the offset. With x = 500, offset 0 and mDIPpix 2: mode 1 gives 436 and mode 2
		// gives 564.
		int modX = 0;
		switch(mPenSlideMode){
			case 1:	modX = (int)((float)afterX - (float)mDispCursorOffsetX - (32.0f * mDIPpix));	break;
			case 2:	modX = (int)((float)afterX - (float)mDispCursorOffsetX + (32.0f * mDIPpix));	break;
			default:modX = afterX - mDispCursorOffsetX;												break;
		}
		return modX;
	}
	int dispCursorModY(int afterY){
		// Modes 1 and 2 both raise the cursor by 16 dip. With y = 300 and mDIPpix 2 that gives
		// 268; other modes apply only the offset.
		int modY = 0;
		switch(mPenSlideMode){
			case 1:	modY = (int)((float)afterY - (float)mDispCursorOffsetY - (16.0f * mDIPpix));	break;
			case 2:	modY = (int)((float)afterY - (float)mDispCursorOffsetY - (16.0f * mDIPpix));	break;
			default:modY = afterY - mDispCursorOffsetY;												break;
		}
		return modY;
	}

	//【概要】表示カーソル位置のオフセット値を入力する
	public void setDispCursorOffset(int dispCursorOffsetX, int dispCursorOffsetY){
		// Read on each touch event by the two cursor-mod methods.
		mDispCursorOffsetX = dispCursorOffsetX;
		mDispCursorOffsetY = dispCursorOffsetY;
	}

	//-----------------------------------------------------------------------------------------
	//【概要】メインメニューを開けるか(表示状態の退避中は開かない)
	boolean isEnableOpenMenuCloverSC(){
		// True only when no snapshot is stored, that is, when no measurement started from the menu
		// is waiting for its result.
		return mSaveCursorMode == null;
	}

	//(タイムレゾリューション動作テスト用(START)
	boolean mIsStartFromWhenDispOff=false;
	/**
	 * Both run buttons follow the same steps and differ only in the value sent to native code.
	 * They close the main menu and this dialog, so they assume the dialog was opened from the main
	 * menu, where mMainMenuDialog is set.
	 */
	void openTimeResWhenDispOffDialog(){
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("timereswhendispoff", mCore.mClzLayout), null);

		Button Run10Sec = (Button)view.findViewById(ResAccess.getResourceId("Run10SecTimeRes", mCore.mClzId));
		Button Run30Sec   = (Button)view.findViewById(ResAccess.getResourceId("Run30SecTimeRes",   mCore.mClzId));

		Run10Sec.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mMainMenuDialog.cancel();
				mMainMenuDialog = null;
				mTimeResWhenDispOffDialog.cancel();
				mTimeResWhenDispOffDialog = null;
				mIsStartFromWhenDispOff = true;
				// The snapshot is taken before clearTimeResBuffer, so the aids are already off
				// when the usage flags restart.
				mSaveCursorMode = new SaveCursorMode();
				clearTimeResBuffer();
				FeJniMain.onGetTimeResInfo(10);
			}
		});
		Run30Sec.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mMainMenuDialog.cancel();
				mMainMenuDialog = null;
				mTimeResWhenDispOffDialog.cancel();
				mTimeResWhenDispOffDialog = null;
				mIsStartFromWhenDispOff = true;
				mSaveCursorMode = new SaveCursorMode();
				clearTimeResBuffer();
				FeJniMain.onGetTimeResInfo(30);
			}
		});

		// Stored so the run buttons can cancel it.
		mTimeResWhenDispOffDialog = new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
            .setNegativeButton(ResAccess.getResourceId("dialog_Return", mCore.mClzString), null)
			.show();
	}
	//(タイムレゾリューション動作テスト用(END)

	//ヘルプ表示
	void openCloverHelpInfoDialog(){
		// The help page is chosen by the UtilityConf flags. If neither flag is set, or the
		// resource yields nothing, the WebView stays empty.
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("helpinfo", mCore.mClzLayout), null);

		WebView dispHelpInfo = (WebView)view.findViewById(ResAccess.getResourceId("dispHelpInfo", mCore.mClzId));

		try {
			String textHtml = null;
			ByteBuffer bbuf = null;
			if(UtilityConf.IS_SC_BENCH){
				bbuf = mCore.loadResourceRawData("helpinfobench", mCore.mClzRaw);
			} else if(UtilityConf.IS_SC_DONATE){
				bbuf = mCore.loadResourceRawData("helpinfodonate", mCore.mClzRaw);
			}
			if(bbuf != null){
				// Copies through a read-only view with absolute get calls, so the source buffer's
				// position is not moved. A limit of 2048 gives a 2048-byte array.
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
		        for (int i = 0; i < readOnly.limit(); i++) {
		            buff[i] = readOnly.get(i);
		        }
		        // Decoded as UTF-8. The encoding exception is caught and ignored, which leaves the
		        // page blank.
		        textHtml = new String(buff, "UTF-8");
			}
			if(textHtml != null){
				dispHelpInfo.loadData(textHtml, "text/html; charset=utf-8", "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			//do nothing
		}

		new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
            .setNegativeButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
			.show();
	}

	//-----------------------------------------------------------------------------------------
	//【概要】クローバーベンチ表示
	void openCloverBenchDialog(){
		// The description text comes from a string resource and is placed in an EditText.
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("cloverbench", mCore.mClzLayout), null);

		EditText dispDesc = (EditText)view.findViewById(ResAccess.getResourceId("dispCloverBenchDesc", mCore.mClzId));
		dispDesc.setText(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_Desc"));

		new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
            .setPositiveButton(ResAccess.getResourceId("dialog_RunCloverBench",mCore.mClzString), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
					// Closes the main menu and takes the snapshot before the request, so the aids
					// are hidden during the benchmark. dispatchCloverBenchResult restores them.
					mMainMenuDialog.cancel();
					mMainMenuDialog = null;
					mSaveCursorMode = new SaveCursorMode();

					//デバイスへのベンチマーク実行要求
					FeJniMain.onRunCloverBench();
                }
            })
            .setNegativeButton(ResAccess.getResourceId("dialog_Return", mCore.mClzString), null)
			.show();
	}

	//設定画面
	void openSettingDialog(){
		// Each choice list opens with the current index preselected. Picking an item stores it,
		// forwards it to native code and closes the list.
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("settingmenu",mCore.mClzLayout), null);

		Button      PenSlideMode      = (Button)view.findViewById(ResAccess.getResourceId("PenSlideMode",     mCore.mClzId));
		Button      EraserButton      = (Button)view.findViewById(ResAccess.getResourceId("EraserButton",     mCore.mClzId));
		CheckBox 	PenCursorOnOff    = (CheckBox)view.findViewById(ResAccess.getResourceId("PenCursorOnOff",   mCore.mClzId));
		CheckBox 	PenDelayOnOff     = (CheckBox)view.findViewById(ResAccess.getResourceId("PenDelayOnOff",    mCore.mClzId));
		CheckBox 	PenEraserOnOff    = (CheckBox)view.findViewById(ResAccess.getResourceId("PenEraserOnOff",   mCore.mClzId));
		CheckBox 	PenDotStrokeOnOff = (CheckBox)view.findViewById(ResAccess.getResourceId("PenDotStrokeOnOff",mCore.mClzId));
		CheckBox 	HighScanRateOnOff = (CheckBox)view.findViewById(ResAccess.getResourceId("HighScanRateOnOff",mCore.mClzId));
		Button      PredFactor        = (Button)view.findViewById(ResAccess.getResourceId("PredFactor",       mCore.mClzId));

		PenSlideMode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String[] items = { mResAccess.getStringResourceByFieldName(mCore.mClzString, "penslidemode_Stylus"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "penslidemode_FingerRightHanded"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "penslidemode_FingerLeftHanded") };
				new AlertDialog.Builder(mCore.mActivity)
					.setSingleChoiceItems(items, mPenSlideMode, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Values 0 to 2 match the cases in dispCursorModX and dispCursorModY.
							mPenSlideMode = which;
							FeJniMain.onSetIntValue("PenSlideMode", mPenSlideMode);
							dialog.cancel();
						}
					})
                    .setPositiveButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
					.show();
			}
		});

		EraserButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String[] items = { mResAccess.getStringResourceByFieldName(mCore.mClzString, "eraserbtn_StylusBtn1"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "eraserbtn_VolumeUp"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "eraserbtn_VolumeDown") };
				new AlertDialog.Builder(mCore.mActivity)
					.setSingleChoiceItems(items, mEraserButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mEraserButton = which;
							FeJniMain.onSetIntValue("EraserButton", mEraserButton);
							dialog.cancel();
						}
					})
                    .setPositiveButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
					.show();
			}
		});

		PredFactor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String[] items = { mResAccess.getStringResourceByFieldName(mCore.mClzString, "predfactor_None"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "predfactor_1Frame"),
					mResAccess.getStringResourceByFieldName(mCore.mClzString, "predfactor_2Frame"),
 					mResAccess.getStringResourceByFieldName(mCore.mClzString, "predfactor_3Frame") };
				new AlertDialog.Builder(mCore.mActivity)
					.setSingleChoiceItems(items, mPredFactor, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mPredFactor = which;
							FeJniMain.onSetIntValue("PredFactor", mPredFactor);
							dialog.cancel();
						}
					})
                    .setPositiveButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
					.show();
			}
		});

		// Each checkbox writes its field and forwards the same label that dispatchSetBoolValue
		// later accepts back.
		PenCursorOnOff.setChecked(mCloverSCCursor);
		PenCursorOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCloverSCCursor = isChecked;
				FeJniMain.onSetBoolValue("CloverSCCursor", isChecked);
			}
		});

		PenDelayOnOff.setChecked(mCloverSCDelay);
		PenDelayOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCloverSCDelay = isChecked;
				FeJniMain.onSetBoolValue("CloverSCDelay", isChecked);
			}
		});

		PenEraserOnOff.setChecked(mCloverSCEraser);
		PenEraserOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCloverSCEraser = isChecked;
				FeJniMain.onSetBoolValue("CloverSCEraser", isChecked);
			}
		});

		PenDotStrokeOnOff.setChecked(mCloverSCDotStroke);
		PenDotStrokeOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCloverSCDotStroke = isChecked;
				FeJniMain.onSetBoolValue("CloverSCDotStroke", isChecked);
			}
		});

		// This setting lives on mCore.mTouchEvent, not in this class.
		HighScanRateOnOff.setChecked(mCore.mTouchEvent.mHighScanRate);
		HighScanRateOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCore.mTouchEvent.mHighScanRate = isChecked;
				FeJniMain.onSetBoolValue("HighScanRateMode", isChecked);
			}
		});

		new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
            .setNegativeButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
			.show();
	}

	//-----------------------------------------------------------------------------------------
	//【概要】消しゴムとして設定されたボタンが押されているか
	boolean checkEraserButtonHolding(int btns){
		// Checks only the button chosen by mEraserButton, so a held volume key is ignored while
		// mode 0 is selected.
		switch(mEraserButton){
			case 0:		if((btns & MotionEvent.BUTTON_SECONDARY) != 0){ return true; }	break;
			case 1:		if(mVolumeUpHolding)                          { return true; }	break;
			case 2:		if(mVolumeDownHolding)                        { return true; }	break;
		}
		return false;
	}

	//【概要】タッチイベント発生の通知
	void notifyOnTouchEvent(final int 	action,
							 final int 	index,
							 final int 	meta,
							 final int 	npnt,
							 final int 	btns,
							 final float[]	posn,
							 final long	time,
							 final float	size,
							 final float	pressure,
							 final float	axis_tilt,
							 final float	axis_orientation,
							 final float	axis_distance,
							 final float	axis_param,
							 boolean		isfinish){
		// The position comes from mCore.mTouchEvent.mMousePos, not from the posn parameter, and is
		// truncated to int.
		final int x = (int)mCore.mTouchEvent.mMousePos[0];
		final int y = (int)mCore.mTouchEvent.mMousePos[1];

		// Fixes the guide only when its visibility differs from mDelayGuide. For example, a
		// visible guide with mDelayGuide false is hidden. This also applies values set by
		// dispatchSetBoolValue.
		if(mTilesSC.getDelayGuide().getVisibility() == View.VISIBLE ? !mDelayGuide : mDelayGuide){
			mTilesSC.getDelayGuide().setVisible(mDelayGuide);
		}
		// The delay cursor is placed at the previous event's position before mBefX and mBefY are
		// updated below.
		mTilesSC.getDelayCursor().setLocate(dispCursorModX(mBefX), dispCursorModY(mBefY));
		mTilesSC.getNormalCursor().setLocate(dispCursorModX(x), dispCursorModY(y));
		mTilesSC.getEraserCursor().setLocate(dispCursorModX(x), dispCursorModY(y));

		// Down and hover events pick the eraser cursor or the normal and delay cursors. Up,
		// hover-exit and cancel-less ends hide all three. Moves keep the current visibility.
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			if(checkEraserButtonHolding(btns)){
				mTilesSC.getDelayCursor().setVisible(false);
				mTilesSC.getNormalCursor().setVisible(false);
				mTilesSC.getEraserCursor().setVisible(mCloverSCEraser);
			} else {
				mTilesSC.getDelayCursor().setVisible(mCloverSCDelay);
				mTilesSC.getNormalCursor().setVisible(mCloverSCCursor);
				mTilesSC.getEraserCursor().setVisible(false);
			}
			break;

		case MotionEvent.ACTION_HOVER_MOVE:
		case MotionEvent.ACTION_HOVER_ENTER:
			if(checkEraserButtonHolding(btns)){
				mTilesSC.getDelayCursor().setVisible(false);
				mTilesSC.getNormalCursor().setVisible(false);
				mTilesSC.getEraserCursor().setVisible(mCloverSCEraser);
			} else {
				mTilesSC.getDelayCursor().setVisible(mCloverSCDelay);
				mTilesSC.getNormalCursor().setVisible(mCloverSCCursor);
				mTilesSC.getEraserCursor().setVisible(false);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_HOVER_EXIT:
			mTilesSC.getDelayCursor().setVisible(false);
			mTilesSC.getNormalCursor().setVisible(false);
			mTilesSC.getEraserCursor().setVisible(false);
			break;

		default:
			;
		}

		// Stored after positioning, so the next event's delay cursor trails by exactly one event.
		mBefX = x;
		mBefY = y;

		//(タイムレゾリューション動作テスト用(START)
		if(mCloverSCCursor){ mIsUseSCCursor = true; } else { mNoUseSCCursor = true; }
		if(mCloverSCDelay ){ mIsUseSCDelay  = true; } else { mNoUseSCDelay  = true; }
		if(mCloverSCEraser){ mIsUseSCEraser = true; } else { mNoUseSCEraser = true; }
		if(mDelayGuide    ){ mIsUseSCGuide  = true; } else { mNoUseSCGuide  = true; }
		if(mTouchInfoView != null){ mIsUseSCInfo = true; } else { mNoUseSCInfo = true; }
		//(タイムレゾリューション動作テスト用(END)

		if(mTouchInfoDoc != null){
			mTouchInfoDoc.mMeta = meta;
			mTouchInfoDoc.mNPnt = npnt;
			mTouchInfoDoc.mBtns = btns;

			// The history keeps the float position, not the truncated x and y used for the
			// cursors.
			mTouchInfoDoc.setAction(action, index, time, pressure, axis_tilt, axis_orientation, btns, mCore.mTouchEvent.mMousePos[0], mCore.mTouchEvent.mMousePos[1]);

			mTouchInfoDoc.mSize = size;
			mTouchInfoDoc.mPressure = pressure;
			mTouchInfoDoc.mTilt = axis_tilt;
			mTouchInfoDoc.mOrientation = axis_orientation;
			mTouchInfoDoc.mDistance = axis_distance;

			//タッチ情報表示の更新
			if(mTouchInfoView != null){
				// Redraws the overlay only while it is attached.
				mTouchInfoView.invalidate();
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	//タイルの情報取得
	public boolean getInfoTilesSC(int[] info){
		// Writes three values, so the caller's array needs at least three slots. Returns false and
		// writes nothing when there is no tile view.
		if(mTilesSC != null){
			info[0] = mTilesSC.getTilesW();
			info[1] = mTilesSC.getTilesH();
			info[2] = mTilesSC.getSpareTiles();
			return true;
		}
		return false;
	}
	//タイルのBitmap取得
	public boolean getBitmapTilesSC(Bitmap[] bitmaps){
		if(mTilesSC != null){
			int idx;
			int tile = mTilesSC.getTilesSize();
			int spare = mTilesSC.getSpareTiles();
			// The array length must equal tiles plus spares. With 12 tiles and 4 spares, slots
			// 0–11 get the tiles and slots 12–15 get spares 0–3. Any other length returns false
			// and writes nothing.
			if(bitmaps.length == tile + spare){
				for(idx = 0;idx < tile + spare;idx++){
					if(idx < tile){
						bitmaps[idx] = mTilesSC.getTilesBitmap(idx);
					} else {
						bitmaps[idx] = mTilesSC.getSpareTileBitmap(idx - tile);
					}
				}
				return true;
			}
		}
		return false;
	}

	//要UI操作通知
	public void invalidateTiles(int[] tileLocs){
		// Posts to mCore.mHandler so the TilesSC call runs on that handler's thread. setParam
		// stores a reference to the caller's array, so the caller must not change it before the
		// runnable runs.
		mCore.mHandler.post(new Runnable() {
			int[] mTileLocs;
			public void run() {
				mTilesSC.invalidateTiles(mTileLocs);
			}
			public Runnable setParam(int[] tileLocs){
				mTileLocs = tileLocs;
				return this;
			}
		}.setParam(tileLocs));
	}
	public void useSpareBitmapTile(int tileX, int tileY){
		// Uses the same post pattern. The coordinates are copied into fields, so they are fixed
		// when the runnable is created.
		mCore.mHandler.post(new Runnable() {
			int mX;
			int mY;
			public void run() {
				mTilesSC.useSpareBitmapTile(mX, mY);
			}
			public Runnable setParam(int x, int y){
				mX = x;
				mY = y;
				return this;
			}
		}.setParam(tileX, tileY));
	}

	//-----------------------------------------------------------------------------------------

	//HTMLTable文字列作成クラス(tdにalignの属性を設定可能)
	class BuildHtmlTable {
		/**
		 * mText holds the finished rows and mTextRow the row being built. Only endRow moves a row
		 * into mText.
		 */
		String mText;
		String mTextRow;
		public BuildHtmlTable(){
			mText = "";
			mTextRow = "";
		}
		public String getText(){
			return mText;
		}
		/**
		 * Starting a row discards any row that was not ended.
		 */
		public void beginRow(){
			mTextRow = "<tr>";
		}
		public void endRow(){
			mTextRow += "</tr>";
			mText += mTextRow;
		}
		public void addData(String text, int align){
			// Alignment codes are −1 for left, 0 for centre and 1 for right.
			switch(align){
			case -1:	mTextRow += "<td>";				break;	//左寄せ
			case 0:		mTextRow += "<td align=\"center\">";	break;	//中央寄せ
			case 1:		mTextRow += "<td align=\"right\">";	break;	//右寄せ
			}
			mTextRow += text;
			mTextRow += "</td>";
		}
	}

	//１種別のタイムレゾリューションの計測情報HTML生成
	String buildTimeResInfoText(float[] timeresinfos, int offs){
		//HTMLTable文字列
		BuildHtmlTable table = new BuildHtmlTable();

		//情報変数再配置
		int   size = (int)timeresinfos[offs + 0];
		// Each block holds five floats at offs: count, average, standard deviation, minimum and
		// maximum. A count of 0 gives one "not found" row and skips the rest.
		if(size == 0){
			table.beginRow();
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_DataNotFound"),-1);
			table.endRow();
			return table.getText();
		}
		float avl_ = timeresinfos[offs + 1];
		float std_ = timeresinfos[offs + 2];
		float min_ = timeresinfos[offs + 3];
		float max_ = timeresinfos[offs + 4];
		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_Score"),-1);
			// Score = 10000 / √(avg × (avg + 5·std)). With avg 8 and std 2: 8 × 18 = 144, √144 =
			// 12, so the score is 833.33pt.
			table.addData(String.format("%7.2fpt",10000.0f / Math.sqrt(avl_ * (avl_ + (std_ * 5.0f)))), 1);
			table.addData("", 1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_Size"),-1);
			table.addData(Integer.toString(size, 10),1);
			table.addData("", 1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_Average"),-1);
			table.addData(String.format("%7.2fms", avl_),1);
			// Converts milliseconds between events to events per second, so 8 ms gives 125 pps.
			// The minimum interval therefore gives the highest rate.
			table.addData(String.format("(%7.2fpps)", 1000.0f / avl_),1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_StdDevi"),-1);
			table.addData(String.format("%7.2fms", std_),1);
			table.addData("", 1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_MinValue"),-1);
			table.addData(String.format("%7.2fms", min_),1);
			table.addData(String.format("(%7.2fpps)", 1000.0f / min_),1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_MaxValue"),-1);
			table.addData(String.format("%7.2fms", max_),1);
			table.addData(String.format("(%7.2fpps)", 1000.0f / max_),1);
		table.endRow();

		return table.getText();
	}

	public void dispatchTimeResInfo(float[] timeresinfos){
		String dispItemText = "";
		// Markers appear only for runs started from the menu. For each option, "[/]" means it
		// changed during the run, "[o]" means it was always on, "[x]" means always off, and it is
		// omitted if no event came in.
		if(!mIsStartFromWhenDispOff){
			dispItemText = "<BR>";
			if(        mIsUseSCGuide &&        mNoUseSCGuide){ dispItemText += "Guide[/] ";
			} else if( mIsUseSCGuide                        ){ dispItemText += "Guide[o] ";
			} else if(                        mNoUseSCGuide ){ dispItemText += "Guide[x] ";
			}
			if(        mIsUseSCCursor &&     mNoUseSCCursor){ dispItemText += "Csr[/] ";
			} else if( mIsUseSCCursor                       ){ dispItemText += "Csr[o] ";
			} else if(                       mNoUseSCCursor ){ dispItemText += "Csr[x] ";
			}
			if(        mIsUseSCDelay  &&     mNoUseSCDelay ){ dispItemText += "Dly[/] ";
			} else if( mIsUseSCDelay                        ){ dispItemText += "Dly[o] ";
			} else if(                       mNoUseSCDelay  ){ dispItemText += "Dly[x] ";
			}
			if(        mIsUseSCEraser &&     mNoUseSCEraser){ dispItemText += "Ers[/] ";
			} else if( mIsUseSCEraser                       ){ dispItemText += "Ers[o] ";
			} else if(                       mNoUseSCEraser ){ dispItemText += "Ers[x] ";
			}
			if(        mIsUseSCInfo &&       mNoUseSCInfo  ){ dispItemText += "Inf[/]";
			} else if( mIsUseSCInfo                         ){ dispItemText += "Inf[o]";
			} else if(                       mNoUseSCInfo   ){ dispItemText += "Inf[x]";
			}
		}
		
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("dispgettimeresinfo", mCore.mClzLayout), null);

		WebView webView = (WebView)view.findViewById(ResAccess.getResourceId("dispGetTimeResInfo", mCore.mClzId));

		String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
		data += "<ul>";
			// Ten five-float blocks at offsets 0, 5, … 45, so the array needs at least 50 values.
			// The same marker text follows each heading.
			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeStylus") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 0) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeHover") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 5) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeFinger") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 10) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeEraser") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 15) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeUnknown") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 20) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeStylus5") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 25) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeHover5") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 30) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeFinger5") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 35) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeEraser5") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 40) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "timeresinfo_TypeUnknown5") + "</li></BIG></B>" + dispItemText;
			data += kBeginTable + buildTimeResInfoText(timeresinfos, 45) + kEndTable;

		data += "</ul>";
		data += "</body></html>";
		webView.loadData(data, "text/html; charset=utf-8", "utf-8");

		// A display-off run clears the buffer as soon as the dialog is shown. A menu run offers a
		// clear button instead.
		if(mIsStartFromWhenDispOff){
			new AlertDialog.Builder(mCore.mActivity)
				.setView(view)
	            .setNegativeButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
				.show();

			clearTimeResBuffer();
		} else {
			new AlertDialog.Builder(mCore.mActivity)
				.setView(view)
	            .setPositiveButton(ResAccess.getResourceId("dialog_ClearTimeResInfo",mCore.mClzString), new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int which) {
						clearTimeResBuffer();
	                }
	            })
	            .setNegativeButton(ResAccess.getResourceId("dialog_Return",mCore.mClzString), null)
				.show();
		}
		// Ends the measurement period: the aids come back and the menu can open again.
		if(mSaveCursorMode != null){
			mSaveCursorMode.reset();
			mSaveCursorMode = null;
		}
	}

	//───────────────────────────────────────────────────────────────
	String buildTouchDeviceAbilityText(int[] intAbilitys, int intOffs, float[] fltAbilitys, int fltOffs, boolean dispBtn){
		//HTMLTable文字列
		BuildHtmlTable table = new BuildHtmlTable();

		//情報取り出し
		int   meta = intAbilitys[intOffs + 0];
		// Each block holds five ints (meta, position count, buttons, hover buttons, pressure
		// steps) and five float pairs giving the start and end of each range.
		int   posn = intAbilitys[intOffs + 1];
		int   btns = intAbilitys[intOffs + 2];
		int   hoverBtns = intAbilitys[intOffs + 3];
		int   pressSize =intAbilitys[intOffs + 4];

		float sizeBgn = fltAbilitys[fltOffs + 0];
		float sizeEnd = fltAbilitys[fltOffs + 1];
		float pressureBgn = fltAbilitys[fltOffs + 2];
		float pressureEnd = fltAbilitys[fltOffs + 3];
		float tiltBgn = fltAbilitys[fltOffs + 4];
		float tiltEnd = fltAbilitys[fltOffs + 5];
		float orientationBgn = fltAbilitys[fltOffs + 6];
		float orientationEnd = fltAbilitys[fltOffs + 7];
		float distanceBgn = fltAbilitys[fltOffs + 8];
		float distanceEnd = fltAbilitys[fltOffs + 9];

		// Zero pressure steps means no data for this device type, so one "not found" row is
		// returned.
		if(pressSize == 0){
			table.beginRow();
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_DataNotFound"),-1);
			table.endRow();
			return table.getText();
		}

		//情報作成
		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_Posn"),-1);
			table.addData(String.format("%d", posn), 1);
		table.endRow();

		// The button rows are shown only when dispBtn is true, which is only for the stylus block.
		if(dispBtn){
			table.beginRow();
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_Btns"),-1);
				table.addData(String.format("%s/%s",   (btns & MotionEvent.BUTTON_SECONDARY) != 0 ? "◯" : "－",
						                            	(btns & MotionEvent.BUTTON_TERTIARY) != 0 ? "◯" : "－"),0);
			table.endRow();

			table.beginRow();
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_HoverBtns"),-1);
				table.addData(String.format("%s/%s",  (hoverBtns & MotionEvent.BUTTON_SECONDARY) != 0 ? "◯" : "－",
					                            	   (hoverBtns & MotionEvent.BUTTON_TERTIARY) != 0 ? "◯" : "－"),0);
			table.endRow();
		}

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_Meta"),-1);
			table.addData(String.format("0x%08x", meta), 1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_PressureRange"),-1);
			// Equal bounds mean no range was reported, so a dash is shown.
			if(pressureBgn == pressureEnd){
				table.addData("－",0);
			} else {
				table.addData(String.format("%5.4f～%5.4f", pressureBgn, pressureEnd),1);
			}
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_PressSize"),-1);
			table.addData(String.format("%d", pressSize), 1);
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_SizeRange"),-1);
			if(sizeBgn == sizeEnd){
				table.addData("－",0);
			} else {
				table.addData(String.format("%5.4f～%5.4f", sizeBgn, sizeEnd),1);
			}
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_TiltRange"),-1);
			if(tiltBgn == tiltEnd){
				table.addData("－",0);
			} else {
				// Radians are converted to degrees, so 1.5708 shows as 90.0000°.
				table.addData(String.format("%5.4f°～%5.4f°", 180.0f * tiltBgn / Math.PI, 180.0f * tiltEnd / Math.PI),1);
			}
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_OrientationRange"),-1);
			if(orientationBgn == orientationEnd){
				table.addData("－",0);
			} else {
				table.addData(String.format("%5.4f°～%5.4f°", 180.0f * orientationBgn / Math.PI, 180.0f * orientationEnd / Math.PI),1);
			}
		table.endRow();

		table.beginRow();
			table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_DistanceRange"),-1);
			if(distanceBgn == distanceEnd){
				table.addData("－",0);
			} else {
				table.addData(String.format("%5.4f～%5.4f", distanceBgn, distanceEnd),1);
			}
		table.endRow();

		return table.getText();
	}

	public void dispatchTouchDeviceAbility(int[] intAbilitys, float[] fltAbilitys){
		// The arrays must be exactly 25 ints and 50 floats. Any other length returns silently and
		// shows no dialog.
		if(intAbilitys.length != ((kDeviceIntAbility * 4) + kDeviceIntAbility) || fltAbilitys.length != ((kDeviceFltAbility * 4) + kDeviceFltAbility)){
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("dispdeviceability", mCore.mClzLayout), null);

		WebView webView = (WebView)view.findViewById(ResAccess.getResourceId("dispDeviceAbility", mCore.mClzId));

		String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
		data += "<ul>";
			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_TypeStylus") + "</li></BIG></B>";
			// Blocks are chosen by index: 2 for stylus, 1 for finger, 4 for eraser and 0 for
			// unknown. The stylus block therefore starts at int 10 and float 20.
			data += kBeginTable + buildTouchDeviceAbilityText(intAbilitys, (kDeviceIntAbility * 2), fltAbilitys, (kDeviceFltAbility * 2), true) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_TypeFinger") + "</li></BIG></B>";
			data += kBeginTable + buildTouchDeviceAbilityText(intAbilitys, (kDeviceIntAbility * 1), fltAbilitys, (kDeviceFltAbility * 1), false) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_TypeEraser") + "</li></BIG></B>";
			data += kBeginTable + buildTouchDeviceAbilityText(intAbilitys, (kDeviceIntAbility * 4), fltAbilitys, (kDeviceFltAbility * 4), false) + kEndTable;

			data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "devability_TypeUnknown") + "</li></BIG></B>";
			data += kBeginTable + buildTouchDeviceAbilityText(intAbilitys, (kDeviceIntAbility * 0), fltAbilitys, (kDeviceFltAbility * 0), false) + kEndTable;

		data += "</ul>";
		data += "</body></html>";
		webView.loadData(data, "text/html; charset=utf-8", "utf-8");

		new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
            .setPositiveButton(ResAccess.getResourceId("dialog_ClearDeviceAbility",mCore.mClzString), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
					//デバイスへのタッチデバイス能力値クリア要求
					FeJniMain.onClearTouchDeviceAbility();
                }
            })
            .setNegativeButton(ResAccess.getResourceId("dialog_Return", mCore.mClzString), null)
			.show();
	}

	//-----------------------------------------------------------------------------------------
	//【概要】クローバーベンチ結果表示
	public void dispatchCloverBenchResult(float[] result){
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(ResAccess.getResourceId("dispcloverbench", mCore.mClzLayout), null);

		WebView webView = (WebView)view.findViewById(ResAccess.getResourceId("dispCloverBench", mCore.mClzId));

		String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
		data += "<ul>";
		data += "<B><BIG><li>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_Title") + "</li></BIG></B>";
		data += "<B><BIG>" + Build.MANUFACTURER + " / " + Build.MODEL + " (" + Build.PRODUCT + ")"
			+ " on Android " + Build.VERSION.RELEASE + "</li></BIG></B><BR>";
		try {
			// Reads /proc/cpuinfo and keeps the text after "Processor\t:" (11 chars) and
			// "Hardware\t:" (10 chars). Any failure is swallowed so the results still show.
			BufferedReader buffered_reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String     field;
			while ((field = buffered_reader.readLine()) != null) {
				int fi;
				if((fi = field.indexOf("Processor\t:")) != -1){
					data += "<B>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_Processor") + field.substring(fi + 11) + "</B><BR>";
				}
				if((fi = field.indexOf("Hardware\t:")) != -1){
					data += "<B>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_Hardware") + field.substring(fi + 10) + "</B><BR>";
				}
			}
			buffered_reader.close();
		} catch(Exception e){
			//CPU情報が取れなくても結果は表示する
		}
		data += kBeginTable;
		{
			int i = 0;

			BuildHtmlTable table = new BuildHtmlTable();
			table.beginRow();
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeColSetting"),-1);
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeColAbsolute"),-1);
				table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeColRelative"),-1);
			table.endRow();
			// Values come in pairs. An even index starts a row with a label for rows 0–5 and the
			// absolute value, and the next odd index adds the relative value and ends the row.
			// Twelve values give six rows.
			for(float rlt : result){
				if((i & 1) == 0){
					table.beginRow();
						switch(i / 2){
						case 0:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize7Disp"), -1);	break;
						case 1:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize7NoDisp"), -1);	break;
						case 2:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize30Disp"), -1);break;
						case 3:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize30NoDisp"), -1);break;
						case 4:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize30MixDisp"), -1);break;
						case 5:	table.addData(mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeSize30MixNoDisp"), -1);break;
						}
						table.addData(String.format("%5.2f", rlt),1);
				} else {
						table.addData(String.format("%5.2f", rlt),1);
					table.endRow();
				}
				i++;
			}
			data += table.getText();
		}
		data += kEndTable;
		data += "</ul>";
		data += "<dl><dd>" + mResAccess.getStringResourceByFieldName(mCore.mClzString, "cloverbench_StrokeDesc") + "</dl>";
		data += "</body></html>";
		webView.loadData(data, "text/html; charset=utf-8", "utf-8");

		new AlertDialog.Builder(mCore.mActivity)
			.setView(view)
			.setNegativeButton(ResAccess.getResourceId("dialog_Return", mCore.mClzString), null)
			.show();
		// Restores the display state saved when the benchmark started.
		if(mSaveCursorMode != null){
			mSaveCursorMode.reset();
			mSaveCursorMode = null;
		}
	}

	//ユーザ設定値の通知受信
	public void dispatchSetBoolValue(String label, boolean value){
		// Values sent in from native code. Only the fields change; the guide view catches up at
		// the next touch event, and labels not listed are ignored.
		if(label.equals("CloverSCDelayGuide")){ mDelayGuide        = value; }
		if(label.equals("CloverSCCursor"   )){ mCloverSCCursor   = value; }
		if(label.equals("CloverSCDelay"    )){ mCloverSCDelay    = value; }	
		if(label.equals("CloverSCEraser"   )){ mCloverSCEraser   = value; }
		if(label.equals("CloverSCDotStroke")){ mCloverSCDotStroke= value; }
	}

	public void dispatchSetIntValue(String label, int value) {	
		// Maps incoming values: 2 or −2 give 0, −1 gives 2, and 1 gives 1. Any other value,
		// including 0, keeps the current mode.
		if(label.equals("PenSlideMode")){
			switch(value){
			default: break;
			case -2:
			case  2: mPenSlideMode=0; break;
			case -1: mPenSlideMode=2; break;
			case  1: mPenSlideMode=1; break;
			}
		}	
		// Stored without a range check. checkEraserButtonHolding treats any eraser value outside
		// 0–2 as never held.
		if(label.equals("PredFactor")){ mPredFactor=value; }
		if(label.equals("EraserButton")){ mEraserButton=value; }
	}

	//背景色の変更
	public void setBackGroundColor(final int color){
		if(mBaseSC != null){
			// Recolours the background surface.
			mBaseSC.setColor(color);

			mBaseSC.postInvalidate();
		}

		if(mTouchInfoDoc != null){
			// Keeps the overlay text readable: a white background gives black text, and any other
			// colour gives white. The doc keeps the colour for overlays created later.
			if(color == Color.WHITE){
				mTouchInfoDoc.setColor(Color.BLACK);
				if(mTouchInfoView != null){
					mTouchInfoView.setColor(Color.BLACK);
				}
			} else {
				mTouchInfoDoc.setColor(Color.WHITE);
				if(mTouchInfoView != null){
					mTouchInfoView.setColor(Color.WHITE);
				}
			}
			if(mTouchInfoView != null){
				mTouchInfoView.postInvalidate();
			}
		}
	}
}
