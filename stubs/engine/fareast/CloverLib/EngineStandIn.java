package fareast.CloverLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (stubs/engine) for the native engine, whose C++ side is not here: Robolectric shadows
 * of FeJniMain, FeJniMainContext and FeJniGlRender, registered in robolectric.properties. Each
 * native that the library calls is recorded as its name followed by its arguments, in call order.
 * FeJniMain.onCreate answers true unless a test sets sAcceptCreate; every other call answers
 * nothing or the Java default.
 */
public class EngineStandIn {
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());
    // What FeJniMain.onCreate answers; a test sets false for an engine that refuses to start.
    public static boolean sAcceptCreate = true;

    static void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        for (int i = 0; i < args.length; i++) {
            // The library reuses its arrays, so each is kept as it was at the call.
            call[i + 1] = (args[i] instanceof float[]) ? ((float[]) args[i]).clone() : args[i];
        }
        CALLS.add(call);
    }

    // The arguments of each recorded call of that name, oldest first.
    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        synchronized (CALLS) {
            for (Object[] call : CALLS) {
                if (call[0].equals(name)) {
                    Object[] args = new Object[call.length - 1];
                    System.arraycopy(call, 1, args, 0, args.length);
                    found.add(args);
                }
            }
        }
        return found;
    }

    @Implements(FeJniMain.class)
    public static class Main {
        @Implementation
        protected static boolean onCreate(float density, int width, int height, int ssw, int ssh, int orientation,
                int app_origin_x, int app_origin_y, Object surface, String bodytempdir_path, String bodycachedir_path,
                String bodyfiledir_path, String bodypackagename, String deviceLanguage, String deviceDescription,
                String appVersion, boolean debug, boolean fes_farmable) {
            record("onCreate", density, width, height, ssw, ssh, orientation, app_origin_x, app_origin_y, surface,
                    bodytempdir_path, bodycachedir_path, bodyfiledir_path, bodypackagename, deviceLanguage,
                    deviceDescription, appVersion, debug, fes_farmable);
            return sAcceptCreate;
        }

        @Implementation
        protected static void onDestroy(Object releaseData) {
            record("onDestroy", releaseData);
        }

        @Implementation
        protected static void onFinished() {
            record("onFinished");
        }

        @Implementation
        protected static void onGetTimeResInfo(int res_app_time_usec) {
            record("onGetTimeResInfo", res_app_time_usec);
        }

        @Implementation
        protected static void onClearTimeResBuffer() {
            record("onClearTimeResBuffer");
        }

        @Implementation
        protected static void onGetTouchDeviceAbility() {
            record("onGetTouchDeviceAbility");
        }

        @Implementation
        protected static void onClearTouchDeviceAbility() {
            record("onClearTouchDeviceAbility");
        }

        @Implementation
        protected static void onTouchEvent(int type, int pid, int x, int y, int pressure, float[] history_data,
                long time_diff_stamp, float vec_x, float vec_y, float vec_r, float deg_x, float deg_y, float deg_r,
                boolean is_stylus) {
            record("onTouchEvent", type, pid, x, y, pressure, history_data, time_diff_stamp, vec_x, vec_y, vec_r,
                    deg_x, deg_y, deg_r, is_stylus);
        }

        @Implementation
        protected static boolean onKeyEvent(int type, int key, int flag, int repeat) {
            record("onKeyEvent", type, key, flag, repeat);
            return false;
        }

        @Implementation
        protected static void onSensorEvent(boolean enable_accele, float x, float y, float z) {
            record("onSensorEvent", enable_accele, x, y, z);
        }

        @Implementation
        protected static void onJajaEvent(int jaja_x, boolean flick_x, float flick_speed) {
            record("onJajaEvent", jaja_x, flick_x, flick_speed);
        }

        @Implementation
        protected static void onSetBoolValue(String key, boolean value) {
            record("onSetBoolValue", key, value);
        }

        @Implementation
        protected static void onSetIntValue(String key, int value) {
            record("onSetIntValue", key, value);
        }

        @Implementation
        protected static void onPurchaseDefinitionSupported(boolean iapi3, boolean iapi5) {
            record("onPurchaseDefinitionSupported", iapi3, iapi5);
        }

        @Implementation
        protected static void onTransStringResource(String key, String value) {
            record("onTransStringResource", key, value);
        }

        @Implementation
        protected static void onRunCloverBench() {
            record("onRunCloverBench");
        }

        @Implementation
        protected static void onTimeMeasure(int marker, int rate) {
            record("onTimeMeasure", marker, rate);
        }

        @Implementation
        protected static void onCloseAboutBrushExportDialog(int push_button, int check_id) {
            record("onCloseAboutBrushExportDialog", push_button, check_id);
        }

        @Implementation
        protected static void onCloseAboutPurchaseEfTDialog(int push_button) {
            record("onCloseAboutPurchaseEfTDialog", push_button);
        }

        @Implementation
        protected static void onCloseAboutLimitLicenseEfTDialog(int push_button) {
            record("onCloseAboutLimitLicenseEfTDialog", push_button);
        }

        @Implementation
        protected static void onInputRulerEllipseInfos(boolean enable, float vec_x, float vec_y, float x, float y,
                float vec1_x, float vec1_y, float x1, float y1, float vec2_x, float vec2_y, float x2, float y2,
                float deg) {
            record("onInputRulerEllipseInfos", enable, vec_x, vec_y, x, y, vec1_x, vec1_y, x1, y1, vec2_x, vec2_y,
                    x2, y2, deg);
        }

        @Implementation
        protected static void onInputRulerLineInfos(boolean enable, float vec_x, float vec_y, float x, float y) {
            record("onInputRulerLineInfos", enable, vec_x, vec_y, x, y);
        }

        @Implementation
        protected static void onIntentImage(String image_path, int req_code) {
            record("onIntentImage", image_path, req_code);
        }

        @Implementation
        protected static void onTransInputCloverName(boolean cancel, String name, String data) {
            record("onTransInputCloverName", cancel, name, data);
        }

        @Implementation
        protected static void onTransInputLayerName(boolean cancel, String name) {
            record("onTransInputLayerName", cancel, name);
        }

        @Implementation
        protected static void onTransInputTransInfos(boolean cancel, float scale, float posx, float posy,
                float rotate, float vpos, float hpos, float mirror_x, float mirror_y, float bg_color) {
            record("onTransInputTransInfos", cancel, scale, posx, posy, rotate, vpos, hpos, mirror_x, mirror_y,
                    bg_color);
        }

        @Implementation
        protected static void onTransImageOutputSize(boolean cancel, int width, int height) {
            record("onTransImageOutputSize", cancel, width, height);
        }

        @Implementation
        protected static void onTransPlaneBoundSize(boolean cancel, int left, int top) {
            record("onTransPlaneBoundSize", cancel, left, top);
        }

        @Implementation
        protected static void onTransImageFileName(boolean cancel, String filename) {
            record("onTransImageFileName", cancel, filename);
        }
    }

    @Implements(FeJniMainContext.class)
    public static class MainContext {
        @Implementation
        protected static void onBeginPurchaseStateChange() {
            record("onBeginPurchaseStateChange");
        }

        @Implementation
        protected static void onEndPurchaseStateChange() {
            record("onEndPurchaseStateChange");
        }

        @Implementation
        protected static void onPurchaseStateChange(String state, String itemId, long purchaseTime,
                String developerPayload) {
            record("onPurchaseStateChange", state, itemId, purchaseTime, developerPayload);
        }
    }

    @Implements(FeJniGlRender.class)
    public static class GlRender {
        @Implementation
        protected static void onDestroy() {
            record("FeJniGlRender.onDestroy");
        }
    }
}
