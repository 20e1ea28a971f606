/*
 * Reads, writes, renames, copies and lists files for the library. It works on absolute paths, on
 * this app's internal storage and on another package's internal storage. Reads return direct
 * ByteBuffers, and failures are reported as null, 0 or false, never as exceptions. writeSystemInfo
 * chains writeLocalFile and renameOverFileFullPath so the main system file is replaced only after
 * a complete temporary copy exists. Only the instance methods use mCore; the static helpers need
 * no instance.
 */
package fareast.CloverLib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FileAccess {

    /**
     * Used only through mActivity, as the Context for internal-storage streams, the files
     * directory and createPackageContext.
     */
    CoreSystem mCore;

    FileAccess(CoreSystem core){
        mCore = core;
    }

    // パス
    public String getBodyAppPath(){
        // The trailing slash lets callers append a bare file name directly, as writeSystemInfo
        // does when passing this to renameOverFileFullPath.
        String path = mCore.mActivity.getFilesDir() + "/";
        return path;
    }

    // フルパスファイルを読み込む(ファイルが存在していない場合null)
    public static ByteBuffer readFileFullPath(String _fpath){
        try {
            File file = new File(_fpath);
            // An empty file and an unreadable or missing one both yield null, so callers cannot
            // tell them apart.
            if(file.canRead() == false || file.length() == 0) return null;
            try (FileInputStream fi = new FileInputStream(file)) {
                byte[] byts = new byte[(int)file.length()];
                // A single read must return the whole length; a short read gives null rather than
                // a partial buffer.
                int result = fi.read(byts); if(result != file.length()) return null;
                // The bytes are copied into direct memory, which JNI code can address. After put,
                // position equals limit, so a reader must rewind or use absolute access.
                ByteBuffer buff = ByteBuffer.allocateDirect((int)file.length());
                buff.put(byts);
                return buff;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // フルパスへ書き込む(値は書き込んだ数)
    public static int writeFileFullPath(String _fpath, ByteBuffer _buff){
        try {
            File file = new File(_fpath);
            // Missing parent folders are created first. If that fails, opening the stream throws
            // FileNotFoundException and the method returns 0.
            if(file.getParentFile() != null) file.getParentFile().mkdirs();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                // Consumes the buffer from its position to its limit, leaving position at limit.
                int size = _buff.remaining();
                byte[] byts = new byte[size];
                _buff.get(byts);
                fo.write(byts);
                fo.flush();
            }
            // Returns the file's length on disk after writing, not the number of bytes taken from
            // the buffer.
            return (int) file.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // フルパスのリネームとバックアップ
    public static boolean renameOverFileFullPath(String ppath, String newname, String oldname, boolean del_oldfile){
        // ターゲットのファイルが存在している場合はバックアップを作る
        String newpath = ppath + newname;
        // Example: ppath ".../files/", newname "system.bin", oldname "~system.bin". An existing
        // system.bin becomes "~~system.bin", then "~system.bin" becomes system.bin. ppath must end
        // with a separator because names are simply concatenated.
        String oldpath = ppath + oldname;
        File newfp = new File(newpath);
        File oldfp = new File(oldpath);
        if(oldfp.exists()){
            if(newfp.exists()){
                // バックアップファイル作成
                String bakpath = ppath + "~~" + newname;
                File bakfp = new File(bakpath);
                // Any older backup is removed first, because renameTo onto an existing file can
                // fail on some platforms. If the second rename then fails, the backup remains and
                // newname is gone.
                if(bakfp.exists()) bakfp.delete();
                if(newfp.renameTo(bakfp) == false) return false;
                // リネーム
                if(oldfp.renameTo(newfp) == false) return false;
                // バックアップファイルを削除
                if(del_oldfile) bakfp.delete();
            }
            else{
                // リネーム
                if(oldfp.renameTo(newfp) == false) return false;
            }
        }
        else return false;

        return true;
    }

    // 内部ストレージファイルを読み込む(ファイルが存在していない場合null)
    public ByteBuffer readLocalFile(String _fname){
        try (FileInputStream fi = mCore.mActivity.openFileInput(_fname)) {
            // available() gives the size here. A zero-length file produces an empty direct buffer,
            // not null, unlike readPackageLocalFile.
            int size = fi.available();
            byte[] byts = new byte[size];
            int result = fi.read(byts); if(result != size) return null;
            ByteBuffer buff = ByteBuffer.allocateDirect(size);
            buff.put(byts);
            return buff;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 内部ストレージファイルへ書き込む(値は書き込んだ数)
    public int writeLocalFile(String _fname, ByteBuffer _buff){
        // Captured before get() moves the position. The return value is therefore the buffer's
        // byte count, not the file length that writeFileFullPath reports.
        int remaining = _buff.remaining();
        // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
        try (FileOutputStream fo = mCore.mActivity.openFileOutput(_fname, Context.MODE_PRIVATE)) {
            if(fo == null) return 0;
            byte[] byts = new byte[remaining];
            _buff.get(byts);
            fo.write(byts);
            fo.flush();
            return remaining;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // フルパスフォルダを作成(正常にできていればtrue)
    public static boolean createFolderFullPath(String _fpath){
        File fp = new File(_fpath);
        // Returns true whenever something already exists at the path, even if it is a file rather
        // than a folder.
        if(fp.exists() == false){
            fp.mkdirs();
            return fp.exists();
        }
        return true;
    }

    // フルパスファイルを削除
    public static boolean deleteFileFullPath(String _fpath){
        File fp = new File(_fpath);
        // Returns true in every case, whether or not a file was there or the delete succeeded.
        if(fp.exists()) fp.delete();
        return true;
    }

    // フルパスファイルをコピー
    public static boolean copyFileFullPath(String dst_fpath, String src_fpath){
        try {
            File srcfile = new File(src_fpath);
            File tgtfile = new File(dst_fpath);
            long sfilesize, tfilesize;
            if(srcfile.canRead() == false) return false;
            if(tgtfile.getParentFile() != null) tgtfile.getParentFile().mkdirs();
            // The source size is taken before copying, and success is judged only by whether the
            // target ends up the same length.
            sfilesize = srcfile.length();
            try (FileInputStream fi = new FileInputStream(srcfile);
                 FileOutputStream fo = new FileOutputStream(tgtfile)) {
                // コピー（ファイルサイズ分ループ
                byte[] buffer = new byte[10240];
                int readsize;
                // Reads in 10240-byte chunks and keeps looping only while a read fills the whole
                // buffer. A shorter read or end of stream (-1) ends the loop.
                do{
                    readsize = fi.read(buffer);
                    if(readsize > 0) fo.write(buffer, 0, readsize);
                }while(readsize >= buffer.length);
                fo.flush();
            }

            // ファイルサイズが一緒かチェック
            tfilesize = tgtfile.length();
            return sfilesize == tfilesize;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 指定フォルダーに存在しているファイルから該当するID(パターン名＋数値カラムM＋拡張子)を調べて配列にして返す
    public static int[] checkExistFilesFullPath(String tgtpath, String base_name, int num_column, String ext){
        // リストへ変換
        List<Integer> ids = new ArrayList<Integer>();
        // フォルダ検索
        File findfile = new File(tgtpath);
        // 一致したファイルのIDをリストへ集めるフィルタ
        class checkExistFilesFilter implements FileFilter{
            List<Integer> mIds;
            String mBaseName;
            int mColumn;
            String mExt;
            String mFilter;
            public boolean accept(File file){
                String fname = file.getName();
                if(file.isFile() && fname.matches(mFilter)){
                    String indexstr = fname.substring(mBaseName.length(), mBaseName.length() + mColumn); // 数値文字をゲット
                    int index = CloverDialog.getIntegerFromString(indexstr, 0); // 文字列から数値算出
                    mIds.add(index);
                }
                // Always rejecting the file keeps the array from listFiles empty; the filter
                // exists only to collect into mIds.
                return false;
            }
            checkExistFilesFilter(List<Integer> ids, String base_name, int num_column, String ext){
                mIds = ids;
                mBaseName = base_name;
                mColumn = num_column;
                mExt = ext;
                String column = String.format("[0-9]{%d}", mColumn);
                mFilter = mBaseName + column + "\\u002e" + mExt;
            }
        }
        // If tgtpath is not a readable directory, listFiles collects nothing and an empty array is
        // returned. IDs come in listing order, unsorted.
        findfile.listFiles(new checkExistFilesFilter(ids, base_name, num_column, ext));
        // 返値
        int finds[] = new int[ids.size()];
        for(int i = 0; i < ids.size(); i++){
            finds[i] = ids.get(i);
        }
        return finds;
    }

    // 指定フォルダーのファイル名を全て列挙して配列に渡す(サブフォルダは無視。ファイル名は正規表現で判定)
    public static String[] enumExistFiles(String tgtpath, String filename_filter){
        // リストへ変換
        List<String> ffs = new ArrayList<String>();
        // フォルダ検索
        File findfile = new File(tgtpath);
        // 一致したファイル名をリストへ集めるフィルタ
        class enumExistFilesFilter implements FileFilter{
            String mFilter;
            List<String> mFFS;
            public boolean accept(File file){
                String fname = file.getName();
                if(file.isFile() && fname.matches(mFilter)){
                    mFFS.add(fname);
                }
                return false;
            }
            enumExistFilesFilter(List<String> ffs, String filename_filter){
                mFFS = ffs;
                mFilter = filename_filter;
            }
        }
        findfile.listFiles(new enumExistFilesFilter(ffs, filename_filter));
        // 返値
        String finds[] = new String[ffs.size()];
        for(int i = 0; i < ffs.size(); i++){
            finds[i] = ffs.get(i);
        }
        return finds;
    }

    // システム共通情報ファイル名
    static final String kSystemInfoFileName = "system.bin";

    // システム共通ファイルを読み込む(ファイルが存在していない場合null)
    public ByteBuffer readSystemInfo(){
        return readLocalFile(kSystemInfoFileName);
    }

    // システム共通ファイルを書き込み(値は書き込んだ数)
    public int writeSystemInfo(ByteBuffer _buff){
        int write_size;
        // Writing to "~system.bin" first means a failed write never touches the existing
        // system.bin.
        String tempfullfname = "~" + kSystemInfoFileName;
        write_size = writeLocalFile(tempfullfname, _buff);
        // The rename happens only if the written count equals limit(), which holds only when the
        // buffer's position was 0 at the call. Otherwise the partial count is returned and the
        // temporary file is left in place.
        if(write_size == _buff.limit()){
            // リネームとバックアップ
            if(FileAccess.renameOverFileFullPath(getBodyAppPath(), kSystemInfoFileName, tempfullfname, false) == false) write_size = 0;
        }
        return write_size;
    }

    // 別パッケージの内部ストレージファイル存在チェック
    public boolean checkExistPackageLocalFile(String package_name, String _fname){
        try {
            // NameNotFoundException is thrown when no such package is installed, and it is mapped
            // to false.
            Context ext_content = mCore.mActivity.createPackageContext(package_name, 0);
            if(ext_content == null) return false;
            try {
                // The stream is opened only to test for the file and is closed straight away.
                FileInputStream fi = ext_content.openFileInput(_fname);
                fi.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 別パッケージの内部ストレージファイルを読み込む(ファイルが存在していない場合null)
    public ByteBuffer readPackageLocalFile(String package_name, String _fname){
        try {
            Context ext_content = mCore.mActivity.createPackageContext(package_name, 0);
            if(ext_content != null){
                try (FileInputStream fi = ext_content.openFileInput(_fname)) {
                    int size = fi.available();
                    // Unlike readLocalFile, an empty file yields null here.
                    if(size == 0) return null;
                    byte[] byts = new byte[size];
                    int result = fi.read(byts); if(result != size) return null;
                    ByteBuffer buff = ByteBuffer.allocateDirect(size);
                    buff.put(byts);
                    return buff;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 別パッケージの内部ストレージファイルからファイルを外部ストレージへコピー
    public boolean copyFileFromPackageLocalFile(String dst_fpath, String package_name, String _fname){
        File tgtfile = new File(dst_fpath);
        // Parent folders are created before the package lookup, so they remain even when that
        // lookup fails.
        if(tgtfile.getParentFile() != null) tgtfile.getParentFile().mkdirs();
        try {
            Context ext_content = mCore.mActivity.createPackageContext(package_name, 0);
            if(ext_content != null){
                long sfilesize, tfilesize;
                try (FileInputStream fi = ext_content.openFileInput(_fname);
                     FileOutputStream fo = new FileOutputStream(tgtfile)) {
                    sfilesize = fi.available(); // available()はストリームの全サイズとは限らない
                    byte[] buffer = new byte[10240];
                    int readsize;
                    do{
                        readsize = fi.read(buffer);
                        if(readsize > 0) fo.write(buffer, 0, readsize);
                    }while(readsize >= buffer.length);
                    fo.flush();
                    // Closed before the target's length is measured; the try-with-resources close
                    // that follows does no further harm.
                    fo.close();
                    tfilesize = tgtfile.length();
                    return sfilesize == tfilesize;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
