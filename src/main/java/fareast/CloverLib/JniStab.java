/*
 * Routes each call to the CoreSystem it was built with, to that core's dialog, or to CoreSystem's
 * static file helpers, adding only the arguments those targets need. The sd-card variants build a
 * full path from the external storage directory and the core's mAppPath. The dialog and resource
 * calls pass along the core's resource classes. No method keeps state of its own, so the object is
 * only as current as the core and dialog it captured.
 */
package fareast.CloverLib;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;

import java.nio.ByteBuffer;

public class JniStab {

    /**
     * Target of every non-static call here; the dialog and the resource classes are also read
     * through it.
     */
    CoreSystem mCore;
    CloverDialog mDialog;

    /**
     * mDialog is copied once, so a dialog CoreSystem assigns later is not seen here, while mCore's
     * other fields are read fresh on each call.
     */
    JniStab(CoreSystem core)
    {
        mCore = core;
        mDialog = core.mDialog;
    }


    void setFullScreen( boolean fullscreen, final int orientation ) {
        mCore.setFullScreen(fullscreen,orientation);
    }

    void lockScreenOrientation() {
        mCore.lockScreenOrientation();
    }
    void unlockScreenOrientation() {
        mCore.unlockScreenOrientation();
    }

    void setUseSystemRotate(boolean use) {
        mCore.setUseSystemRotate(use);
    }

