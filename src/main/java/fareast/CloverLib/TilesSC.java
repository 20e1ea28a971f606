/*
 * Covers the screen with a grid of transparent, non-touchable overlay windows. Each window shows a
 * bitmap up to 256 pixels square that other code draws into. It also adds small overlay views for
 * two cross-hair cursors, a round eraser cursor and a striped guide band. The constructor creates
 * every window and bitmap, then starts a worker thread that, about 60 times a second, moves the
 * guide band down the screen while it is visible, posting each position through the handler.
 * Redraws are requested in 128-pixel quarters of a tile through invalidateTiles, and terminate
 * stops the thread.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

class TilesSC implements Runnable{
    static final int kTileSize=256;
    /**
     * Invalidation unit: each tile is split into 2 by 2 blocks of this size.
     */
    static final int kTilePixels=kTileSize/2;
    /**
     * Number of preallocated bitmaps that useSpareBitmapTile can hand out.
     */
    static final int kSpareTileBitmap=32;
    /**
     * Cross-hair cursors are 9 pixels square with kCursorCenter as the middle index; kCursorBegin
     * sets how close to the middle the arms stop.
     */
    static final int kCursorSize=2*4+1;
    static final int kCursorBegin=2;
    static final int kCursorCenter=4;
    /**
     * The eraser bitmap is 26 pixels square, and kEraserCenter is both its middle index and the
     * radius of the drawn disc.
     */
    static final int kEraserSize=2*13;
    static final int kEraserCenter=13;
    Activity mActivity;
    int mScreenW;
    int mScreenH;
    float mDPI;
    int mTilesW;
    int mTilesH;
    /**
     * Tiles in row-major order: the tile at column tx and row ty is at index ty*mTilesW+tx.
     */
    TileSC[] mTiles;
    Bitmap[] mSpareTileBitmap=new Bitmap[kSpareTileBitmap];
    /**
     * Index of the next spare bitmap to hand out; it only grows.
     */
    int mUsedSpareTile=0;
    WindowManager mWindowManager;
    Parts mNormalCursor;
    Parts mDelayCursor;
    Parts mEraserCursor;
    Parts mDelayGuide;
    /**
     * Height of the guide band in pixels, equal to 2 cm at mDPI.
     */
    int mDelayGuideH;
    Handler mHandler;
    /**
     * Set by terminate on the caller's thread and polled by run on the worker thread, hence
     * volatile.
     */
    volatile boolean mIsTerminate=false;
    /**
     * Written only by the worker thread; each posted Runnable receives its own copy of the value.
     */
    float mDelayGuideLocY=0.0F;
    Thread mThread;

    public TilesSC(
            Activity activity, Handler handler, 
            int width, int height, float dpi
    ){
        mActivity=activity;
        mHandler=handler;
        mScreenW=width;
        mScreenH=height;
        mDPI=dpi;
        // Rounds up so partial tiles at the right and bottom edges are covered, e.g. a
        // 1080-pixel-wide screen gives (1080+255)/256 = 5 columns.
        mTilesW=(mScreenW+kTileSize-1)/kTileSize;
        mTilesH=(mScreenH+kTileSize-1)/kTileSize;
        mTiles=new TileSC[mTilesW*mTilesH];
        mWindowManager=(WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        // One parameter object serves every tile; only position and size are changed per tile
        // below.
        WindowManager.LayoutParams llp=
                new WindowManager.LayoutParams(
                        kTileSize, kTileSize,
                        0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                +WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                +WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSPARENT
                );
        llp.gravity=Gravity.TOP|Gravity.LEFT;
        
        for(int count=0;count<kSpareTileBitmap;count++){
            mSpareTileBitmap[count]=Bitmap.createBitmap(kTileSize, kTileSize, Bitmap.Config.ARGB_8888);
        }
        
        int no=0;
        for(int ty=0;ty<mTilesH;ty++){
            for(int tx=0;tx<mTilesW;tx++){
                // Edge tiles are clipped to the remaining screen: with width 1080, column 4 starts
                // at 1024 and gets width min(56, 256) = 56.
                int width2=min(mScreenW-tx*kTileSize, kTileSize);
                int height2=min(mScreenH-ty*kTileSize, kTileSize);
                TileSC tile=new TileSC(activity);
                llp.x=tx*kTileSize;
                llp.y=ty*kTileSize;
                llp.width=width2;
                llp.height=height2;
                // Each tile is its own window, placed at its pixel offset from the top-left
                // corner.
                mWindowManager.addView(tile, llp);
                mTiles[no]=tile;
                no++;
            }
        }
        
        // Cross-hair cursors with a hollow center
        mDelayCursor=new Parts(activity, kCursorSize, kCursorSize);
        // The center point is what setLocate places on the requested coordinates.
        mDelayCursor.setCenter(kCursorCenter, kCursorCenter);
        mDelayCursor.setVisible(false);
        Bitmap bitmap=mDelayCursor.getBitmap();
        for(int y=0;y<kCursorSize;y++){
            for(int x=0;x<kCursorSize;x++){
                if(x==kCursorCenter||y==kCursorCenter){
                    // Skips pixels within one step of the middle on both axes, so the middle and
                    // its four neighbours stay transparent: (4,5) is skipped, (4,6) is drawn,
                    // leaving arms from offset 2 to 4.
                    if (Math.abs(x-kCursorCenter)<kCursorBegin&&Math.abs(y-kCursorCenter)<kCursorBegin) continue;
                    bitmap.setPixel(x,y,0xFF0000FF);
                }
            }
        }
        // Same shape as the delay cursor; only the color differs.
        mNormalCursor=new Parts(activity, kCursorSize, kCursorSize);
        mNormalCursor.setCenter(kCursorCenter, kCursorCenter);
        mNormalCursor.setVisible(false);
        bitmap=mNormalCursor.getBitmap();
        for(int y=0;y<kCursorSize;y++){
            for(int x=0;x<kCursorSize;x++){
                if(x==kCursorCenter||y==kCursorCenter){
                    if (Math.abs(x-kCursorCenter)<kCursorBegin&&Math.abs(y-kCursorCenter)<kCursorBegin) continue;
                    bitmap.setPixel(x,y,0xFFFF0000);
                }
            }
        }
        // Round eraser cursor fading out toward its edge
        mEraserCursor=new Parts(activity, kEraserSize, kEraserSize);
        mEraserCursor.setCenter(kEraserCenter, kEraserCenter);
        mEraserCursor.setVisible(false);
        bitmap=mEraserCursor.getBitmap();
        for(int y=0;y<kEraserSize;y++){
            float ydif=y-kEraserCenter;
            for(int x=0;x<kEraserSize;x++){
                float xdif=x-kEraserCenter;
                float flen=xdif*xdif+ydif*ydif;
                // Only pixels strictly inside radius 13 are set; the corners of the square stay
                // transparent.
                if (flen<kEraserCenter*kEraserCenter){
                    // Alpha falls linearly with squared distance and is capped at one half, so the
                    // middle is flat. At distance 0 the value 1.0 is capped to 0.5 (alpha 127). At
                    // squared distance 120 it is 49/169, about 0.29 (alpha 73).
                    float alpha=((kEraserCenter*kEraserCenter)-flen)/(kEraserCenter*kEraserCenter);
                    if (alpha>0.5F)alpha=0.5F;
                    int iAlpha=(int)(alpha*255)<<24;
                    bitmap.setPixel(x, y, iAlpha|0x00A0A0A0);
                }
            }
        }
        // Delay guide band, 2cm high
        int w=mScreenW/2;
        // Converts 2 cm to pixels at 2.54 cm per inch; at 254 dpi this is 200 pixels.
        mDelayGuideH=(int)((2.0F*mDPI)/2.54F);
        int h=mDelayGuideH;
        mDelayGuide=new Parts(activity, w, h);
        // Initial left edge is the horizontal midpoint; run later places the half-width band at
        // mScreenW/4, which centers it.
        mDelayGuide.setLocate(w, 0);
        bitmap=mDelayGuide.getBitmap();
        for(int y=0;y<h;y++){
            for(int x=0;x<w;x++){
                // Top, middle and bottom rows are opaque lines, and every other row gets a faint
                // fill with alpha 0x10. With h=200 the lines are rows 0, 99 and 199.
                if(y==0||y==((h-1)/2)||y==(h-1)){
                    bitmap.setPixel(x,y,0xFF40FF40);
                } else {
                    bitmap.setPixel(x,y,0x1040FF40);
                }
            }
        }
        // Started last because run reads mDelayGuide and the size fields set above.
        mThread=new Thread(this);
        mThread.start();
    }

    int getTilesW(){
        return mTilesW;
    }

    int getTilesH(){
        return mTilesH;
    }

    int getSpareTiles(){
        return  kSpareTileBitmap;
    }

    int getTilesSize(){
        return  mTiles.length;
    }

    Bitmap getTilesBitmap(int no){
        return  mTiles[no].getBitmap();
    }
    
    Bitmap getSpareTileBitmap(int no){
        return mSpareTileBitmap[no];
    }
    
    int min(int size1, int size2){
        return size1>=size2?size2:size1;
    }
    
    int max(int size1, int size2){
        return size1<=size2?size2:size1;
    }
    
    /**
     * tilelocs holds x,y pairs in 128-pixel block units. Dividing by 2 picks the tile, and the
     * remainder picks the quarter. The pair (5,3) maps to tile (2,1), quarter (1,1), which
     * invalidates pixels 128 to 256 on both axes of tile mTilesW+2.
     */
    void invalidateTiles(int[] tilelocs){
        int countNo=0;
        while (countNo<tilelocs.length){
            int tx=tilelocs[countNo+0];
            int ty=tilelocs[countNo+1];

            int tsx=tx/2;
            int tsy=ty/2;
            int x=tx-tsx*2;
            int y=ty-tsy*2;
            int no=mTilesW*tsy+tsx;
            mTiles[no].registerInvalidate(x, y);
            countNo+=2;
        }
        
    }

    /**
     * Replaces the tile's bitmap with the next unused spare, so getTilesBitmap for that tile then
     * returns the spare. Each call consumes one spare, so at most kSpareTileBitmap calls fit.
     */
    void useSpareBitmapTile(int tx, int ty){
        int no=mTilesW*ty+tx;
        mTiles[no].mBitmap=mSpareTileBitmap[mUsedSpareTile];
        mUsedSpareTile++;
    }
    
    Parts getNormalCursor(){
        return mNormalCursor;
    }

    Parts getDelayCursor(){
        return mDelayCursor;
    }

    Parts getEraserCursor(){
        return mEraserCursor;
    }

    Parts getDelayGuide(){
        return mDelayGuide;
    }
    
    /**
     * Blocks until the worker leaves its loop, which takes at most about one 16 ms pass. An
     * interrupt during the join is ignored, and the thread reference is cleared either way.
     */
    void terminate(){
        mIsTerminate=true;
        if (mThread!=null){
            try{
                mThread.join();
            }catch (InterruptedException e) {
            }
            mThread=null;
        }
    }
    
    public void run(){
        // Integer division gives a 16 ms frame interval.
        final int kInterval=1000/60;
        long tick_delayguide=System.currentTimeMillis();
        while (!mIsTerminate){
            long tick0=System.currentTimeMillis();
            long tick1=tick0;
            if(mDelayGuide.getVisibility()==View.VISIBLE){
                long diftick=tick0-tick_delayguide;
                // Position grows with elapsed time: milliseconds times pixels per cm, divided by
                // 100, so the band moves 1 cm every 100 ms. Subtracting the band height starts it
                // fully above the screen. At 254 dpi after 500 ms: 500*100/100-200 = 300.
                mDelayGuideLocY=((float)diftick*mDPI/2.54F/100.0F)-mDelayGuideH;
                // Once the band passes the bottom edge, the timer restarts and the band returns to
                // just above the top.
                if (mDelayGuideLocY>mScreenH){
                    tick_delayguide=tick0;
                    mDelayGuideLocY=-mDelayGuideH;
                }
                // The layout change is posted to the handler rather than made on this worker
                // thread. setParam copies the current position into the Runnable, so later loop
                // passes cannot change what it applies.
                mHandler.post(
                    new Runnable(){
                        float mDelayGuideLocY;
                        public void run(){  
                            mDelayGuide.setLocate(mScreenW/4, (int)mDelayGuideLocY);
                        }
                        public Runnable setParam(float delayguideLocY){
                            mDelayGuideLocY=delayguideLocY;
                            return this;
                        }
                    }.setParam(mDelayGuideLocY)
                    );
            }
            // Sleeps the rest of the interval and repeats if woken early or interrupted, so each
            // pass lasts at least kInterval ms from tick0.
            do{
                try{Thread.sleep(kInterval-(tick1-tick0));
                }catch (InterruptedException e) {}
                tick1=System.currentTimeMillis();
            } while ((tick1-tick0)<kInterval);
        }
    }
    
    /**
     * Small overlay window that draws its own bitmap. The constructor adds it to mWindowManager at
     * once, so the outer field must already be set.
     */
    class Parts extends View{
        int mWidth;
        int mHeight;
        int mCenterX=0;
        int mCenterY=0;
        Bitmap mBitmap;
        WindowManager.LayoutParams mLayoutParams;

        public Parts(Context activity,
                    int width, int height                    
                    ){
            super(activity);
            mWidth=width;
            mHeight=height;
            mBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            setWillNotCacheDrawing(true);
            mLayoutParams=
                new WindowManager.LayoutParams(
                            width, height,
                            0, 0,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    +WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    +WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            PixelFormat.TRANSPARENT
                    );
            mLayoutParams.gravity=Gravity.TOP|Gravity.LEFT;
            mWindowManager.addView(this, mLayoutParams);
        }

        public Bitmap getBitmap(){
            return mBitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        
        /**
         * Showing pushes the stored layout first, so a position set by setLocate while hidden
         * takes effect when the view appears.
         */
        void setVisible(boolean bVisible){
            if (bVisible){
                mWindowManager.updateViewLayout(this, mLayoutParams);
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(INVISIBLE);
            }
        }
        
        void setCenter(int x, int y){
            mCenterX=x;
            mCenterY=y;
        }
        
        /**
         * Places the view so its center point lands on (x,y); while hidden, only the stored
         * parameters change.
         */
        void setLocate(int x, int y){
            mLayoutParams.x=x-mCenterX;
            mLayoutParams.y=y-mCenterY;
            if(this.getVisibility()==View.VISIBLE){
                mWindowManager.updateViewLayout(this, mLayoutParams);
            }
        }
    }
    
    /**
     * One screen tile window that draws its bitmap at the origin; useSpareBitmapTile may swap that
     * bitmap for a spare.
     */
    class TileSC extends View{
        Bitmap mBitmap=Bitmap.createBitmap(kTileSize, kTileSize, Bitmap.Config.ARGB_8888);

        public TileSC(Context activity){
            super(activity);
            setWillNotCacheDrawing(true);
        }

        public Bitmap getBitmap(){
            return mBitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing is bracketed by two native timing calls with the same first argument.
            FeJniMain.onTimeMeasure(2, 0);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            FeJniMain.onTimeMeasure(2, 1);
        }
        
        void setPixel(int x, int y, int color){
            mBitmap.setPixel(x, y, color);
        }
        
        /**
         * Invalidates one 128-pixel quarter of this tile, with tx and ty each 0 or 1.
         */
        void registerInvalidate(int tx, int ty){
            int x0=(tx+0)*kTilePixels;
            int y0=(ty+0)*kTilePixels;
            int x1=(tx+1)*kTilePixels;
            int y1=(ty+1)*kTilePixels;
            
            this.invalidate(x0,y0,x1,y1);
        }
    }
}
