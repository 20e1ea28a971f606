/*
 * Turns Android motion events into flat calls on CoreSystem and the native FeJniMain layer.
 * dispatchTouchEvent looks up, once and through reflection, MotionEvent methods that may be
 * absent, then works out the button state. It then sends either the current sample alone or each
 * history sample followed by the current one. Each sample fills the shared mMousePos array with x,
 * y and tool type for up to ten pointers before dispatchOnOneTouchEvent forwards it.
 * setReflectMethods installs proxy listeners for hover and generic motion that feed the same path.
 * When a reflective method is missing, buttons and tool type fall back to meta-state bits.
 */
package fareast.CloverLib;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class TouchEventMng{
    /**
     * Meta-state bits read when getButtonState or getToolType cannot be found.
     */
    static final int META_STATE_BUTTON1=0x00000001;
    static final int META_STATE_BUTTON2=0x00000002;
    static final int META_STATE_STYLUS=0x00000200;
    static final int META_STATE_ERASER=0x00000400;
    static final int META_STATE_BUTTON2E=0x00000800;
    /**
     * Button, action, axis and tool-type codes used in place of MotionEvent fields: passed to the
     * reflective calls, compared against actions and written into the output.
     */
    static final int BUTTON_BACK=0x00000008;
    static final int BUTTON_FORWARD=0x00000010;
    static final int BUTTON_PRIMARY=0x00000001;
    static final int BUTTON_SECONDARY=0x00000002;
    static final int BUTTON_TERTIARY=0x00000004;
    
    static final int ACTION_HOVER_MOVE=7;
    static final int ACTION_SCROLL=8;
    static final int ACTION_HOVER_ENTER=9;
    static final int ACTION_HOVER_EXIT=10;

    static final int AXIS_X=0;
    static final int AXIS_Y=1;
    static final int AXIS_PRESSURE=2;
    static final int AXIS_SIZE=3;
    static final int AXIS_TOUCH_MAJOR=4;
    static final int AXIS_TOUCH_MINOR=5;
    static final int AXIS_TOOL_MAJOR=6;
    static final int AXIS_TOOL_MINOR=7;
    static final int AXIS_ORIENTATION=8;
    static final int AXIS_VSCROLL=9;
    static final int AXIS_HSCROLL=10;
    static final int AXIS_Z=11;
    static final int AXIS_RX=12;
    static final int AXIS_RY=13;
    static final int AXIS_RZ=14;
    static final int AXIS_HAT_X=15;
    static final int AXIS_HAT_Y=16;
    static final int AXIS_LTRIGGER=17;
    static final int AXIS_RTRIGGER=18;
    static final int AXIS_THROTTLE=19;
    static final int AXIS_RUDDER=20;
    static final int AXIS_WHEEL=21;
    static final int AXIS_GAS=22;
    static final int AXIS_BRAKE=23;
    static final int AXIS_DISTANCE=24;
    static final int AXIS_TILT=25;
    static final int AXIS_GENERIC_1=32;
    static final int AXIS_GENERIC_2=33;

    static final int TOOL_TYPE_UNKNOWN=0;
    static final int TOOL_TYPE_FINGER=1;
    static final int TOOL_TYPE_STYLUS=2;
    static final int TOOL_TYPE_MOUSE=3;
    static final int TOOL_TYPE_ERASER=4;
    
    /**
     * Up to ten pointers are reported, each as three floats.
     */
    static final int kItemNum=10;
    static final int kItemSize=3;

    CoreSystem mCore;
    /**
     * Flat pointer table: slot i holds x, y and tool type at indices 3i, 3i+1 and 3i+2. The same
     * array goes to the receivers on every dispatch and is overwritten by the next one.
     */
    float mMousePos[]=new float[kItemNum*kItemSize];
    /**
     * When true, history samples are dispatched before the current one; it starts false.
     */
    boolean mHighScanRate=false;
    Method mMtGetToolType;
    Method mMtGetButtonState;
    Method mMtGetAxisValue;
    Method mMtGetHistoricalAxisValue;

    /**
     * mMotionEventMethods doubles as the flag that the one-time lookup in dispatchTouchEvent has
     * run.
     */
    Method[] mViewMethods=null;
    Method mMtSetOnGenericMotionListener=null;
    Method mMtSetOnHoverListener=null;
    Method[] mMotionEventMethods=null;

    public TouchEventMng(CoreSystem core){
        mCore=core;
    }

    /**
     * Searches the supplied list by name for the two listener setters; if several share a name,
     * the last wins. For each setter found, a dynamic proxy implementing that listener interface
     * is registered on view. Any reflection failure is swallowed, leaving that listener
     * uninstalled.
     */
    public void setReflectMethods(View view, Method[] viewmethods){
        for(Method mt:viewmethods){
            if (mt.getName().compareTo("setOnGenericMotionListener")==0){  
                mMtSetOnGenericMotionListener=mt;
            }
            if (mt.getName().compareTo("setOnHoverListener")==0){  
                mMtSetOnHoverListener=mt;
            }
        }

        if (mMtSetOnGenericMotionListener!=null){
            try {
                Class<?> clazzHandler=Class.forName("android.view.View$OnGenericMotionListener");
                InvocationHandler ih=new GenericMotionInvocationHandler();
                // Every call on the proxy goes to the handler's invoke, which treats the second
                // argument as the MotionEvent.
                Object listener=Proxy.newProxyInstance(
                        clazzHandler.getClassLoader(), 
                        new Class[] {clazzHandler}, 
                        ih
                        );
                mMtSetOnGenericMotionListener.invoke(view, listener);
            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        if (mMtSetOnHoverListener!=null){
            try {
                Class<?> clazzHandler=Class.forName("android.view.View$OnHoverListener");
                InvocationHandler ih=new HoverInvocationHandler();
                Object listener=Proxy.newProxyInstance(
                        clazzHandler.getClassLoader(), 
                        new Class[] {clazzHandler}, 
                        ih
                        );
                mMtSetOnHoverListener.invoke(view, listener);
            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Returns true for every event. The reflective lookup runs on the first event only, and its
     * results are kept for all later ones.
     */
    public boolean dispatchTouchEvent(MotionEvent e){
        FeJniMain.onTimeMeasure(0, e.getAction()&MotionEvent.ACTION_MASK);
        int action=e.getAction()&MotionEvent.ACTION_MASK;
        int meta=e.getMetaState();
        int npnt=e.getPointerCount();

        // Look up the MotionEvent methods that older API levels may lack
        if(mMotionEventMethods==null){
            // Methods are taken from the runtime class of the first event.
            Class<? extends MotionEvent> clzEvent=e.getClass();
        
            mMtGetButtonState=null;
            mMtGetToolType=null;
            mMtGetAxisValue=null;
            mMtGetHistoricalAxisValue=null;
            mMotionEventMethods=clzEvent.getMethods();
            for(Method mt:mMotionEventMethods){
                // Matches by name and parameter count: getButtonState with none, getToolType with
                // a single int, getAxisValue with two and getHistoricalAxisValue with three
                // parameters.
                if (mt.getName().compareTo("getButtonState")==0){
                    if (mt.getParameterTypes().length==0){
                        mMtGetButtonState=mt;
                    }
                }
                if (mt.getName().compareTo("getToolType")==0){  
                    if (mt.getParameterTypes().length==1){
                        if (mt.getParameterTypes()[0].getName().compareTo("int")==0){
                            mMtGetToolType=mt;
                        }
                    }
                }
                if (mt.getName().compareTo("getAxisValue")==0){ 
                    if (mt.getParameterTypes().length==2){
                        mMtGetAxisValue=mt;
                    }
                }
                if (mt.getName().compareTo("getHistoricalAxisValue")==0){   
                    if (mt.getParameterTypes().length==3){
                        mMtGetHistoricalAxisValue=mt;
                    }
                }
            }
        }

        // If the reflective call throws, btns stays 0.
        int btns=0;
        if (mMtGetButtonState!=null){
            try {
                btns=(Integer)mMtGetButtonState.invoke(e);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
            }
        } else {
            // Derive the button state from the meta state
            if ((meta&META_STATE_BUTTON1)!=0)
                btns|=BUTTON_SECONDARY;
            // META_STATE_BUTTON2 and META_STATE_BUTTON2E both map to the tertiary button.
            if ((meta&META_STATE_BUTTON2)!=0)
                btns|=BUTTON_TERTIARY;
            if ((meta&META_STATE_BUTTON2E)!=0)
                btns|=BUTTON_TERTIARY;
        }

        // Normal mode forwards only the newest sample.
        if(!mHighScanRate){
            dispatchNormalTouchEvent(e, npnt, meta, btns);
        } else{
            // Both branches send every history sample in order, starting at index 0.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                int nHistSize=e.getHistorySize();
                for(int histIndex=0;histIndex<nHistSize;histIndex++){
                    dispatchHistoricalTouchEvent(e, histIndex, npnt, meta, btns,
                            false);
                }
            } else {
                int nHistSize=e.getHistorySize();
                // History samples are sent unfinished. The current sample, the newest, follows
                // them and carries isfinish.
                if (nHistSize!=0){
                    for(int histIndex=0;histIndex<nHistSize;histIndex++){
                        dispatchHistoricalTouchEvent(e, histIndex, npnt, meta, btns, 
                                false);
                    }
                }
            }
            // In high-scan mode this runs after the history loop, so receivers see samples in time
            // order.
            dispatchNormalTouchEvent(e, npnt, meta, btns);
        }
        
        return true;
    }
    
    /**
     * Fills mMousePos from the event's current sample, gathers action, pointer index, time, size,
     * pressure and pointer-0 axis values, and forwards one sample marked finished.
     */
    void dispatchNormalTouchEvent(MotionEvent e, int npnt, int meta, int btns){
        for(int count=0;count<kItemNum;count++){
            // Slots past the pointer count are zeroed, and pointers past ten are dropped. With two
            // pointers, indices 0 to 5 are filled and 6 to 29 are zero.
            if (count>=npnt){
                mMousePos[count*kItemSize+0]=0;
                mMousePos[count*kItemSize+1]=0;
                mMousePos[count*kItemSize+2]=0;
            } else {
                {
                    float x=e.getX(count);
                    float y=e.getY(count);
                    mMousePos[count*kItemSize+0]=x;
                    mMousePos[count*kItemSize+1]=y;
                    mMousePos[count*kItemSize+2]=0;
                }
                // Without getToolType, only pointer 0 gets a tool type, from the eraser or stylus
                // meta bit with eraser checked first; other pointers keep 0.
                if (mMtGetToolType!=null){
                    try {
                        int value=(Integer)mMtGetToolType.invoke(e, count);
                        mMousePos[count*kItemSize+2]=value;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
                    }
                } else if (count==0){
                    if ((meta&META_STATE_ERASER)!=0){
                        mMousePos[count*kItemSize+2]=TOOL_TYPE_ERASER;
                    } else if ((meta&META_STATE_STYLUS)!=0){
                        mMousePos[count*kItemSize+2]=TOOL_TYPE_STYLUS;
                    }
                }
            }
        }
        int action=e.getAction()&MotionEvent.ACTION_MASK;
        // For pointer down and up actions the high bits give the pointer index: action 0x0105
        // yields action 5 and index 1.
        int index=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long event_time=e.getEventTime();
        // The no-argument getters report the first pointer.
        float size=e.getSize();
        float pressure=e.getPressure();

        // Defaults are kept when getAxisValue is missing or its call throws; NaN results are
        // replaced with the same defaults.
        float axis_tilt=0.0f;
        float axis_orientation=-1.5707964f;
        float axis_distance=0.0f;
        float axis_param=0.0f;
        if (mMtGetAxisValue!=null){
            try {
                axis_tilt=(Float)mMtGetAxisValue.invoke(e, AXIS_TILT, 0);
                axis_orientation=(Float)mMtGetAxisValue.invoke(e, AXIS_ORIENTATION, 0);
                axis_distance=(Float)mMtGetAxisValue.invoke(e, AXIS_DISTANCE, 0);
                if (Float.isNaN(axis_tilt)) axis_tilt=0;
                if (Float.isNaN(axis_orientation)) axis_orientation=-1.5707964f;
                if (Float.isNaN(axis_distance)) axis_distance=0.0f;
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
            }
        }
        if (mMtGetAxisValue!=null){
            // A scroll amount is read only for ACTION_SCROLL, from the vertical axis; every other
            // action sends 0.
            switch (action){
                case ACTION_SCROLL:
                    try {
                        axis_param=(Float)mMtGetAxisValue.invoke(e, AXIS_VSCROLL, 0);
                        if (Float.isNaN(axis_param)) axis_param=0.0f;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
                    }
                    break;
                default:
                    break;
            }
        }
        dispatchOnOneTouchEvent(action, index, meta, npnt, 
                btns, 
                mMousePos, 
                event_time, 
                size,
                pressure,
                axis_tilt,
                axis_orientation,
                axis_distance,
                axis_param, 
                true
                );
    }

    /**
     * Builds one sample from history position histPos, using the historical getters for position,
     * time, size, pressure and axes. Tool type is still read with getToolType(count), so every
     * history sample carries the same tool types as the current one.
     */
    void dispatchHistoricalTouchEvent(MotionEvent e, int histPos, int npnt, int meta, int btns, boolean isfinish){
        for(int count=0;count<kItemNum;count++){
            if (count>=npnt){
                mMousePos[count*kItemSize+0]=0;
                mMousePos[count*kItemSize+1]=0;
                mMousePos[count*kItemSize+2]=0;
            } else {
                {
                    float x=e.getHistoricalX(count, histPos);
                    float y=e.getHistoricalY(count, histPos);
                    mMousePos[count*kItemSize+0]=x;
                    mMousePos[count*kItemSize+1]=y;
                    mMousePos[count*kItemSize+2]=0;
                }
                if (mMtGetToolType!=null){
                    try {
                        int value=(Integer)mMtGetToolType.invoke(e, count);
                        mMousePos[count*kItemSize+2]=value;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
                    }
                } else if (count==0){
                    if ((meta&META_STATE_ERASER)!=0){
                        mMousePos[count*kItemSize+2]=TOOL_TYPE_ERASER;
                    } else if ((meta&META_STATE_STYLUS)!=0){
                        mMousePos[count*kItemSize+2]=TOOL_TYPE_STYLUS;
                    }
                }
            }
        }
        int action=e.getAction()&MotionEvent.ACTION_MASK;
        int index=(e.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long event_time=e.getHistoricalEventTime(histPos);
        float size=e.getHistoricalSize(histPos);
        float pressure=e.getHistoricalPressure(histPos);

        // These stay as set here when getHistoricalAxisValue is missing or its call throws; only
        // NaN results are mapped below.
        float axis_tilt=0.0f;
        float axis_orientation=0.0f;
        float axis_distance=0.0f;
        float axis_param=0.0f;
        if (mMtGetHistoricalAxisValue!=null){
            try {
                axis_tilt=(Float)mMtGetHistoricalAxisValue.invoke(e, AXIS_TILT, 0, histPos);
                axis_orientation=(Float)mMtGetHistoricalAxisValue.invoke(e, AXIS_ORIENTATION, 0, histPos);
                axis_distance=(Float)mMtGetHistoricalAxisValue.invoke(e, AXIS_DISTANCE, 0, histPos);
                if (Float.isNaN(axis_tilt)) axis_tilt=0;
                if (Float.isNaN(axis_orientation)) axis_orientation=-1.5707964f;
                if (Float.isNaN(axis_distance)) axis_distance=0.0f;
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
            }
        }
        if (mMtGetHistoricalAxisValue!=null){
            switch (action){
                case ACTION_SCROLL:
                    try {
                        // Each historical sample carries its own scroll amount.
                        axis_param=(Float)mMtGetHistoricalAxisValue.invoke(e, AXIS_VSCROLL, 0, histPos);
                        if (Float.isNaN(axis_param)) axis_param=0.0f;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e1) {
                    }
                    break;
                default:
                    break;
            }
        }
        dispatchOnOneTouchEvent(action, index, meta, npnt, 
                btns, 
                mMousePos, 
                event_time, 
                size,
                pressure,
                axis_tilt,
                axis_orientation,
                axis_distance,
                axis_param, 
                isfinish
		    );
    }

    /**
     * Sends identical arguments to CoreSystem first and then to the native layer; the array
     * forwarded is the field mMousePos.
     */
    void dispatchOnOneTouchEvent(
            int action, int index, int meta, int npnt, 
            int btns, float poses[],
            long event_time, float size, float pressure, 
            float axis_tilt, float axis_orientation, float axis_distance, float axis_param,
            boolean isfinish
    ) {
        mCore.notifyOnTouchEvent (
                action, index, meta, npnt, 
                btns, 
                mMousePos, 
                event_time, 
                size,
                pressure,
                axis_tilt,
                axis_orientation,
                axis_distance,
                axis_param, 
                isfinish
        );
        FeJniMain.onTouchEvent (
                action, index, meta, npnt, 
                btns, 
                mMousePos, 
                event_time, 
                size,
                pressure,
                axis_tilt,
                axis_orientation,
                axis_distance,
                axis_param, 
                isfinish
        );
    }

    /**
     * Proxy handler for the generic-motion listener: args[1] is the MotionEvent, and the boolean
     * from dispatchTouchEvent is returned to the caller.
     */
    class GenericMotionInvocationHandler implements InvocationHandler{
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
            MotionEvent e=(MotionEvent)args[1];
            return dispatchTouchEvent(e);
        }
    }

    /**
     * Same routing for hover events, so hover samples reach the receivers through the touch path.
     */
    class HoverInvocationHandler implements InvocationHandler{
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            MotionEvent e=(MotionEvent)args[1];
            return dispatchTouchEvent(e);
        }
    }
}
