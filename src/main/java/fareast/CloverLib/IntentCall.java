/*
 * Starts the camera, gallery, PSD-picker and share activities, and sends their results back to
 * native code. Public entry points post the real work onto mCore.mHandler, and the ...Internal
 * methods build the intents. Results come back through dispatchOnActivityResult, keyed by request
 * code. Image paths go to FeJniMain.onIntentImage and billing results to mCore.mPurchase.
 * mImageUri is the state shared between starting a capture and handling its result.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class IntentCall {

    CoreSystem mCore;

    IntentCall(CoreSystem core){
        mCore = core;
    }

    // インテントの定義
    public static final int INTENT_CANCEL = 0;
    public static final int INTENT_CAMERA = 1;
    public static final int INTENT_IMAGE = 2;
    public static final int INTENT_IMAGE_PSD = 3;
    /**
     * Nothing in this class starts a billing activity; this code only routes that result to
     * mPurchase.
     */
    public static final int INTENT_BILLING = 4;

    // カメラデータの処理に必要
    private Uri mImageUri;
    public String getUriFilePath(Uri uri){
        ContentResolver cr =  mCore.mActivity.getContentResolver();
        String[] columns = { MediaStore.Images.Media.DATA };
        Cursor c = cr.query(uri, columns, null, null, null);
        String filepath;
        if( c == null ) filepath = uri.getPath();
        else {
            int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
            filepath = (index >= 0 && c.moveToFirst()) ? c.getString(index) : uri.getPath();
            c.close();
        }
        return filepath;
    }

    // インテント呼び出しコールバック
    public void dispatchOnActivityResult(int request_code, int result_code, Intent data){
        switch(request_code){
        case INTENT_CANCEL: break;
        case INTENT_CAMERA:
            if(result_code == Activity.RESULT_CANCELED){
                // On cancel, the file reserved for the capture is deleted before native code is
                // told that no image was taken.
                if(mImageUri != null){
                    File file =new File(getUriFilePath(mImageUri));
                    if (file.exists()) file.delete();
                }
                FeJniMain.onIntentImage(null, 0);
            }
            else{
                String path = null;
                if (data != null && data.getData() != null) {
                    Uri returndata = data.getData();
                    // If the camera app returns a different URI from the one requested, the
                    // reserved file is removed and the returned URI is used. With no returned
                    // data, the EXTRA_OUTPUT target is used instead. If neither is present, a null
                    // path is still sent with the INTENT_CAMERA code.
                    if (mImageUri != null && !returndata.toString().equals(mImageUri.toString())){
                        File file =new File(getUriFilePath(mImageUri));
                        if (file.exists()) file.delete();
                    }
                    path = getUriFilePath(returndata);
                } else if (mImageUri != null) {
                    path = getUriFilePath(mImageUri);
                }
                FeJniMain.onIntentImage(path, request_code);
            }
            break;
        case INTENT_IMAGE:
            if(result_code == Activity.RESULT_CANCELED){
                FeJniMain.onIntentImage(null, 0);
            }
            else{
                Uri uri = data.getData();
                if (uri != null) {
                    String path = getUriFilePath(uri);
                    FeJniMain.onIntentImage(path, request_code);
                }else{
                    FeJniMain.onIntentImage(null, 0);
                }
            }
            break;
        case INTENT_IMAGE_PSD:
            if(result_code == Activity.RESULT_CANCELED){
                FeJniMain.onIntentImage(null, 0);
            }
            else{
                Uri uri = data.getData();
                if (uri != null) {
                    String path = getUriFilePath(uri);
                    FeJniMain.onIntentImage(path, request_code);
                }else{
                    FeJniMain.onIntentImage(null, 0);
                }
            }
            break;
        case INTENT_BILLING:
            // The original request code, result code and intent pass through unchanged to the
            // purchase handler.
            mCore.mPurchase.onActivityResult(request_code, result_code, data);
            break;
        }
    }

    // 画像送付等
    public void intentSendImage(String image_fpath, String mime_type){
        // The arguments are stored on the Runnable through a chained setParam, because an
        // anonymous class has no constructor. The work then runs on the thread behind
        // mCore.mHandler rather than the caller's thread.
        mCore.mHandler.post(new Runnable(){
            String mImagePath, mMimeType;
            @Override
            public void run() {
                intentSendImageInternal(mImagePath, mMimeType);
            }
            public Runnable setParam(String image_fpath, String mime_type){
                mImagePath = image_fpath;
                mMimeType = mime_type;
                return this;
            }
        }.setParam(image_fpath, mime_type));
    }

    // カメラを起動
    public void intentCamera(){
        mCore.mHandler.post(new Runnable(){
            @Override
            public void run() {
                intentCameraInternal();
            }
        });
    }

    // イメージを起動
    public void intentImage(){
        mCore.mHandler.post(new Runnable(){
            @Override
            public void run() {
                intentImageInternal();
            }
        });
    }

    // PSDイメージを起動
    public void intentImagePSD(){
        mCore.mHandler.post(new Runnable(){
            @Override
            public void run() {
                intentImagePSDInternal();
            }
        });
    }

    // 画像送付等の内部
    void intentSendImageInternal(String imagePath, String mimeType){
        File file = new File(imagePath);
        // A missing file produces only a short toast; no intent is sent.
        if(!file.exists()) { Toast.makeText(mCore.mActivity, "image not found", Toast.LENGTH_SHORT).show(); }
        else{
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra("sms_body", "");
            // NEW_TASK together with a chooser lets the user pick which app receives the stream.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCore.mActivity.startActivity(Intent.createChooser(intent,"Select App"));
        }
    }

    // カメラ用の機種判定
    boolean isNeedSharpCamera(){
        // Matches by substring against both Build.BOARD and Build.DEVICE, so any identifier in the
        // list appearing in either value selects the direct-file camera path.
        return
                android.os.Build.BOARD.indexOf("SHI03") != -1 ||
                        android.os.Build.BOARD.indexOf("SH03C") != -1 ||
                        android.os.Build.BOARD.indexOf("003SH") != -1 ||
                        android.os.Build.BOARD.indexOf("DM009SH")!= -1||
                        android.os.Build.BOARD.indexOf("005SH") != -1 ||
                        android.os.Build.BOARD.indexOf("SHI05") != -1 ||
                        android.os.Build.BOARD.indexOf("SH12C") != -1 ||
                        android.os.Build.BOARD.indexOf("006SH") != -1 ||
                        android.os.Build.BOARD.indexOf("007SH") != -1 ||
                        android.os.Build.BOARD.indexOf("SHX11") != -1 ||
                        android.os.Build.BOARD.indexOf("SHI12") != -1 ||
                        android.os.Build.BOARD.indexOf("SHI11") != -1 ||
                        android.os.Build.DEVICE.indexOf("SHI03") != -1 ||
                        android.os.Build.DEVICE.indexOf("SH03C") != -1 ||
                        android.os.Build.DEVICE.indexOf("003SH") != -1 ||
                        android.os.Build.DEVICE.indexOf("DM009SH") != -1 ||
                        android.os.Build.DEVICE.indexOf("005SH") != -1 ||
                        android.os.Build.DEVICE.indexOf("SHI05") != -1 ||
                        android.os.Build.DEVICE.indexOf("SH12C") != -1 ||
                        android.os.Build.DEVICE.indexOf("006SH") != -1 ||
                        android.os.Build.DEVICE.indexOf("007SH") != -1 ||
                        android.os.Build.DEVICE.indexOf("SHX11") != -1 ||
                        android.os.Build.DEVICE.indexOf("SHI12") != -1 ||
                        android.os.Build.DEVICE.indexOf("SHI11") != -1;
    }

    // 上記の内部
    void intentCameraInternal(){
        // The name is the current time in milliseconds plus ".jpg". It is used only by the
        // listed-device branch, and the MediaStore branch ignores it.
        String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
        if(isNeedSharpCamera()){
            String folder = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
            File dir = new File(folder, filename);
            mImageUri = Uri.fromFile(dir);
        }
        else{
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Inserts a MediaStore row carrying only a MIME type. The returned content URI becomes
            // the camera's output target and the file that gets deleted on cancel.
            mImageUri = mCore.mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        mCore.mActivity.startActivityForResult(intent, INTENT_CAMERA);
    }

    // 上記の内部
    void intentImageInternal(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // ACTION_PICK on the external images collection limits the choice to images already in the
        // media store.
        intent.setData(Uri.parse("content://media/external/images/media"));
        Intent chooser = Intent.createChooser(intent, "Select App");
        mCore.mActivity.startActivityForResult(chooser, INTENT_IMAGE);
    }

    // 上記の内部
    void intentImagePSDInternal(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // GET_CONTENT with CATEGORY_OPENABLE asks for a streamable document of this MIME type. The
        // result is handled under INTENT_IMAGE_PSD with the same path logic as INTENT_IMAGE.
        intent.setType("image/x-photoshop");
        Intent chooser = Intent.createChooser(intent, "Select App");
        mCore.mActivity.startActivityForResult(chooser, INTENT_IMAGE_PSD);
    }

}
