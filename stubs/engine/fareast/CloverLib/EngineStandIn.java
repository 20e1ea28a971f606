/*
 * Each shadowed native passes its name and arguments to record, which appends one Object array to
 * the static CALLS list. Tests read the arguments back by name with calls. GlRender's onDestroy is
 * recorded under the name "FeJniGlRender.onDestroy", so calls("onDestroy") returns only
 * FeJniMain's calls. FeJniMain.onCreate returns whatever sAcceptCreate holds at the time of the
 * call.
 */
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

    /**
     * Slot 0 holds the name and the arguments follow. Only float[] values are cloned; any other
     * array or object is stored by reference.
     */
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
        // Iterating a Collections.synchronizedList is not locked by the list itself, so the loop
        // holds CALLS to keep a concurrent record from changing it mid-walk. Each returned array
        // drops the name, so index 0 is the first argument, for example xdpi for "onCreate".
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
        protected static boolean onCreate(float xdpi, int width, int height, int orientation, int rotation,
                int sdk_version, int version_code, int num_cores, Object funcs, String sdcard_body_path,
                String sdcard_app_path, String body_app_path, String device_board, String device_brand,
                String device_name, String key_1, boolean exist_donation, boolean user_input_node) {
            record("onCreate", xdpi, width, height, orientation, rotation, sdk_version, version_code, num_cores, funcs,
                    sdcard_body_path, sdcard_app_path, body_app_path, device_board, device_brand, device_name, key_1,
                    exist_donation, user_input_node);
            return sAcceptCreate;
        }

        @Implementation
        protected static void onDestroy(Object core) {
            record("onDestroy", core);
        }

        @Implementation
        protected static void onFinished() {
            record("onFinished");
        }

        @Implementation
        protected static void onGetTimeResInfo(int run_sec) {
            record("onGetTimeResInfo", run_sec);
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
        protected static void onTouchEvent(int action, int index, int meta, int npnt, int btns, float[] poses,
                long event_time, float size, float pressure, float axis_tilt, float axis_orientation,
                float axis_distance, float axis_param, boolean isfinish) {
            record("onTouchEvent", action, index, meta, npnt, btns, poses, event_time, size, pressure, axis_tilt,
                    axis_orientation, axis_distance, axis_param, isfinish);
        }

        @Implementation
        protected static boolean onKeyEvent(int action, int key_code, int repeat, int meta_state) {
            record("onKeyEvent", action, key_code, repeat, meta_state);
            return false;
        }

        @Implementation
        protected static void onSensorEvent(boolean enable_accele, float x, float y, float z) {
            record("onSensorEvent", enable_accele, x, y, z);
        }

        @Implementation
        protected static void onJajaEvent(int type, boolean press, float pressure) {
            record("onJajaEvent", type, press, pressure);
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
        protected static void onCloseAboutBrushExportDialog(int push_button, int not_show_next_time) {
            record("onCloseAboutBrushExportDialog", push_button, not_show_next_time);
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
        protected static void onInputRulerEllipseInfos(boolean apply, float origin_x, float origin_y, float scale_x,
                float scale_y, float angle, float free0_x, float free0_y, float free1_x, float free1_y, float free2_x,
                float free2_y, float free3_x, float free3_y) {
            record("onInputRulerEllipseInfos", apply, origin_x, origin_y, scale_x, scale_y, angle, free0_x, free0_y,
                    free1_x, free1_y, free2_x, free2_y, free3_x, free3_y);
        }

        @Implementation
        protected static void onInputRulerLineInfos(boolean apply, float origin_x, float origin_y, float handle_x,
                float handle_y) {
            record("onInputRulerLineInfos", apply, origin_x, origin_y, handle_x, handle_y);
        }

        @Implementation
        protected static void onIntentImage(String image_path, int req_code) {
            record("onIntentImage", image_path, req_code);
        }

        @Implementation
        protected static void onTransInputCloverName(boolean apply, String caption, String description) {
            record("onTransInputCloverName", apply, caption, description);
        }

        @Implementation
        protected static void onTransInputLayerName(boolean apply, String label) {
            record("onTransInputLayerName", apply, label);
        }

        @Implementation
        protected static void onTransInputTransInfos(boolean apply, float pos_x, float pos_y, float rotate,
                float scale_x, float scale_y, float skew_x, float skew_y, float trape_x, float trape_y) {
            record("onTransInputTransInfos", apply, pos_x, pos_y, rotate, scale_x, scale_y, skew_x, skew_y, trape_x,
                    trape_y);
        }

        @Implementation
        protected static void onTransImageOutputSize(boolean apply, int width, int height) {
            record("onTransImageOutputSize", apply, width, height);
        }

        @Implementation
        protected static void onTransPlaneBoundSize(boolean apply, int width, int height) {
            record("onTransPlaneBoundSize", apply, width, height);
        }

        @Implementation
        protected static void onTransImageFileName(boolean apply, String filename) {
            record("onTransImageFileName", apply, filename);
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
