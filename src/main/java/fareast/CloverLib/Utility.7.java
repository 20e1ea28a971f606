/*
 * Connects an Android activity to native code through FeJniMainContext for transform-input
 * dialogs, camera, gallery and PSD image intents, image sharing, toasts, version news dialogs,
 * MS932 text conversion and raw resource loading. Most public entry points post a Runnable to
 * mHandler, and the matching Internal method does the UI work when the handler runs it. Images are
 * requested with request codes 1, 2 and 3, and the activity must pass its results to
 * dispatchOnActivityResult, which resolves a file path and hands it to
 * FeJniMainContext.onIntentImage. mImageUri is the shared state between the camera launch and its
 * result. Layouts, view ids and strings are found by name through resource classes the caller
 * supplies.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@SuppressWarnings("deprecation")
public class Utility implements SensorEventListener {
	/**
	 * Gates the Log.v calls here and the failure toasts in dispatchOnActivityResult.
	 */
	static boolean DEBUG = false;
	/**
	 * Read by dispBootMessage: while false, non-LINK_ONLY_SC_LIB builds upgrading from below 11900
	 * queue openCloverSCCMDialog.
	 */
	static boolean EXIST_DONATION = false;

	// バージョンが変わった際に表示する更新メッセージID
	static final int[] mBootMessages;
	/**
	 * Used instead of mBootMessages when UtilityConf.LINK_ONLY_SC_LIB is set; each entry is a
	 * version number that also names a string field "B" plus at least four digits.
	 */
	static final int[] mBootMessagesSC;

	/**
	 * Source of inflaters, content resolver, dialogs, toasts and startActivityForResult; it is
	 * used without null checks, so it must be set before any method here runs.
	 */
	Activity mActivity;
	/**
	 * Every posted task goes through this handler, so the dialogs, toasts and intents run on its
	 * looper in the order they were posted.
	 */
	Handler mHandler;
	/**
	 * Background view recoloured by setBackGroundColor; may be null.
	 */
	BaseSC mBaseSC;
	/**
	 * Touch overlays that setBackGroundColor gives a colour contrasting with the background;
	 * either may be null.
	 */
	TouchInfoDoc mTouchInfoDoc;
	TouchInfoView mTouchInfoView;

	/**
	 * Compared with message ids in dispBootMessage; with the default 0, a first run uses -1 as its
	 * threshold and so shows every positive id.
	 */
	int mVersionCode = 0; // バージョン管理用
	public Class mClzId;
	public Class mClzLayout;

	// カメラ撮影画像の保存先
	private Uri mImageUri;

	/**
	 * Shows a dialog of nine EditTexts prefilled with the transform values and reports the result
	 * to FeJniMainContext.onTransInputTransInfos: true for the apply button, false for the discard
	 * button or a cancel. Each of the three listeners keeps its own copy of the incoming values
	 * through setParam and parses every field with getFloatFromString, passing that copy as the
	 * second argument. Even discard and cancel send the current field texts, so the receiver must
	 * check the flag.
	 */
	void inputTransInfosInternal( // 入力ダイアログの変形パラメータ部
		final float pos_x,
		final float pos_y,
		final float rotate,
		final float scale_x,
		final float scale_y,
		final float skew_x,
		final float skew_y,
		final float trape_x,
		final float trape_y,
		Class clzLayout,
		Class clzId,
		Class clzString) {
		LayoutInflater i_layout = LayoutInflater.from(mActivity);

		// 入力用レイアウトの読み込み
		View v = i_layout.inflate(Utility.getResourceId("inputtransinfos", clzLayout), null);
		// Ids are resolved by name at run time; if the layout lacks one, findViewById returns null
		// and the setText calls below throw.
		final EditText transPosXEdit = (EditText)v.findViewById(Utility.getResourceId("transPosXEdit", clzId));
		final EditText transPosYEdit = (EditText)v.findViewById(Utility.getResourceId("transPosYEdit", clzId));
		final EditText transRotateEdit = (EditText)v.findViewById(Utility.getResourceId("transRotateEdit", clzId));
		final EditText transScaleXEdit = (EditText)v.findViewById(Utility.getResourceId("transScaleXEdit", clzId));
		final EditText transScaleYEdit = (EditText)v.findViewById(Utility.getResourceId("transScaleYEdit", clzId));
		final EditText transSkewXEdit = (EditText)v.findViewById(Utility.getResourceId("transSkewXEdit", clzId));
		final EditText transSkewYEdit = (EditText)v.findViewById(Utility.getResourceId("transSkewYEdit", clzId));
		final EditText transTrapeXEdit = (EditText)v.findViewById(Utility.getResourceId("transTrapeXEdit", clzId));
		final EditText transTrapeYEdit = (EditText)v.findViewById(Utility.getResourceId("transTrapeYEdit", clzId));

		// %.2f rounds to two decimals, so 1.236f appears as 1.24 and an untouched field sent back
		// may differ slightly from the value passed in.
		transPosXEdit.setText(String.format("%.2f", pos_x));
		transPosYEdit.setText(String.format("%.2f", pos_y));
		transRotateEdit.setText(String.format("%.2f", rotate));
		transScaleXEdit.setText(String.format("%.2f", scale_x));
		transScaleYEdit.setText(String.format("%.2f", scale_y));
		transSkewXEdit.setText(String.format("%.2f", skew_x));
		transSkewYEdit.setText(String.format("%.2f", skew_y));
		transTrapeXEdit.setText(String.format("%.2f", trape_x));
		transTrapeYEdit.setText(String.format("%.2f", trape_y));

		// メニューの表示
		new AlertDialog.Builder(mActivity)
			.setView(v)
			.setPositiveButton(Utility.getResourceId("inputCloverApply", clzString),
				new DialogInterface.OnClickListener() {
					// Copy of the incoming values, filled by setParam right after construction and
					// used as the fallback argument for each field.
					float mPos_x;
					float mPos_y;
					float mRotate;
					float mScale_x;
					float mScale_y;
					float mSkew_x;
					float mSkew_y;
					float mTrape_x;
					float mTrape_y;

					// Returns this so the listener can be built and filled in one expression
					// inside the builder chain.
					DialogInterface.OnClickListener setParam(
						float pos_x,
						float pos_y,
						float rotate,
						float scale_x,
						float scale_y,
						float skew_x,
						float skew_y,
						float trape_x,
						float trape_y) {
						this.mPos_x = pos_x;
						this.mPos_y = pos_y;
						this.mRotate = rotate;
						this.mScale_x = scale_x;
						this.mScale_y = scale_y;
						this.mSkew_x = skew_x;
						this.mSkew_y = skew_y;
						this.mTrape_x = trape_x;
						this.mTrape_y = trape_y;
						return this;
					}

					// Apply: sends true with the parsed field values.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OKが押された場合:
						FeJniMainContext.onTransInputTransInfos(true,
							getFloatFromString(transPosXEdit.getText().toString(), mPos_x),
							getFloatFromString(transPosYEdit.getText().toString(), mPos_y),
							getFloatFromString(transRotateEdit.getText().toString(), mRotate),
							getFloatFromString(transScaleXEdit.getText().toString(), mScale_x),
							getFloatFromString(transScaleYEdit.getText().toString(), mScale_y),
							getFloatFromString(transSkewXEdit.getText().toString(), mSkew_x),
							getFloatFromString(transSkewYEdit.getText().toString(), mSkew_y),
							getFloatFromString(transTrapeXEdit.getText().toString(), mTrape_x),
							getFloatFromString(transTrapeYEdit.getText().toString(), mTrape_y));
					}
				}
				.setParam(pos_x, pos_y, rotate,
					scale_x, scale_y,
					skew_x, skew_y,
					trape_x, trape_y))
			.setNegativeButton(Utility.getResourceId("inputCloverDiscard", clzString),
				new DialogInterface.OnClickListener() {
					// Same snapshot as the apply listener, kept separately because each anonymous
					// listener has its own fields.
					float mPos_x;
					float mPos_y;
					float mRotate;
					float mScale_x;
					float mScale_y;
					float mSkew_x;
					float mSkew_y;
					float mTrape_x;
					float mTrape_y;

					DialogInterface.OnClickListener setParam(
						float pos_x,
						float pos_y,
						float rotate,
						float scale_x,
						float scale_y,
						float skew_x,
						float skew_y,
						float trape_x,
						float trape_y) {
						this.mPos_x = pos_x;
						this.mPos_y = pos_y;
						this.mRotate = rotate;
						this.mScale_x = scale_x;
						this.mScale_y = scale_y;
						this.mSkew_x = skew_x;
						this.mSkew_y = skew_y;
						this.mTrape_x = trape_x;
						this.mTrape_y = trape_y;
						return this;
					}

					// Discard: sends false but still with the parsed field values.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelが押された場合:
						FeJniMainContext.onTransInputTransInfos(false,
							getFloatFromString(transPosXEdit.getText().toString(), mPos_x),
							getFloatFromString(transPosYEdit.getText().toString(), mPos_y),
							getFloatFromString(transRotateEdit.getText().toString(), mRotate),
							getFloatFromString(transScaleXEdit.getText().toString(), mScale_x),
							getFloatFromString(transScaleYEdit.getText().toString(), mScale_y),
							getFloatFromString(transSkewXEdit.getText().toString(), mSkew_x),
							getFloatFromString(transSkewYEdit.getText().toString(), mSkew_y),
							getFloatFromString(transTrapeXEdit.getText().toString(), mTrape_x),
							getFloatFromString(transTrapeYEdit.getText().toString(), mTrape_y));
					}
				}
				.setParam(pos_x, pos_y, rotate,
					scale_x, scale_y,
					skew_x, skew_y,
					trape_x, trape_y))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				float mPos_x;
				float mPos_y;
				float mRotate;
				float mScale_x;
				float mScale_y;
				float mSkew_x;
				float mSkew_y;
				float mTrape_x;
				float mTrape_y;

				DialogInterface.OnCancelListener setParam(
					float pos_x,
					float pos_y,
					float rotate,
					float scale_x,
					float scale_y,
					float skew_x,
					float skew_y,
					float trape_x,
					float trape_y) {
					this.mPos_x = pos_x;
					this.mPos_y = pos_y;
					this.mRotate = rotate;
					this.mScale_x = scale_x;
					this.mScale_y = scale_y;
					this.mSkew_x = skew_x;
					this.mSkew_y = skew_y;
					this.mTrape_x = trape_x;
					this.mTrape_y = trape_y;
					return this;
				}

				// Dismissal without a button, such as the back key, is reported the same way as
				// discard.
				@Override
				public void onCancel(DialogInterface dialog) {
					// バックキーで終了させようとした場合:
					FeJniMainContext.onTransInputTransInfos(false,
						getFloatFromString(transPosXEdit.getText().toString(), mPos_x),
						getFloatFromString(transPosYEdit.getText().toString(), mPos_y),
						getFloatFromString(transRotateEdit.getText().toString(), mRotate),
						getFloatFromString(transScaleXEdit.getText().toString(), mScale_x),
						getFloatFromString(transScaleYEdit.getText().toString(), mScale_y),
						getFloatFromString(transSkewXEdit.getText().toString(), mSkew_x),
						getFloatFromString(transSkewYEdit.getText().toString(), mSkew_y),
						getFloatFromString(transTrapeXEdit.getText().toString(), mTrape_x),
						getFloatFromString(transTrapeYEdit.getText().toString(), mTrape_y));
				}
			}
				.setParam(pos_x, pos_y, rotate,
					scale_x, scale_y,
					skew_x, skew_y,
					trape_x, trape_y))
			.show();
	}

	/**
	 * Reads the MediaStore DATA column from the first row. When the query gives no cursor, no row
	 * or no such column, the URI's own path is returned instead.
	 */
	public String getUriFilePath(Uri uri) {
		ContentResolver contentResolver = null;
		Cursor cursor = null;
		String filePath = null;
		contentResolver = mActivity.getContentResolver();
		String[] columns = new String[]{MediaStore.Images.Media.DATA};
		cursor = contentResolver.query(uri, columns, null, null, null);
		// With no cursor there is nothing to close, so the raw URI path is returned at once.
		if (cursor == null) { return uri.getPath(); }
		int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// The index check runs first, so moveToFirst is only called when the column exists; either
		// failure yields uri.getPath().
		filePath = (index >= 0 && cursor.moveToFirst()) ? cursor.getString(index) : uri.getPath();
		cursor.close();
		return filePath;
	}

	/**
	 * Must receive the activity's onActivityResult arguments. Codes 1 (camera), 2 (gallery) and 3
	 * (PSD) become an onIntentImage call; a cancel or a missing URI sends null with 0, and any
	 * other request code does nothing.
	 */
	public void dispatchOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG) Log.v("Utility", String.format("onActivityResult req[%d] res[%d] data[%c]",
			requestCode, resultCode, data != null ? 'o' : 'x'));

		String filePath = null;

		switch (requestCode) {
		case 1: // カメラ
			// Cancel removes the file reserved at mImageUri by intentCameraInternal, so no empty
			// capture is left.
			if (resultCode == Activity.RESULT_CANCELED) { // 撮影キャンセル時
				if (mImageUri != null) {
					File tmpFile = new File(getUriFilePath(mImageUri));
					if (tmpFile.exists()) { // ファイルが存在している場合は削除
						tmpFile.delete();
					}
				}
				FeJniMainContext.onIntentImage(null, 0);
				break;
			}
			// If the result carries a URI different from mImageUri, the reserved file is deleted
			// and the returned URI is used instead.
			if ((data != null) && (data.getData() != null)) { // dataから画像データ取得を試みる
				Uri rdata = data.getData();
				if (mImageUri != null && !rdata.toString().equals(mImageUri.toString())) {
					File tmpFile = new File(getUriFilePath(mImageUri));
					if (tmpFile.exists()) { // 余分に生成されたファイルの削除
						tmpFile.delete();
					}
				}
				filePath = getUriFilePath(rdata);
			} else if (mImageUri != null) { // dataで取得出来なければ設定パスから画像データ取得
				filePath = getUriFilePath(mImageUri);
			}
			FeJniMainContext.onIntentImage(filePath, requestCode);
			break;
		case 2: // ライブラリ画像
			if (resultCode == Activity.RESULT_CANCELED) { // 選択キャンセル時
				FeJniMainContext.onIntentImage(null, 0);
				break;
			}
			Uri selectFilePathUri = data.getData();
			// A result without a URI is reported like a cancel, with null and 0.
			if (selectFilePathUri != null) {
				filePath = getUriFilePath(selectFilePathUri);
				FeJniMainContext.onIntentImage(filePath, requestCode);
			} else {
				FeJniMainContext.onIntentImage(null, 0);
				if (DEBUG) Toast.makeText(mActivity, "Failed to get image(0)", Toast.LENGTH_LONG).show();
				break;
			}
			break;
		// Same flow as the gallery case, for the PSD document picker.
		case 3: // PSDファイル
			if (resultCode == Activity.RESULT_CANCELED) { // 選択キャンセル時
				FeJniMainContext.onIntentImage(null, 0);
				break;
			}
			Uri selectFileName = data.getData();
			if (selectFileName != null) {
				filePath = getUriFilePath(selectFileName);
				FeJniMainContext.onIntentImage(filePath, requestCode);
			} else {
				FeJniMainContext.onIntentImage(null, 0);
				if (DEBUG) Toast.makeText(mActivity, "Failed to get image(0)", Toast.LENGTH_LONG).show();
				break;
			}
			break;
		}
	}

	/**
	 * setParam copies the arguments into the Runnable, and intentSendImageInternal runs later on
	 * the handler.
	 */
	public void intentSendImage(final String image, final String mime) { // 画像送信
		mHandler.post(new Runnable() {
			String mImagePath;
			String mMimeType;
			public Runnable setParam(String imagePath, String mimeType) {
				this.mImagePath = imagePath;
				this.mMimeType = mimeType;
				return this;
			}
			public void run() {
				intentSendImageInternal(mImagePath, mMimeType);
			}
		}.setParam(image, mime));
	}

	/**
	 * The capture starts when the handler runs the task; its result returns to
	 * dispatchOnActivityResult with code 1.
	 */
	public void intentCamera() { // カメラ起動
		mHandler.post(new Runnable() {
			public void run() { intentCameraInternal(); }
		});
	}

	/**
	 * The result of this pick returns to dispatchOnActivityResult with code 2.
	 */
	public void intentImage() { // 画像取得
		mHandler.post(new Runnable() {
			public void run() { intentImageInternal(); }
		});
	}

	/**
	 * The result of this pick returns to dispatchOnActivityResult with code 3.
	 */
	public void intentImagePSD() { // 画像取得(PSD)
		mHandler.post(new Runnable() {
			public void run() { intentImagePSDInternal(); }
		});
	}

	/**
	 * Consumes every remaining byte of the buffer, leaving its position at the limit, and decodes
	 * them as MS932; returns null only if that charset is unsupported.
	 */
	public String convSJIStoUTF8(ByteBuffer cp932) {
		String utf8 = null;
		try {
			byte[] byteBuf = new byte[cp932.remaining()];
			cp932.get(byteBuf);
			utf8 = new String(byteBuf, "MS932");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return utf8;
	}

	/**
	 * Encodes to MS932 into a direct buffer of exactly that many bytes; after put its position
	 * equals its capacity. Returns null if the charset is unsupported.
	 */
	public ByteBuffer convUTF8toSJIS(String utf8) {
		ByteBuffer cp932 = null;
		try {
			byte[] byteBuf = utf8.getBytes("MS932");
			cp932 = ByteBuffer.allocateDirect(byteBuf.length);
			cp932.put(byteBuf);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cp932;
	}

	void intentSendImageInternal(String imagePath, String mime) {
		File fileToSend = new File(imagePath);
		if (!fileToSend.exists()) {
			Toast.makeText(mActivity, "image not found", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.setType(mime);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToSend));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
		sharingIntent.putExtra("sms_body", "");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(Intent.createChooser(sharingIntent, "Select App"));
	}

	/**
	 * True when Build.BOARD contains any of the listed codes; those boards take the file-path
	 * branch in intentCameraInternal.
	 */
	boolean isNeedSharpCamera() {
		return (Build.BOARD.indexOf("SHI03") != -1) ||
			(Build.BOARD.indexOf("SH03C") != -1) ||
			(Build.BOARD.indexOf("003SH") != -1) ||
			(Build.BOARD.indexOf("DM009SH") != -1) ||
			(Build.BOARD.indexOf("005SH") != -1) ||
			(Build.BOARD.indexOf("SHI05") != -1) ||
			(Build.BOARD.indexOf("SH12C") != -1) ||
			(Build.BOARD.indexOf("006SH") != -1) ||
			(Build.BOARD.indexOf("007SH") != -1) ||
			(Build.BOARD.indexOf("SHX11") != -1) ||
			(Build.BOARD.indexOf("SHI12") != -1) ||
			(Build.BOARD.indexOf("SHI11") != -1);
	}

	/**
	 * Reserves the output location before launching: listed boards get a file under DCIM/Camera
	 * named from System.currentTimeMillis() plus .jpg, and others get a new MediaStore row of type
	 * image/jpeg. The URI is kept in mImageUri for the code-1 result; if insert returns null,
	 * mImageUri is null.
	 */
	void intentCameraInternal() {
		// MediaStoreのImageStore(カメラ)起動
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		if (isNeedSharpCamera()) {
			mImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera", fileName));
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			mImageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * Picks from the external images content URI through a chooser, with request code 2.
	 */
	void intentImageInternal() {
		// ライブラリから画像取得
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Uri.parse("content://media/external/images/media"));
		Intent choiceIntent = Intent.createChooser(intent, "Select App");
		mActivity.startActivityForResult(choiceIntent, 2);
	}

	/**
	 * Asks for an openable document of MIME image/x-photoshop, with request code 3.
	 */
	void intentImagePSDInternal() {
		// PSDからのレイヤー画像取得
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/x-photoshop");
		Intent choiceIntent = Intent.createChooser(intent, "Select App");
		mActivity.startActivityForResult(choiceIntent, 3);
	}

	/**
	 * Collects news text for every listed version above a threshold and queues the dialogs for
	 * first runs and upgrades on mHandler, so they appear after this method returns. A first run
	 * (oldVersion 0) uses mVersionCode - 1, so with mVersionCode 12100 only ids of 12100 or more
	 * show; an upgrade from 11900 shows ids above 11900, such as 12000 and 12100.
	 */
	public void dispBootMessage(
		int oldVersion,
		boolean paint_version,
		Class clzLayout,
		Class clzId,
		Class clzString) {
		String dispString = "";

		int startVersion = oldVersion;
		if (oldVersion == 0) {
			// 初回起動時
			startVersion = mVersionCode - 1;
		}

		if (DEBUG) Log.v("Utility", String.format("dispBootMessage ver[%d-%d]", startVersion, mVersionCode));
		int i;
		String getstr;
		int mBootMessagesPtr[] = mBootMessages;
		if (UtilityConf.LINK_ONLY_SC_LIB) mBootMessagesPtr = mBootMessagesSC;
		final int MESSAGE_ID_MAX = mBootMessagesPtr.length;
		for (i=0; i<MESSAGE_ID_MAX; i++) {
			int id;
			id = mBootMessagesPtr[i];
			if (id > startVersion) {
				// Field name is B plus the id padded to four digits: id 12 looks up B0012, while
				// 12000 gives B12000. A null result is skipped.
				getstr = getStringResourceByFieldName(clzString, String.format("B%04d", id));
				if (getstr != null) dispString += getstr + "\n";
			}
		}

		// A LINK_ONLY_SC_LIB build opens the help dialog on first run; other builds that are not
		// paint versions append the B0000 string after the version messages.
		if (oldVersion == 0) {
			if (UtilityConf.LINK_ONLY_SC_LIB) {
				mHandler.post(new Runnable() {
					public void run() {
						openCloverHelpInfoDialog();
					}
				});
			} else {
				// 販売初回起動時
				if (!paint_version) {
					if (DEBUG) Log.v("Utility", "now on sale PaintVersion message");
					dispString += getStringResourceByFieldName(clzString, "B0000") + "\n";
				}
			}
		}
		// Outside LINK_ONLY_SC_LIB, any oldVersion below 11900, first run included, queues the
		// dialog while EXIST_DONATION is false.
		if (!UtilityConf.LINK_ONLY_SC_LIB) {
			// 寄付バージョン
			if ((oldVersion < 11900) && (!EXIST_DONATION)) {
				mHandler.post(new Runnable() {
					public void run() {
						openCloverSCCMDialog();
					}
				});
			}
		}
		// Paint builds coming from 12000 or below, first run included, also queue openCBSv2Dialog.
		if (paint_version && (oldVersion <= 12000)) {
			mHandler.post(new Runnable() {
				public void run() {
					openCBSv2Dialog();
				}
			});
		}

		// Only non-empty text opens the news dialog; setParam copies the text and classes into the
		// Runnable.
		if (dispString.length() != 0) {
			// ダイアログ表示はハンドラ経由で行う
			mHandler.post(new Runnable() {
				String mBootMsg;
				Class mClzLayout;
				Class mClzId;

				public Runnable setParam(String bootMsg, Class clzLayout, Class clzId) {
					this.mBootMsg = bootMsg;
					this.mClzLayout = clzLayout;
					this.mClzId = clzId;
					return this;
				}

				public void run() {
					dispBootMessageInternal(this.mBootMsg, this.mClzLayout, this.mClzId);
				}
			}.setParam(dispString, clzLayout, clzId));
		}
	}

	/**
	 * Black goes on the overlays only for exactly Color.WHITE; every other value, near-white or
	 * translucent ones included, gets white. postInvalidate is used, so callers need not be on the
	 * UI thread, and only mTouchInfoView is redrawn.
	 */
	public void setBackGroundColor(int col) {
		if (mBaseSC != null) {
			mBaseSC.setColor(col);
			mBaseSC.postInvalidate();
		}
		if (mTouchInfoDoc != null) {
			if (col == Color.WHITE) {
				mTouchInfoDoc.setColor(Color.BLACK);
				if (mTouchInfoView != null)
					mTouchInfoView.setColor(Color.BLACK);
			} else {
				mTouchInfoDoc.setColor(Color.WHITE);
				if (mTouchInfoView != null)
					mTouchInfoView.setColor(Color.WHITE);
			}
			if (mTouchInfoView != null)
				mTouchInfoView.postInvalidate();
		}
	}

	/**
	 * Shows the text in the layout's EditText under a fixed title, and OK only dismisses;
	 * dispBootMessage reaches it only through mHandler.
	 */
	void dispBootMessageInternal(String dispString, Class clzLayout, Class clzId) {
		LayoutInflater i_layout = LayoutInflater.from(mActivity);

		// 表示用レイアウトの読み込み
		View v = i_layout.inflate(Utility.getResourceId("dispbootmessage", clzLayout), null);
		EditText dispTextEdit = (EditText)v.findViewById(Utility.getResourceId("dispBootMsg", clzId));
		dispTextEdit.setText(dispString);

		new AlertDialog.Builder(mActivity)
			.setTitle("Clover News")
			.setView(v)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 閉じるのみ
						}
					})
			.show();
	}

	/**
	 * Queues the toast on mHandler with both arguments copied into the Runnable.
	 */
	public void dispToast(final String mes, final boolean isLong) {
		mHandler.post(new Runnable() {
			String mText;
			boolean mIsLong;

			public Runnable setParam(String text, boolean isLong) {
				this.mText = text;
				this.mIsLong = isLong;
				return this;
			}

			public void run() {
				dispToastInternal(this.mText, this.mIsLong);
			}
		}.setParam(mes, isLong));
	}

	/**
	 * isLong picks LENGTH_LONG, otherwise LENGTH_SHORT.
	 */
	void dispToastInternal(String mes, boolean isLong) {
		Toast.makeText(mActivity, mes, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Finds a field named resName in resClass by reflection, reads its int as a raw resource id
	 * and copies that resource into a direct buffer. A missing field, a wrong field type, an
	 * access failure or an IOException returns null, and try-with-resources closes the stream.
	 */
	public ByteBuffer loadResourceRawData(String resName, Class resClass) {
		Class<?> cls = resClass;
		Field field = null;
		try {
			field = cls.getDeclaredField(resName);
		} catch (NoSuchFieldException e) {
			return null;
		}
		int resId = 0;
		try {
			// The null receiver reads the field as static, as generated resource id fields are.
			resId = field.getInt(null);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}

		byte[] byteBuf = null;
		ByteBuffer nrDirectBuf;
		try (InputStream fis = mActivity.getResources().openRawResource(resId)) {
			// Size is taken once from available(); the loop stops when that many bytes are in or
			// read returns 0 or -1, so a 100-byte resource read as 60 and then 40 fills all of
			// byteBuf.
			final int avSize = fis.available();
			byteBuf = new byte[avSize];
			nrDirectBuf = ByteBuffer.allocateDirect(avSize);
			int pos = 0, n;
			while (pos < avSize && (n = fis.read(byteBuf, pos, avSize - pos)) > 0) pos += n;
			nrDirectBuf.put(byteBuf);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return nrDirectBuf;
	}
}
