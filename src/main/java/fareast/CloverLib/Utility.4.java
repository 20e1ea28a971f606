/*
 * Routes an activity's input and requests into handlers and FeJniMainContext calls.
 * dispatchOnTouchEvent looks up optional MotionEvent methods by reflection once and caches them,
 * derives a mouse button mask, then forwards historical and current samples in time order.
 * Resource names become IDs and strings by reading static int fields of the classes in mClzString,
 * mClzLayout and mClzId; these lookups serve transStringResources and the timing report. Tile
 * invalidation and spare-tile requests are wrapped in Runnables posted to mHandler.
 * dispatchTimeResInfo turns a flat float array of timing statistics into an HTML page shown in a
 * dialog; mActivity, mHandler and the class fields are dereferenced unchecked, so they must be set
 * first.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// ユーティリティ
public class Utility implements SensorEventListener {

	// Debug
	static boolean DEBUG = false;

	// 消しゴムボタンの種類 (0:マウスボタン, 1:音量上キー, 2:音量下キー)
	int mEraserButton = 0;
	/**
	 * Read only by checkEraserButtonHolding, and only when mEraserButton is 1 (up) or 2 (down).
	 */
	boolean mVolumeUpHolding = false;
	boolean mVolumeDownHolding = false;

	// 使用状況フラグ(使用あり)
	boolean mIsUseSCGuide = false;
	/**
	 * Each use flag pairs with the no-use flag of the same suffix below; dispatchTimeResInfo
	 * prints "[/]" when both are set, "[o]" for use only, "[x]" for no-use only, and nothing when
	 * neither is set.
	 */
	boolean mIsUseSCCursor = false;
	boolean mIsUseSCDelay = false;
	boolean mIsUseSCEraser = false;
	boolean mIsUseSCInfo = false;

	// 使用状況フラグ(使用なし)
	boolean mNoUseSCGuide = false;
	boolean mNoUseSCCursor = false;
	boolean mNoUseSCDelay = false;
	boolean mNoUseSCEraser = false;
	boolean mNoUseSCInfo = false;

	// タイル
	TilesSC mTilesSC;

	// カーソルモードの保存
	SaveCursorMode mSaveCursorMode = null;

	// 高スキャンレートモードかどうか
	boolean mHighScanRate = true;

	// DispatchTouchEvent関連
	Method[] mMotionEventMethods = null;
	/**
	 * Filled from the first event's class; each stays null when that class has no method with the
	 * matching name and parameter count.
	 */
	Method mMtGetButtonState;
	Method mMtGetToolType;
	Method mMtGetAxisValue;
	Method mMtGetHistoricalAxisValue;

	// オブジェクト
	public FeSurfaceView mFeView;
	public Class mClzString;
	public Class mClzLayout;
	public Class mClzId;
	
	/**
	 * invalidateTiles and useSpareBitmapTile post their work here instead of calling mTilesSC
	 * directly, so that work runs on this handler's thread.
	 */
	Handler mHandler;

	// 表示オフ時から開始されたかどうか
	boolean mIsStartFromWhenDispOff;
	
	// メインアクティビティ
	Activity mActivity;

	// タッチイベント
	public boolean dispatchOnTouchEvent(MotionEvent event) {
		// Reported before any other processing, with the masked action, so the measurement starts
		// at event entry.
		FeJniMainContext.onTimeMeasure(0, event.getAction() & MotionEvent.ACTION_MASK);

		// 共通処理：使用データ準備
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int metastate = event.getMetaState();
		final int npnt = event.getPointerCount();

		// 共通処理：使用メソッド準備
		if (mMotionEventMethods == null) {
			Class<? extends MotionEvent> clzMotionEvent = event.getClass();
			mMtGetButtonState = null;
			mMtGetToolType = null;
			mMtGetAxisValue = null;
			mMtGetHistoricalAxisValue = null;
			mMotionEventMethods = clzMotionEvent.getMethods();
			for (final Method mt : mMotionEventMethods) {
				if (mt.getName().compareTo("getButtonState") == 0 && mt.getParameterTypes().length == 0) {
					mMtGetButtonState = mt;
				}
				// getToolType is accepted only in its single int-parameter form, so other
				// overloads are ignored.
				if (mt.getName().compareTo("getToolType") == 0 && mt.getParameterTypes().length == 1 && mt.getParameterTypes()[0].getName().compareTo("int") == 0) {
					mMtGetToolType = mt;
				}
				// Matched by parameter count alone: two for getAxisValue and three for
				// getHistoricalAxisValue.
				if (mt.getName().compareTo("getAxisValue") == 0 && mt.getParameterTypes().length == 2) {
					mMtGetAxisValue = mt;
				}
				if (mt.getName().compareTo("getHistoricalAxisValue") == 0 && mt.getParameterTypes().length == 3) {
					mMtGetHistoricalAxisValue = mt;
				}
			}
		}

		// 共通処理：マウスボタン読み込み
		int mousebutton = 0;
		// If the reflective call throws, mousebutton stays 0 and the event is still dispatched.
		if (mMtGetButtonState != null) {
			try {
				mousebutton = ((Integer)mMtGetButtonState.invoke(event)).intValue();
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} else {
			// getButtonStateが無い場合はメタ状態からボタンを推定する
			if ((metastate & 1) != 0) { mousebutton |= 2; }
			// With the line above, meta bit 1 sets button bit 2, and meta bit 2 or 0x800 sets
			// button bit 4; for example metastate 0x801 gives mousebutton 6.
			if ((metastate & 2) != 0) { mousebutton |= 4; }
			if ((metastate &  0x800) != 0) { mousebutton |= 4; }
		}

		// ヒストリーを含めたタッチイベントの配送
		if (mHighScanRate) {
			// Both branches feed the historical samples by ascending index (oldest first) and then
			// the current sample below, so the receiver sees points in time order.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// ヒストリーを入力した後、現在値を入力
				int len = event.getHistorySize();
				for (int ihist = 0; ihist < len; ihist++) {
					// The final false is passed the same way in both branches; the current sample
					// goes through dispatchOnNormalTouchEvent instead.
					this.dispatchOnHistoricalTouchEvent(event, ihist, npnt, metastate, mousebutton, false);
				}
			} else {
				// ヒストリーを入力した後、現在値を入力
				int hlen = event.getHistorySize();
				if (hlen != 0) {
					for (int ihist = 0; ihist < hlen; ihist++) {
						this.dispatchOnHistoricalTouchEvent(event, ihist, npnt, metastate, mousebutton, false);
					}
				}
			}
			this.dispatchOnNormalTouchEvent(event, npnt, metastate, mousebutton);
		} else {
			// With high scan rate off, batched history is dropped and only the latest coordinates
			// are forwarded.
			this.dispatchOnNormalTouchEvent(event, npnt, metastate, mousebutton);
		}

		// Always reports the event as consumed, whatever the dispatch did.
		return true;
	}

	// フルスクリーンモードに移行する
	public void setFullScreen(boolean fullscreen) {
		if (DEBUG) {
			Log.v("Utility", "□setFullScreen");
		}

		if (fullscreen) {
			// setFlags takes (value, mask): the mask limits the change to FLAG_FULLSCREEN, and the
			// value sets it here and clears it in the else branch.
			mActivity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			mActivity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 0);
		}
	}

	// 文字列リソース(Single)取得 
	public String getStringResourceByFieldName(Class inclass, String fieldname) {
		// Stays null when the field is missing or can't be read as an int, so callers may get null
		// text.
		String stringval = null;
		try {
			final Field clzField = inclass.getDeclaredField(fieldname);
			try {
				// getInt(null) reads the field as a static, which holds for generated resource-ID
				// classes.
				int id = clzField.getInt(null);
				stringval = mActivity.getString(id);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		} catch (NoSuchFieldException e) {
		}

		return stringval;
	}

	// 文字列リソース変換
	public void transStringResources(Class inclass) {
        // Only the map's keys, the declared field names, are used; the getter names getFields
        // pairs with them are ignored here. Each field is read as a static resource ID and sent
        // with its name to onTransStringResource, in HashMap order, which is unspecified.
        Map<String, String> map = getFields(inclass);
        Set<String> keys = map.keySet();
        Iterator<String> iteKeys = keys.iterator();
        while (iteKeys.hasNext()) {
            String fieldname = iteKeys.next();
            try {
    			final Field clzField = inclass.getDeclaredField(fieldname);
    			try {
    				int id = clzField.getInt(null);
    				String stringval = mActivity.getString(id);
    				FeJniMainContext.onTransStringResource(fieldname, stringval);
    			} catch (IllegalArgumentException e) {
    			} catch (IllegalAccessException e) {
    			}
    		} catch (NoSuchFieldException e) {
    		}
        }
    }

    /**
     * Maps every declared field name to its getter name, or to null when the class declares no
     * such getter.
     */
    static Map<String, String> getFields(Class clazz) {
        Map<String, String> map = new HashMap<String, String>();

        Field[] fields = clazz.getDeclaredFields();
        for(int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].getName();
            String getterMethodName = getGetterName(clazz, fieldName);

            map.put(fieldName, getterMethodName);
        }
        return map;
    }

    /**
     * フィールド名からgetterの名前を取得する
     * @param clazz クラス
     * @param fieldName フィールド名
     * @return getterの名前。無ければnull
     */
    static String getGetterName(Class clazz, String fieldName) {
        String getterMethodName = null;
        // フィールドの名前の1文字目だけを大文字にする
        String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

        try {
            // Looks for a no-argument method declared on this class itself; inherited getters are
            // not found.
            Method method = clazz.getDeclaredMethod(getterName);
            getterMethodName = method.getName();
        }
        catch (Exception e) {
            // 何もしない。メソッドがなければnullが返るようにする
        }
        return getterMethodName;
    }

	// 文字列からフォントのビットマップを作成
    public FontBitmap createFont(float fontsize) {
    	FontBitmap fbt = new FontBitmap(fontsize);
    	return fbt;
    }
    
    // リソースIDの取得
	public static int getResourceId(final String fieldname, final Class inclass) {
		// Returns 0 when the field is missing or unreadable, so callers can't tell that apart from
		// a real ID of 0.
		try {
			Field clzField = inclass.getDeclaredField(fieldname);
			int id = 0;
			try {
				id = clzField.getInt(null);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			return id;
		} catch (NoSuchFieldException e) {
		}
		return 0;
	}

	// ビットマップ情報取得
	public static void getBitmapInfo(Bitmap bitmap, int[] infos) {
		// Stays 0 for any config outside the four cases, and then bytesw stays equal to the pixel
		// width.
		int pixelformat = 0;
		int bytesw;
		int bitsw;
		int bytesh;
			
		// 変換情報作成
		bytesw = bitmap.getWidth();
		bitsw = bitmap.getWidth();
		bytesh = bitmap.getHeight();

		// パラメータ作成
		Bitmap.Config bitmapconfig = bitmap.getConfig();
		switch (bitmapconfig) {
		case ALPHA_8:
			bytesw = bitsw;
			pixelformat = 8;		// GRAY 8bit
		    break;

		case ARGB_4444:
			bytesw = bitsw * 2;
			pixelformat = 7;		// RGBA 16bit 4444
			break;

		case ARGB_8888:
			bytesw = bitsw * 4;
			pixelformat = 1;		// RGBA 32bit 8888
			break;

		case RGB_565:
			bytesw = bitsw * 2;
			pixelformat = 4;		// RGB 16bit 565
		    break;

		default:
			break;
		}
		// infos needs room for four ints: width in pixels, height, row size in bytes, format code.
		// For example, a 100-pixel-wide ARGB_8888 bitmap gives 100, height, 400, 1.
		infos[0] = bitsw;
		infos[1] = bytesh;
		infos[2] = bytesw;
		infos[3] = pixelformat;
	}

    // 再描画
    public void requestRender(int num_easort, long timeinput) {
    	// Render requests are dropped silently while no view is attached.
    	if (mFeView != null) {
    		mFeView.requestRender(num_easort, timeinput);
    	}
    }

    // 情報取得(タイル)
    public boolean getInfoTilesSC(final int[] infos) {
    	// When no tiles exist, returns false and leaves infos untouched.
    	if (mTilesSC != null) {
    		infos[0] = mTilesSC.getTilesW();
    		infos[1] = mTilesSC.getTilesH();
    		infos[2] = mTilesSC.getSpareTiles();
    		return true;
    	}
		return false;
    }

    // 情報取得(タイル)
    public boolean getBitmapTilesSC(final Bitmap[] tilebitmaps) {
    	if (mTilesSC != null) {
	    	final int tiles_size = mTilesSC.getTilesSize();
	    	final int spare_tiles = mTilesSC.getSpareTiles();
	    	// The array must match the tile count exactly; with 12 master and 4 spare tiles it
	    	// needs length 16, and index 13 gets spare tile 1.
	    	if (tilebitmaps.length == tiles_size + spare_tiles) {
	    		for (int i = 0; i < tiles_size + spare_tiles; i++) {
	    			if (i < tiles_size) {
	    				// マスタータイル
	    				tilebitmaps[i] = mTilesSC.getTilesBitmap(i);
	    			} else {
	    				// 予備タイル
	    				tilebitmaps[i] = mTilesSC.getSpareTileBitmap(i - tiles_size);
	    			}
	    		}
	    		return true;
	    	}
    	}
		return false;
    }
    
    // 関連タイルの再構築
	public void invalidateTiles(final int[] tilelocs) {
		// UIスレッドに処理を戻す
		final Runnable ruMethod = new Runnable() {
			// setParam stores the caller's array reference, so changes to that array before the
			// Runnable runs are seen by run.
			int[] mTileLocs;
			public void run() {
				mTilesSC.invalidateTiles(mTileLocs);
			}
			public Runnable setParam(int[] tilelocs) {
				mTileLocs = tilelocs;
				return this;
			}
		}.setParam(tilelocs);
		// Returns at once; the tiles are invalidated later, when the handler runs the posted task.
		mHandler.post(ruMethod);
	}

	/**
	 * Mode 0 tests button bit 2, the same bit that dispatchOnTouchEvent derives from meta bit 1
	 * when getButtonState is absent; any mode value other than 0, 1 or 2 returns false.
	 */
	boolean checkEraserButtonHolding(int mousebutton) {
		// 消しゴムボタン判定
		switch (mEraserButton) {		// 消しゴムボタンの種類
		case 0:		// マウスボタン
			if ((mousebutton & 2) != 0) {
				return true;
			}
			break;
		case 1:		// 音量上キー
			if (mVolumeUpHolding) {
				return true;
			}
			break;
		case 2:		// 音量下キー
			if (mVolumeDownHolding) {
				return true;
			}
			break;
		}
		return false;
	}

	// 予備用ビットマップタイルの使用依頼
	public void useSpareBitmapTile(final int x, final int y) {

		// UIスレッドに処理を戻す
		final Runnable ruMethod = new Runnable() {
			int mX;
			int mY;
			public void run() {
				mTilesSC.useSpareBitmapTile(mX, mY);
			}
			public Runnable setParam(int x, int y) {
				mX = x;
				mY = y;
				return this;
			}
		}.setParam(x, y);
		mHandler.post(ruMethod);
	}

	// 計測データテキスト作成
	String buildTimeResInfoText(float[] timeresinfos, int pos) {
		// timeresinfos holds five floats per group starting at pos: count, average, standard
		// deviation, minimum, maximum.
		int cnt = 0;
		float avl, std, min, max;
		float dsp;
		double score;
		BuildHtmlTable bh = new BuildHtmlTable();

		// 各項目は pos から 件数, 平均, 標準偏差, 最小値, 最大値 の順に並ぶ
		cnt = (int)(timeresinfos[pos + 0]);
		// The count is stored as a float and truncated; zero produces one "not found" row and
		// skips the other four values.
		if (cnt == 0) {
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_DataNotFound"), -1);
			bh.endRow();
		} else {
			avl = timeresinfos[pos + 1];
			std = timeresinfos[pos + 2];
			min = timeresinfos[pos + 3];
			max = timeresinfos[pos + 4];

			// スコア = 10000 / √(平均 * (平均 + 標準偏差*5))
			dsp = std * 5 + avl;
			// Example: average 10 and deviation 2 give dsp 20, sqrt(20 × 10) ≈ 14.14 and a score
			// of about 707.11.
			score = 10000.0 / Math.sqrt(dsp * avl);

			// スコア
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_Score"), -1);
			bh.addData(String.format("%7.2fpt", score), 1);
			bh.addData("", 1);
			bh.endRow();
			// サイズ
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_Size"), -1);
			bh.addData(Integer.toString(cnt, 10), 1);
			bh.addData("", 1);
			bh.endRow();
			// 平均値
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_Average"), -1);
			bh.addData(String.format("%7.2fms", avl), 1);
			// Converts milliseconds per sample into samples per second, e.g. 10 ms gives 100 pps.
			bh.addData(String.format("(%7.2fpps)", 1000/avl), 1);
			bh.endRow();
			// 標準偏差
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_StdDevi"), -1);
			bh.addData(String.format("%7.2fms", std), 1);
			bh.addData("", 1);
			bh.endRow();
			// 最小値
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_MinValue"), -1);
			bh.addData(String.format("%7.2fms", min), 1);
			bh.addData(String.format("(%7.2fpps)", 1000/min), 1);
			bh.endRow();
			// 最大値
			bh.beginRow();
			bh.addData(getStringResourceByFieldName(mClzString, "timeresinfo_MaxValue"), -1);
			bh.addData(String.format("%7.2fms", max), 1);
			bh.addData(String.format("(%7.2fpps)", 1000/max), 1);
			bh.endRow();
		}
		return bh.getText();
	}

	// データ受信
	public void dispatchTimeResInfo(float[] timeresinfos) {
		// Stays empty when started with the display off, so the use flags are shown only
		// otherwise.
		String activeinfo = "";
		if (!mIsStartFromWhenDispOff) {
			activeinfo = "<BR>";
			if (mIsUseSCGuide && mNoUseSCGuide) {
				activeinfo += "Guide[/] ";
			} else if (mIsUseSCGuide) {
				activeinfo += "Guide[o] ";
			} else if (mNoUseSCGuide) {
				activeinfo += "Guide[x] ";
			}
			if (mIsUseSCCursor && mNoUseSCCursor) {
				activeinfo += "Csr[/] ";
			} else if (mIsUseSCCursor) {
				activeinfo += "Csr[o] ";
			} else if (mNoUseSCCursor) {
				activeinfo += "Csr[x] ";
			}
			if (mIsUseSCDelay && mNoUseSCDelay) {
				activeinfo += "Dly[/] ";
			} else if (mIsUseSCDelay) {
				activeinfo += "Dly[o] ";
			} else if (mNoUseSCDelay) {
				activeinfo += "Dly[x] ";
			}
			if (mIsUseSCEraser && mNoUseSCEraser) {
				activeinfo += "Ers[/] ";
			} else if (mIsUseSCEraser) {
				activeinfo += "Ers[o] ";
			} else if (mNoUseSCEraser) {
				activeinfo += "Ers[x] ";
			}
			if (mIsUseSCInfo && mNoUseSCInfo) {
				activeinfo += "Inf[/]";
			} else if (mIsUseSCInfo) {
				activeinfo += "Inf[o]";
			} else if (mNoUseSCInfo) {
				activeinfo += "Inf[x]";
			}
		}
		
		// 詳細表示部品作成
		LayoutInflater li = LayoutInflater.from(mActivity);
        // Layout and view IDs come from getResourceId, which gives 0 when the name is not a field
        // of mClzLayout or mClzId.
        View alertView = li.inflate(getResourceId("dispgettimeresinfo", mClzLayout), null);
		WebView wv = (WebView)alertView.findViewById(getResourceId("dispGetTimeResInfo", mClzId));
		
		// HTMLテキスト作成
		String htmltext = "";
		htmltext += "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
		htmltext += "<ul>";

		// スタイラス
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeStylus") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		// Group offsets advance by five from 0 to 45, so timeresinfos must hold at least 50
		// floats.
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 0);
		htmltext += "</table></P>";
		// ホバー
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeHover") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 5);
		htmltext += "</table></P>";
		// 指
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeFinger") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 10);
		htmltext += "</table></P>";
		// 消しゴム
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeEraser") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 15);
		htmltext += "</table></P>";
		// 不明
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeUnknown") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 20);
		htmltext += "</table></P>";

		// スタイラス
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeStylus5") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 25);
		htmltext += "</table></P>";
		// ホバー
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeHover5") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 30);
		htmltext += "</table></P>";
		// 指
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeFinger5") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 35);
		htmltext += "</table></P>";
		// 消しゴム
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeEraser5") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 40);
		htmltext += "</table></P>";
		// 不明
		htmltext += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "timeresinfo_TypeUnknown5") + "</li></BIG></B>" + activeinfo;
		htmltext += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
		htmltext += buildTimeResInfoText(timeresinfos, 0 + 45);
		htmltext += "</table></P>";

		htmltext += "</ul>";
		htmltext += "</body></html>";

		// WebViewに表示
		wv.loadData(htmltext, "text/html; charset=utf-8", "utf-8");
        
		// When started with the display off, only a return button is offered and the buffer is
		// cleared right after showing; otherwise it is cleared only if the clear button is
		// pressed.
		if (mIsStartFromWhenDispOff) {
			// 戻る ボタンのみ
			new AlertDialog.Builder(mActivity)
			.setView(alertView)
			.setNegativeButton( getResourceId("dialog_Return", mClzString), null)
			.show();
			clearTimeResBuffer();
		} else {
			// 戻る ＆ 計測データクリア ボタン
			new AlertDialog.Builder(mActivity)
			.setView(alertView)
			.setPositiveButton(getResourceId("dialog_ClearTimeResInfo", mClzString), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearTimeResBuffer();
				}
			})
			.setNegativeButton( getResourceId("dialog_Return", mClzString), null)
			.show();
		}

		// Runs right after the dialog is shown, not when it closes; clearing the field means a
		// later report won't reset the same saved mode twice.
		if (mSaveCursorMode != null) {
			mSaveCursorMode.reset();
			mSaveCursorMode = null;
		}
	}

}
