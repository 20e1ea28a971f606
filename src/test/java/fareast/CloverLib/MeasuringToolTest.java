/*
 * Works the SC measuring tool through its dialogs and result pages, with the example Activity in
 * SC mode. A released Back opens the main menu. Menu items, setting lists and check boxes are
 * clicked, and the test reads what EngineStandIn recorded. Result data is handed straight to the
 * core's dispatch methods, as the engine would, and the HTML loaded into each WebView is searched
 * for the expected rows.
 */
package fareast.CloverLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.List;

/** The SC measuring tool. */
public class MeasuringToolTest extends CoreTestBase {
    AlertDialog openMainMenu() {
        // Returns the latest dialog, which is still the earlier one when no menu opens.
        mActivity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0));
        return dialog();
    }

    static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty parts. For example, "a.b." split on "."
        // gives 3 parts, which means 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    void touchDown(float x, float y) {
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void mainMenu_itemsReachTheEngineAndOpenTheirDialogs() {
        // The bench build picks the help page whose text is checked below.
        UtilityConf.IS_SC_BENCH = true;
        start(true);
        CloverSC sc = mCore.mCloverSC;
        AlertDialog menu = openMainMenu();
        CheckBox guide = find(menu, "DelayGuide");
        // The delay guide starts on; one click sends false to the engine and hides the guide.
        assertTrue(guide.isChecked());
        guide.performClick();
        assertArrayEquals(new Object[] {"CloverSCDelayGuide", false}, last("onSetBoolValue"));
        assertEquals(View.INVISIBLE, sc.mTilesSC.getDelayGuide().getVisibility());

        find(menu, "TimeResolution").performClick();
        // Time resolution from the menu asks for 0 seconds, unlike the timed runs of 10 and 30.
        assertArrayEquals(new Object[] {0}, last("onGetTimeResInfo"));
        find(menu, "StylusAbility").performClick();
        assertNotNull(last("onGetTouchDeviceAbility"));

        CheckBox info = find(menu, "TouchInfo");
        info.performClick();
        assertNotNull(sc.mTouchInfoView.getParent());
        info.performClick();
        // A second click removes the touch info view and drops the reference to it.
        assertNull(sc.mTouchInfoView);

        find(menu, "HelpInfo").performClick();
        assertTrue(page(dialog(), "dispHelpInfo").contains("CloverBench are measured"));
        find(menu, "Setting").performClick();
        assertNotNull(find(dialog(), "PenSlideMode"));
        find(menu, "CloverBench").performClick();
        assertNotNull(find(dialog(), "dispCloverBenchDesc"));
        find(menu, "TimeResWhenDispOff").performClick();
        assertNotNull(find(dialog(), "Run10SecTimeRes"));

        // The main menu's positive button finishes the Activity.
        click(menu, DialogInterface.BUTTON_POSITIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void mainMenu_timedRunHidesOverlaysAndHeldBackExits() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        AlertDialog menu = openMainMenu();
        find(menu, "TouchInfo").performClick();
        find(menu, "TimeResWhenDispOff").performClick();
        AlertDialog timed = dialog();
        EngineStandIn.CALLS.clear();
        // Starting a run closes both dialogs, clears the buffer first, then asks for 10 seconds
        // with the guide and touch info hidden.
        find(timed, "Run10SecTimeRes").performClick();
        idle();
        assertFalse(menu.isShowing());
        assertFalse(timed.isShowing());
        assertEquals("onClearTimeResBuffer", EngineStandIn.CALLS.get(0)[0]);
        assertArrayEquals(new Object[] {10}, last("onGetTimeResInfo"));
        assertEquals(View.INVISIBLE, sc.mTilesSC.getDelayGuide().getVisibility());
        assertNull(sc.mTouchInfoView);
        // No menu while the run has the overlays hidden.
        assertSame(timed, openMainMenu());

        // Back held (repeat 1) during the run finishes the Activity instead of opening the menu.
        mActivity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void mainMenu_cloverBenchRun() {
        start(true);
        AlertDialog menu = openMainMenu();
        find(menu, "CloverBench").performClick();
        AlertDialog bench = dialog();
        // The description box shows the text from the app's string resources.
        assertEquals(mActivity.getString(R.string.cloverbench_Desc),
                ((android.widget.EditText) find(bench, "dispCloverBenchDesc")).getText().toString());
        click(bench, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(last("onRunCloverBench"));
        assertFalse(menu.isShowing());
        // The cursor mode is saved for the run; the bench result later restores it and clears the
        // field.
        assertNotNull(mCore.mCloverSC.mSaveCursorMode);
    }

    @Test
    public void settings_choicesAndSwitchesReachTheEngine() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        find(openMainMenu(), "Setting").performClick();
        AlertDialog settings = dialog();
        // Each choice opens a list; picking item n sends n under the same label and closes the
        // list.
        String[][] choices = {{"PenSlideMode", "1"}, {"EraserButton", "2"}, {"PredFactor", "3"}};
        for (String[] choice : choices) {
            find(settings, choice[0]).performClick();
            AlertDialog items = dialog();
            shadowOf(items).clickOnItem(Integer.parseInt(choice[1]));
            assertArrayEquals(new Object[] {choice[0], Integer.parseInt(choice[1])}, last("onSetIntValue"));
            assertFalse(items.isShowing());
        }
        assertEquals(1, sc.mPenSlideMode);
        assertEquals(2, sc.mEraserButton);
        assertEquals(3, sc.mPredFactor);

        String[][] switches = {{"PenCursorOnOff", "CloverSCCursor"}, {"PenDelayOnOff", "CloverSCDelay"},
                {"PenEraserOnOff", "CloverSCEraser"}, {"PenDotStrokeOnOff", "CloverSCDotStroke"},
                {"HighScanRateOnOff", "HighScanRateMode"}};
        // Each switch sends the opposite of its shown state under the engine's label.
        for (String[] s : switches) {
            CheckBox box = find(settings, s[0]);
            boolean was = box.isChecked();
            box.performClick();
            assertArrayEquals(new Object[] {s[1], !was}, last("onSetBoolValue"));
        }
        // The eraser starts on and the cursor off, so one click each leaves the eraser false and
        // the cursor true.
        assertFalse(sc.mCloverSCEraser);
        assertTrue(sc.mCloverSCCursor);
        assertTrue(mCore.mTouchEvent.mHighScanRate);
    }

    static float[] timeResInfo() {
        // Fills only the first block of five among the fifty floats; the other nine blocks stay
        // zero and show as No data.
        float[] info = new float[50];
        float[] stylus = {100, 10, 2, 5, 20};
        System.arraycopy(stylus, 0, info, 0, 5);
        return info;
    }

    @Test
    public void timeResInfo_tablesScoreUsageMarksAndClear() {
        start(true);
        touchDown(10, 10);
        mCore.dispatchTimeResInfo(timeResInfo());
        AlertDialog result = dialog();
        String html = page(result, "dispGetTimeResInfo");
        // Each interval is shown in ms with its rate, 1000 divided by the interval: 10 ms gives
        // 100 pps, 5 gives 200 and 20 gives 50.
        assertTrue(html.contains(" 707.11pt"));
        assertTrue(html.contains("10.00ms") && html.contains("( 100.00pps)"));
        assertTrue(html.contains("( 200.00pps)") && html.contains("(  50.00pps)"));
        // The nine empty blocks read No data, and the overlay state line appears ten times, once
        // per block, with the guide and eraser on as at start.
        assertEquals(9, count(html, ">No data<"));
        assertEquals(10, count(html, "Guide[o] Csr[x] Dly[x] Ers[o] Inf[x]"));
        assertTrue(html.contains("Unknown, 5 points"));
        EngineStandIn.CALLS.clear();
        // Closing the result clears the engine's buffer.
        click(result, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(last("onClearTimeResBuffer"));
    }

    @Test
    public void timeResInfo_afterATimedRunRestoresTheOverlays() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        AlertDialog menu = openMainMenu();
        find(menu, "TouchInfo").performClick();
        find(menu, "TimeResWhenDispOff").performClick();
        find(dialog(), "Run30SecTimeRes").performClick();
        assertArrayEquals(new Object[] {30}, last("onGetTimeResInfo"));
        EngineStandIn.CALLS.clear();
        mCore.dispatchTimeResInfo(timeResInfo());
        // After a timed run the state line is left out, the hidden overlays come back, and the
        // menu can open again.
        assertFalse(page(dialog(), "dispGetTimeResInfo").contains("Guide["));
        assertNotNull(last("onClearTimeResBuffer"));
        assertEquals(View.VISIBLE, sc.mTilesSC.getDelayGuide().getVisibility());
        assertNotNull(sc.mTouchInfoView);
        // A different dialog here means Back opened a new menu.
        assertNotSame(menu, openMainMenu());
    }

    @Test
    public void touchDeviceAbility_tablesAndClear() {
        start(true);
        int[] ints = new int[25];
        float[] floats = new float[50];
        // Stylus block (2): meta, points, buttons, hover buttons, pressure samples.
        System.arraycopy(new int[] {0x200, 1, MotionEvent.BUTTON_SECONDARY, 0, 1024}, 0, ints, 10, 5);
        // Floats for the same block: ten per block, starting at 2 × 10.
        System.arraycopy(new float[] {0, 1, 0, 1, 0.5f, 0.5f, 0, 0, 0, 0}, 0, floats, 20, 10);
        mCore.dispatchTouchDeviceAbility(ints, floats);
        AlertDialog result = dialog();
        String html = page(result, "dispDeviceAbility");
        // The meta state prints as eight hex digits, and the pressure range as min～max.
        assertTrue(html.contains("0x00000200"));
        assertTrue(html.contains(">1024<"));
        assertTrue(html.contains("0.0000～1.0000"));
        assertTrue(html.contains("◯/－"));
        assertEquals(3, count(html, ">No data<"));
        click(result, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(last("onClearTouchDeviceAbility"));
        // A result of another size opens nothing.
        mCore.dispatchTouchDeviceAbility(new int[5], floats);
        // The earlier result is still the latest dialog, so no new one was made.
        assertSame(result, dialog());
    }

    @Test
    public void cloverBenchResult_rowsAndRestoredOverlays() {
        start(true);
        find(openMainMenu(), "CloverBench").performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Five values give two rows of two values each; the fifth is not shown.
        mCore.dispatchCloverBenchResult(new float[] {1, 2, 3, 4, 5});
        String html = page(dialog(), "dispCloverBench");
        assertTrue(html.contains("Size 7, shown</td><td align=\"right\"> 1.00</td><td align=\"right\"> 2.00</td>"));
        assertTrue(html.contains("Size 7, not shown</td><td align=\"right\"> 3.00</td><td align=\"right\"> 4.00</td>"));
        assertFalse(html.contains("5.00"));
        // The result restores the saved cursor mode and shows the delay guide again.
        assertNull(mCore.mCloverSC.mSaveCursorMode);
        assertEquals(View.VISIBLE, mCore.mCloverSC.mTilesSC.getDelayGuide().getVisibility());
    }

    @Test
    public void valuesAndColour_setByTheEngine() {
        start(true);
        CloverSC sc = mCore.mCloverSC;
        // These calls come from the engine side through mJniStab; an unknown label changes no
        // flag.
        mCore.mJniStab.dispatchSetBoolValue("CloverSCDelay", true);
        mCore.mJniStab.dispatchSetBoolValue("NoSuchLabel", false);
        assertTrue(sc.mCloverSCDelay && sc.mCloverSCEraser && sc.mDelayGuide);
        mCore.mJniStab.dispatchSetIntValue("PenSlideMode", -1);
        mCore.mJniStab.dispatchSetBoolValue("CloverSCDelayGuide", false);
        touchDown(100, 100);
        // The delay guide follows its flag at the next touch.
        assertEquals(View.INVISIBLE, sc.mTilesSC.getDelayGuide().getVisibility());
        // With delay on, the delay cursor shows and the normal cursor is hidden, although its
        // position is still set.
        assertEquals(View.VISIBLE, sc.mTilesSC.getDelayCursor().getVisibility());
        assertEquals(View.INVISIBLE, sc.mTilesSC.getNormalCursor().getVisibility());
        // Mode 2 puts the cursor 32 dip right of and 16 dip above the pen.
        assertEquals(100 + 32 - 4, sc.mTilesSC.getNormalCursor().mLayoutParams.x);
        assertEquals(100 - 16 - 4, sc.mTilesSC.getNormalCursor().mLayoutParams.y);

        // The touch info text takes the opposite of a black or white background.
        mCore.setBackGroundColor(Color.BLACK);
        assertEquals(Color.BLACK, sc.mBaseSC.mColor);
        assertEquals(Color.WHITE, sc.mTouchInfoDoc.mColor);
        mCore.setBackGroundColor(Color.WHITE);
        assertEquals(Color.BLACK, sc.mTouchInfoDoc.mColor);
    }

    @Test
    public void tiles_infoBitmapsSpareAndDelayGuide() throws InterruptedException {
        start(true);
        TilesSC tiles = mCore.mCloverSC.mTilesSC;
        int[] info = new int[3];
        assertTrue(mCore.getInfoTilesSC(info));
        // 2 by 2 tiles plus 32 more bitmaps, so the array must hold 4 + 32 entries; a smaller
        // array is refused.
        assertArrayEquals(new int[] {2, 2, 32}, info);
        Bitmap[] bitmaps = new Bitmap[4 + 32];
        assertTrue(mCore.getBitmapTilesSC(bitmaps));
        assertSame(tiles.mTiles[3].getBitmap(), bitmaps[3]);
        assertSame(tiles.getSpareTileBitmap(0), bitmaps[4]);
        assertFalse(mCore.getBitmapTilesSC(new Bitmap[4]));

        // After these calls and a looper run, tile 2 holds the first spare bitmap.
        mCore.invalidateTiles(new int[] {3, 3, 0, 0});
        mCore.useSpareBitmapTile(0, 1);
        idle();
        assertSame(bitmaps[4], tiles.mTiles[2].getBitmap());

        // The delay guide enters from above the screen and moves down.
        int before = tiles.getDelayGuide().mLayoutParams.y;
        // The guide moves over time, so the test waits and then runs the looper before comparing
        // positions.
        Thread.sleep(150);
        idle();
        assertNotEquals(before, tiles.getDelayGuide().mLayoutParams.y);
        assertTrue(tiles.getDelayGuide().mLayoutParams.y > -tiles.mDelayGuideH);
    }
}
