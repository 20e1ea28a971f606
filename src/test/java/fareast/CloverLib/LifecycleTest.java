/*
 * Checks the core end to end through the example Activity: what the engine receives at start, the
 * order of teardown, and how touch, key and sensor input reach it. Each check reads the calls
 * recorded in EngineStandIn, usually the latest one with a given name. Some tests start
 * FeSurfaceView's thread by calling the holder's callbacks directly. Short sleeps are used where
 * the core measures a hold time or another thread must run.
 */
package fareast.CloverLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;

/** Start, lifecycle, input, sensors, screen and render requests. */
public class LifecycleTest extends CoreTestBase {
    /**
     * The three flags a held Back restores in the default, immersive sticky mode.
     */
    static final int STICKY_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    View contentView() {
        // The first child of the content frame is the view the core set as content.
        return ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    ShadowSensorManager sensors(int... types) {
        // Sensors added before start are found at the first resume. The resume test shows that
        // sensors added later are found at the next resume.
        ShadowSensorManager shadow = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        for (int type : types) {
            shadow.addSensor(ShadowSensor.newInstance(type));
        }
        return shadow;
    }

    @Test
    public void start_surfaceViewMode() {
        start(false);
        Object[] create = last("onCreate");
        assertEquals(12508, create[6]);
        assertEquals(mCore.getAvailCores(), create[7]);
        assertSame(mCore.mJniStab, create[8]);
        // Index 10 ends with the folder the Activity passed to CoreSystem; index 11 ends with the
        // app's files folder.
        assertTrue(((String) create[10]).endsWith("/CloverExample/"));
        assertTrue(((String) create[11]).endsWith("/files/"));
        assertTrue(mCore.mView instanceof FeSurfaceView);
        assertSame(mCore.mView, contentView());
        // Full screen, immersive sticky by default.
        assertNotEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(STICKY_FLAGS, mCore.mView.getSystemUiVisibility());
        // Billing started: the store's answers reach the engine.
        assertArrayEquals(new Object[] {true, true}, last("onPurchaseDefinitionSupported"));
    }

    @Test
    public void start_scViewMode() {
        start(true);
        assertSame(mCore.mCloverSC.mBaseSC, contentView());
        assertNull(mCore.mFeView);
        // A 2 by 2 grid; tile index 3, the last of the four, already has a parent in the view
        // tree.
        assertEquals(2 * 2, mCore.mCloverSC.mTilesSC.getTilesSize());
        assertNotNull(mCore.mCloverSC.mTilesSC.mTiles[3].getParent());
    }

    @Test
    public void start_refusingEngineCreatesNoView() {
        // With onCreate refused, the core stops early: there is no view, no billing object and no
        // purchase answer to the engine.
        EngineStandIn.sAcceptCreate = false;
        start(false);
        assertNull(mCore.mView);
        assertNull(mCore.mPurchase);
        assertNull(last("onPurchaseDefinitionSupported"));
    }

    @Test
    public void resumeAndPause_sensorsAndSurfaceView() {
        start(false);
        // No accelerometer: the engine is told no tilt will come.
        assertArrayEquals(new Object[] {false, 0f, 0f, 0f}, last("onSensorEvent"));
        FeSurfaceView view = mCore.mFeView;
        mController.pause();
        assertTrue(view.mIsPaused);

        // The accelerometer appears only now, so this resume must find it and register the
        // listener rather than send the empty reading.
        ShadowSensorManager shadow = sensors(Sensor.TYPE_ACCELEROMETER);
        EngineStandIn.CALLS.clear();
        mController.resume();
        assertTrue(shadow.hasListener(mCore.mSensorEvent));
        // With a sensor present, the no-tilt call seen at start is not sent again.
        assertNull(last("onSensorEvent"));
        assertFalse(view.mIsPaused);
        mController.pause();
        assertFalse(shadow.hasListener(mCore.mSensorEvent));
    }

    @Test
    public void destroy_surfaceViewMode() {
        start(false);
        FeSurfaceView view = mCore.mFeView;
        SurfaceHolder holder = view.getHolder();
        // Calling the callbacks starts FeSurfaceView's waiting thread, which destroy must end.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Thread waiting = view.mThread;
        assertTrue(waiting.isAlive());
        CoreSystem core = mCore;
        EngineStandIn.CALLS.clear();
        mController.pause().stop().destroy();
        assertTrue(view.mIsSurfaceDestroyed);
        assertFalse(waiting.isAlive());
        // The engine sees its own onDestroy with the core, then the native font release, then
        // onFinished.
        assertEquals(List.of("onDestroy", "FeJniGlRender.onDestroy", "onFinished"), callNames());
        assertSame(core, last("onDestroy")[0]);
        // After destroy the bitmap pool is empty, and the purchase and Activity references are
        // dropped.
        assertTrue(core.mResAccess.mBitmapPool.isEmpty());
        assertNull(core.mPurchase);
        assertNull(core.mActivity);
    }

    @Test
    public void destroy_scViewModeStopsTheTileThread() {
        start(true);
        Thread tiles = mCore.mCloverSC.mTilesSC.mThread;
        assertTrue(tiles.isAlive());
        mController.pause().stop().destroy();
        // The tile thread has ended by the time destroy returns.
        assertFalse(tiles.isAlive());
        assertNull(mCore.mView);
    }

    /**
     * Builds a multi-pointer event. Pointer i gets id i, the given tool type, pressure 0.5, and
     * fixed tilt, orientation, distance and vertical scroll values. The down time is 100 and the
     * event time 200.
     */
    static MotionEvent touch(int action, int buttons, int source, float[][] points, int[] toolTypes) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = toolTypes[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 0.5f;
            coords[i].setAxisValue(MotionEvent.AXIS_TILT, 0.25f);
            coords[i].setAxisValue(MotionEvent.AXIS_ORIENTATION, 1.0f);
            coords[i].setAxisValue(MotionEvent.AXIS_DISTANCE, 2.0f);
            coords[i].setAxisValue(MotionEvent.AXIS_VSCROLL, 1.5f);
        }
        return MotionEvent.obtain(100, 200, action, points.length, props, coords, 0, buttons, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void touch_pointersToolTypesButtonsAndAxes() {
        start(false);
        // Pointer index 1 is packed into the action's index bits. The engine must receive the
        // masked action and the index 1 as separate values.
        MotionEvent e = touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.BUTTON_SECONDARY, InputDevice.SOURCE_TOUCHSCREEN,
                new float[][] {{10, 20}, {30, 40}},
                new int[] {MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.TOOL_TYPE_FINGER});
        assertTrue(mActivity.dispatchTouchEvent(e));
        assertArrayEquals(new Object[] {0, MotionEvent.ACTION_POINTER_DOWN}, last("onTimeMeasure"));
        Object[] t = last("onTouchEvent");
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, t[0]);
        assertEquals(1, t[1]);
        assertEquals(2, t[3]);
        assertEquals(MotionEvent.BUTTON_SECONDARY, t[4]);
        float[] pos = (float[]) t[5];
        // Three floats per pointer: x, y and the pointer's tool type, which is 2 for the stylus
        // and 1 for the finger. The slots after them stay 0.
        assertArrayEquals(new float[] {10, 20, 2, 30, 40, 1, 0, 0, 0}, java.util.Arrays.copyOf(pos, 9), 0f);
        // The event time, not the down time.
        assertEquals(200L, t[6]);
        assertEquals(0.5f, (float) t[8], 0f);
        assertEquals(0.25f, (float) t[9], 0f);
        assertEquals(1.0f, (float) t[10], 0f);
        assertEquals(2.0f, (float) t[11], 0f);
        // The scroll axis is only read for ACTION_SCROLL.
        assertEquals(0f, (float) t[12], 0f);
        // True marks the last sample of a batch; a single event is a batch of one.
        assertEquals(true, t[13]);
    }

