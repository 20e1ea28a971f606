/*
 * Builds and shows the application's Android dialogs and reports each choice or entered value back
 * through static FeJniMain callbacks. Most entry points post a Runnable to mCore.mHandler that
 * carries copies of the arguments. The matching ...Internal method then inflates a layout, fills
 * its fields and shows an AlertDialog. openCBSv2Dialog and openCloverSCCMDialog skip the post and
 * build their dialogs on the calling thread. Resource ids come from mResAccess by name, paired
 * with class objects copied from CoreSystem or passed in by the caller. Typed text is parsed back
 * to numbers with a fallback to the values the dialog opened with, and the two ruler dialogs keep
 * their numbers in inner-class objects that update whenever a field loses focus.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DecimalFormatSymbols;

/**
 * Keeps no per-dialog state of its own apart from the most recently created ruler objects;
 * everything else is shared references taken from CoreSystem.
 */
class CloverDialog
{
	/**
	 * mCore is read again on every post to fetch mHandler; the other CoreSystem members are copied
	 * once by the constructor.
	 */
	CoreSystem mCore;
	ResAccess mResAccess;
	Activity mActivity;

	/**
	 * These four class objects go to mResAccess.getResourceId together with a resource name.
	 * Methods that receive their own clzLayout, clzId and clzString arguments use those arguments
	 * instead of these fields.
	 */
	public Class mClzLayout;
	public Class mClzId;
	public Class mClzString;
	public Class mClzRaw;

	/**
	 * Copies references out of core once, so if core later replaces one of these fields, this
	 * object keeps the old reference. Only mHandler is looked up through mCore at each use.
	 */
	CloverDialog(CoreSystem core)
	{
		mCore=core;
		mResAccess=mCore.mResAccess;
		mActivity=mCore.mActivity;
		mClzLayout=mCore.mClzLayout;
		mClzId=mCore.mClzId;
		mClzString=mCore.mClzString;
		mClzRaw=mCore.mClzRaw;
	}

