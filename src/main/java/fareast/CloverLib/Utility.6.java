/*
 * File helpers and text-entry dialogs built on an Activity and a Handler held in instance fields.
 * The file side lists a folder's files by regular expression, checks for, reads into a direct
 * ByteBuffer, or copies a file from another package's private storage through a package context,
 * and saves system info by writing a temporary file that is then renamed over the target. Each
 * dialog starts at a public method that packs its arguments into a Runnable and posts it to
 * mHandler; the Runnable calls the matching Internal method, which inflates a layout, pre-fills
 * its EditText fields and shows an AlertDialog. Apply, Discard and Cancel each report the field
 * contents to a static FeJniMainContext callback, with true only for Apply.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Combines file utilities and dialog launchers; resource ids are looked up by name in the Class
 * objects passed to each dialog call.
 */
public class Utility implements SensorEventListener {
    /**
     * Receives every dialog Runnable; Internal methods run on the thread that mHandler posts to,
     * not on the caller's thread. Must be non-null before any dialog method is called.
     */
    Handler mHandler;
    /**
     * Source of package contexts and of the LayoutInflater and AlertDialog context; every method
     * here except enumExistFiles and the saturate and parse helpers dereferences it.
     */
    Activity mActivity;
    public Class mClzLayout;
    public Class mClzId;
    public Class mClzString;

    /**
     * Returns the names, not paths, of regular files directly in tgtFolder whose whole name
     * matches the Java regex fileNameFilter, e.g. "img.*\\.png" matches "img01.png" but not
     * "a_img01.png". Subfolders are skipped. A missing folder, or a path that is not a directory,
     * yields an empty array because the filter is never called. Order follows the listing order.
     */
    public static String[] enumExistFiles(String tgtFolder, String fileNameFilter) {
        List<String> ffs = new ArrayList<>();
        File folder = new File(tgtFolder);
        // collects matching file names while listing; the listing result itself is discarded
        class enumExistFilesFilter implements FileFilter {
            List<String> mFFS;
            String mFilter;

            enumExistFilesFilter(List<String> ffs, String fileNameFilter) {
                mFFS = ffs;
                mFilter = fileNameFilter;
            }

            @Override
            public boolean accept(File pathname) {
                String fname = pathname.getName();
                // String.matches requires the pattern to cover the entire name, and an invalid
                // pattern throws PatternSyntaxException out of listFiles.
                if (pathname.isFile() && fname.matches(mFilter)) {
                    mFFS.add(fname);
                }
                return false;
            }
        }
        folder.listFiles(new enumExistFilesFilter(ffs, fileNameFilter));
        // Copies the collected names into an array sized to the list, so an empty list gives a
        // zero-length array rather than null.
        String[] findFiles = new String[ffs.size()];
        for (int i = 0; i < ffs.size(); i++) {
            findFiles[i] = ffs.get(i);
        }
        return findFiles;
    }

	/**
	 * Delegates to readLocalFile with the fixed name that writeSystemInfo finally renames its
	 * output to.
	 */
	public ByteBuffer readSystemInfo() {
		return readLocalFile("system.bin");
	}

	/**
	 * Writes buff to "~system.bin" first and only renames it over "system.bin" in the
	 * getBodyAppPath folder after a full-size write. A short write is returned as is, without
	 * renaming. A failed rename returns 0. A non-zero result equal to buff.limit() therefore means
	 * the rename was also done.
	 */
	public int writeSystemInfo(ByteBuffer buff) {
		String tempFName = "~system.bin";
		int write_size = writeLocalFile(tempFName, buff);
		// Success is judged against limit, not remaining, so buff is expected to hold its data
		// from 0 to limit.
		if (write_size == buff.limit()) {
			String targetPath = getBodyAppPath();
			String targetFName = "system.bin";
			String sourceFName = tempFName;
			// Passed as false so renameOverFileFullPath is asked to keep any backup of the
			// replaced file.
			boolean deleteBackup = false;
			if (!renameOverFileFullPath(targetPath, targetFName, sourceFName, deleteBackup)) {
				write_size = 0;
			}
		}
		return write_size;
	}