    @Test
    public void touch_highScanRateSendsEachHistorySample() {
        start(false);
        // In this mode each history sample is sent as its own onTouchEvent, so two batched samples
        // plus the current one give three calls.
        mCore.dispatchSetBoolValue("HighScanRateMode", true);
        MotionEvent e = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, 1, 1, 0);
        e.addBatch(105, 2, 2, 0.5f, 1, 0);
        e.addBatch(110, 3, 3, 0.5f, 1, 0);
        mActivity.dispatchTouchEvent(e);
        List<Object[]> sent = calls("onTouchEvent");
        assertEquals(3, sent.size());
        assertEquals(1f, ((float[]) sent.get(0)[5])[0], 0f);
        // Historical samples carry their own times; the oldest has time 100.
        assertEquals(100L, sent.get(0)[6]);
        assertEquals(false, sent.get(0)[13]);
        assertEquals(2f, ((float[]) sent.get(1)[5])[0], 0f);
        assertEquals(false, sent.get(1)[13]);
        // The current sample, the newest, ends the batch.
        assertEquals(3f, ((float[]) sent.get(2)[5])[0], 0f);
        assertEquals(true, sent.get(2)[13]);
    }

    @Test
    public void touch_hoverAndGenericMotionListeners() {
        start(false);
        // Hover and scroll come as generic motion, so they reach the engine only through the
        // view's generic motion handling.
        mCore.mView.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 0, InputDevice.SOURCE_STYLUS,
                new float[][] {{5, 6}}, new int[] {MotionEvent.TOOL_TYPE_STYLUS}));
        assertEquals(MotionEvent.ACTION_HOVER_MOVE, last("onTouchEvent")[0]);
        mCore.mView.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_SCROLL, 0, InputDevice.SOURCE_MOUSE,
                new float[][] {{5, 6}}, new int[] {MotionEvent.TOOL_TYPE_MOUSE}));
        Object[] scroll = last("onTouchEvent");
        assertEquals(MotionEvent.ACTION_SCROLL, scroll[0]);
        // For ACTION_SCROLL, index 12 carries the vertical scroll axis: 1.5, as set by touch.
        assertEquals(1.5f, (float) scroll[12], 0f);
    }

    @Test
    public void touch_scModeCursorsAndTouchInfoFollow() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        // With the cursor on, a down shows the normal cursor, and its layout sits 4 left of and 4
        // above the touch point.
        mCore.dispatchSetBoolValue("CloverSCCursor", true);
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 50, 60, 0));
        TilesSC.Parts cursor = sc.mTilesSC.getNormalCursor();
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertEquals(50 - 4, cursor.mLayoutParams.x);
        assertEquals(60 - 4, cursor.mLayoutParams.y);
        assertEquals(View.INVISIBLE, sc.mTilesSC.getDelayCursor().getVisibility());
        // Each touch adds one entry to the touch info history, so a down and an up give 2.
        assertEquals(1, sc.mTouchInfoDoc.mHistoryCount);
        assertEquals(50f, sc.mTouchInfoDoc.mPosX[sc.mTouchInfoDoc.mHistoryIndex], 0f);
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, 60, 0));
        assertEquals(View.INVISIBLE, cursor.getVisibility());
        assertEquals(2, sc.mTouchInfoDoc.mHistoryCount);
    }

    KeyEvent key(int action, int code, int repeat) {
        return new KeyEvent(0, 0, action, code, repeat, 0);
    }

    @Test
    public void keys_reachTheEngineUnlessCaptured() {
        start(false);
        mActivity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0,
                KeyEvent.META_SHIFT_ON));
        assertArrayEquals(new Object[] {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON},
                last("onKeyEvent"));
        // Ends the first Activity so the second start builds a fresh one in SC mode.
        mController.pause().stop().destroy();

        // In SC mode Back is the measuring tool's own.
        EngineStandIn.CALLS.clear();
        start(true);
        // In SC mode a released Back opens the main menu and is consumed, so the engine never gets
        // it.
        assertTrue(mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)));
        assertNull(last("onKeyEvent"));
        assertNotNull(mCore.mCloverSC.mMainMenuDialog);
    }

    @Test
    public void keys_heldBackRestoresImmersiveMode() throws InterruptedException {
        start(false);
        View view = mCore.mView;
        // The system showed the bars again.
        view.setSystemUiVisibility(0);
        view.dispatchSystemUiVisibilityChanged(0);
        mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertNotNull(last("onKeyEvent"));
        // Waits long enough that the following repeat, with count 1, is treated as a held Back.
        Thread.sleep(120);
        EngineStandIn.CALLS.clear();
        // A held Back is consumed: the engine gets nothing and the sticky flags come back.
        assertTrue(mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
        assertNull(last("onKeyEvent"));
        assertEquals(STICKY_FLAGS, view.getSystemUiVisibility());
    }

    @Test
    public void sensors_orientationFromAccelerometerAndMagneticField() {
        ShadowSensorManager shadow = sensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        start(false);
        Sensor acc = shadow.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        Sensor mag = shadow.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
        EngineStandIn.CALLS.clear();
        // Upright, facing north.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 9.81f, 0}).build());
        // When a magnetic sensor is present, accelerometer readings alone send nothing until a
        // magnetic reading has arrived.
        assertNull(last("onSensorEvent"));
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, 20, -40}).build());
        Object[] upright = last("onSensorEvent");
        assertEquals(true, upright[0]);
        // Upright and facing north gives 0 at both index 2 and index 3.
        assertEquals(0f, (float) upright[2], 1e-3f);
        assertEquals(0f, (float) upright[3], 1e-3f);
        // Lying flat, screen up: pitched a quarter turn.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.81f}).build());
        assertEquals(Math.PI / 2, (float) last("onSensorEvent")[2], 1e-3f);
    }

    @Test
    public void sensors_accelerometerAloneStillGivesPitch() {
        ShadowSensorManager shadow = sensors(Sensor.TYPE_ACCELEROMETER);
        start(false);
        Sensor acc = shadow.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        // With no magnetic sensor, each accelerometer reading is sent at once, and lying flat
        // still gives a pitch of π/2.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.81f}).build());
        Object[] flat = last("onSensorEvent");
        assertEquals(true, flat[0]);
        assertEquals(Math.PI / 2, (float) flat[2], 1e-3f);
    }

    @Test
    public void screen_fullScreenModeLockUnlockAndSystemRotate() throws InterruptedException {
        start(false);
        // Lock gives portrait and unlock gives unspecified again. Turning off system rotation
        // locks too, but only after the looper runs.
        mCore.lockScreenOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        mCore.unlockScreenOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mActivity.getRequestedOrientation());
        mCore.setUseSystemRotate(false);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());

        // The engine's mode decides which immersive flags a held Back restores.
        mCore.setFullScreen(true, ScreenEventMng.kFSModeFSImmersive);
        View view = mCore.mView;
        view.setSystemUiVisibility(0);
        view.dispatchSystemUiVisibilityChanged(0);
        // The same held Back sequence as before; in kFSModeFSImmersive the restored flags use
        // IMMERSIVE rather than IMMERSIVE_STICKY.
        mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        Thread.sleep(120);
        assertTrue(mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN, view.getSystemUiVisibility());
        // Full screen off: Back goes to the engine however long it is held.
        mCore.setFullScreen(false, ScreenEventMng.kFSModeFSImmersive);
        EngineStandIn.CALLS.clear();
        mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        Thread.sleep(120);
        mActivity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        // Both the first press and the repeat reach the engine.
        assertEquals(2, calls("onKeyEvent").size());
    }

    @Test
    public void render_requestWakesTheWaitingSide() throws InterruptedException {
        start(false);
        FeSurfaceView view = mCore.mFeView;
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        mController.pause();
        // Paused first so the thread cannot take the frames; the request is expected to store the
        // time and queue two frames.
        mCore.mJniStab.requestRender(0, 1234L);
        Thread.sleep(50);
        // Read under the view's monitor, the same lock both sides use to write these fields.
        synchronized (view) {
            assertEquals(1234L, view.mRenderTime);
            // Kept while paused.
            assertEquals(2, view.mTrigNotify);
        }
        mController.resume();
        // Polls for up to about one second for the thread to take the frames once resume has
        // notified it.
        for (int i = 0; i < 100 && view.mTrigNotify != 0; i++) {
            Thread.sleep(10);
        }
        synchronized (view) {
            assertEquals(0, view.mTrigNotify);
        }
        // Taking the frames does not end the thread; only a destroyed surface does.
        assertTrue(view.mThread.isAlive());
    }
}