	/**
	 * Defers the work to mCore.mHandler, so the dialog is built on that handler's thread rather
	 * than the caller's, and this method returns before the dialog exists.
	 */
	void openAboutLimitLicenseEfTDialog()
	{
		mCore.mHandler.post(new Runnable() {
			public void run()
			{
				openAboutLimitLicenseEfTDialogInternal();
			}
		});
	}
	/**
	 * Same deferral as openAboutLimitLicenseEfTDialog, for the brush export dialog.
	 */
	void openAboutBrushExportDialog()
	{
		mCore.mHandler.post(new Runnable() {
			public void run()
			{
				openAboutBrushExportDialogInternal();
			}
		});
	}
	/**
	 * Same deferral pattern, for the purchase dialog.
	 */
	void openAboutPurchaseEfTDialog()
	{
		mCore.mHandler.post(new Runnable() {
			public void run()
			{
				openAboutPurchaseEfTDialogInternal();
			}
		});
	}
	/**
	 * Unlike the about dialogs, nothing is posted here, so this must be called on a thread that is
	 * allowed to create and show dialogs. It shows the raw resource cbsv2 as HTML inside the
	 * helpinfo layout.
	 */
	void openCBSv2Dialog()
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mCore.mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("helpinfo",mClzLayout), null);
		WebView dispHelpInfo = (WebView)view.findViewById(mResAccess.getResourceId("dispHelpInfo",mClzId));

		// text stays null when the raw resource is missing; the WebView is then left empty, but
		// the dialog below is still shown.
		String text = null;
		try
		{
			ByteBuffer bbuf = mResAccess.loadResourceRawData("cbsv2", mClzRaw);
			if (bbuf != null)
			{
				// A read-only duplicate is read with absolute get(i). This leaves the source
				// buffer's position untouched and copies bytes 0 through limit-1 wherever that
				// position stands. For example, a buffer with limit 5 yields a 5-byte array.
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int i = 0; i < readOnly.limit(); i++)
				{
					buff[i] = readOnly.get(i);
				}
				// UTF-8 is a charset every Java platform must support, so the catch below only
				// satisfies the checked exception. The decoded text goes straight to the WebView
				// as HTML.
				text = new String(buff,"UTF-8");
			}
			if (text != null)
			{
				dispHelpInfo.loadData(text,"text/html; charset=utf-8","utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		// The Return button has a null listener, so it only dismisses the dialog. No FeJniMain
		// callback is made on any path out of this dialog.
		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setNegativeButton(mResAccess.getResourceId("dialog_Return",mClzString), null)
			.show();
	}
	/**
	 * Same flow as openCBSv2Dialog with the cloversccm resource. The inflater uses mActivity,
	 * which is the same object as mCore.mActivity because the constructor copies it.
	 */
	void openCloverSCCMDialog()
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("helpinfo",mClzLayout), null);
		WebView dispHelpInfo = (WebView)view.findViewById(mResAccess.getResourceId("dispHelpInfo",mClzId));

		String text = null;
		try
		{
			ByteBuffer bbuf = mResAccess.loadResourceRawData("cloversccm", mClzRaw);
			if (bbuf != null)
			{
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int i = 0; i < readOnly.limit(); i++)
				{
					buff[i] = readOnly.get(i);
				}
				text = new String(buff,"UTF-8");
			}
			if (text != null)
			{
				dispHelpInfo.loadData(text,"text/html; charset=utf-8","utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setNegativeButton(mResAccess.getResourceId("dialog_Return",mClzString), null)
			.show();
	}

	/**
	 * Reuses the aboutpurchaseeft layout and purchaseeft text that
	 * openAboutPurchaseEfTDialogInternal also shows. Only the button labels and the callback
	 * differ: TryOut reports 0 and Cancel reports 1 to onCloseAboutLimitLicenseEfTDialog.
	 */
	void openAboutLimitLicenseEfTDialogInternal()
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("aboutpurchaseeft",mClzLayout), null);
		WebView dispHelpInfo = (WebView)view.findViewById(mResAccess.getResourceId("dispHelpInfo",mClzId));

		String text = null;
		try
		{
			ByteBuffer bbuf = mResAccess.loadResourceRawData("purchaseeft", mClzRaw);
			if (bbuf != null)
			{
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int i = 0; i < readOnly.limit(); i++)
				{
					buff[i] = readOnly.get(i);
				}
				text = new String(buff,"UTF-8");
			}
			if (text != null)
			{
				dispHelpInfo.loadData(text,"text/html; charset=utf-8","utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		// Only the two buttons report a result. The builder sets no OnCancelListener, so closing
		// the dialog some other way makes no onCloseAboutLimitLicenseEfTDialog call.
		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("dialog_TryOut",mClzString),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onCloseAboutLimitLicenseEfTDialog(0);
				}
			})
			.setNegativeButton(mResAccess.getResourceId("dialog_Cancel",mClzString),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onCloseAboutLimitLicenseEfTDialog(1);
				}
			})
			.show();
	}
	/**
	 * Like the other about dialogs, but it also reads a checkbox. Both buttons send two ints: the
	 * button code, and 1 or 0 for the box's checked state at the moment of the click.
	 */
	void openAboutBrushExportDialogInternal()
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("aboutbrushexport",mClzLayout), null);
		WebView dispHelpInfo = (WebView)view.findViewById(mResAccess.getResourceId("dispHelpInfo",mClzId));
		// The click handlers call isChecked on this view, so the aboutbrushexport layout must
		// contain a notShowNextTime checkbox; findViewById would otherwise give null.
		final CheckBox notShowNextTime=(CheckBox)view.findViewById(mResAccess.getResourceId("notShowNextTime", mClzId));

		String text = null;
		try
		{
			ByteBuffer bbuf = mResAccess.loadResourceRawData("brushexport", mClzRaw);
			if (bbuf != null)
			{
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int i = 0; i < readOnly.limit(); i++)
				{
					buff[i] = readOnly.get(i);
				}
				text = new String(buff,"UTF-8");
			}
			if (text != null)
			{
				dispHelpInfo.loadData(text,"text/html; charset=utf-8","utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("dialog_Accept",mClzString),new DialogInterface.OnClickListener() {
				CheckBox mNotShowNextTime;
				// setShow stores the checkbox in the listener and returns the listener itself.
				// That lets the reference be attached inline while the builder chain is being
				// built.
				public DialogInterface.OnClickListener setShow(CheckBox notShowNextTime)
				{
					mNotShowNextTime=notShowNextTime;
					return this;
				}
				public void onClick(DialogInterface dialog,int which)
				{
					// Accept sends 0 as the first argument. With the box ticked it sends (0,1);
					// unticked, (0,0).
					FeJniMain.onCloseAboutBrushExportDialog(0,this.mNotShowNextTime.isChecked()?1:0);
				}
			}.setShow(notShowNextTime))
			.setNegativeButton(mResAccess.getResourceId("dialog_Cancel",mClzString),new DialogInterface.OnClickListener() {
				CheckBox mNotShowNextTime;
				public DialogInterface.OnClickListener setShow(CheckBox notShowNextTime)
				{
					mNotShowNextTime=notShowNextTime;
					return this;
				}
				public void onClick(DialogInterface dialog,int which)
				{
					// Cancel sends 1 as the first argument, for example (1,0) when the box is left
					// unticked. As in the other about dialogs, there is no cancel listener.
					FeJniMain.onCloseAboutBrushExportDialog(1,this.mNotShowNextTime.isChecked()?1:0);
				}
			}.setShow(notShowNextTime))
			.show();
	}
	/**
	 * Purchase reports 0 and Cancel reports 1 through onCloseAboutPurchaseEfTDialog, over the same
	 * layout and text as the limit-license dialog.
	 */
	void openAboutPurchaseEfTDialogInternal()
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("aboutpurchaseeft",mClzLayout), null);
		WebView dispHelpInfo = (WebView)view.findViewById(mResAccess.getResourceId("dispHelpInfo",mClzId));

		String text = null;
		try
		{
			ByteBuffer bbuf = mResAccess.loadResourceRawData("purchaseeft", mClzRaw);
			if (bbuf != null)
			{
				ByteBuffer readOnly = bbuf.asReadOnlyBuffer();
				byte[] buff = new byte[readOnly.limit()];
				for (int i = 0; i < readOnly.limit(); i++)
				{
					buff[i] = readOnly.get(i);
				}
				text = new String(buff,"UTF-8");
			}
			if (text != null)
			{
				dispHelpInfo.loadData(text,"text/html; charset=utf-8","utf-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("dialog_Purchase",mClzString),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onCloseAboutPurchaseEfTDialog(0);
				}
			})
			.setNegativeButton(mResAccess.getResourceId("dialog_Cancel",mClzString),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onCloseAboutPurchaseEfTDialog(1);
				}
			})
			.show();
	}

	/**
	 * The caller supplies the layout, id and string classes used to resolve this dialog's
	 * resources, rather than relying on the fields copied from CoreSystem.
	 */
	void inputCloverName(String caption,String description,Class clzLayout,Class clzId,Class clzString)
	{
		mCore.mHandler.post(new Runnable() {
			String mCaption;
			String mDescription;
			Class mClzLayout;
			Class mClzId;
			Class mClzString;
			public void run()
			{
				inputCloverNameInternal(mCaption,mDescription,mClzLayout,mClzId,mClzString);
			}
			// setParam copies the arguments into the Runnable and returns it, so the posted task
			// carries the values that were passed at call time.
			public Runnable setParam(String caption,String description,Class clzLayout,Class clzId,Class clzString)
			{
				mCaption=caption;
				mDescription=description;
				mClzLayout=clzLayout;
				mClzId=clzId;
				mClzString=clzString;
				return this;
			}
		}.setParam(caption, description, clzLayout, clzId, clzString));
	}
	/**
	 * Pre-fills both fields, then reports through onTransInputCloverName on each way out. The
	 * first argument is true only for Apply; the two strings are the fields' current text in every
	 * case.
	 */
	void inputCloverNameInternal(String caption,String description,Class clzLayout,Class clzId,Class clzString)
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("inputclovername",clzLayout), null);
		final EditText capEdit = (EditText)view.findViewById(mResAccess.getResourceId("captionEdit", clzId));
		final EditText descEdit = (EditText)view.findViewById(mResAccess.getResourceId("descriptionEdit", clzId));
		capEdit.setText(caption);
		descEdit.setText(description);

		new AlertDialog.Builder(mActivity)
			.setTitle(mResAccess.getResourceId("inputCloverName", clzString))
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					FeJniMain.onTransInputCloverName(true, capEdit.getText().toString(), descEdit.getText().toString());
				}
			})
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Discard still sends whatever text is in the fields, flagged false, so the
					// receiver must use the flag rather than the strings to decide whether to
					// apply anything.
					FeJniMain.onTransInputCloverName(false, capEdit.getText().toString(), descEdit.getText().toString());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Button clicks dismiss the dialog without cancelling it. This listener therefore
				// covers closing by other means, such as the back key, and reports the same false
				// result as Discard.
				public void onCancel(DialogInterface dialog)
				{
					FeJniMain.onTransInputCloverName(false, capEdit.getText().toString(), descEdit.getText().toString());
				}
			})
			.show();
	}
	/**
	 * The posted Runnable calls inputLayerNameInternal.
	 */
	void inputLayerName(String label,Class clzLayout,Class clzId,Class clzString)
	{
		// setParam copies label and the three class objects into the task before it is posted.
		mCore.mHandler.post(new Runnable() {
			String mLabel;
			Class mClzLayout;
			Class mClzId;
			Class mClzString;
			public void run()
			{
				inputLayerNameInternal(mLabel,mClzLayout,mClzId,mClzString);
			}
			public Runnable setParam(String label,Class clzLayout,Class clzId,Class clzString)
			{
				mLabel=label;
				mClzLayout=clzLayout;
				mClzId=clzId;
				mClzString=clzString;
				return this;
			}
		}.setParam(label, clzLayout, clzId, clzString));
	}
	/**
	 * A single label field, with the same three exits as inputCloverNameInternal: Apply sends
	 * true, and Discard or cancel send false. All three pass the field's current text.
	 */
	void inputLayerNameInternal(String label,Class clzLayout,Class clzId,Class clzString)
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("inputlayername",clzLayout), null);
		final EditText labelEdit = (EditText)view.findViewById(mResAccess.getResourceId("labelEdit", clzId));
		labelEdit.setText(label);

		new AlertDialog.Builder(mActivity)
			.setTitle(mResAccess.getResourceId("inputLayerName", clzString))
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onTransInputLayerName(true, labelEdit.getText().toString());
				}
			})
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onTransInputLayerName(false, labelEdit.getText().toString());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog)
				{
					FeJniMain.onTransInputLayerName(false, labelEdit.getText().toString());
				}
			})
			.show();
	}
	/**
	 * Public, unlike its sibling entry points, but it follows the same post-then-build pattern,
	 * with a filename payload.
	 */
	public void imageFileName(String filename,Class clzLayout,Class clzId,Class clzString)
	{
		mCore.mHandler.post(new Runnable() {
			String mFileName;
			Class mClzLayout;
			Class mClzId;
			Class mClzString;
			public void run()
			{
				imageFileNameInternal(mFileName,mClzLayout,mClzId,mClzString);
			}
			public Runnable setParam(String filename,Class clzLayout,Class clzId,Class clzString)
			{
				mFileName=filename;
				mClzLayout=clzLayout;
				mClzId=clzId;
				mClzString=clzString;
				return this;
			}
		}.setParam(filename, clzLayout, clzId, clzString));
	}
	/**
	 * Pre-fills the filename field and reports through onTransImageFileName. Apply sends true;
	 * Discard and cancel send false. Each sends the text as typed, with no checking here.
	 */
	void imageFileNameInternal(String filename,Class clzLayout,Class clzId,Class clzString)
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("imagefilename",clzLayout), null);
		final EditText filenameEdit = (EditText)view.findViewById(mResAccess.getResourceId("filenameEdit", clzId));
		filenameEdit.setText(filename);

		new AlertDialog.Builder(mActivity)
			.setTitle(mResAccess.getResourceId("imageFileName", clzString))
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onTransImageFileName(true, filenameEdit.getText().toString());
				}
			})
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which)
				{
					FeJniMain.onTransImageFileName(false, filenameEdit.getText().toString());
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog)
				{
					FeJniMain.onTransImageFileName(false, filenameEdit.getText().toString());
				}
			})
			.show();
	}

	/**
	 * Posts a task carrying the initial width and height along with the resource classes;
	 * imageOutputSizeInternal then builds the dialog from them.
	 */
	void imageOutputSize(int width,int height,Class clzLayout,Class clzId,Class clzString)
	{
		mCore.mHandler.post(new Runnable() {
			int mWidth;
			int mHeight;
			Class mClzLayout;
			Class mClzId;
			Class mClzString;
			public void run()
			{
				imageOutputSizeInternal(mWidth,mHeight,mClzLayout,mClzId,mClzString);
			}
			public Runnable setParam(int width,int height,Class clzLayout,Class clzId,Class clzString)
			{
				mWidth=width;
				mHeight=height;
				mClzLayout=clzLayout;
				mClzId=clzId;
				mClzString=clzString;
				return this;
			}
		}.setParam(width, height, clzLayout, clzId, clzString));
	}
	/**
	 * Inclusive bounds used by saturateRangeImageSize. Only the Apply path of the image output
	 * size dialog passes its values through them.
	 */
	static final int kMinImageSize=8;
	static final int kMaxImageSize=32768;
	/**
	 * Pins size into kMinImageSize..kMaxImageSize. For example, 4 becomes 8, 1024 stays 1024, and
	 * 50000 becomes 32768.
	 */
	int saturateRangeImageSize(int size)
	{
		if (size<kMinImageSize) size=kMinImageSize;
		if (size>kMaxImageSize) size=kMaxImageSize;
		return size;
	}
	/**
	 * Shows the width and height as integers. Each listener keeps the opening values as its
	 * fallback for text that does not parse as an int.
	 */
	void imageOutputSizeInternal(int width,int height,Class clzLayout,Class clzId,Class clzString)
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("imageoutputsize",clzLayout), null);
		final EditText widthEdit = (EditText)view.findViewById(mResAccess.getResourceId("imageOutputWidthEdit", clzId));
		final EditText heightEdit = (EditText)view.findViewById(mResAccess.getResourceId("imageOutputHeightEdit", clzId));
		widthEdit.setText(String.valueOf(width));
		heightEdit.setText(String.valueOf(height));

		new AlertDialog.Builder(mActivity)
			.setTitle(mResAccess.getResourceId("imageOutputSizeName", clzString))
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
				// width_ and height_ hold the values the dialog opened with, and are used as
				// fallbacks when a field cannot be parsed.
				private int width_,height_;
				DialogInterface.OnClickListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onClick(DialogInterface dialog, int which)
				{
					// Parses each field with getIntegerFromString and then clamps it. For example,
					// "1920" stays 1920; "abc", "12.5" or an empty field falls back to the opening
					// width; "4" is raised to 8.
					int width=getIntegerFromString(widthEdit.getText().toString(),this.width_);
					int height=getIntegerFromString(heightEdit.getText().toString(),this.height_);
					width=saturateRangeImageSize(width);
					height=saturateRangeImageSize(height);
					FeJniMain.onTransImageOutputSize(true, width, height);
				}
			}.setParam(width,height))
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
				private int width_,height_;
				DialogInterface.OnClickListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onClick(DialogInterface dialog, int which)
				{
					// Discard parses with the same fallbacks but does not clamp, so a typed "4" is
					// reported as 4, together with false.
					FeJniMain.onTransImageOutputSize(false,getIntegerFromString(widthEdit.getText().toString(),this.width_),getIntegerFromString(heightEdit.getText().toString(),this.height_));
				}
			}.setParam(width,height))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				private int width_,height_;
				DialogInterface.OnCancelListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onCancel(DialogInterface dialog)
				{
					// Cancel reports exactly what Discard would: parsed values, unclamped, with
					// false.
					FeJniMain.onTransImageOutputSize(false,getIntegerFromString(widthEdit.getText().toString(),this.width_),getIntegerFromString(heightEdit.getText().toString(),this.height_));
				}
			}.setParam(width, height))
			.show();
	}

	/**
	 * Same pattern as imageOutputSize, for the plane bound size dialog.
	 */
	void planeBoundSize(int width,int height,Class clzLayout,Class clzId,Class clzString)
	{
		mCore.mHandler.post(new Runnable() {
			int mWidth;
			int mHeight;
			Class mClzLayout;
			Class mClzId;
			Class mClzString;
			public void run()
			{
				planeBoundSizeInternal(mWidth,mHeight,mClzLayout,mClzId,mClzString);
			}
			public Runnable setParam(int width,int height,Class clzLayout,Class clzId,Class clzString)
			{
				mWidth=width;
				mHeight=height;
				mClzLayout=clzLayout;
				mClzId=clzId;
				mClzString=clzString;
				return this;
			}
		}.setParam(width, height, clzLayout, clzId, clzString));
	}
	/**
	 * Kept separate from the image size limits although the numbers are equal, so either range can
	 * change without affecting the other.
	 */
	static final int kMinPlaneBoundSize=8;
	static final int kMaxPlaneBoundSize=32768;
	/**
	 * Clamps to kMinPlaneBoundSize..kMaxPlaneBoundSize. For example, 0 becomes 8 and 40000 becomes
	 * 32768.
	 */
	int saturateRangePlaneBoundSize(int size)
	{
		if (size<kMinPlaneBoundSize) size=kMinPlaneBoundSize;
		if (size>kMaxPlaneBoundSize) size=kMaxPlaneBoundSize;
		return size;
	}
	/**
	 * Returns def whenever Integer.parseInt rejects the text. parseInt does not trim, so " 12"
	 * gives def, while "-5" gives -5. A value past the int range, such as "2147483648", also gives
	 * def.
	 */
	static Integer getIntegerFromString(String text,int def)
	{
		Integer integer;
		try
		{
			integer=Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			integer=def;
		}
		return integer;
	}
	/**
	 * Returns def when the text does not parse. The locale's decimal separator, which the fields'
	 * String.format uses, is read as a point. Float.parseFloat ignores surrounding whitespace
	 * and also accepts forms such as "1e3" or "NaN", which pass through unchanged.
	 */
	static Float getFloatFromString(String text,float def)
	{
		Float f;
		try
		{
			// Example: in a locale whose separator is a comma, "1,50" becomes "1.50" and parses to
			// 1.5, while "abc" returns def.
			f=Float.parseFloat(text.replace(DecimalFormatSymbols.getInstance().getDecimalSeparator(),'.'));
		}
		catch (NumberFormatException e)
		{
			f=def;
		}
		return f;
	}
	/**
	 * Same structure as imageOutputSizeInternal, but with plane bound resources,
	 * saturateRangePlaneBoundSize and the onTransPlaneBoundSize callback.
	 */
	void planeBoundSizeInternal(int width,int height,Class clzLayout,Class clzId,Class clzString)
	{
		//Custom dialog
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("planeboundsize",clzLayout), null);
		final EditText widthEdit = (EditText)view.findViewById(mResAccess.getResourceId("planeBoundWidthEdit", clzId));
		final EditText heightEdit = (EditText)view.findViewById(mResAccess.getResourceId("planeBoundHeightEdit", clzId));
		widthEdit.setText(String.valueOf(width));
		heightEdit.setText(String.valueOf(height));

		new AlertDialog.Builder(mActivity)
			.setTitle(mResAccess.getResourceId("planeBoundSizeName", clzString))
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", clzString), new DialogInterface.OnClickListener() {
				private int width_,height_;
				DialogInterface.OnClickListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onClick(DialogInterface dialog,int which)
				{
					int width=getIntegerFromString(widthEdit.getText().toString(),this.width_);
					int height=getIntegerFromString(heightEdit.getText().toString(),this.height_);
					// Clamping happens only on Apply. Discard and cancel below report the parsed
					// values as they are.
					width=saturateRangePlaneBoundSize(width);
					height=saturateRangePlaneBoundSize(height);
					FeJniMain.onTransPlaneBoundSize(true, width, height);
				}
			}.setParam(width,height))
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", clzString), new DialogInterface.OnClickListener() {
				private int width_,height_;
				DialogInterface.OnClickListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onClick(DialogInterface dialog,int which)
				{
					// An unparseable field falls back to the opening value; nothing is clamped on
					// this path.
					FeJniMain.onTransPlaneBoundSize(false,getIntegerFromString(widthEdit.getText().toString(),this.width_),getIntegerFromString(heightEdit.getText().toString(),this.height_));
				}
			}.setParam(width,height))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				private int width_,height_;
				DialogInterface.OnCancelListener setParam(int w,int h)
				{
					this.width_=w;
					this.height_=h;
					return this;
				}
				public void onCancel(DialogInterface dialog)
				{
					FeJniMain.onTransPlaneBoundSize(false,getIntegerFromString(widthEdit.getText().toString(),this.width_),getIntegerFromString(heightEdit.getText().toString(),this.height_));
				}
			}.setParam(width, height))
			.show();
	}

	/**
	 * Edits a line given by an origin and a handle point. Angle and length are kept as derived
	 * values and stay in step with the points. Constructing an instance inflates and shows its
	 * dialog at once, so every construction opens a new dialog.
	 */
	class InputRulerLine
	{
		/**
		 * Origin and handle are the values sent back to FeJniMain. mAngle is in degrees and
		 * mLength is the origin-to-handle distance, both derived from the points.
		 */
		float mOriginX,mOriginY;
		float mHandleX,mHandleY;
		float mAngle;
		float mLength;
		EditText mOriginXEdit;
		EditText mOriginYEdit;
		EditText mHandleXEdit;
		EditText mHandleYEdit;
		EditText mAngleEdit;
		EditText mLengthEdit;
		public View mView;
		/**
		 * Rewrites all six fields with two decimals after any single edit, so values derived from
		 * it appear at once. The stored floats keep full precision until a field is parsed again.
		 */
		void updateControls()
		{
			this.mOriginXEdit.setText(String.format("%.2f",this.mOriginX));
			this.mOriginYEdit.setText(String.format("%.2f",this.mOriginY));
			this.mHandleXEdit.setText(String.format("%.2f",this.mHandleX));
			this.mHandleYEdit.setText(String.format("%.2f",this.mHandleY));
			this.mAngleEdit.setText(String.format("%.2f",this.mAngle));
			this.mLengthEdit.setText(String.format("%.2f",this.mLength));
		}
		/**
		 * Recomputes angle and length from the two points. The angle is measured so that a handle
		 * straight up in negative y from the origin gives 0 degrees, and the result is wrapped
		 * into [-180,180).
		 */
		void updatePosToAng()
		{
			float dX=mHandleX-mOriginX;
			float dY=mHandleY-mOriginY;
			// Adding PI/2 shifts atan2's zero direction. For a handle at (10,0) from the origin,
			// atan2(0,10)=0, giving 90 degrees. For (0,-10), atan2 is -PI/2, giving 0 degrees.
			this.mAngle=(float)Math.toDegrees(Math.atan2(dY, dX)+Math.PI/2);
			// atan2 plus PI/2 spans -90 to 270 degrees, so at most one step runs here. For
			// example, a handle at (-10,0) gives 270, which wraps to -90, and (0,10) gives 180,
			// which wraps to -180.
			while (this.mAngle>=180.0f)
			{
				this.mAngle-=360.0f;
			}
			while (this.mAngle<-180.0f)
			{
				this.mAngle+=360.0f;
			}
			// Plain Euclidean distance. For example, dX=3 and dY=4 give a length of 5.
			this.mLength=(float)Math.sqrt(dX*dX+dY*dY);
		}
		/**
		 * Inverse of updatePosToAng: keeps the origin fixed and places the handle from mAngle and
		 * mLength. For example, origin (2,3), angle 90 and length 10 give radang 0 and a handle at
		 * (12,3). A typed angle is used as entered and not wrapped.
		 */
		void updateAngToPos()
		{
			double radang=Math.toRadians(mAngle-90.0f);
			this.mHandleX=(float)(mOriginX+Math.cos(radang)*mLength);
			this.mHandleY=(float)(mOriginY+Math.sin(radang)*mLength);
		}
		/**
		 * Returns the stored value behind the given field, which serves as the parse fallback. An
		 * EditText that is not one of the six gives 0.
		 */
		float findValueFromEdit(EditText editText)
		{
			float val=0.0f;
			val=(editText==this.mOriginXEdit)?this.mOriginX:
				(editText==this.mOriginYEdit)?this.mOriginY:
				(editText==this.mHandleXEdit)?this.mHandleX:
				(editText==this.mHandleYEdit)?this.mHandleY:
				(editText==this.mAngleEdit)?this.mAngle:
				(editText==this.mLengthEdit)?this.mLength:val;
			return val;
		}
		/**
		 * Edits to an origin or handle coordinate move that point and re-derive angle and length.
		 * Edits to angle or length keep the origin and move the handle. When the parsed value
		 * equals the stored one, nothing is recomputed.
		 */
		void setValueFromEdit(EditText editText,float val)
		{
			// Because the fields show rounded text, leaving a field untouched can still count as a
			// change. For example, a stored 3.14159 shows as "3.14"; on blur it parses to 3.14,
			// which differs, so it is stored and the line is recomputed.
			if (editText==this.mOriginXEdit && this.mOriginX!=val)
			{
				this.mOriginX=val;
				updatePosToAng();
			}
			if (editText==this.mOriginYEdit && this.mOriginY!=val)
			{
				this.mOriginY=val;
				updatePosToAng();
			}
			if (editText==this.mHandleXEdit && this.mHandleX!=val)
			{
				this.mHandleX=val;
				updatePosToAng();
			}
			if (editText==this.mHandleYEdit && this.mHandleY!=val)
			{
				this.mHandleY=val;
				updatePosToAng();
			}
			if (editText==this.mAngleEdit && this.mAngle!=val)
			{
				this.mAngle=val;
				updateAngToPos();
			}
			if (editText==this.mLengthEdit && this.mLength!=val)
			{
				this.mLength=val;
				updateAngToPos();
			}
		}
		/**
		 * On losing focus, parses the field with the current stored value as fallback, applies it,
		 * and refreshes every field. Unparseable text therefore just restores the previous number.
		 */
		void onEditFocusChange(EditText editText,boolean hasFocus)
		{
			if (!hasFocus)
			{
				float value=getFloatFromString(editText.getText().toString(),findValueFromEdit(editText));
				setValueFromEdit(editText,value);
				updateControls();
			}
			else
			{
				// Selecting everything on focus means typing replaces the old number instead of
				// appending to it.
				editText.selectAll();
			}
		}
		/**
		 * The listener casts the view to EditText, so this must only be attached to EditText
		 * views.
		 */
		void setEditTextEvent(EditText editText)
		{
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus)
				{
					InputRulerLine.this.onEditFocusChange((EditText)v, hasFocus);
				}
			});
		}
		/**
		 * Must run on a thread that can show dialogs; inputRulerLineInfos arranges this by posting
		 * to mCore.mHandler. Resources are resolved through the outer object's mClzLayout, mClzId
		 * and mClzString.
		 */
		InputRulerLine(float origin_x,float origin_y,float handle_x,float handle_y)
		{
			mOriginX=origin_x;
			mOriginY=origin_y;
			mHandleX=handle_x;
			mHandleY=handle_y;
			// Derives angle and length before any field exists, so that updateControls below has
			// all six values to display.
			updatePosToAng();

			LayoutInflater inflater = LayoutInflater.from(mActivity);
			this.mView = inflater.inflate(mResAccess.getResourceId("inputrulerline",mClzLayout), null);
			this.mOriginXEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineOriginXEdit",mClzId));
			this.mOriginYEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineOriginYEdit",mClzId));
			this.mHandleXEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineHandleXEdit",mClzId));
			this.mHandleYEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineHandleYEdit",mClzId));
			this.mAngleEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineAngleEdit",mClzId));
			this.mLengthEdit=(EditText)mView.findViewById(mResAccess.getResourceId("rulerLineLengthEdit",mClzId));
			this.setEditTextEvent(mOriginXEdit);
			this.setEditTextEvent(mOriginYEdit);
			this.setEditTextEvent(mHandleXEdit);
			this.setEditTextEvent(mHandleYEdit);
			this.setEditTextEvent(mAngleEdit);
			this.setEditTextEvent(mLengthEdit);

			new AlertDialog.Builder(mActivity)
				.setTitle(mResAccess.getResourceId("rulerLineDlgTitle", mClzString))
				.setView(mView)
				.setPositiveButton(mResAccess.getResourceId("rulerLineDlgApply", mClzString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing focus from the root makes the focused field lose focus, and its
						// listener then parses and stores its pending text before the values are
						// read for the callback.
						InputRulerLine.this.mView.clearFocus();
						FeJniMain.onInputRulerLineInfos(true, InputRulerLine.this.mOriginX,InputRulerLine.this.mOriginY,InputRulerLine.this.mHandleX,InputRulerLine.this.mHandleY);
					}
				})
				.setNegativeButton(mResAccess.getResourceId("rulerLineDlgDiscard", mClzString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// Discard and cancel do not clear focus. They report false with the last
						// committed points, so text still being typed in the focused field is not
						// parsed.
						FeJniMain.onInputRulerLineInfos(false, InputRulerLine.this.mOriginX,InputRulerLine.this.mOriginY,InputRulerLine.this.mHandleX,InputRulerLine.this.mHandleY);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						FeJniMain.onInputRulerLineInfos(false, InputRulerLine.this.mOriginX,InputRulerLine.this.mOriginY,InputRulerLine.this.mHandleX,InputRulerLine.this.mHandleY);
					}
				})
				.show();

			// Fills the fields after show(); the listeners only react to focus changes, so setting
			// the text here does not trigger parsing.
			this.updateControls();
		}
	}
	/**
	 * Holds the most recently created line dialog object; each inputRulerLineInfosInternal call
	 * replaces it.
	 */
	InputRulerLine mInputRulerLine;
	/**
	 * Copies the four coordinates into the posted task, so the dialog is built later on the
	 * handler's thread with the values from call time.
	 */
	void inputRulerLineInfos(float origin_x,float origin_y,float handle_x,float handle_y)
	{
		mCore.mHandler.post(new Runnable() {
			float mOriginX,mOriginY,mHandleX,mHandleY;
			public void run()
			{
				inputRulerLineInfosInternal(mOriginX,mOriginY,mHandleX,mHandleY);
			}
			public Runnable setParam(float origin_x,float origin_y,float handle_x,float handle_y)
			{
				mOriginX=origin_x;
				mOriginY=origin_y;
				mHandleX=handle_x;
				mHandleY=handle_y;
				return this;
			}
		}.setParam(origin_x, origin_y, handle_x, handle_y));
	}
	void inputRulerLineInfosInternal(float origin_x,float origin_y,float handle_x,float handle_y)
	{
		mInputRulerLine=new InputRulerLine(origin_x, origin_y, handle_x, handle_y);
	}

	/**
	 * Edits the ellipse values as independent numbers. Unlike InputRulerLine, changing one field
	 * never recomputes another. The angle is shown in degrees, but it is received and reported in
	 * radians.
	 */
	class InputRulerEllipse
	{
		float mOriginX,mOriginY;
		float mScaleX,mScaleY;
		/**
		 * Degrees for display and editing. The constructor wraps it into [-180,180), but a typed
		 * value is stored as entered.
		 */
		float mAngle;
		float mFree0X,mFree0Y;
		float mFree1X,mFree1Y;
		float mFree2X,mFree2Y;
		float mFree3X,mFree3Y;
		EditText mOriginXEdit;
		EditText mOriginYEdit;
		EditText mScaleXEdit;
		EditText mScaleYEdit;
		EditText mAngleEdit;
		EditText mFree0XEdit;
		EditText mFree0YEdit;
		EditText mFree1XEdit;
		EditText mFree1YEdit;
		EditText mFree2XEdit;
		EditText mFree2YEdit;
		EditText mFree3XEdit;
		EditText mFree3YEdit;
		public View mView;
		/**
		 * Shows every value rounded to two decimals. The full-precision floats stay stored until a
		 * field loses focus and is parsed.
		 */
		void updateControls()
		{
			this.mOriginXEdit.setText(String.format("%.2f",this.mOriginX));
			this.mOriginYEdit.setText(String.format("%.2f",this.mOriginY));
			this.mScaleXEdit.setText(String.format("%.2f",this.mScaleX));
			this.mScaleYEdit.setText(String.format("%.2f",this.mScaleY));
			this.mAngleEdit.setText(String.format("%.2f",this.mAngle));
			this.mFree0XEdit.setText(String.format("%.2f",this.mFree0X));
			this.mFree0YEdit.setText(String.format("%.2f",this.mFree0Y));
			this.mFree1XEdit.setText(String.format("%.2f",this.mFree1X));
			this.mFree1YEdit.setText(String.format("%.2f",this.mFree1Y));
			this.mFree2XEdit.setText(String.format("%.2f",this.mFree2X));
			this.mFree2YEdit.setText(String.format("%.2f",this.mFree2Y));
			this.mFree3XEdit.setText(String.format("%.2f",this.mFree3X));
			this.mFree3YEdit.setText(String.format("%.2f",this.mFree3Y));
		}
		float findValueFromEdit(EditText editText)
		{
			float val=0.0f;
			val=(editText==this.mOriginXEdit)?this.mOriginX:
				(editText==this.mOriginYEdit)?this.mOriginY:
				(editText==this.mScaleXEdit)?this.mScaleX:
				(editText==this.mScaleYEdit)?this.mScaleY:
				(editText==this.mAngleEdit)?this.mAngle:
				(editText==this.mFree0XEdit)?this.mFree0X:
				(editText==this.mFree0YEdit)?this.mFree0Y:
				(editText==this.mFree1XEdit)?this.mFree1X:
				(editText==this.mFree1YEdit)?this.mFree1Y:
				(editText==this.mFree2XEdit)?this.mFree2X:
				(editText==this.mFree2YEdit)?this.mFree2Y:
				(editText==this.mFree3XEdit)?this.mFree3X:
				(editText==this.mFree3YEdit)?this.mFree3Y:val;
			return val;
		}
		/**
		 * Each branch only stores the value; there is no coupling, so a change to scale or origin
		 * leaves the free points as they are.
		 */
		void setValueFromEdit(EditText editText,float val)
		{
			if (editText==this.mOriginXEdit && this.mOriginX!=val)
			{
				this.mOriginX=val;
			}
			if (editText==this.mOriginYEdit && this.mOriginY!=val)
			{
				this.mOriginY=val;
			}
			if (editText==this.mScaleXEdit && this.mScaleX!=val)
			{
				this.mScaleX=val;
			}
			if (editText==this.mScaleYEdit && this.mScaleY!=val)
			{
				this.mScaleY=val;
			}
			if (editText==this.mAngleEdit && this.mAngle!=val)
			{
				this.mAngle=val;
			}
			if (editText==this.mFree0XEdit && this.mFree0X!=val)
			{
				this.mFree0X=val;
			}
			if (editText==this.mFree0YEdit && this.mFree0Y!=val)
			{
				this.mFree0Y=val;
			}
			if (editText==this.mFree1XEdit && this.mFree1X!=val)
			{
				this.mFree1X=val;
			}
			if (editText==this.mFree1YEdit && this.mFree1Y!=val)
			{
				this.mFree1Y=val;
			}
			if (editText==this.mFree2XEdit && this.mFree2X!=val)
			{
				this.mFree2X=val;
			}
			if (editText==this.mFree2YEdit && this.mFree2Y!=val)
			{
				this.mFree2Y=val;
			}
			if (editText==this.mFree3XEdit && this.mFree3X!=val)
			{
				this.mFree3X=val;
			}
			if (editText==this.mFree3YEdit && this.mFree3Y!=val)
			{
				this.mFree3Y=val;
			}
		}
		/**
		 * The same blur-to-commit and focus-to-select behaviour as InputRulerLine. Here a parse
		 * failure keeps the stored value, and nothing else changes.
		 */
		void onEditFocusChange(EditText editText,boolean hasFocus)
		{
			if (!hasFocus)
			{
				float value=getFloatFromString(editText.getText().toString(),findValueFromEdit(editText));
				setValueFromEdit(editText,value);
				updateControls();
			}
			else
			{
				editText.selectAll();
			}
		}
		void setEditTextEvent(EditText editText)
		{
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus)
				{
					InputRulerEllipse.this.onEditFocusChange((EditText)v, hasFocus);
				}
			});
		}
		/**
		 * Builds and shows the dialog immediately, as InputRulerLine does, so it needs a thread
		 * that can show dialogs; inputRulerEllipseInfos posts for this reason.
		 */
		public InputRulerEllipse(float origin_x,float origin_y,float scale_x,float scale_y,float angle,float free0_x,float free0_y,float free1_x,float free1_y,float free2_x,float free2_y,float free3_x,float free3_y)
		{
			mOriginX=origin_x;
			mOriginY=origin_y;
			mScaleX=scale_x;
			mScaleY=scale_y;
			// The incoming angle is in radians. For example, 4.0 rad is about 229.18 degrees,
			// which the loops wrap to about -130.82; sent back through Math.toRadians, that is
			// about -2.283 rad, the same direction.
			mAngle=(float)Math.toDegrees(angle);
			while (mAngle>=180.0f)
			{
				mAngle-=360.0f;
			}
			while (mAngle<-180.0f)
			{
				mAngle+=360.0f;
			}
			mFree0X=free0_x;
			mFree0Y=free0_y;
			mFree1X=free1_x;
			mFree1Y=free1_y;
			mFree2X=free2_x;
			mFree2Y=free2_y;
			mFree3X=free3_x;
			mFree3Y=free3_y;
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View view = inflater.inflate(mResAccess.getResourceId("inputrulerellipse",mClzLayout), null);
			this.mView=view;
			this.mOriginXEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseOriginXEdit",mClzId));
			this.mOriginYEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseOriginYEdit",mClzId));
			this.mScaleXEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseScaleXEdit",mClzId));
			this.mScaleYEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseScaleYEdit",mClzId));
			this.mAngleEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseAngleEdit",mClzId));
			this.mFree0XEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree0XEdit",mClzId));
			this.mFree0YEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree0YEdit",mClzId));
			this.mFree1XEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree1XEdit",mClzId));
			this.mFree1YEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree1YEdit",mClzId));
			this.mFree2XEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree2XEdit",mClzId));
			this.mFree2YEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree2YEdit",mClzId));
			this.mFree3XEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree3XEdit",mClzId));
			this.mFree3YEdit=(EditText)view.findViewById(mResAccess.getResourceId("rulerEllipseFree3YEdit",mClzId));
			this.setEditTextEvent(mOriginXEdit);
			this.setEditTextEvent(mOriginYEdit);
			this.setEditTextEvent(mScaleXEdit);
			this.setEditTextEvent(mScaleYEdit);
			this.setEditTextEvent(mAngleEdit);
			this.setEditTextEvent(mFree0XEdit);
			this.setEditTextEvent(mFree0YEdit);
			this.setEditTextEvent(mFree1XEdit);
			this.setEditTextEvent(mFree1YEdit);
			this.setEditTextEvent(mFree2XEdit);
			this.setEditTextEvent(mFree2YEdit);
			this.setEditTextEvent(mFree3XEdit);
			this.setEditTextEvent(mFree3YEdit);

			new AlertDialog.Builder(mActivity)
				.setTitle(mResAccess.getResourceId("rulerEllipseDlgTitle", mClzString))
				.setView(view)
				.setPositiveButton(mResAccess.getResourceId("rulerEllipseDlgApply", mClzString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						// Commits any text pending in the focused field via its focus listener
						// before every value is sent with true. The angle is converted back to
						// radians.
						InputRulerEllipse.this.mView.clearFocus();
						FeJniMain.onInputRulerEllipseInfos(true, InputRulerEllipse.this.mOriginX,InputRulerEllipse.this.mOriginY,InputRulerEllipse.this.mScaleX,InputRulerEllipse.this.mScaleY,(float)Math.toRadians(InputRulerEllipse.this.mAngle),InputRulerEllipse.this.mFree0X,InputRulerEllipse.this.mFree0Y,InputRulerEllipse.this.mFree1X,InputRulerEllipse.this.mFree1Y,InputRulerEllipse.this.mFree2X,InputRulerEllipse.this.mFree2Y,InputRulerEllipse.this.mFree3X,InputRulerEllipse.this.mFree3Y);
					}
				})
				.setNegativeButton(mResAccess.getResourceId("rulerEllipseDlgDiscard", mClzString), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// Discard sends false with the committed values and does not clear focus,
						// so an unfinished edit in the focused field is left out.
						FeJniMain.onInputRulerEllipseInfos(false, InputRulerEllipse.this.mOriginX,InputRulerEllipse.this.mOriginY,InputRulerEllipse.this.mScaleX,InputRulerEllipse.this.mScaleY,(float)Math.toRadians(InputRulerEllipse.this.mAngle),InputRulerEllipse.this.mFree0X,InputRulerEllipse.this.mFree0Y,InputRulerEllipse.this.mFree1X,InputRulerEllipse.this.mFree1Y,InputRulerEllipse.this.mFree2X,InputRulerEllipse.this.mFree2Y,InputRulerEllipse.this.mFree3X,InputRulerEllipse.this.mFree3Y);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						FeJniMain.onInputRulerEllipseInfos(false, InputRulerEllipse.this.mOriginX,InputRulerEllipse.this.mOriginY,InputRulerEllipse.this.mScaleX,InputRulerEllipse.this.mScaleY,(float)Math.toRadians(InputRulerEllipse.this.mAngle),InputRulerEllipse.this.mFree0X,InputRulerEllipse.this.mFree0Y,InputRulerEllipse.this.mFree1X,InputRulerEllipse.this.mFree1Y,InputRulerEllipse.this.mFree2X,InputRulerEllipse.this.mFree2Y,InputRulerEllipse.this.mFree3X,InputRulerEllipse.this.mFree3Y);
					}
				})
				.show();

			// Fills all thirteen fields once the dialog is showing.
			this.updateControls();
		}
	}
	/**
	 * Holds the most recent ellipse dialog object; each inputRulerEllipseInfosInternal call
	 * replaces it.
	 */
	InputRulerEllipse mInputRulerEllipse;
	/**
	 * Copies all thirteen values into the posted task; angle stays in radians until the
	 * InputRulerEllipse constructor converts it.
	 */
	void inputRulerEllipseInfos(float origin_x,float origin_y,float scale_x,float scale_y,float angle,float free0_x,float free0_y,float free1_x,float free1_y,float free2_x,float free2_y,float free3_x,float free3_y)
	{
		mCore.mHandler.post(new Runnable() {
			float mOriginX,mOriginY;
			float mScaleX,mScaleY;
			float mAngle;
			float mFree0X,mFree0Y;
			float mFree1X,mFree1Y;
			float mFree2X,mFree2Y;
			float mFree3X,mFree3Y;
			public void run()
			{
				inputRulerEllipseInfosInternal(mOriginX,mOriginY,mScaleX,mScaleY,mAngle,mFree0X,mFree0Y,mFree1X,mFree1Y,mFree2X,mFree2Y,mFree3X,mFree3Y);
			}
			public Runnable setParam(float origin_x,float origin_y,float scale_x,float scale_y,float angle,float free0_x,float free0_y,float free1_x,float free1_y,float free2_x,float free2_y,float free3_x,float free3_y)
			{
				mOriginX=origin_x;
				mOriginY=origin_y;
				mScaleX=scale_x;
				mScaleY=scale_y;
				mAngle=angle;
				mFree0X=free0_x;
				mFree0Y=free0_y;
				mFree1X=free1_x;
				mFree1Y=free1_y;
				mFree2X=free2_x;
				mFree2Y=free2_y;
				mFree3X=free3_x;
				mFree3Y=free3_y;
				return this;
			}
		}.setParam(origin_x, origin_y, scale_x, scale_y, angle, free0_x, free0_y, free1_x, free1_y, free2_x, free2_y, free3_x, free3_y));
	}
	void inputRulerEllipseInfosInternal(float origin_x,float origin_y,float scale_x,float scale_y,float angle,float free0_x,float free0_y,float free1_x,float free1_y,float free2_x,float free2_y,float free3_x,float free3_y)
	{
		mInputRulerEllipse=new InputRulerEllipse(origin_x, origin_y, scale_x, scale_y, angle, free0_x, free0_y, free1_x, free1_y, free2_x, free2_y, free3_x, free3_y);
	}

	void inputTransInfos(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
	{
		mCore.mHandler.post(new Runnable() {
			float mPos_x,mPos_y;
			float mRotate;
			float mScale_x,mScale_y;
			float mSkew_x,mSkew_y;
			float mTrape_x,mTrape_y;
			public void run()
			{
				inputTransInfosInternal(mPos_x,mPos_y,mRotate,mScale_x,mScale_y,mSkew_x,mSkew_y,mTrape_x,mTrape_y);
			}
			public Runnable setParam(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
			{
				mPos_x=pos_x;
				mPos_y=pos_y;
				mRotate=rotate;
				mScale_x=scale_x;
				mScale_y=scale_y;
				mSkew_x=skew_x;
				mSkew_y=skew_y;
				mTrape_x=trape_x;
				mTrape_y=trape_y;
				return this;
			}
		}.setParam(pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x, trape_y));
	}
	/**
	 * Shows nine transform values with two decimals and no title. Every exit parses all nine
	 * fields, with each field falling back to the value the dialog opened with. The values are
	 * passed on with no unit conversion and no range checks.
	 */
	void inputTransInfosInternal(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
	{
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(mResAccess.getResourceId("inputtransinfos",mClzLayout), null);
		final EditText transPosXEdit=(EditText)view.findViewById(mResAccess.getResourceId("transPosXEdit",mClzId));
		final EditText transPosYEdit=(EditText)view.findViewById(mResAccess.getResourceId("transPosYEdit",mClzId));
		final EditText transRotateEdit=(EditText)view.findViewById(mResAccess.getResourceId("transRotateEdit",mClzId));
		final EditText transScaleXEdit=(EditText)view.findViewById(mResAccess.getResourceId("transScaleXEdit",mClzId));
		final EditText transScaleYEdit=(EditText)view.findViewById(mResAccess.getResourceId("transScaleYEdit",mClzId));
		final EditText transSkewXEdit=(EditText)view.findViewById(mResAccess.getResourceId("transSkewXEdit",mClzId));
		final EditText transSkewYEdit=(EditText)view.findViewById(mResAccess.getResourceId("transSkewYEdit",mClzId));
		final EditText transTrapeXEdit=(EditText)view.findViewById(mResAccess.getResourceId("transTrapeXEdit",mClzId));
		final EditText transTrapeYEdit=(EditText)view.findViewById(mResAccess.getResourceId("transTrapeYEdit",mClzId));
		// String.format uses the default locale, so the separator may be a comma;
		// getFloatFromString reads it back as a point when parsing.
		transPosXEdit.setText(String.format("%.2f",pos_x));
		transPosYEdit.setText(String.format("%.2f",pos_y));
		transRotateEdit.setText(String.format("%.2f",rotate));
		transScaleXEdit.setText(String.format("%.2f",scale_x));
		transScaleYEdit.setText(String.format("%.2f",scale_y));
		transSkewXEdit.setText(String.format("%.2f",skew_x));
		transSkewYEdit.setText(String.format("%.2f",skew_y));
		transTrapeXEdit.setText(String.format("%.2f",trape_x));
		transTrapeYEdit.setText(String.format("%.2f",trape_y));

		new AlertDialog.Builder(mActivity)
			.setView(view)
			.setPositiveButton(mResAccess.getResourceId("inputCloverApply", mClzString), new DialogInterface.OnClickListener() {
				// Opening values, used as fallbacks when a field does not parse. For example, a
				// cleared rotate field sends the original rotate.
				float mPos_x,mPos_y;
				float mRotate;
				float mScale_x,mScale_y;
				float mSkew_x,mSkew_y;
				float mTrape_x,mTrape_y;
				DialogInterface.OnClickListener setParam(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
				{
					mPos_x=pos_x;
					mPos_y=pos_y;
					mRotate=rotate;
					mScale_x=scale_x;
					mScale_y=scale_y;
					mSkew_x=skew_x;
					mSkew_y=skew_y;
					mTrape_x=trape_x;
					mTrape_y=trape_y;
					return this;
				}
				public void onClick(DialogInterface dialog, int which)
				{
					// Apply sends true and the nine parsed values, in the order position, rotate,
					// scale, skew, trape.
					FeJniMain.onTransInputTransInfos(true
						,getFloatFromString(transPosXEdit.getText().toString(),mPos_x)
						,getFloatFromString(transPosYEdit.getText().toString(),mPos_y)
						,getFloatFromString(transRotateEdit.getText().toString(),mRotate)
						,getFloatFromString(transScaleXEdit.getText().toString(),mScale_x)
						,getFloatFromString(transScaleYEdit.getText().toString(),mScale_y)
						,getFloatFromString(transSkewXEdit.getText().toString(),mSkew_x)
						,getFloatFromString(transSkewYEdit.getText().toString(),mSkew_y)
						,getFloatFromString(transTrapeXEdit.getText().toString(),mTrape_x)
						,getFloatFromString(transTrapeYEdit.getText().toString(),mTrape_y)
						);
				}
			}.setParam(pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x, trape_y))
			.setNegativeButton(mResAccess.getResourceId("inputCloverDiscard", mClzString), new DialogInterface.OnClickListener() {
				float mPos_x,mPos_y;
				float mRotate;
				float mScale_x,mScale_y;
				float mSkew_x,mSkew_y;
				float mTrape_x,mTrape_y;
				DialogInterface.OnClickListener setParam(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
				{
					mPos_x=pos_x;
					mPos_y=pos_y;
					mRotate=rotate;
					mScale_x=scale_x;
					mScale_y=scale_y;
					mSkew_x=skew_x;
					mSkew_y=skew_y;
					mTrape_x=trape_x;
					mTrape_y=trape_y;
					return this;
				}
				public void onClick(DialogInterface dialog, int which)
				{
					// Discard sends the same nine parsed values, flagged false.
					FeJniMain.onTransInputTransInfos(false
						,getFloatFromString(transPosXEdit.getText().toString(),mPos_x)
						,getFloatFromString(transPosYEdit.getText().toString(),mPos_y)
						,getFloatFromString(transRotateEdit.getText().toString(),mRotate)
						,getFloatFromString(transScaleXEdit.getText().toString(),mScale_x)
						,getFloatFromString(transScaleYEdit.getText().toString(),mScale_y)
						,getFloatFromString(transSkewXEdit.getText().toString(),mSkew_x)
						,getFloatFromString(transSkewYEdit.getText().toString(),mSkew_y)
						,getFloatFromString(transTrapeXEdit.getText().toString(),mTrape_x)
						,getFloatFromString(transTrapeYEdit.getText().toString(),mTrape_y)
					);
				}
			}.setParam(pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x, trape_y))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				float mPos_x,mPos_y;
				float mRotate;
				float mScale_x,mScale_y;
				float mSkew_x,mSkew_y;
				float mTrape_x,mTrape_y;
				DialogInterface.OnCancelListener setParam(float pos_x,float pos_y,float rotate,float scale_x,float scale_y,float skew_x,float skew_y,float trape_x,float trape_y)
				{
					mPos_x=pos_x;
					mPos_y=pos_y;
					mRotate=rotate;
					mScale_x=scale_x;
					mScale_y=scale_y;
					mSkew_x=skew_x;
					mSkew_y=skew_y;
					mTrape_x=trape_x;
					mTrape_y=trape_y;
					return this;
				}
				public void onCancel(DialogInterface dialog)
				{
					// Cancel, for example via the back key, reports just as Discard does: false,
					// with all nine fields parsed and given the same fallbacks.
					FeJniMain.onTransInputTransInfos(false
						,getFloatFromString(transPosXEdit.getText().toString(),mPos_x)
						,getFloatFromString(transPosYEdit.getText().toString(),mPos_y)
						,getFloatFromString(transRotateEdit.getText().toString(),mRotate)
						,getFloatFromString(transScaleXEdit.getText().toString(),mScale_x)
						,getFloatFromString(transScaleYEdit.getText().toString(),mScale_y)
						,getFloatFromString(transSkewXEdit.getText().toString(),mSkew_x)
						,getFloatFromString(transSkewYEdit.getText().toString(),mSkew_y)
						,getFloatFromString(transTrapeXEdit.getText().toString(),mTrape_x)
						,getFloatFromString(transTrapeYEdit.getText().toString(),mTrape_y)
					);
				}
			}.setParam(pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x, trape_y))
			.show();
	}
}
