/*
 * Maps resource names to Android resource ids by reading static int fields of the given resource
 * classes through reflection, then loads raw bytes, bitmaps and strings by those ids. It also
 * keeps a glyph cache: FontBitmap draws requested characters into shared 256 by 256 RGB_565 pages
 * held in mBitmapPool, and writes each character's measured width back into the caller's packet.
 * getBitmapInfo describes a bitmap's size, row length and format as four ints. Every lookup
 * returns null or 0 when the field is missing or unreadable instead of throwing.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResAccess
{
	Activity mActivity;
	CoreSystem mCore;
	public Class mClzLayout;
	public Class mClzId;
	public Class mClzString;
	public Class mClzRaw;
	
	/**
	 * Pre-creates pages 1 to 9, nine in all; mBitmapPool is already built by its field initializer
	 * when this loop runs. Other page ids are created on first use in allocCache.
	 */
	public ResAccess( CoreSystem core )
	{
		for (int ii = 1; ii < 10; ii++) {
			Bitmap bitmap = Bitmap.createBitmap(CACHE_IMAGE_SIZE, CACHE_IMAGE_SIZE, Bitmap.Config.RGB_565);
			mBitmapPool.put(ii, new FontImage(bitmap, new Canvas(bitmap)));
		}

		mCore = core;
		mActivity = mCore.mActivity;
		mClzLayout = mCore.mClzLayout;
		mClzId = mCore.mClzId;
		mClzString = mCore.mClzString;
		mClzRaw = mCore.mClzRaw;
	}

	/**
	 * getInt(null) only works for static fields, which is what resource classes hold. The whole
	 * resource is copied into a direct buffer sized by available(). The read loop repeats until
	 * that many bytes arrive or read stops returning data. A read failure yields null, and the
	 * stream is closed either way.
	 */
	ByteBuffer loadResourceRawData( String raw_name, Class clz )
	{
		ByteBuffer buff = null;

		Field idField;
		try {
			idField	= clz.getDeclaredField(raw_name);
		} catch (NoSuchFieldException e) {
			return buff;
		}

		int raw_id;
		try {
			raw_id = idField.getInt(null);
		} catch (IllegalArgumentException e) {
			return buff;
		} catch (IllegalAccessException e) {
			return buff;
		}

		try (InputStream is = mActivity.getResources().openRawResource(raw_id)) {
			int size = is.available();
			byte[] d = new byte[ size ];
			buff = ByteBuffer.allocateDirect(size);
			//  readメソッドで読み込み
			int pos = 0, n;
			while (pos < size && (n = is.read(d, pos, size - pos)) > 0) pos += n;
			buff.put(d);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			buff = null;
		}

		return buff;
	}

	/**
	 * inScaled false keeps the decoded size equal to the image's own pixels instead of scaling for
	 * screen density.
	 */
	Bitmap loadResourceBitmap( String drawable_name, Class<?> clz )
	{
		Bitmap bitmap = null;

		Field idField;
		try {
			idField	= clz.getDeclaredField(drawable_name);
		} catch (NoSuchFieldException e) {
			return bitmap;
		}

		int drawable_id;
		try {
			drawable_id = idField.getInt(null);
		} catch (IllegalArgumentException e) {
			return bitmap;
		} catch (IllegalAccessException e) {
			return bitmap;
		}

		Resources r = mActivity.getResources();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inScaled = false;

		bitmap = BitmapFactory.decodeResource(r, drawable_id, opt);

		return bitmap;
	}


	// A glyph cache of the given text size. allocCache draws its glyphs into the pooled pages.
	public
	FontBitmap	createFont( float font_size )
	{
		return	new FontBitmap( font_size );
	}

    //---- ----//
    public
    String  getStringResourceByFieldName( Class clz, String field_name )
    {
		// Both a missing field and an unreadable one leave the result null; the nested try only
		// separates where each is caught.
		String		string_resource	= null;

		try
		{
			Field id_field	= clz.getDeclaredField(field_name);

			try
			{
				int		res_id	= id_field.getInt(null);

				string_resource	= mActivity.getString(res_id);

			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
		}
		catch (NoSuchFieldException e)
		{
		}

		return string_resource;
    }

	/**
	 * Only the keys of getFields are used, so every declared field of clz is tried and its text
	 * sent to FeJniMain.onTransStringResource. They are visited in HashMap order, which is
	 * unspecified.
	 */
	public
	void    transStringResources( Class clz )
	{
		Map values = getFields(clz);

		Iterator i = values.keySet().iterator();

		while (i.hasNext())
		{
			String field_name = (String)i.next();
			try
			{
				Field	id_field	= clz.getDeclaredField(field_name);

				try
				{
					int		res_id	= id_field.getInt(null);

					String string_resource	= mActivity.getString(res_id);

					FeJniMain.onTransStringResource(field_name, string_resource);
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (IllegalAccessException e)
				{
				}
			}
			catch (NoSuchFieldException e)
			{
			}

		}

	}

	//　フィールド名とフィールドのgetterメソッド名のMapを返す
	static Map<String, String> getFields(Class clazz) {
		// Each field name maps to its getter's name, or to null when getGetterName finds none.
		Map<String, String> ret = new HashMap<String, String>();
		// フィールドを取得
		Field[] fields = clazz.getDeclaredFields();
		for(int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			// Getterを取得
			String getterName = getGetterName(clazz, fieldName);
			ret.put(fieldName, getterName);
		}
		return ret;
	}
	//∧getFields.

	static String getGetterName(Class clazz, String fieldName) {
		// A field named title gives getTitle; null is returned unless clz itself declares that
		// method with no parameters.
		String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
		String ret = null;
		try {
			Method m = clazz.getDeclaredMethod(getterName);
			ret = m.getName();
		} catch(Exception e) {
			ret = null;
		}
		return ret;
	}
	//∧getterName.

	public
	class	FontBitmap
	{
		/**
		 * mPaint draws white anti-aliased text, and mPaintBack fills each slot black first.
		 */
		Paint mPaint = new Paint();
		Paint mPaintBack = new Paint();
		Paint.FontMetrics	mMetrics;
		int		mItemSize;

		public
		Paint.FontMetrics	getFontMetrics()	{	return	mMetrics;	}

		public
		FontBitmap( float font_size )
		{
			mPaintBack.setColor(Color.BLACK);

			mPaint.setTextSize(font_size);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
			mPaint.setColor(Color.WHITE);

			mMetrics	= mPaint.getFontMetrics();

			// Slot edge in pixels: an ascent of -30.5 and a descent of 8.2 span 38.7, which rounds
			// up to 39 and plus the margin of 4 gives 43.
			mItemSize	= (int)Math.ceil(mMetrics.descent - mMetrics.ascent) + TEXTURE_MARGIN;
		}

		/**
		 * For each packet, fetches or creates its page, exposes the page bitmap in mBitmap, then
		 * handles mAllocChars four shorts at a time. It clears a slot of mItemSize at x,y, draws
		 * the character with its top at y by placing the baseline at y minus ascent, and stores
		 * the width in the fourth short. A measured 17.8 is stored as 17. Glyphs drawn earlier
		 * stay on the page until a slot is drawn over.
		 */
		public
		void allocCache( AllocFontCharsPacket[] PACKET_ARY )		//	ビットマップの大きさうんぬんをJava側に記録すべきか否か.
		{
			//	ページを構築する.
			//	(ページを渡す.)
			//	ページに文字を登録する.
			//	(文字に添えたページ内座標を渡す.)
			//	以上で事なきを得る.

			for (ResAccess.AllocFontCharsPacket PACKET : PACKET_ARY)
			{
				FontImage font_image	= mBitmapPool.get(PACKET.mBitmapId);

				if	(null == font_image)
				{
					//	新規作成する.

					Bitmap bitmap	= Bitmap.createBitmap( CACHE_IMAGE_SIZE, CACHE_IMAGE_SIZE, Bitmap.Config.RGB_565 );

					font_image	= new FontImage( bitmap, new Canvas(bitmap) );

					mBitmapPool.put( PACKET.mBitmapId, font_image );
				}

				PACKET.mBitmap	= font_image.mBitmap;

				for (int ii=0; ii < PACKET.mAllocChars.length; ii+=4)
				{
					char	char_code	= (char)PACKET.mAllocChars[ii+0];
					short	store_x		= PACKET.mAllocChars[ii+1];
					short	store_y		= PACKET.mAllocChars[ii+2];

					// Clearing first stops a reused slot from showing the glyph drawn there
					// before.
					font_image.mCanvas.drawRect(
							store_x,
							store_y,
							store_x+mItemSize,
							store_y+mItemSize,
							mPaintBack
					);

					font_image.mCanvas.drawText(
							Character.toString(char_code),
							store_x,
							store_y- mMetrics.ascent,
							mPaint
					);

					float	len_m	= mPaint.measureText( Character.toString(char_code) );

					PACKET.mAllocChars[ii+3]	= (short)len_m;
				}
			}
		}
	}

	/**
	 * Filled by the caller with a page id and records of character code, x, y and a width slot;
	 * allocCache fills mBitmap and the widths.
	 */
	public static
	class	AllocFontCharsPacket
	{
		int		mBitmapId;		//	ページ番号.
		Bitmap	mBitmap;		//	ビットマップ.
		short[]	mAllocChars;	//	アロケート文字. char_code:2 x:2 y:2 len_m:2
	}

	public static
	int  getResourceId( String res_name, Class clz )
	{
		// 0 is returned on failure, which Android never uses as a valid resource id.
		Field idField;
		try {
			idField	= clz.getDeclaredField(res_name);
		} catch (NoSuchFieldException e) {
			return 0;
		}

		int res_id;
		try {
			res_id = idField.getInt(null);
		} catch (IllegalArgumentException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}

		return res_id;
	}

	/**
	 * For a 100-pixel-wide bitmap: ARGB_8888 gives 400 bytes and code 1, RGB_565 gives 200 and 4,
	 * ARGB_4444 gives 200 and 7, ALPHA_8 gives 100 and 8. Any other config leaves 100 and 0.
	 */
	public static
	void	getBitmapInfo( Bitmap bitmap, int[] size_pix_byte_format )
	{
		int	w	= bitmap.getWidth();
		int	h	= bitmap.getHeight();
		Bitmap.Config	cfg	= bitmap.getConfig();

		int	byte_len	= w;
		int	fmt			= 0;

		switch (cfg)
		{
		case	ALPHA_8	:
			fmt	= 8;
			break;

		case	ARGB_4444	:
			byte_len	*=2;
			fmt			= 7;
			break;

		case	ARGB_8888	:
			byte_len	*=4;
			fmt			= 1;
			break;

		case	RGB_565		:
			byte_len	*=2;
			fmt			= 4;
			break;

		default	:
			break;
		}

		//	幅, 高さ, 1行のバイト数, フォーマット.
		size_pix_byte_format[ 0 ]							= w;
		size_pix_byte_format[ 1 ]							= h;
		size_pix_byte_format[ 2 ]							= byte_len;
		size_pix_byte_format[ 3 ]							= fmt;
	}

	/**
	 * Every page edge; a slot drawn at x or y plus mItemSize beyond it falls off the page.
	 */
	static final short CACHE_IMAGE_SIZE = 256;
	static final	int		TEXTURE_MARGIN	= 4;		//	文字同士がくっつかないようにする微細ドット.

	/**
	 * Keeps a page's canvas with its bitmap so each page gets one canvas, made once.
	 */
	static
	class	FontImage
	{
		Bitmap	mBitmap;
		Canvas	mCanvas;

		FontImage()
		{
		}

		FontImage( Bitmap bitmap, Canvas canvas )
		{
			mBitmap	= bitmap;
			mCanvas	= canvas;
		}
	}
	/**
	 * Keyed by page id and shared by every FontBitmap of this instance; the shown code adds pages
	 * but never removes them.
	 */
	HashMap<Integer, FontImage>	mBitmapPool	= new LinkedHashMap<Integer, FontImage>();	//	Page毎に使い回しするBitmap.
}
