/*
 * These Robolectric tests pin down rules kept by CloverDialog, CloverSC, TilesSC, ResAccess,
 * CoreSystem, ScreenEventMng and the boot-message and Jaja paths. Each test starts the activity
 * through CoreTestBase's start and feeds it one kind of input: a touch, a key, a dispatched
 * setting or a JniStab call. It then reads back dialog text, field values, view state or the
 * requested orientation. The helpers touch, lockAt and bootText each wrap one input and return the
 * value the test compares. All tests share the base class's mActivity and mCore, and bootMessages
 * also flips the static flags CoreSystem.EXIST_DONATION and UtilityConf.LINK_ONLY_SC_LIB.
 */
package fareast.CloverLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;

/** The rules and branches that the dialogs, the SC tool and the services rest on. */
public class RulesTest extends CoreTestBase {
    /**
     * Sends a single-pointer event at (100, 100) with down time, event time and meta state all 0,
     * so callers vary only the action.
     */
    void touch(int action) {
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    @Test
    public void rulerLine_angleWrapsAndOriginEditsRecomputeIt() {
        start(false);
        // The handle lies 10 below the origin in y. The dialog shows that as 180 degrees wrapped
        // to -180, while a handle at (10, 0) reads 90 in ServicesTest.
        mCore.mJniStab.inputRulerLineInfos(0, 0, 0, 10);
        idle();
        AlertDialog d = dialog();
        // Straight down is 180 degrees, kept in [-180, 180).
        assertEquals("-180.00", ((EditText) find(d, "rulerLineAngleEdit")).getText().toString());
        CloverDialog.InputRulerLine line = mCore.mDialog.mInputRulerLine;
        EditText originX = find(d, "rulerLineOriginXEdit");
        // The field takes focus before its text changes and gives it up to the Y field afterwards,
        // and the new angle and length are read only after that focus move.
        originX.requestFocus();
        originX.setText("10");
        ((EditText) find(d, "rulerLineOriginYEdit")).requestFocus();
        // The handle stays at (0, 10): it now lies down and to the left of the origin.
        assertEquals(-135f, line.mAngle, 1e-3f);
        // Origin (10, 0) and handle (0, 10) give dx = -10 and dy = 10, so the length is sqrt(100 +
        // 100) = sqrt(200), about 14.14.
        assertEquals((float) Math.sqrt(200), line.mLength, 1e-3f);
        // The handle X field still reads 0.00, so the handle kept its place and only the angle and
        // length moved.
        assertEquals("0.00", ((EditText) find(d, "rulerLineHandleXEdit")).getText().toString());
    }

    @Test
    public void timeResInfo_usageMarksForMixedAndAbsentUse() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        touch(MotionEvent.ACTION_DOWN);
        // The cursor is switched on between the down and the move, so the recorded samples mix
        // cursor and no-cursor use; the page marks that with "/".
        mCore.dispatchSetBoolValue("CloverSCCursor", true);
        touch(MotionEvent.ACTION_MOVE);
        // A zero-filled array of 50 values is enough to build the page, and only the usage row is
        // checked.
        mCore.dispatchTimeResInfo(new float[50]);
        assertTrue(page(dialog(), "dispGetTimeResInfo").contains("<BR>Guide[o] Csr[/] Dly[x]"));
        sc.clearTimeResBuffer();
        mCore.dispatchTimeResInfo(new float[50]);
        // Once the buffer is cleared no usage row is written, so the heading runs straight into
        // the paragraph.
        assertTrue(page(dialog(), "dispGetTimeResInfo").contains("</BIG></B><BR><P>"));
    }

