/*
 * Ties the surface lifecycle to a waiting thread. surfaceCreated clears mIsSurfaceDestroyed and
 * starts the thread; surfaceDestroyed sets the flag, notifies and joins. Every flag is read and
 * written under the view's own monitor, which is also the one wait and notify use. Whoever queues
 * frames must lock this view too. Pausing only holds back consumption, and resume notifies so
 * queued frames are taken at once.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The content view when UtilityConf.USE_SC_VIEW is off. The native engine draws the frames into
 * its surface. This view keeps the surface state and runs the thread that waits for
 * CoreSystem.requestRender, which sets mRenderTime and mTrigNotify and notifies on this view.
 */
public class FeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	// Set by CoreSystem.createView before the view is built.
	static CoreSystem mCore;

	// True while there is no surface, including before the first surfaceCreated.
	boolean mIsSurfaceDestroyed = true;
	/**
	 * Set by dispatchOnPause; while true the waiting thread leaves mTrigNotify untouched.
	 */
	boolean mIsPaused = false;
	// Written by CoreSystem.requestRender under this view's monitor.
	long mRenderTime = 0;
	// Frames still to be drawn. The waiting thread counts them down.
	int mTrigNotify = 0;
	Thread mThread = null;

	// The debug flag is not used by this view.
	public FeSurfaceView(Activity activity, boolean focusable, boolean debug)
	{
		super(activity);
		getHolder().addCallback(this);
		setFocusable(focusable);
		requestFocus();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized(this)
		{
			mIsSurfaceDestroyed = false;
		}
		// A new thread is started for each surface; dispatchSurfaceDestroy joins it and clears the
		// field.
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		dispatchSurfaceDestroy();
	}

	// Stops the waiting thread and marks the surface gone. It returns once the thread has ended.
	public void dispatchSurfaceDestroy()
	{
		synchronized(this)
		{
			mIsSurfaceDestroyed = true;
			notify();
		}
		if(mThread != null)
		{
			try
			{
				// The caller blocks until run sees mIsSurfaceDestroyed and leaves its loop. The
				// flag is set and notified before this join; without that, the thread would keep
				// waiting and the join would never return.
				mThread.join();
			}
			catch(InterruptedException e)
			{
			}
			mThread = null;
		}
	}

	public void dispatchOnResume()
	{
		synchronized(this)
		{
			mIsPaused = false;
			notify();
		}
	}

	public void dispatchOnPause()
	{
		synchronized(this)
		{
			mIsPaused = true;
		}
	}

	// Waits for render requests. Each requested frame is drawn by the engine; while paused the
	// requests are kept until resume.
	@Override
	public void run()
	{
		synchronized(this)
		{
			while(mIsSurfaceDestroyed == false)
			{
				// Example: with mTrigNotify at 2 and not paused, two passes bring it to 0 without
				// waiting. While paused it stays at 2 until dispatchOnResume notifies.
				if((mTrigNotify > 0) && (mIsPaused == false))
				{
					mTrigNotify--;
					continue;
				}
				try
				{
					wait();
				}
				catch(InterruptedException e)
				{
					return;
				}
			}
		}
	}
}
