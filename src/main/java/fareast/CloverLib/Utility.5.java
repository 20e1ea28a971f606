/*
 * Provides helpers for an Android activity in three groups: whole-file reads and writes through
 * direct ByteBuffers, file and folder maintenance, and HTML dialogs that report touch-device
 * abilities and benchmark results. The static full-path helpers work on plain java.io.File paths.
 * The instance methods need mActivity for private app storage, inflating views and building
 * dialogs, and they use mClzLayout, mClzId and mClzString to look up resources by name. Two
 * dispatch methods store named boolean and int settings in fields. The benchmark dialog also
 * resets and clears mSaveCursorMode once it is shown.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The static file helpers need no instance, but every instance method here uses mActivity and the
 * resource classes, so those must be assigned before any dialog, local-file or path method is
 * called.
 */
public class Utility implements SensorEventListener {
	// ===== [File I/O Methods] =====

	/**
	 * [Read file (Full path specification)/ ファイル読み込み(フルパス指定)]
	 * @return : Data direct ByteBuffer. / データダイレクトのバイトバッファ。
	 *           Return as NULL when failed. / 失敗した場合はNULLを返却します。
	 */
	public static ByteBuffer readFileFullPath(String fname){
        try{
            File file = new File(fname);

            // An unreadable or zero-length file returns null before any stream is opened, so
            // callers never get an empty buffer from this method.
            if( !file.canRead() || file.length() == 0){
            	return null;
            }

        	FileInputStream fis = new FileInputStream(file);

	        // The whole file goes into one array sized by a cast to int, so the file must fit in
	        // int range.
	        byte fbuff[] = new byte[(int) file.length()];
	        int rsize;
	        try { rsize = fis.read(fbuff); } finally { fis.close(); }
            // A single read call may return fewer bytes than asked for. Any short read is treated
            // as failure and returns null rather than a partial buffer.
            if( rsize != file.length() ){
            	return null;
            }
	        // After put, the buffer position equals its capacity. A caller must flip or rewind it
	        // before reading: for a 100-byte file, position is 100 and remaining() is 0 until that
	        // is done.
	        ByteBuffer buff = ByteBuffer.allocateDirect((int)file.length());

	        buff.put(fbuff);
	        return buff;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		// Reached only when opening or reading throws.
		return null;
	}

	/**
	 * [Write to file (Full path specification) / ファイル書き込み(フルパス指定)]
	 * @param fname : File name. / ファイル名。
	 * @param buff : Data direct ByteBuffer. / データダイレクトのバイトバッファ。
	 * @return : Finished file size. / 書き込み完了ファイルサイズ。
	 *           It is 0 when Failed. / 失敗した場合は0となります。
	 */
	public static int writeFileFullPath(String fname, ByteBuffer buff){
        try{

        	File file = new File(fname);

	      	// Missing parent folders are created first. A bare file name has no parent and skips
	      	// this step.
	      	if(file.getParentFile() != null){
        		//[CAUTION] Target folder should exist. / [注意]対象フォルダが存在しなければならない。
    	        file.getParentFile().mkdirs();
            }

        	FileOutputStream fos = new FileOutputStream(file);

	        // Only the bytes between position and limit are written. For position 0 and limit 100,
	        // that is 100 bytes, and get leaves the caller's buffer fully consumed.
	        int wsize = buff.remaining();
	        byte fbuff[] = new byte[wsize];

	        buff.get(fbuff);

	        try {
	        	fos.write(fbuff);
	        	fos.flush();
	        } finally {
	        	fos.close();
	        }
        	// The result is the size the file system reports after close, not wsize. An empty
        	// buffer therefore also returns 0, the same as a failure.
        	return (int)file.length();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return 0;
	}


	/**
	 * [Overwrite file (Full path specification) / ファイル上書き(フルパス指定)]
	 * @param folder : Folder name. / フォルダ名。
	 * @param originName : Originial file name. / もとのファイル名。
	 * @param tempName : Temporary file name you have already made. / 作成してある一時ファイル名。
	 * @param deleteBackupFile : Delete original file after overwriting or not / もとのファイルを上書き後に削除するか否か
	 */
	public static boolean renameOverFileFullPath(String folder, String originName, String tempName, boolean deleteBackupFile){

        // The folder is joined to the names without a separator, so it must already end with one,
        // as getBodyAppPath's result does.
        String sOrigPath = folder + originName;
        String sTempPath = folder + tempName;
        File fileOrigin = new File(sOrigPath);
        File fileTemp = new File(sTempPath);

        // With no temporary file there is nothing to install, so this returns false and leaves the
        // original untouched.
        if(!fileTemp.exists()){
        	return false;
        }

		boolean bResult = false;

		// An existing original is first renamed to "~~" plus its name. The temporary file then
		// takes the original name, so at no point do both files have the same name.
		if(fileOrigin.exists()){
			//[Move original file to temporary filename / もとのファイルを一時ファイル名へ移動]
            String sOrigBefPath = folder + "~~" + originName;
            File fileOrigBef = new File(sOrigBefPath);

            // A stale backup from an earlier run is removed so that the rename into that name can
            // succeed.
            if (fileOrigBef.exists()) {
                fileOrigBef.delete();
            }
            // If the original cannot be moved aside, nothing has changed yet and false is
            // returned.
            if (!fileOrigin.renameTo(fileOrigBef)) {
            	return false;
            }

			//[Move temporary file to original file name / 一時ファイルをもとのファイル名へ移動]
            if( fileTemp.renameTo(new File(sOrigPath))) {
                bResult = true;
            }else {
            	// If this second rename fails, the original stays under its "~~" backup name and
            	// the temporary file keeps its own name.
            	return bResult;
            }

			//終了(Finish)
            if(deleteBackupFile){
            	// The backup is kept as the "~~" file unless deletion is requested.
            	fileOrigBef.delete();
            }
		}
		else{
			//[Move temporary file to original file name / 一時ファイルをもとのファイル名へ移動]
            if( fileTemp.renameTo(fileOrigin)) {
                // When there is no original, the temporary file simply takes its name and no
                // backup is made.
                bResult = true;
            }else {
            	return bResult;
            }
		}
		return bResult;
	}

	/**
	 * [Read file (Directory specification) / ファイル読み込み(ディレクトリ指定)]
	 * @return : Data ByteBuffer, return NULL when failed. / データのバイトバッファ、失敗した場合はNULLを返却します。
	 */
	public ByteBuffer readLocalFile(String fname){
		// Opens the name inside the activity's private files folder. Try-with-resources closes the
		// stream on every path.
		try (FileInputStream fis = mActivity.openFileInput(fname)) {
			// The buffer size comes from available(), and a read that returns a different count
			// yields null.
			int rsize = fis.available();
			byte fbuff[] = new byte[rsize];
			int readSize = fis.read(fbuff);
			if( readSize != rsize ){
				return null;
			}

	        // As with readFileFullPath, the position ends at capacity, so the caller must flip or
	        // rewind before reading.
	        ByteBuffer buff = ByteBuffer.allocateDirect(rsize);

	        buff.put(fbuff);

	        return buff;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }

	/**
	 * [Write to file (Directory specification) / ファイル書き込み(ディレクトリ指定)]
	 * @param fname : File name. / ファイル名。
	 * @param buff : Data ByteBuffer. / データのバイトバッファ。
	 * @return : Finished file size. / 書き込み完了ファイルサイズ。
	 *           It is 0 when Failed. / 失敗した場合は0となります。
	 */
	public int writeLocalFile(String fname, ByteBuffer buff){

		try {

	        // The count is taken before get consumes the buffer, and it becomes the return value.
	        int wsize = buff.remaining();

	        // MODE_PRIVATE replaces any existing content of the file in the app's private files
	        // folder.
	        FileOutputStream fos = mActivity.openFileOutput(fname, Activity.MODE_PRIVATE);

	        if(fos == null){
	        	return 0;
	        }

	        byte fbuff[] = new byte[wsize];

	        buff.get(fbuff);

	        try {
	        	fos.write(fbuff);
	        	fos.flush();
	        } finally {
	        	fos.close();
	        }
			// Returns the number of bytes written, not a measured file size as writeFileFullPath
			// does.
			return wsize;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
    }

	/**
	 * [Make folder (Full path specification) / フォルダ作成(フルパス指定)]
	 * @return : Success or not / 成功か否か
	 */
	public static boolean createFolderFullPath(String tgtFPath){
	    File d = new File(tgtFPath);
	    // Success is judged by checking existence again rather than by the result of mkdirs. Any
	    // existing path returns true, including an ordinary file.
	    if (!d.exists()) {
	        d.mkdirs();
	        if(!d.exists()){
	        	return false;
	        }
	    }
	    return true;
	}

	/**
	 * [Delete file (Full path specification)  / ファイル削除(フルパス指定)]
	 * @return : Success or not. / 成功か否か。
	 */
	public static boolean deleteFileFullPath(String tgtFPath){
	    File file = new File(tgtFPath);
        // A missing file is not an error; the method returns true either way.
        if (file.exists()) {
            file.delete();
        }
        return true;
	}

	/**
	 * [Copy file (Full path specification) / ファイルコピー(フルパス指定)]
	 * @return : Success or not. / 成功か否か。
	 */
	public static boolean copyFileFullPath(String tgtFPath, String srcFPath){
        try{
        	File tgtFile = new File(tgtFPath);
        	File srcFile = new File(srcFPath);

            // Only readability of the source is checked. The target is created or truncated by the
            // output stream.
            if( !srcFile.canRead() ){
            	return false;
            }

	      	if(tgtFile.getParentFile() != null){
        		//[CAUTION] Target folder should exist. / [注意]対象フォルダが存在しなければならない。
    	        tgtFile.getParentFile().mkdirs();
            }

        	// The source size is captured before copying so that it can be compared with the
        	// target size at the end.
        	long nSrcSize = srcFile.length();

           	try (FileInputStream fis = new FileInputStream(srcFile);
           	     FileOutputStream fos = new FileOutputStream(tgtFile)) {

		        int wsize = 0;
		        byte fbuff[] = new byte[ 10240 ];	//[NOTE]Size is not specified in constants. / [注意]サイズは特に固定値では指定しない。

		        // The loop continues only while a read fills the whole buffer. A 25000-byte file
		        // reads 10240, 10240 and then 4520, which ends the loop; a read of -1 writes
		        // nothing.
		        do{
			        wsize = fis.read(fbuff);

			        //End of file gives -1
			        if(wsize > 0){
				        fos.write(fbuff, 0, wsize);
			        }

		        } while(wsize >= 10240);

	        	fos.flush();
           	}

        	long nTgtSize = tgtFile.length();

        	// Success means the source and target lengths are equal once both streams are closed.
        	return (nSrcSize == nTgtSize);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return false;
	}

	/**
	 * [Check file (Full path specification) / ファイルチェック(フルパス指定)]
	 * @param baseName : File name (not including number). / ファイル名（数字部分は除く）。
	 * @param column : Character number of number part. / 数字部分の文字数。
	 * @param extensionName : Extension name of file (not including dot). / ファイルの拡張子（ドットは除く）。
	 * @return : list of file number which exists. / 存在しているファイル数字部分のリスト。
	 */
	public static int[] checkExistFilesFullPath(String tgtFolderFullPath, String baseName, int column, String extensionName){

		// A local FileFilter used only to collect matches. It appends to the caller's list, which
		// is the only result the search produces.
		class checkExistFilesFilter implements FileFilter{

			/**
			 * This is the same list object as ids in the enclosing method, so matches collected
			 * here are visible there.
			 */
			List<Integer> mIds;
			String mBaseName;
			String mExt;
			int mColumn;
			String mFilter;

			checkExistFilesFilter(List<Integer> ids, String baseName, int column, String extensionName){
				mIds = ids;
				mBaseName = baseName;
				mColumn = column;
				mExt = extensionName;
				//[Make filter / フィルタ作成]
				String fn = String.format("[0-9]{%d}", mColumn);
				mFilter = mBaseName + fn + "\\u002e" + mExt;//[NOTE]The dot is escaped as \\u002e in the regex
			}

			//Collects matching numbers; always rejects so listFiles builds no array
			public boolean accept(File file) {

				String fn = file.getName();
				// matches requires the whole file name to fit the pattern, so "img007.png"
				// qualifies but "img007.png.bak" and "img07.png" do not.
				if(file.isFile() && (fn.matches(mFilter))){
					//[Get number / 数字部分を取得]
					String sdnum = fn.substring(mBaseName.length(), mBaseName.length() + mColumn);
					int dnum = getIntegerFromString(sdnum, 0);
					//[Add list / リストに追加]
					mIds.add(dnum);
				}
				return false;
			}
		}
		//[Search file / ファイルを検索]
		List<Integer> ids = new ArrayList<Integer>();
		File tgtFolder = new File(tgtFolderFullPath);

		// The array returned by listFiles is not used. If the folder does not exist, the filter is
		// never called and an empty array results.
		tgtFolder.listFiles( new checkExistFilesFilter(ids, baseName, column, extensionName) );

		//[Copy to array to return / 戻り値の配列へコピー]
		int[] rids = new int[ids.size()];
		for(int i=0; i<ids.size(); i++){
			rids[i] = ids.get(i);
		}
		return rids;
	}

	// ===== [Touch device ability Methods] =====
	String buildTouchDeviceAbilityText(
			int[] iTDAbility, int iTDAIdx,
			float[] fTDAbility, int fTDAIdx,
			boolean bDispTyp)
	{
		// Each device type is described by a block of five ints and ten floats. The floats form
		// five start/end pairs for touch size, pressure, tilt, orientation and distance.
		BuildHtmlTable objBHT = new BuildHtmlTable();
		int meta = iTDAbility[iTDAIdx + 0];
		int posn = iTDAbility[iTDAIdx + 1];
		int btns = iTDAbility[iTDAIdx + 2];
		int hovb = iTDAbility[iTDAIdx + 3];
		int allq = iTDAbility[iTDAIdx + 4];

		float psbs = fTDAbility[fTDAIdx + 0];
		float psbe = fTDAbility[fTDAIdx + 1];
		float prss = fTDAbility[fTDAIdx + 2];
		float prse = fTDAbility[fTDAIdx + 3];
		float tils = fTDAbility[fTDAIdx + 4];
		float tile = fTDAbility[fTDAIdx + 5];
		float oris = fTDAbility[fTDAIdx + 6];
		float orie = fTDAbility[fTDAIdx + 7];
		float dsts = fTDAbility[fTDAIdx + 8];
		float dste = fTDAbility[fTDAIdx + 9];
		// When allq is zero, the table holds a single "data not found" row instead of the detail
		// rows.
		if(allq==0){
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_DataNotFound"), -1);
			objBHT.endRow();
		}
		else{

			//Number of positions / 座標数
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_Posn"), -1);
				objBHT.addData(String.format("%d", posn), 1);
			objBHT.endRow();

			//Buttons / ボタン状態
			if(bDispTyp){
				objBHT.beginRow();
					objBHT.addData(getStringResourceByFieldName(mClzString, "devability_Btns"), -1);
					// Bits 2 and 4 of btns each show as a circle when set and a dash when clear.
					// For example, btns = 6 gives circle/circle, and btns = 2 gives circle/dash.
					objBHT.addData(String.format("%s/%s", ((btns & 2)!=0? "\u25ef" : "\uff0d"), ((btns & 4)!=0? "\u25ef" : "\uff0d")), 0);
				objBHT.endRow();

				//Buttons (Hover) / ボタン状態(HOVER)
				objBHT.beginRow();
					objBHT.addData(getStringResourceByFieldName(mClzString, "devability_HoverBtns"), -1);
					objBHT.addData(String.format("%s/%s", ((hovb & 2)!=0? "\u25ef" : "\uff0d"), ((hovb & 4)!=0? "\u25ef" : "\uff0d")), 0);
				objBHT.endRow();
			}

			//Kinds of axis / 軸の種類
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_Meta"), -1);
				// The axis flags are printed as eight hex digits; for example, 3 prints as
				// 0x00000003.
				objBHT.addData(String.format("0x%08x", meta), 1);
			objBHT.endRow();

			//Pressure / 筆圧セルサイズ
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_PressureRange"), -1);
				// A range whose start equals its end prints a dash instead of numbers.
				if(prss==prse){
					objBHT.addData("\uff0d", 0);
				}
				else{
					objBHT.addData(String.format("%5.4f\uff5e%5.4f", prss, prse), 1);
				}
			objBHT.endRow();

			//Number of allocatable drawing sizes. / 描画可能サイズ数
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_PressSize"), -1);
				objBHT.addData(String.format("%d", allq), 1);
			objBHT.endRow();

			//Touch size / タッチセルサイズ
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_SizeRange"), -1);
				if(psbs==psbe){
					objBHT.addData("\uff0d", 0);
				}
				else{
					objBHT.addData(String.format("%5.4f\uff5e%5.4f", psbs, psbe), 1);
				}
			objBHT.endRow();

			//Tilt / 傾斜セルサイズ
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_TiltRange"), -1);
				if(tils==tile){
					objBHT.addData("\uff0d", 0);
				}
				else{
					// Tilt values are converted from radians to degrees, so 1.5708 prints as about
					// 90.0000°.
					objBHT.addData(String.format("%5.4f\u00b0\uff5e%5.4f\u00b0", (tils*180/Math.PI), (tile*180/Math.PI)), 1);
				}
			objBHT.endRow();

			//Orientation / 方向セルサイズ
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_OrientationRange"), -1);
				if(oris==orie){
					objBHT.addData("\uff0d", 0);
				}
				else{
					objBHT.addData(String.format("%5.4f\u00b0\uff5e%5.4f\u00b0", (oris*180/Math.PI), (orie*180/Math.PI)), 1);
				}
			objBHT.endRow();

			//Distance / 距離セルサイズ
			objBHT.beginRow();
				objBHT.addData(getStringResourceByFieldName(mClzString, "devability_DistanceRange"), -1);
				if(dsts==dste){
					objBHT.addData("\uff0d", 0);
				}
				else{
					objBHT.addData(String.format("%5.4f\uff5e%5.4f", dsts, dste), 1);
				}
			objBHT.endRow();
		}

		return objBHT.getText();
	}

	public void dispatchTouchDeviceAbility(int[] iTouchDeviceAbility, float[] fTouchDeviceAbility){

		// Data must hold exactly five int blocks of 5 and five float blocks of 10. Any other
		// length shows nothing. The block at int offset 15 and float offset 30 is not displayed.
		if(iTouchDeviceAbility.length==25 && fTouchDeviceAbility.length==50){
			LayoutInflater factory = LayoutInflater.from(mActivity);

			// The layout and the WebView are looked up by resource name through the resource
			// classes, so those names must exist in the app's resources.
			final View dispDA = factory.inflate(getResourceId("dispdeviceability", mClzLayout), null);
			WebView objDisp = (WebView)dispDA.findViewById(getResourceId("dispDeviceAbility", mClzId));

			String htmlText = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
			htmlText += "<ul>";

			htmlText += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "devability_TypeStylus") + "</li></BIG></B>";
			htmlText += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
				// Only the stylus table passes true, so it is the only one that shows the button
				// and hover-button rows.
				htmlText += buildTouchDeviceAbilityText(iTouchDeviceAbility, 10, fTouchDeviceAbility, 20, true);
			htmlText += "</table></P>";

			htmlText += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "devability_TypeFinger") + "</li></BIG></B>";
			htmlText += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
				htmlText += buildTouchDeviceAbilityText(iTouchDeviceAbility, 5, fTouchDeviceAbility, 10, false);
			htmlText += "</table></P>";

			htmlText += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "devability_TypeEraser") + "</li></BIG></B>";
			htmlText += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
				htmlText += buildTouchDeviceAbilityText(iTouchDeviceAbility, 20, fTouchDeviceAbility, 40, false);
			htmlText += "</table></P>";

			htmlText += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "devability_TypeUnknown") + "</li></BIG></B>";
			htmlText += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
				htmlText += buildTouchDeviceAbilityText(iTouchDeviceAbility, 0, fTouchDeviceAbility, 0, false);
			htmlText += "</table></P>";

			htmlText += "</ul>";
			htmlText += "</body></html>";

			// The HTML string is loaded directly with a UTF-8 content type, which matches the
			// charset in the page's meta tag.
			objDisp.loadData(htmlText, "text/html; charset=utf-8", "utf-8");

			new AlertDialog.Builder(mActivity)
			.setView(dispDA)
			.setPositiveButton(getResourceId("dialog_ClearDeviceAbility", mClzString),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						FeJniMainContext.onClearTouchDeviceAbility();
					}
				})
			.setNegativeButton(getResourceId("dialog_Return", mClzString), null)
			.show();

		}
	}

	// ===== [Benchmark Methods] =====

	public void dispatchCloverBenchResult(float[] fBenchResult){
		LayoutInflater factory = LayoutInflater.from(mActivity);

		final View dispDA = factory.inflate(getResourceId("dispcloverbench", mClzLayout), null);
		WebView objDisp = (WebView)dispDA.findViewById(getResourceId("dispCloverBench", mClzId));

		String htmlText = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head><body>";
		htmlText += "<ul>";
		htmlText += "<B><BIG><li>" + getStringResourceByFieldName(mClzString, "cloverbench_Title") + "</li></BIG></B>";
		// A heading line with the maker, model, product and Android release from Build.
		htmlText += "<B><BIG>" + Build.MANUFACTURER + " / " + Build.MODEL + " (" + Build.PRODUCT + ")" + " on Android " + Build.VERSION.RELEASE + "</li></BIG></B><BR>";

		try{
			String sLine = null;
			// /proc/cpuinfo is scanned line by line. Each "Processor" or "Hardware" line adds the
			// text after its tab and colon; offsets 11 and 10 are the lengths of those two key
			// strings.
			BufferedReader objCPUInfo = new BufferedReader(new FileReader("/proc/cpuinfo"));
			int fiProcessor = -1;
			int fiHardware = -1;
			while((sLine = objCPUInfo.readLine()) != null){

				fiProcessor = sLine.indexOf("Processor\t:");
				if(fiProcessor!=-1){
					htmlText += "<B>" + getStringResourceByFieldName(mClzString, "cloverbench_Processor") + sLine.substring(fiProcessor + 11) + "</B><BR>";
				}

				fiHardware = sLine.indexOf("Hardware\t:");
				if(fiHardware!=-1){
					htmlText += "<B>" + getStringResourceByFieldName(mClzString, "cloverbench_Hardware") + sLine.substring(fiHardware + 10) + "</B><BR>";
				}
			}
			objCPUInfo.close();
		}catch(Exception e){
		}
		htmlText += "<P><table cellspacing=\"0\" cellpadding=\"4\" border=\"2\">";
			BuildHtmlTable objTxt = new BuildHtmlTable();
			objTxt.beginRow();
				objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeColSetting"), -1);
				objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeColAbsolute"), -1);
				objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeColRelative"), -1);
			objTxt.endRow();
			// Results come in pairs. An even index opens a row labelled by index/2 and adds the
			// first value; the next odd index adds the second value and closes the row. For
			// example, index 3 is the second value of row 1.
			int index = 0;
			for (float fResult : fBenchResult) {
				if((index & 1) == 0)
				{
					objTxt.beginRow();
					switch(index/2)
					{
						case 0:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize7Disp"), -1);
							break;
						case 1:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize7NoDisp"), -1);
							break;
						case 2:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize30Disp"), -1);
							break;
						case 3:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize30NoDisp"), -1);
							break;
						case 4:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize30MixDisp"), -1);
							break;
						case 5:
							objTxt.addData(getStringResourceByFieldName(mClzString, "cloverbench_StrokeSize30MixNoDisp"), -1);
							break;
						// Pairs past the sixth get no label cell, so their rows start with a
						// value.
						default:
							break;
					}
					objTxt.addData(String.format("%5.2f", fResult), 1);
				}
				else {
					objTxt.addData(String.format("%5.2f", fResult), 1);
					objTxt.endRow();
				}
				index++;
			}
		htmlText += objTxt.getText();
		htmlText += "</table></P>";
		htmlText += "</ul>";
		htmlText += "<dl><dd>" + getStringResourceByFieldName(mClzString, "cloverbench_StrokeDesc") + "</dl>";
		htmlText += "</body></html>";

		objDisp.loadData(htmlText, "text/html; charset=utf-8", "utf-8");
		new AlertDialog.Builder(mActivity)
		.setView(dispDA)
		.setNegativeButton(getResourceId("dialog_Return", mClzString), null)
		.show();
		// Once the dialog is shown, any saved cursor mode is reset and the reference dropped, so
		// the reset happens only once per saved mode.
		if(mSaveCursorMode != null){
			mSaveCursorMode.reset();
			mSaveCursorMode = null;
		}
	}

	// ===== [Dispatch Methods] =====

	//Dispatch method for Bool restriction / 真偽値規制の受け取りメソッド
	boolean mDelayGuide = true;
	boolean mCloverSCCursor = false;
	boolean mCloverSCDelay = false;
	boolean mCloverSCEraser = true;
	boolean mCloverSCDotStroke = false;
	/**
	 * Set outside this method set and consumed by dispatchCloverBenchResult, which resets it and
	 * clears it to null.
	 */
	SaveCursorMode mSaveCursorMode = null;
	boolean mHighScanRate = true;

	public void dispatchSetBoolValue(String name, boolean value){
		// Each known key sets exactly one field. Unknown names change nothing, and a null name
		// throws at the first equals.
		if(name.equals("CloverSCDelayGuide")){
			mDelayGuide = value;	//Guideline and measure / 一定速線、遅延計測を行うか否か
		}

		if(name.equals("CloverSCCursor")){
			mCloverSCCursor = value;	//Cursor operation / CloverSDKのカーソル動作
		}
		if(name.equals("CloverSCDelay")){
			mCloverSCDelay = value;	//Delay measure / CloverSDKの遅延計測
		}
		if(name.equals("CloverSCEraser")){
			mCloverSCEraser = value;	//Eraser operation / CloverSDKの消しゴム動作
		}
		if(name.equals("CloverSCDotStroke")){
			mCloverSCDotStroke = value;	//Dot stroke / CloverSDKの点描画
		}

		if(name.equals("HighScanRateMode")){
			mHighScanRate = value;	//High speed scan mode / 高スキャンレートモード
		}
	}

    //Dispatch method for int value restriction / int値規制の受け取りメソッド
	int mPenSlideMode = 0;//Pen tip correction / 筆先補正
	int mEraserButton = 0;//Assign eraser switch / 消しゴムスイッチ割り当て
	int mPredFactor = 0;//Prediction epsilon / 予測イプシロン

	public void dispatchSetIntValue(String name, int value){
		//[Pen stylus operation / 筆記具動作]
		if( name.equals("PenSlideMode") ){
			// Input codes are remapped: -2 and 2 store 0, 1 stores 1 and -1 stores 2. Any other
			// value leaves mPenSlideMode unchanged.
			switch(value){
			case -2:	//Off / 無効
			case 2:	//Also treated as off / 無効として扱う
				mPenSlideMode = 0;
				break;
			case 1:		//On / 有効
				mPenSlideMode = 1;
				break;
			case -1:	//Adjustable (dynamic) / 変動(可変)
				mPenSlideMode = 2;
				break;
			}
		}
		if( name.equals("PredFactor") ){
			// PredFactor and EraserButton are stored as given, with no range check.
			mPredFactor = value;
		}
		if( name.equals("EraserButton") ){
			mEraserButton = value;
		}
	}

	// ===== [File directory accessor] / [ファイルディレクトリアクセサ] =====

	public String getBodyAppPath(){
		// The trailing slash lets callers add a file name directly, as renameOverFileFullPath
		// expects of its folder.
		return mActivity.getFilesDir() + "/";
	}

	// ===== [Member variables / メンバ変数] =====

	//Resource class / リソースクラス
	public Class mClzId = null, mClzLayout = null, mClzString = null;

	//[Internal variables and members / ---内部変数とメンバ---]
	Activity mActivity = null;
}