    @Test
    public void penSlideMode_remapAndCursorOffsets() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        // 1 is mode 1, -1 mode 2, 2 and -2 mode 0; other values leave the mode as it was.
        int[][] remap = {{1, 1}, {5, 1}, {-1, 2}, {2, 0}, {-1, 2}, {-2, 0}};
        // The order matters: 5 follows 1 and must leave mode 1, and the second -1 follows 2 to
        // show mode 2 can be re-entered from mode 0.
        for (int[] r : remap) {
            mCore.dispatchSetIntValue("PenSlideMode", r[0]);
            assertEquals("value " + r[0], r[1], sc.mPenSlideMode);
        }
        // Mode 1 moves the cursor 32 dip left and 16 dip up, after the user offset.
        mCore.dispatchSetIntValue("PenSlideMode", 1);
        // The user offset is subtracted first. At the test display's density the 32 and 16 dip
        // come out as 32 and 16 pixels, so 100 becomes 65 in x and 80 in y.
        sc.setDispCursorOffset(3, 4);
        assertEquals(100 - 3 - 32, sc.dispCursorModX(100));
        assertEquals(100 - 4 - 16, sc.dispCursorModY(100));
        mCore.dispatchSetIntValue("PenSlideMode", -1);
        // Mode 2 mirrors the x shift, 100 - 3 + 32 = 97, and leaves the y shift as mode 1 has it.
        assertEquals(100 - 3 + 32, sc.dispCursorModX(100));
        mCore.dispatchSetIntValue("PenSlideMode", -2);
        // Mode 0 applies only the user offset: 97 becomes 100 - 3 = 97 - 32.
        assertEquals(100 - 3, sc.dispCursorModX(100));
        assertEquals(100 - 4, sc.dispCursorModY(100));
    }

    @Test
    public void eraserButton_whichButtonCountsAsHeld() {
        start(true);
        TilesSC tiles = mCore.mCloverSC.mTilesSC;
        mCore.dispatchSetBoolValue("CloverSCCursor", true);
        // Stylus button 1 (the default).
        mActivity.dispatchTouchEvent(LifecycleTest.touch(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY,
                android.view.InputDevice.SOURCE_STYLUS, new float[][] {{5, 5}}, new int[] {MotionEvent.TOOL_TYPE_STYLUS}));
        // The eraser cursor replaces the normal one while the eraser button is pressed during the
        // touch.
        assertEquals(View.VISIBLE, tiles.getEraserCursor().getVisibility());
        assertEquals(View.INVISIBLE, tiles.getNormalCursor().getVisibility());
        // Volume up: held between its down and up.
        mCore.dispatchSetIntValue("EraserButton", 1);
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The held state is sampled on the next touch, so each key change is followed by a down
        // before visibility is read.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, tiles.getEraserCursor().getVisibility());
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, tiles.getEraserCursor().getVisibility());
        assertEquals(View.VISIBLE, tiles.getNormalCursor().getVisibility());
        // Volume down does not count while volume up is the eraser button.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, tiles.getEraserCursor().getVisibility());
        mCore.dispatchSetIntValue("EraserButton", 2);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, tiles.getEraserCursor().getVisibility());
    }

    @Test
    public void touchInfo_historyRingKeepsTheLastTen() {
        start(true);
        CloverSC.TouchInfoDoc doc = mCore.mCloverSC.mTouchInfoDoc;
        // Each move has x equal to i. The asserts show x = i lands in slot i mod 10 and
        // mHistoryIndex names the newest slot, so 11 and 12 overwrite slots 1 and 2 while slot 3
        // still holds 3.
        for (int i = 1; i <= 12; i++) {
            mActivity.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, i, 0, 0));
        }
        // The count stops at the ring size of 10 after twelve writes.
        assertEquals(10, doc.mHistoryCount);
        assertEquals(2, doc.mHistoryIndex);
        assertEquals(12f, doc.mPosX[2], 0f);
        assertEquals(3f, doc.mPosX[3], 0f);
        assertEquals(10f, doc.mPosX[0], 0f);
        // The overlay draws the ten rows with its format strings.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((android.widget.CheckBox) find(dialog(), "TouchInfo")).performClick();
        // Drawing onto a 384 by 320 bitmap passes if it throws nothing; no pixel is checked.
        mCore.mCloverSC.mTouchInfoView.draw(new android.graphics.Canvas(Bitmap.createBitmap(384, 320,
                Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tiles_rowMajorIndexAndSpareBitmapsInTurn() {
        start(true);
        TilesSC tiles = mCore.mCloverSC.mTilesSC;
        // Tiles (1, 0) and (1, 1) are asked for in that order. With a row-major index over the
        // two-column grid they become mTiles[1] and mTiles[3] and take spares 0 and 1 in turn.
        mCore.useSpareBitmapTile(1, 0);
        mCore.useSpareBitmapTile(1, 1);
        // The swap is checked only after idle() has run the queued work.
        idle();
        assertSame(tiles.getSpareTileBitmap(0), tiles.mTiles[1].getBitmap());
        assertSame(tiles.getSpareTileBitmap(1), tiles.mTiles[3].getBitmap());
        // Tile 2 was never asked for and keeps a bitmap of its own.
        assertNotSame(tiles.getSpareTileBitmap(0), tiles.mTiles[2].getBitmap());
    }

    @Test
    public void bitmapInfo_perPixelFormat() {
        // Static and needs no activity. Each row is a pixel format and the two per-format values
        // expected after the 5 by 3 size.
        Object[][] formats = {{Bitmap.Config.ALPHA_8, 5, 8}, {Bitmap.Config.ARGB_4444, 10, 7},
                {Bitmap.Config.ARGB_8888, 20, 1}, {Bitmap.Config.RGB_565, 10, 4}, {Bitmap.Config.RGBA_F16, 5, 0}};
        for (Object[] f : formats) {
            int[] infos = new int[4];
            // The four-entry array is filled in place: width, height, then the two per-format
            // values.
            ResAccess.getBitmapInfo(Bitmap.createBitmap(5, 3, (Bitmap.Config) f[0]), infos);
            assertArrayEquals(f[0].toString(), new int[] {5, 3, (int) f[1], (int) f[2]}, infos);
        }
    }

    @Test
    public void renameOver_backupBranchesAndNumberedScan() {
        start(false);
        String base = mActivity.getCacheDir() + "/r/";
        CoreSystem.writeFileFullPath(base + "a.bin", ServicesTest.bytes("old"));
        CoreSystem.writeFileFullPath(base + "~~a.bin", ServicesTest.bytes("older"));
        CoreSystem.writeFileFullPath(base + "a.tmp", ServicesTest.bytes("new"));
        // The backup is replaced, then deleted on request.
        assertTrue(CoreSystem.renameOverFileFullPath(base, "a.bin", "a.tmp", true));
        assertFalse(new File(base + "~~a.bin").exists());
        assertFalse(new File(base + "a.tmp").exists());
        // No target yet: a plain rename. No source: false.
        CoreSystem.writeFileFullPath(base + "b.tmp", ServicesTest.bytes("b"));
        // With no a.bin-style target present, the call is a plain rename of b.tmp to b.bin.
        assertTrue(CoreSystem.renameOverFileFullPath(base, "b.bin", "b.tmp", false));
        assertEquals("b", ServicesTest.text(CoreSystem.readFileFullPath(base + "b.bin")));
        // b.tmp was used up by the rename above, so the source is missing and the call reports
        // false.
        assertFalse(CoreSystem.renameOverFileFullPath(base, "b.bin", "b.tmp", false));
        // Only the exact pattern counts: name, the digit count, a dot, the extension.
        for (String name : new String[] {"pic07.jpg", "pic7.jpg", "pic007.jpg", "pic07xjpg", "xpic08.jpg"}) {
            // Only pic07.jpg matches: pic7 and pic007 have the wrong digit count, pic07xjpg lacks
            // the dot, and xpic08.jpg has a leading character.
            CoreSystem.writeFileFullPath(base + name, ServicesTest.bytes("x"));
        }
        // A directory whose name matches the pattern is not counted.
        new File(base + "pic09.jpg").mkdirs();
        // The result holds the parsed number, so "07" comes back as 7.
        assertArrayEquals(new int[] {7}, CoreSystem.checkExistFilesFullPath(base, "pic", 2, "jpg"));
        // A missing folder yields an empty array rather than null.
        assertEquals(0, CoreSystem.checkExistFilesFullPath(base + "none/", "pic", 2, "jpg").length);
    }

    @Test
    public void fullScreen_modesAndFallbacks() {
        start(false);
        View view = mCore.mView;
        ScreenEventMng screen = mCore.mScreenEvent;
        // Each row pairs a mode with the system UI visibility it must produce; the mode names are
        // used as they stand.
        int[][] modes = {{ScreenEventMng.kFSModeNoStatus, 0},
                {ScreenEventMng.kFSModeLowProfile, View.SYSTEM_UI_FLAG_LOW_PROFILE},
                {ScreenEventMng.kFSModeLowProfileWithStatus, View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN}};
        for (int[] m : modes) {
            mCore.setFullScreen(true, m[0]);
            // setFullScreen only records the choice, and applyFullScreen pushes it to the view.
            screen.applyFullScreen();
            assertEquals(m[1], view.getSystemUiVisibility());
        }
        // With full screen off the window loses FLAG_FULLSCREEN whatever mode is passed.
        mCore.setFullScreen(false, ScreenEventMng.kFSModeFSImmersive);
        screen.applyFullScreen();
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without the reflected View methods every mode falls back to no status bar.
        ScreenEventMng bare = new ScreenEventMng(mCore);
        bare.setFullScreen(true, ScreenEventMng.kFSModeFSImmersiveSticky);
        bare.applyFullScreen();
        // The fallback is visible both in the mode it reports and in the window flag it sets.
        assertEquals(ScreenEventMng.kFSModeNoStatus, bare.getFullScreenMode());
        assertNotEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Writes the orientation straight into the live configuration and the rotation into the shadow
     * display, then returns the orientation the lock requested.
     */
    int lockAt(int orientation, int rotation) {
        mActivity.getResources().getConfiguration().orientation = orientation;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        mCore.lockScreenOrientation();
        return mActivity.getRequestedOrientation();
    }

    @Test
    public void lockOrientation_table() {
        start(false);
        int portrait = Configuration.ORIENTATION_PORTRAIT, landscape = Configuration.ORIENTATION_LANDSCAPE;
        // A natural-portrait device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lockAt(landscape, Surface.ROTATION_90));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockAt(portrait, Surface.ROTATION_180));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockAt(landscape, Surface.ROTATION_270));
        // A natural-landscape device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lockAt(landscape, Surface.ROTATION_0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockAt(portrait, Surface.ROTATION_90));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, lockAt(portrait, Surface.ROTATION_270));
        // A device known to report landscape reversed.
        mCore.mScreenEvent.mIsReverseL = true;
        // With mIsReverseL set, landscape at rotation 0 flips to reverse landscape, and at
        // rotation 90, which gives plain landscape above, it also reads reverse.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockAt(landscape, Surface.ROTATION_0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockAt(landscape, Surface.ROTATION_90));
    }

    /**
     * Counts the dialogs opened by one boot-message call and returns "count:text" of the boot
     * message dialog, so one string checks both.
     */
    String bootText(int oldVersion) {
        int shown = ShadowDialog.getShownDialogs().size();
        mCore.mJniStab.dispBootMessage(oldVersion);
        idle();
        int opened = ShadowDialog.getShownDialogs().size() - shown;
        String text = ((EditText) find(dialog(), "dispBootMsg")).getText().toString();
        return opened + ":" + text;
    }

    @Test
    public void bootMessages_whichAreChosen() {
        start(false);
        // First run: only this version's message, with the donation and paint-version notices.
        assertEquals("3:Version 12508.\n", bootText(0));
        // Past 12000 neither notice comes.
        assertEquals("1:Version 12503.\nVersion 12504.\nVersion 12505.\nVersion 12506.\nVersion 12507.\n"
                + "Version 12508.\n", bootText(12501));
        // A donation version gets no donation notice.
        CoreSystem.EXIST_DONATION = true;
        try {
            // From 11000 the list starts at 12482, and two dialogs open: the message and the
            // paint-version notice, with no donation notice.
            assertTrue(bootText(11000).startsWith("2:Version 12482.\nVersion 12483.\n"));
        } finally {
            CoreSystem.EXIST_DONATION = false;
        }
        // The SC-only build reads its own table and shows no donation notice.
        UtilityConf.LINK_ONLY_SC_LIB = true;
        // LINK_ONLY_SC_LIB is left set, and from 1000 the SC table lists 1100 through 4001 with
        // one other dialog besides the message.
        assertEquals("2:SC version 1100.\nSC version 2000.\nSC version 3000.\nSC version 4000.\n"
                + "SC version 4001.\n", bootText(1000));
    }

    @Test
    public void jaja_firstEventSignal() throws Exception {
        start(false);
        // The first restored signal reaches the engine once and shows one toast.
        mCore.mJajaCallback.onEvent(CoreSystem.eJajaSignalRestored, false, 0f);
        idle();
        assertEquals(1, calls("onJajaEvent").size());
        assertEquals(1, ShadowToast.shownToastCount());
        mCore.mJajaCallback.onEvent(CoreSystem.eJajaSignalLost, false, 0f);
        mCore.mJajaCallback.onEvent(CoreSystem.eJajaSignalRestored, false, 0f);
        idle();
        // Both later events reach the engine, but only one more toast appears, for two in all.
        assertEquals(3, calls("onJajaEvent").size());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