    /**
     * Resolves the other package's context with createPackageContext and tries to open fname in
     * that package's private files. A missing package, null context, missing file or any
     * IOException all give false. True only means the file could be opened and closed.
     */
    public boolean checkExistPackageLocalFile(String packageName, String fname) {
        Context context;
        try {
            context = mActivity.createPackageContext(packageName, Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (context == null) {
            return false;
        }

        try {
            FileInputStream fis = context.openFileInput(fname);
            fis.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a whole private file of another package into a newly allocated direct ByteBuffer of
     * exactly the file's size. It returns null when the package is not found, the size reported by
     * available() is 0, a single read returns fewer bytes than that size, or any IOException
     * occurs.
     */
    public ByteBuffer readPackageLocalFile(String packageName, String fname) {
        Context context;
        try {
            context = mActivity.createPackageContext(packageName, Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (context == null) {
            return null;
        }

        try (FileInputStream fis = context.openFileInput(fname)) {
            // available() is taken as the file length, so an empty file gives null rather than an
            // empty buffer.
            int size = fis.available();
            if (size == 0) {
                return null;
            }
            byte[] bytes = new byte[size];
            int readSize = fis.read(bytes, 0, size);
            if (readSize != size) {
                return null;
            }
            // A direct buffer is allocated, then the byte array is copied into it with put, which
            // advances the position by size.
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            buffer.put(bytes);
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies another package's private file fname to the absolute path tgtFPath, creating missing
     * parent folders first. The parents are created before the package is resolved, so they stay
     * even when the copy later fails. Overwrites any existing target.
     */
    public boolean copyFileFromPackageLocalFile(String tgtFPath, String packageName, String fname) {
        File tgtFile = new File(tgtFPath);
        if (tgtFile.getParentFile() != null) {
            tgtFile.getParentFile().mkdirs();
        }

        Context context;
        try {
            context = mActivity.createPackageContext(packageName, Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (context == null) {
            return false;
        }
        try (FileInputStream fis = context.openFileInput(fname);
             FileOutputStream fos = new FileOutputStream(tgtFile)) {
            int readSize;
            // Expected size captured before reading; the final result compares it with the written
            // file length.
            long size = fis.available();
            byte[] bytes = new byte[10240];
            // Copies in 10240-byte chunks and stops after the first read shorter than a full
            // chunk. For a 25000-byte file the reads return 10240, 10240 and 4520, and the loop
            // ends after writing the 4520.
            do {
                readSize = fis.read(bytes, 0, 10240);
                if (readSize > 0) {
                    fos.write(bytes, 0, readSize);
                }
            } while (readSize >= 10240);
            // Flushing and closing before length() ensures all written bytes are on disk when the
            // sizes are compared.
            fos.flush();
            fos.close();

            // True only when the target's length equals the available() value read at open, e.g.
            // 25000 == 25000.
            return (size == tgtFile.length());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows the caption and description dialog asynchronously and returns at once. The result
     * arrives later through FeJniMainContext.onTransInputCloverName.
     */
    public void inputCloverName(final String caption, final String description, final Class clzLayout, final Class clzId, final Class clzString) {
        // Anonymous Runnable whose setParam stores the arguments in fields and returns this, so it
        // can be built and configured in one expression before posting.
        Runnable runnable = new Runnable() {
            String mCaption;
            String mDescription;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                inputCloverNameInternal(mCaption, mDescription, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(String caption, String description, Class clzLayout, Class clzId, Class clzString) {
                mCaption = caption;
                mDescription = description;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(caption, description, clzLayout, clzId, clzString);
        mHandler.post(runnable);
    }

    /**
     * Inflates the "inputclovername" layout, pre-fills both fields and shows the dialog. Every
     * outcome passes the current text of both fields, even when discarded, so the receiver must
     * check the boolean.
     */
    void inputCloverNameInternal(final String caption, final String description, final Class clzLayout, final Class clzId, final Class clzString) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // getResourceId looks names up by string in the supplied Class, so the layout and id names
        // here must exist in the caller's R classes.
        View view = inflater.inflate(getResourceId("inputclovername", clzLayout), null);
        final EditText capEdit = (EditText) view.findViewById(getResourceId("captionEdit", clzId));
        final EditText descEdit = (EditText) view.findViewById(getResourceId("descriptionEdit", clzId));
        capEdit.setText(caption);
        descEdit.setText(description);
        new AlertDialog.Builder(mActivity).setTitle(getResourceId("inputCloverName", clzString)).setView(view)
                .setPositiveButton(getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        // Apply: reports true with the edited caption and description exactly as
                        // typed, without trimming or validation.
                        FeJniMainContext.onTransInputCloverName(true, capEdit.getText().toString(), descEdit.getText().toString());
                    }
                }).setNegativeButton(getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                FeJniMainContext.onTransInputCloverName(false, capEdit.getText().toString(), descEdit.getText().toString());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Back-key or outside-touch cancellation is handled separately from the Discard
            // button, but it reports the same false result.
            @Override
            public void onCancel(DialogInterface dialog) {
                FeJniMainContext.onTransInputCloverName(false, capEdit.getText().toString(), descEdit.getText().toString());
            }
        }).show();
    }

    /**
     * Posts the single-field layer name dialog; the result arrives later through
     * FeJniMainContext.onTransInputLayerName.
     */
    public void inputLayerName(final String label, final Class clzLayout, final Class clzId, final Class clzString) {
        Runnable runnable = new Runnable() {
            String mLabel;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                inputLayerNameInternal(mLabel, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(String label, Class clzLayout, Class clzId, Class clzString) {
                mLabel = label;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(label, clzLayout, clzId, clzString);
        mHandler.post(runnable);
    }

    /**
     * Same Apply, Discard and Cancel pattern as the clover name dialog, using the "inputlayername"
     * layout and one labelEdit field. The button texts reuse the inputCloverApply and
     * inputCloverDiscard strings.
     */
    void inputLayerNameInternal(final String label, final Class clzLayout, final Class clzId, final Class clzString) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(getResourceId("inputlayername", clzLayout), null);
        final EditText labelEdit = (EditText) view.findViewById(getResourceId("labelEdit", clzId));
        labelEdit.setText(label);
        new AlertDialog.Builder(mActivity).setTitle(getResourceId("inputLayerName", clzString)).setView(view)
                .setPositiveButton(getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        FeJniMainContext.onTransInputLayerName(true, labelEdit.getText().toString());
                    }
                }).setNegativeButton(getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                FeJniMainContext.onTransInputLayerName(false, labelEdit.getText().toString());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FeJniMainContext.onTransInputLayerName(false, labelEdit.getText().toString());
            }
        }).show();
    }

    /**
     * Posts the image file name dialog; the entered name is reported through
     * FeJniMainContext.onTransImageFileName.
     */
    public void imageFileName(final String filename, final Class clzLayout, final Class clzId, final Class clzString) {
        Runnable runnable = new Runnable() {
            String mFileName;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                imageFileNameInternal(mFileName, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(String filename, Class clzLayout, Class clzId, Class clzString) {
                mFileName = filename;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(filename, clzLayout, clzId, clzString);
        mHandler.post(runnable);
    }

    /**
     * Pre-fills filenameEdit with filename and reports its unvalidated text, together with true
     * for Apply and false for Discard or Cancel.
     */
    void imageFileNameInternal(final String filename, final Class clzLayout, final Class clzId, final Class clzString) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(getResourceId("imagefilename", clzLayout), null);
        final EditText filenameEdit = (EditText) view.findViewById(getResourceId("filenameEdit", clzId));
        filenameEdit.setText(filename);
        new AlertDialog.Builder(mActivity).setTitle(getResourceId("imageFileName", clzString)).setView(view)
                .setPositiveButton(getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        FeJniMainContext.onTransImageFileName(true, filenameEdit.getText().toString());
                    }
                }).setNegativeButton(getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                FeJniMainContext.onTransImageFileName(false, filenameEdit.getText().toString());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FeJniMainContext.onTransImageFileName(false, filenameEdit.getText().toString());
            }
        }).show();
    }

    /**
     * Posts the output width and height dialog; values come back as ints through
     * FeJniMainContext.onTransImageOutputSize.
     */
    public void imageOutputSize(final int width, final int height, final Class clzLayout, final Class clzId, final Class clzString) {
        Runnable runnable = new Runnable() {
            int mWidth;
            int mHeight;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                imageOutputSizeInternal(mWidth, mHeight, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(int width, int height, Class clzLayout, Class clzId, Class clzString) {
                mWidth = width;
                mHeight = height;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(width, height, clzLayout, clzId, clzString);
        mHandler.post(runnable);
    }

    /**
     * Clamps a size to the inclusive range 8 to 32768: 5 becomes 8, 40000 becomes 32768, and 1024
     * stays 1024.
     */
    int saturateRangeImageSize(final int size) {
        int rsize = size;
        if (rsize < 8) {
            rsize = 8;
        }
        if (rsize > 32768) {
            rsize = 32768;
        }
        return rsize;
    }

    /**
     * Shows both sizes as decimal text. Only Apply clamps the parsed values; Discard and Cancel
     * pass the parsed, unclamped numbers along with false.
     */
    void imageOutputSizeInternal(final int width, final int height, final Class clzLayout, final Class clzId, final Class clzString) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(getResourceId("imageoutputsize", clzLayout), null);
        final EditText widthEdit = (EditText) view.findViewById(getResourceId("imageOutputWidthEdit", clzId));
        final EditText heightEdit = (EditText) view.findViewById(getResourceId("imageOutputHeightEdit", clzId));
        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));
        new AlertDialog.Builder(mActivity).setTitle(getResourceId("imageOutputSizeName", clzString)).setView(view)
                .setPositiveButton(getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
                    // Original width and height, stored via setParam, serve as fallbacks when a
                    // field's text is not a valid integer.
                    private int width_;
                    private int height_;

                    DialogInterface.OnClickListener setParam(int w, int h) {
                        width_ = w;
                        height_ = h;
                        return this;
                    }

                    public void onClick(DialogInterface dlg, int sumthin) {
                        // Text such as "12x", "", or a value outside int range, falls back to the
                        // original size. For example, "abc" with an original width of 640 gives
                        // 640, which saturation keeps at 640.
                        Integer w = getIntegerFromString(widthEdit.getText().toString(), width_);
                        Integer h = getIntegerFromString(heightEdit.getText().toString(), height_);
                        w = saturateRangeImageSize(w);
                        h = saturateRangeImageSize(h);
                        FeJniMainContext.onTransImageOutputSize(true, w, h);
                    }
                }.setParam(width, height)).setNegativeButton(getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
            private int width_;
            private int height_;

            DialogInterface.OnClickListener setParam(int w, int h) {
                width_ = w;
                height_ = h;
                return this;
            }

            public void onClick(DialogInterface dlg, int sumthin) {
                // Discard still parses the fields with the same fallbacks, so typed values reach
                // the callback even though the flag is false.
                FeJniMainContext.onTransImageOutputSize(false, getIntegerFromString(widthEdit.getText().toString(), width_), getIntegerFromString(heightEdit.getText().toString(), height_));
            }
        }.setParam(width, height)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            private int width_;
            private int height_;

            DialogInterface.OnCancelListener setParam(int w, int h) {
                width_ = w;
                height_ = h;
                return this;
            }

            // Cancel listener with its own copy of the original sizes, giving the same result as
            // Discard.
            @Override
            public void onCancel(DialogInterface dialog) {
                FeJniMainContext.onTransImageOutputSize(false, getIntegerFromString(widthEdit.getText().toString(), width_), getIntegerFromString(heightEdit.getText().toString(), height_));
            }
        }.setParam(width, height)).show();
    }

    /**
     * Posts the plane bound width and height dialog; results come back through
     * FeJniMainContext.onTransPlaneBoundSize.
     */
    public void planeBoundSize(final int width, final int height, final Class clzLayout, final Class clzId, final Class clzString) {
        Runnable runnable = new Runnable() {
            int mWidth;
            int mHeight;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                planeBoundSizeInternal(mWidth, mHeight, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(int width, int height, Class clzLayout, Class clzId, Class clzString) {
                mWidth = width;
                mHeight = height;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(width, height, clzLayout, clzId, clzString);
        mHandler.post(runnable);
    }

    /**
     * Same 8 to 32768 inclusive clamp as saturateRangeImageSize, kept as a separate method for
     * plane bounds.
     */
    int saturateRangePlaneBoundSize(final int size) {
        int rsize = size;
        if (rsize < 8) {
            rsize = 8;
        }
        if (rsize > 32768) {
            rsize = 32768;
        }
        return rsize;
    }

    /**
     * Parses a base-10 int, returning def on any NumberFormatException, which covers empty text,
     * null, surrounding spaces, a decimal point, and overflow such as "3000000000". A leading '+'
     * or '-' is accepted.
     */
    static Integer getIntegerFromString(String numstr, int def) {
        Integer num;
        try {
            num = Integer.parseInt(numstr);
        } catch (NumberFormatException e) {
            num = def;
        }
        return num;
    }

    /**
     * The locale's decimal separator, which the fields' String.format uses, is read as a point.
     * Float.parseFloat tolerates surrounding whitespace and accepts forms such as "1e3" or "NaN".
     * Other unparsable text returns def.
     */
    static Float getFloatFromString(String numstr, float def) {
        Float num;
        try {
            num = Float.parseFloat(numstr.replace(DecimalFormatSymbols.getInstance().getDecimalSeparator(), '.'));
        } catch (NumberFormatException e) {
            num = def;
        }
        return num;
    }

    /**
     * Mirrors imageOutputSizeInternal with the "planeboundsize" layout and field ids. Apply clamps
     * both values, while Discard and Cancel report them parsed but unclamped.
     */
    void planeBoundSizeInternal(final int width, final int height, final Class clzLayout, final Class clzId, final Class clzString) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(getResourceId("planeboundsize", clzLayout), null);
        final EditText widthEdit = (EditText) view.findViewById(getResourceId("planeBoundWidthEdit", clzId));
        final EditText heightEdit = (EditText) view.findViewById(getResourceId("planeBoundHeightEdit", clzId));
        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));
        new AlertDialog.Builder(mActivity).setTitle(getResourceId("planeBoundSizeName", clzString)).setView(view)
                .setPositiveButton(getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
                    private int width_;
                    private int height_;

                    DialogInterface.OnClickListener setParam(int w, int h) {
                        width_ = w;
                        height_ = h;
                        return this;
                    }

                    public void onClick(DialogInterface dlg, int sumthin) {
                        Integer w = getIntegerFromString(widthEdit.getText().toString(), width_);
                        Integer h = getIntegerFromString(heightEdit.getText().toString(), height_);
                        // Width 0 typed by the user becomes 8 here, and 99999 becomes 32768.
                        w = saturateRangePlaneBoundSize(w);
                        h = saturateRangePlaneBoundSize(h);
                        FeJniMainContext.onTransPlaneBoundSize(true, w, h);
                    }
                }.setParam(width, height)).setNegativeButton(getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
            private int width_;
            private int height_;

            DialogInterface.OnClickListener setParam(int w, int h) {
                width_ = w;
                height_ = h;
                return this;
            }

            // Discard keeps the original values only for fields that fail to parse; valid edits
            // are still passed along with false.
            public void onClick(DialogInterface dlg, int sumthin) {
                FeJniMainContext.onTransPlaneBoundSize(false, getIntegerFromString(widthEdit.getText().toString(), width_), getIntegerFromString(heightEdit.getText().toString(), height_));
            }
        }.setParam(width, height)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            private int width_;
            private int height_;

            DialogInterface.OnCancelListener setParam(int w, int h) {
                width_ = w;
                height_ = h;
                return this;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                FeJniMainContext.onTransPlaneBoundSize(false, getIntegerFromString(widthEdit.getText().toString(), width_), getIntegerFromString(heightEdit.getText().toString(), height_));
            }
        }.setParam(width, height)).show();
    }

    /**
     * Posts a dialog for nine transform values (position, rotation, scale, skew and the trape
     * pair), forwarding them unchanged to inputTransInfosInternal on mHandler's thread.
     */
    public void inputTransInfos(final float pos_x, final float pos_y, final float rotate, final float scale_x, final float scale_y, final float skew_x, final float skew_y, final float trape_x, final float trape_y, final Class clzLayout, final Class clzId, final Class clzString) {
        Runnable runnable = new Runnable() {
            float mPos_x;
            float mPos_y;
            float mRotate;
            float mScale_x;
            float mScale_y;
            float mSkew_x;
            float mSkew_y;
            float mTrape_x;
            float mTrape_y;
            Class mClzLayout;
            Class mClzId;
            Class mClzString;

            @Override
            public void run() {
                inputTransInfosInternal(mPos_x, mPos_y, mRotate, mScale_x, mScale_y, mSkew_x, mSkew_y, mTrape_x, mTrape_y, mClzLayout, mClzId, mClzString);
            }

            public Runnable setParam(float pos_x, float pos_y, float rotate, float scale_x, float scale_y, float skew_x, float skew_y, float trape_x, float trape_y, Class clzLayout, Class clzId, Class clzString) {
                mPos_x = pos_x;
                mPos_y = pos_y;
                mRotate = rotate;
                mScale_x = scale_x;
                mScale_y = scale_y;
                mSkew_x = skew_x;
                mSkew_y = skew_y;
                mTrape_x = trape_x;
                mTrape_y = trape_y;
                mClzLayout = clzLayout;
                mClzId = clzId;
                mClzString = clzString;
                return this;
            }
        }.setParam(pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x, trape_y, clzLayout, clzId, clzString);
        // The dialog is shown only after the post runs, so the caller returns before any value is
        // entered.
        mHandler.post(runnable);
    }
}
