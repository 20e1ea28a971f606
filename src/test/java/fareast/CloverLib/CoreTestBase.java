/*
 * Gives each test a freshly started ExampleActivity driven by Robolectric, plus helpers that read
 * the engine calls recorded in EngineStandIn and work the library's dialogs. resetStatics runs
 * before each test because the library keeps its switches and SC cursor state in static fields,
 * which would otherwise carry over from one test to the next. start sets USE_SC_VIEW before setup,
 * since the view is chosen in onCreate. It then drains the main looper so posted work is done
 * before any assertion.
 */
package fareast.CloverLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import fareast.CloverLib.example.ExampleActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the example Activity as an app would, and ends it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    ActivityController<ExampleActivity> mController;
    ExampleActivity mActivity;
    CoreSystem mCore;

    @Before
    public void resetStatics() {
        EngineStandIn.CALLS.clear();
        EngineStandIn.sAcceptCreate = true;
        UtilityConf.USE_SC_VIEW = false;
        UtilityConf.LINK_ONLY_SC_LIB = false;
        UtilityConf.IS_SC_BENCH = false;
        UtilityConf.IS_SC_DONATE = false;
        ScreenEventMng.mUseSystemRotate = true;
        CloverSC.mBefX = 0;
        CloverSC.mBefY = 0;
    }

    @After
    public void endActivity() {
        // Skipped when a test has already destroyed the Activity itself.
        if (mController != null && !mActivity.isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    CoreSystem start(boolean scView) {
        UtilityConf.USE_SC_VIEW = scView;
        mController = Robolectric.buildActivity(ExampleActivity.class).setup();
        mActivity = mController.get();
        mCore = mActivity.mCore;
        idle();
        return mCore;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Object[]> calls(String name) {
        return EngineStandIn.calls(name);
    }

    /**
     * Gives null when the name was never recorded, so a test can assert that an engine call did
     * not happen.
     */
    static Object[] last(String name) {
        List<Object[]> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Each recorded call is an array whose first entry is the call's name.
     */
    static List<String> callNames() {
        List<String> names = new ArrayList<String>();
        for (Object[] call : EngineStandIn.CALLS) {
            names.add((String) call[0]);
        }
        return names;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static <T extends View> T find(AlertDialog dialog, String idName) {
        // Resolves the id by its name in R.id through ResAccess.
        return dialog.findViewById(ResAccess.getResourceId(idName, R.id.class));
    }

    // The page last loaded into a dialog's WebView.
    static String page(AlertDialog dialog, String webViewId) {
        WebView view = find(dialog, webViewId);
        // Robolectric keeps the data of the last load into the WebView, so this is the HTML the
        // dialog shows.
        return shadowOf(view).getLastLoadData().data;
    }
}