    /**
     * Resolves the name by reflection on the core's string resource class; with ResAccess's
     * version the result is null when the field is missing or unreadable.
     */
    String getStringResourceByFieldName( String field_name )
    {
        return mCore.mResAccess.getStringResourceByFieldName(mCore.mClzString, field_name);
    }
    /**
     * Four bytes per pixel, so getBitmapInfo reports a width of 100 as a row of 400 bytes with
     * format code 1.
     */
    Bitmap createBitmapARGB_8888(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    ResAccess.FontBitmap createFont( float size )
    {
        return mCore.createFont(size);
    }
    Paint.FontMetrics getFontMetrics( ResAccess.FontBitmap fb )
    {
        return fb.getFontMetrics();
    }
    /**
     * Works in place: each packet gets its page bitmap and the measured width of each character it
     * lists.
     */
    void allocFontChars( final ResAccess.FontBitmap font, ResAccess.AllocFontCharsPacket[] packets )
    {
        font.allocCache(packets);
    }


    /**
     * Static because it needs no core; infos must hold at least four ints, since indexes 0 to 3
     * are written.
     */
    static void getBitmapInfo( Bitmap bitmap, int[] infos )
    {
        ResAccess.getBitmapInfo(bitmap, infos);
    }

    void requestRender( final int target_page, long lag_time )
    {
        mCore.requestRender(target_page, lag_time);
    }

    void requestVibrate( final int ms_time )
    {
        mCore.mVibrator.vibrate(ms_time);
    }

    /**
     * Only finishes the activity; the process and the core object are not torn down here.
     */
    void requestAppExit()
    {
        mCore.mActivity.finish();
    }

    ByteBuffer readFileFullPath(String full_path) {
        return CoreSystem.readFileFullPath(full_path);
    }

    /**
     * The three parts are joined without adding a separator, so mAppPath and app_path_fname must
     * carry their own slashes.
     */
    ByteBuffer readSdCardFile(String app_path_fname) {
        String full_path = Environment.getExternalStorageDirectory() + mCore.mAppPath + app_path_fname;

        return readFileFullPath(full_path);
    }

    boolean renameOverFileFullPath(String to_path, String to_fname, String from_fname, boolean is_override ) {
        return CoreSystem.renameOverFileFullPath( to_path, to_fname, from_fname, is_override );
    }

    /**
     * Both names are relative to the same storage-plus-mAppPath folder that readSdCardFile and
     * writeSdCardFile use.
     */
    boolean renameOverSdCardFile( String to_fname, String from_fname, boolean is_override ) {

        return renameOverFileFullPath(
                Environment.getExternalStorageDirectory() + mCore.mAppPath,
                to_fname, from_fname, is_override
        );
    }

    /**
     * The int result is CoreSystem.writeFileFullPath's and is passed back unchanged.
     */
    int writeSdCardFile(String app_path_fname, ByteBuffer write_data) {
        String full_path = Environment.getExternalStorageDirectory() + mCore.mAppPath + app_path_fname;

        return CoreSystem.writeFileFullPath(full_path, write_data);
    }

    ByteBuffer readLocalFile(String fname) {
        return mCore.readLocalFile(fname);
    }

    int writeLocalFile(String fname, ByteBuffer buff) {
        return mCore.writeLocalFile(fname, buff);
    }

    boolean createFolderFullPath(String full_path) {
        return CoreSystem.createFolderFullPath(full_path);
    }

    boolean deleteFileFullPath( String full_path ) {
        return CoreSystem.deleteFileFullPath(full_path);
    }

    boolean copyFileFullPath( String dst_full_path, String src_full_path ) {
        return CoreSystem.copyFileFullPath(dst_full_path, src_full_path);
    }

    int[] checkExistFilesFullPath(String path, String base_name, int max_count, String ext) {
        return CoreSystem.checkExistFilesFullPath(path,base_name, max_count, ext);
    }
    String[] enumExistFiles(String path, String ext) {
        return CoreSystem.enumExistFiles(path,ext);
    }

    ByteBuffer readSystemInfo() {
        return mCore.readSystemInfo();
    }

    int writeSystemInfo(ByteBuffer buff)
    {
        return mCore.writeSystemInfo(buff);
    }

    boolean checkExistPackageLocalFile(String pkg_name, String fname) {
        return mCore.checkExistPackageLocalFile(pkg_name, fname);
    }

    ByteBuffer readPackageLocalFile(String pkg_name, String fname)
    {
        return mCore.readPackageLocalFile(pkg_name, fname);
    }

    boolean copyFileFromPackageLocalFile( String dst_full_path, String pkg_name, String fname ) {
        return mCore.copyFileFromPackageLocalFile(dst_full_path, pkg_name,fname);
    }

    /**
     * The dialog openers that show forms get the core's layout, id and string classes along with
     * the values to show.
     */
    void inputCloverName( String caption, String description )
    {
        mDialog.inputCloverName(caption, description, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    void inputLayerName( String label )
    {
        mDialog.inputLayerName(label, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    void imageFileName(String filename)
    {
        mDialog.imageFileName(filename, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    void imageOutputSize( int width, int height )
    {
        mDialog.imageOutputSize(width, height, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    void planeBoundSize( int width, int height )
    {
        mDialog.planeBoundSize(width, height, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    /**
     * The ruler and transform forms get only coordinates, with no resource classes.
     */
    void inputRulerLineInfos(
            float origin_x, float origin_y,
            float handle_x, float handle_y
    ) {
        mDialog.inputRulerLineInfos(origin_x, origin_y, handle_x, handle_y);
    }

    void inputRulerEllipseInfos(
            float origin_x, float origin_y, float scale_x, float scale_y, float angle,
            float free0_x, float free0_y, float free1_x, float free1_y,
            float free2_x, float free2_y, float free3_x, float free3_y
    ) {
        mDialog.inputRulerEllipseInfos(origin_x,origin_y,scale_x,scale_y,angle,free0_x,free0_y,free1_x,free1_y,free2_x,free2_y,free3_x,free3_y);
    }

    void inputTransInfos(
            float pos_x, float pos_y, float rotate, float scale_x, float scale_y,
            float skew_x, float skew_y, float trape_x, float trape_y
    ) {
        mDialog.inputTransInfos(
                pos_x, pos_y, rotate, scale_x, scale_y,
                skew_x, skew_y, trape_x, trape_y
        );
    }

    void openAboutBrushExportDialog()
    {
        mDialog.openAboutBrushExportDialog();
    }

    void openAboutPurchaseEfTDialog()
    {
        mDialog.openAboutPurchaseEfTDialog();
    }

    void openAboutLimitLicenseEfTDialog()
    {
        mDialog.openAboutLimitLicenseEfTDialog();
    }

    void requestPurchaseManagedItem(String packagedIdText)
    {
        mCore.requestPurchaseManagedItem(packagedIdText);
    }

    void restoreTransactions()
    {
        mCore.restoreTransactions();
    }

    void intentCamera()
    {
        mCore.intentCamera();
    }

    void intentSendImage( String pathname, String mime_type )
    {
        mCore.intentSendImage(pathname, mime_type);
    }

    void intentImage()
    {
        mCore.intentImage();
    }

    void intentImagePSD()
    {
        mCore.intentImagePSD();
    }

    String convSJIStoUTF8(ByteBuffer sjis_buff)
    {
        return mCore.convSJIStoUTF8(sjis_buff);
    }

    ByteBuffer convUTF8toSJIS(String utf8str)
    {
        return mCore.convUTF8toSJIS(utf8str);
    }

    void dispatchSetBoolValue(String name, boolean value) {
        mCore.dispatchSetBoolValue(name, value);
    }

    void dispatchSetIntValue(String name, int value) {
        mCore.dispatchSetIntValue(name, value);
    }

    /**
     * The fixed true and the core's resource classes are added here; the caller supplies only the
     * old version code.
     */
    void dispBootMessage(final int old_versioncode)
    {
        mCore.dispBootMessage(old_versioncode, true, mCore.mClzLayout,mCore.mClzId,mCore.mClzString);
    }

    void dispToast( String message, boolean is_long )
    {
        mCore.dispToast(message, is_long);
    }

    /**
     * The raw name is looked up as a field of the core's raw resource class, and the drawable name
     * below as a field of its drawable class.
     */
    ByteBuffer loadResourceRawData(String raw_name)
    {
        return mCore.loadResourceRawData(raw_name, mCore.mClzRaw);
    }

    Bitmap loadResourceBitmap(String drawable_name)
    {
        return mCore.loadResourceBitmap(drawable_name, mCore.mClzDrawable);
    }
}
