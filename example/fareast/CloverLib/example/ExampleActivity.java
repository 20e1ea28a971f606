/*
 * Hosts the library in a plain Activity: it builds one CoreSystem in onCreate, then hands it every
 * lifecycle step, key, touch and activity result. Resume reaches the core after the platform's own
 * step. Pause and destroy reach it before the platform's step, so the core winds down while the
 * Activity is still fully set up.
 */
package fareast.CloverLib.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import fareast.CloverLib.CoreSystem;
import fareast.CloverLib.R;

/**
 * The app's part: creates CoreSystem with the library's R classes and hands it the lifecycle and
 * the input. Which view it shows follows UtilityConf.USE_SC_VIEW, set before onCreate.
 */
public class ExampleActivity extends Activity
{
	/**
	 * Public so tests can reach the core through the Activity; it stays null until onCreate has
	 * run.
	 */
	public CoreSystem mCore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCore = new CoreSystem(this, "/CloverExample/",
							   R.layout.class, R.id.class, R.string.class, R.raw.class, R.drawable.class,
							   new Handler(Looper.getMainLooper()));
		mCore.dispatchOnCreate(true, false, false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCore.dispatchOnResume();
	}

	@Override
	protected void onPause()
	{
		mCore.dispatchOnPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mCore.dispatchOnDestroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Keys the core claims stop here; all others take the platform's normal path.
		if(mCore.dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Touches never reach the Activity's own dispatch; whatever the core answers is returned
		// as is.
		return mCore.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mCore.dispatchOnActivityResult(requestCode, resultCode, data);
	}
}
