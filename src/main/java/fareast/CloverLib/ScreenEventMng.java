/*
 * Drives an Activity's full-screen and system-bar state and its orientation lock for the
 * CoreSystem it is built with. setReflectMethods must run first: it picks the View methods that
 * set system UI visibility and register a visibility listener, and the listener it installs feeds
 * each new visibility into mLastSystemUiVisibility. applyFullScreen turns the stored full-screen
 * switch and mode into window flags and visibility bits, while dispatchKeyEvent reads the last
 * reported visibility to hide the bars again when Back is held in an immersive mode.
 * lockScreenOrientation and the rotate setters choose requested orientations, sharing the
 * reverse-landscape and reverse-portrait flags.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class ScreenEventMng {

    /**
     * lockScreenOrientation reads both flags to swap each normal request with its reverse, and
     * rewrites them when the display rotation changes after a lock.
     */
    boolean				mIsReverseL								= false;		// is system reverse Landscape
    boolean				mIsReverseP								= false;		// is system reverse Portrait

    static final int SYSTEM_UI_FLAG_VISIBLE					= 0x00000000; // Normal for Low Profile
	static final int SYSTEM_UI_FLAG_LOW_PROFILE 			= 0x00000001; // Low Profile
	static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION 		= 0x00000002;	// Navigation Bar HIDE
	static final int SYSTEM_UI_FLAG_FULLSCREEN 			= 0x00000004;	// NotificationBar HIDE
	static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION= 0x00000200; // need flag SYSTEM_UI_FLAG_HIDE_NAVIGATION
	static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400; // need flag SYSTEM_UI_FLAG_FULLSCREEN
	// Immersive MODE
	static final int SYSTEM_UI_FLAG_LAYOUT_STABLE			= 0x00000100;
	static final int SYSTEM_UI_FLAG_IMMERSIVE				= 0x00000800;
	static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY		= 0x00001000;

	/**
	 * Modes held in mFullScreenMode; applyFullScreen maps each one to a set of the flag bits
	 * above, and modes 3 and 4 also enable the Back-key restore in dispatchKeyEvent.
	 */
	public static final int kFSModeNoStatus					= 0;
	public static final int kFSModeLowProfile					= 1;
	public static final int kFSModeLowProfileWithStatus		= 2;
	public static final int kFSModeFSImmersive				= 3;
	public static final int kFSModeFSImmersiveSticky			= 4;

	/**
	 * Timer state for RestoreImmersive_CountUp: whether a Back press is being timed, and the
	 * millisecond time the timing started.
	 */
	boolean				mRestoreImmersiveCounter				= false;
	long				mRestoreImmersiveCounterBaseTime		= 0;

	/**
	 * Same values as the ActivityInfo SCREEN_ORIENTATION_* constants that setRequestedOrientation
	 * accepts.
	 */
	static final int kSCREEN_ORIENTATION_LANDSCAPE = 0;// activity requires a landscape orientation.
	static final int kSCREEN_ORIENTATION_PORTRAIT = 1;// activity requires a portrait orientation.
	static final int kSCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;// activity requires an orientation that is the reverse of the default landscape orientation.
	static final int kSCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;// activity requires an orientation that is the reverse of the default portrait orientation.
	/**
	 * Static, so every instance shares it, while mRotateInitialized below belongs to each
	 * instance.
	 */
	static boolean		mUseSystemRotate						= true;
	boolean				mRotateInitialized						= false;

    Method				mMtSetSystemUiVisibility				= null;
    Method				mMtSetOnSystemUiVisibilityChangeListener= null;
    View				mView;
    /**
     * Last visibility reported by the listener. The initial -1 has every bit set, so until a
     * report arrives dispatchKeyEvent treats the bars as hidden and never restores immersive mode.
     */
    int					mLastSystemUiVisibility					= -1;
    int					mLastSetSystemUiVisibility				= 0;
	private boolean		mFullScreen								= true;
	private int			mFullScreenMode							= kFSModeFSImmersiveSticky;
	CoreSystem			mCore									= null;

	public ScreenEventMng(CoreSystem core){
		mCore = core;

		// Substring match, so any Build.DEVICE containing this text starts with mIsReverseL set.
		if (Build.DEVICE.indexOf("D01E") != -1){
			// landscape is reversed on this device
			mIsReverseL = true;
		}
	}
	
	/**
	 * Body of the dynamic-proxy listener: any call on the proxy is taken as the visibility
	 * callback, and its first argument, unboxed to int, goes to
	 * dispatchOnSystemUiVisibilityChange.
	 */
	class SystemUiVisibilityChangeInvocationHandler implements InvocationHandler{
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            dispatchOnSystemUiVisibilityChange((Integer) args[0]);
            return null;
        }
	}

	/**
	 * Keeps methods from the given list by name; if several share a name, the last one in the
	 * array wins. Either field may stay null, which later makes applyFullScreen fall back to
	 * kFSModeNoStatus. The core parameter is not used; mCore from the constructor is.
	 */
	public void setReflectMethods(View view, CoreSystem core, Method[] mtList){
		mView = view;

		for (Method mt : mtList) {
            if (mt.getName().compareTo("setSystemUiVisibility") == 0){
            	mMtSetSystemUiVisibility = mt;
            }
            if (mt.getName().compareTo("setOnSystemUiVisibilityChangeListener") == 0){
            	mMtSetOnSystemUiVisibilityChangeListener = mt;
            }
		}

		if (mMtSetOnSystemUiVisibilityChangeListener != null){
	        try{
	        // The listener interface is loaded by name and implemented through Proxy rather than
	        // referenced directly. Each listed failure is swallowed, leaving no listener installed
	        // while the reflected method fields stay set.
	        Class<?> interfaceClass = Class.forName("android.view.View$OnSystemUiVisibilityChangeListener");

	        InvocationHandler invocationHandler = new SystemUiVisibilityChangeInvocationHandler();
	        Object proxy =  Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, invocationHandler);
	        mMtSetOnSystemUiVisibilityChangeListener.invoke(view, proxy);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
        }
        }
	}

	/**
	 * Debounces a held Back key. The first call stores the current time and returns false, and a
	 * later call returns true only once more than 100 ms have passed, which also clears the timer.
	 * Example: a down at t=0 returns false, a repeat at t=60 returns false, a repeat at t=130
	 * returns true, and the next down starts timing again.
	 */
	boolean RestoreImmersive_CountUp(){
		if (mRestoreImmersiveCounter == false){
			mRestoreImmersiveCounterBaseTime = System.currentTimeMillis();
			mRestoreImmersiveCounter = true;
		}else{
			if (System.currentTimeMillis() - mRestoreImmersiveCounterBaseTime > 100){
				mRestoreImmersiveCounter = false;
				return true;	// carry out
			}
		}
		return false;
	}
	void RestoreImmersive_Reset(){
		mRestoreImmersiveCounter = false;
	}
	
	/**
	 * Returns true, consuming the event, only when it re-applied immersive flags; every other key
	 * event returns false. The restore path also requires the last reported visibility to have
	 * both the hide-navigation and fullscreen bits clear, meaning the bars are showing.
	 */
	boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		boolean cancel_event = true;
		boolean adjust_fs = false;
		// onDispatchKeyEvent at Immersive Mode, status is Normal and will enter Immersive Mode
		if (mFullScreen && (mFullScreenMode == kFSModeFSImmersive || mFullScreenMode == kFSModeFSImmersiveSticky) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mMtSetSystemUiVisibility != null
				&& (mLastSystemUiVisibility & (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN)) == 0 && keyCode == KeyEvent.KEYCODE_BACK){
			if (action == KeyEvent.ACTION_DOWN){
				// key_down event counter up, and carry out.
				adjust_fs = RestoreImmersive_CountUp();	// adjust immersive flag.
			}else{
				// A key-up or any other action ends the press, so the next down opens a fresh 100
				// ms window.
				RestoreImmersive_Reset();
			}
		}else{
			RestoreImmersive_Reset();
		}
		// mView stays null until setReflectMethods runs.
		if (adjust_fs && mView != null){
			// The two immersive modes differ only in the last flag bit passed.
			if (mFullScreenMode  == kFSModeFSImmersive){
				try {
					mMtSetSystemUiVisibility.invoke(mView, SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE);
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}else{
				try {
					mMtSetSystemUiVisibility.invoke(mView, SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}else{
			cancel_event = false;
		}
		return cancel_event;
	}

	/**
	 * Fixes the activity in the orientation the display has now. A configuration of landscape at
	 * rotation 0 or 180, or portrait at 90 or 270, marks a landscape-natural device. The current
	 * rotation is then mapped to a requested orientation, and the reverse flags swap each pair.
	 */
	public void lockScreenOrientation(){
		Activity activity = mCore.mActivity;
	    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	    Configuration configuration = activity.getResources().getConfiguration();
	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    // Search for the natural Configuration.ORIENTATION_* so we know how to deal with rotation:
	    if (((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) &&
	            (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
	        ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT) &&
	            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
			// for landscape devices
	        switch (rotation) {
	            case Surface.ROTATION_0:
	            	if (mIsReverseL==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_LANDSCAPE);
	            	}else{
	            		// reverse landscape device
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            	}
	                break;

	            case Surface.ROTATION_90:
	            	if (mIsReverseP==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            	}else{
	            		// reverse portrait device
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_PORTRAIT);
	            	}
	                break;

	            case Surface.ROTATION_180:
	            	if (mIsReverseL==false) {
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            	}else{
	            		// reverse landscape device
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_LANDSCAPE);
	            	}
	                break;

	            case Surface.ROTATION_270:
	            	if (mIsReverseP==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_PORTRAIT);
	            	}else{
	            		// reverse portrait device
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            	}
	                break;
	        }
	        // Reads the rotation again after the request; if it changed, the old and new rotations
	        // show which pair was mapped the wrong way. Surface rotations are 0 to 3, so odd
	        // values mean 90 and 270. Both odd sets mIsReverseP and clears mIsReverseL, both even
	        // does the opposite, and mixed parity clears both. Example: 1 then 3 gives 1 & 3 & 1 =
	        // 1, so reverse portrait.
	        int apply_rotation = windowManager.getDefaultDisplay().getRotation();
	        if (rotation != apply_rotation){
	        	if((rotation &apply_rotation & 0x01) == 0x01){
	        		// if several device, the portlait-mode is reverse-portrait
	        		mIsReverseP = true;
	        	}else{
	        		mIsReverseP = false;
	        	}

        		if (((rotation | apply_rotation) & 0x01) == 0x00){
        			mIsReverseL = true;
	        	}else{
	        		mIsReverseL = false;
	        	}
	        }
	    }else{
			// for portrait devices

	        switch(rotation) {
	            case Surface.ROTATION_0:
	            	if (mIsReverseP==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_PORTRAIT);
	            	}else{
	            		// reverse portrait
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            	}
	            	break;
	            case Surface.ROTATION_90:
	            	if (mIsReverseL==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_LANDSCAPE);
	            	}else{
	            		// reverse landscape
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            	}
	                break;
    	        case Surface.ROTATION_180:
		            if (mIsReverseP==false){
		            	activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_PORTRAIT);
		            }else{
		            	// reverse portrait
		            	activity.setRequestedOrientation(kSCREEN_ORIENTATION_PORTRAIT);
		            }
	                break;
	            case Surface.ROTATION_270:
	            	if(mIsReverseL==false){
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            	}else{
	            		// reverse landscape
	            		activity.setRequestedOrientation(kSCREEN_ORIENTATION_LANDSCAPE);
	            	}
	                break;
	        }
	        
	        // Same test as the landscape branch, but on a portrait-natural device the odd
	        // rotations are landscape, so both odd sets mIsReverseL and both even sets
	        // mIsReverseP. Example: 0 then 2 gives (0 | 2) & 1 = 0, so reverse portrait.
	        int apply_rotation = windowManager.getDefaultDisplay().getRotation();
	        if (rotation != apply_rotation){
	        	if((rotation &apply_rotation & 0x01) == 0x01){
	        		mIsReverseL = true;
	        	}else{
	        		mIsReverseL = false;
	        	}

	        	if(((rotation | apply_rotation) & 0x01) == 0x00){
	        		// if several device, the portlait-mode is reverse-portrait
	        		mIsReverseP = true;
	        	}else{
	        		mIsReverseP = false;
	        	}
	        }
	    }
	}
	/**
	 * Releases the lock by re-applying the rotate setting, either unspecified or portrait
	 * depending on mUseSystemRotate.
	 */
	public void unlockScreenOrientation(){
		applyScreenRotate();
	}
	/**
	 * SCREEN_ORIENTATION_UNSPECIFIED lets the system pick the orientation freely; otherwise the activity stays fixed in
	 * portrait.
	 */
	void applyScreenRotate(){
		if (mUseSystemRotate)
			mCore.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			mCore.mActivity.setRequestedOrientation(kSCREEN_ORIENTATION_PORTRAIT);	// portrait device only
	}
	boolean isUseSystemRotate(){
		return mUseSystemRotate;
	}
	int getFullScreenMode(){
		return mFullScreenMode;
	}
	/**
	 * Only stores the values; nothing changes on screen until applyFullScreen runs.
	 */
	void setFullScreen(boolean enable, int mode){
		mFullScreen = enable;
		mFullScreenMode = mode;
	}
	/**
	 * The first call always applies the setting, even when it matches the default of true; later
	 * calls apply it only when it changes.
	 */
	void setSystemRotate(boolean use_system_rotate){
		if (mRotateInitialized){
			if (mUseSystemRotate == use_system_rotate) return;
		}else{
			mRotateInitialized = true;
		}
		mUseSystemRotate = use_system_rotate;
		applyScreenRotate();
	}

    void dispatchOnSystemUiVisibilityChange(int visibility) {
    	if ((mLastSystemUiVisibility & (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN)) == (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN)){
    		if ((mLastSystemUiVisibility & (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN)) == 0){
    			Rect r = new Rect();
    	        synchronized(mView)
    	        {
    	            mView.getWindowVisibleDisplayFrame(r);
    	        }
    		}
    	}
        // dispatchKeyEvent checks this stored value to see whether the bars are showing.
        mLastSystemUiVisibility = visibility;
    }

    /**
     * Missing reflected methods, or an immersive mode below KitKat, overwrite mFullScreenMode with
     * kFSModeNoStatus, so getFullScreenMode then reports the mode actually in use.
     */
    void applyFullScreen() {
    	if (mMtSetSystemUiVisibility==null || mMtSetOnSystemUiVisibilityChangeListener==null) mFullScreenMode = kFSModeNoStatus;

    	if ((mFullScreenMode == kFSModeFSImmersive || mFullScreenMode == kFSModeFSImmersiveSticky) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) mFullScreenMode = kFSModeNoStatus; 

		if (mFullScreen){
        	// Window FLAG_FULLSCREEN is set in every full-screen mode, and the visibility bits
        	// chosen below are applied on top of it.
        	mCore.mActivity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// A mode outside 0 to 4 leaves mLastSetSystemUiVisibility at its previous value, which
			// is then applied again.
			switch (mFullScreenMode) {
				case kFSModeNoStatus:{
					mLastSetSystemUiVisibility = SYSTEM_UI_FLAG_VISIBLE;
					break;
				}
				case kFSModeLowProfile:{
					mLastSetSystemUiVisibility = SYSTEM_UI_FLAG_LOW_PROFILE;
					break;
				}
				case kFSModeLowProfileWithStatus:{
					mLastSetSystemUiVisibility = SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_FULLSCREEN;
					break;
				}
				case kFSModeFSImmersive:{
					mLastSetSystemUiVisibility = SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN;
					break;
				}
				case kFSModeFSImmersiveSticky:{
					mLastSetSystemUiVisibility = SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN;
					break;
				}
			}
        	if (mMtSetSystemUiVisibility != null){
        		try {
        			mMtSetSystemUiVisibility.invoke(mView, mLastSetSystemUiVisibility);
        		} catch (IllegalArgumentException e) {
        		} catch (IllegalAccessException e) {
        		} catch (InvocationTargetException e) {
        		}
        	}
        }else{
        	// setFlags with a zero value and the FLAG_FULLSCREEN mask clears only that flag; the
        	// View's visibility bits stay as last set.
        	mCore.mActivity.getWindow().setFlags( 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
