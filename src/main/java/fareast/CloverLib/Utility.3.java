/*
 * Turns menu choices and input events into calls on FeJniMainContext. Menus built from layouts
 * found through getResourceId and the mClz classes write a setting field and send the same value
 * to native code in one step. dispatchKeyEvent tracks the two volume keys. When
 * UtilityConf.LINK_ONLY_SC_LIB is set, Back opens the main menu or ends the activity, and other
 * keys are forwarded. The normal and historical touch dispatchers refill the shared mMousePos
 * buffer and read optional axis values through reflected Methods, then call
 * dispatchOnOneTouchEvent. That method moves the mTilesSC cursors, copies the event into
 * mTouchInfoDoc and forwards it to native code.
 */
package fareast.CloverLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utility implements SensorEventListener{
    /**
     * Position of pointer 0 from the previous dispatched touch event, stored at the end of
     * dispatchOnOneTouchEvent. The delay cursor is placed here, so it trails the live cursor by
     * one event. Being static, it is shared by every Utility instance.
     */
    static int       mBefX;
    static int       mBefY;
    /**
     * Used to inflate layouts, own every dialog, fetch the window service and finish the app.
     */
    Activity mActivity;
    /**
     * When non-null, receives a copy of every dispatched touch event's values, whether or not
     * mTilesSC is set.
     */
    TouchInfoDoc     mTouchInfoDoc;
    /**
     * Non-null exactly while the touch info view exists: the main menu's TouchInfo checkbox
     * creates it, or removes it through WindowManager and clears this field.
     */
    TouchInfoView    mTouchInfoView;
    /**
     * These three classes are passed to getResourceId with a name to get layout, view id and
     * string ids, so each name used below must exist in the matching class.
     */
    public Class     mClzLayout;
    public Class     mClzId;
    public Class     mClzString;
    /**
     * Holds the most recently shown main menu dialog, replaced each time Back opens a new one.
     */
    Dialog           mMainMenuDialog;
    /**
     * Reflected MotionEvent accessors. When one is null, the values it would supply keep their
     * defaults in the dispatch methods below.
     */
    Method           mMtGetAxisValue;
    Method           mMtGetHistoricalAxisValue;
    Method           mMtGetToolType;
    /**
     * When null, dispatchOnOneTouchEvent skips all cursor updates and the usage flags, but still
     * fills mTouchInfoDoc and forwards the event.
     */
    TilesSC          mTilesSC;
    

    /**
     * Cleared when the main menu's TimeResolution button is pressed, just before native code is
     * asked for time resolution info with argument 0.
     */
    boolean          mIsStartFromWhenDispOff;
    
    /**
     * メインメニューでの選択結果を保持
     */
    int mPenSlideMode = 0;
    /**
     * mPenSlideMode, mEraserButton and mPredFactor are indices into the item arrays built in
     * openSettingDialog, so the array order fixes the number sent to native code. For example,
     * mEraserButton 2 is the third item, the eraserbtn_VolumeDown string, and mPredFactor ranges 0
     * to 3.
     */
    int mEraserButton = 0;
    int mPredFactor   = 0;
    /**
     * Initial checkbox states for the menus. They also pick which cursors dispatchOnOneTouchEvent
     * shows.
     */
    boolean mDelayGuide = true;
    boolean mCloverSCCursor  = false;
    boolean mCloverSCDelay   = false;
    boolean mCloverSCEraser  = true;
    boolean mCloverSCDotStroke  = false;
    boolean mHighScanRate = true;
    
    /**
     * Set true on the key's ACTION_DOWN and false on its ACTION_UP. Other actions leave it
     * unchanged.
     */
    boolean mVolumeUpHolding = false;
    boolean mVolumeDownHolding = false;
    
    /**
     * Each touch event handled with mTilesSC set marks one flag per feature in this group or the
     * mNoUse group. Nothing in this file clears them, so both flags of a pair end up true if a
     * setting changes mid-session.
     */
    boolean mIsUseSCGuide = false;
    boolean mIsUseSCCursor = false;
    boolean mIsUseSCDelay = false;
    boolean mIsUseSCEraser = false;
    boolean mIsUseSCInfo = false;
    
    boolean mNoUseSCGuide = false;
    boolean mNoUseSCCursor = false;
    boolean mNoUseSCDelay = false;
    boolean mNoUseSCEraser = false;
    boolean mNoUseSCInfo = false;

    // x, y and tool type for up to 10 pointers
    float[] mMousePos = new float[30];

    
    /**
     * 設定画面生成
     */
    void openSettingDialog(){
        // Builds the settings screen. Each control starts from its current field value, and each
        // change updates that field and the native side together.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View v = inflater.inflate(getResourceId("settingmenu",mClzLayout),null);
        
        // Ids are looked up by name in mClzId, so the settingmenu layout must contain views with
        // these ids.
        Button     PenSlideMode     = (Button)v.findViewById(getResourceId("PenSlideMode",mClzId));
        Button     EraserButton     = (Button)v.findViewById(getResourceId("EraserButton",mClzId));
        CheckBox   PenCursorOnOff   = (CheckBox)v.findViewById(getResourceId("PenCursorOnOff",mClzId));
        CheckBox   PenDelayOnOff    = (CheckBox)v.findViewById(getResourceId("PenDelayOnOff",mClzId));
        CheckBox   PenEraserOnOff   = (CheckBox)v.findViewById(getResourceId("PenEraserOnOff",mClzId));
        CheckBox   PenDotStrokeOnOff = (CheckBox)v.findViewById(getResourceId("PenDotStrokeOnOff",mClzId));
        CheckBox   HighScanRateOnOff = (CheckBox)v.findViewById(getResourceId("HighScanRateOnOff",mClzId));
        Button     PredFactor       = (Button)v.findViewById(getResourceId("PredFactor",mClzId));

        PenSlideMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order gives the index stored in mPenSlideMode: 0 stylus, 1 right-handed
                // finger, 2 left-handed finger.
                final String[] items = new String[]{
                        getStringResourceByFieldName(mClzString,"penslidemode_Stylus"),
                        getStringResourceByFieldName(mClzString,"penslidemode_FingerRightHanded"),
                        getStringResourceByFieldName(mClzString,"penslidemode_FingerLeftHanded"),
                };
                // The current mPenSlideMode is preselected. Picking an item stores it, sends it to
                // native code and cancels the list dialog. The button with a null listener only
                // closes it.
                new AlertDialog.Builder(mActivity)
                    .setSingleChoiceItems(
                        items,
                        mPenSlideMode,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                mPenSlideMode = which;
                                FeJniMainContext.onSetIntValue("PenSlideMode",mPenSlideMode);
                                dialog.cancel();
                            }
                        }
                    )
                    .setPositiveButton(getResourceId("dialog_Return",mClzString),null)
                    .show();
            }
        });
        EraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order gives the index stored in mEraserButton: 0 stylus button, 1 volume
                // up, 2 volume down.
                final String[] items = new String[]{
                        getStringResourceByFieldName(mClzString,"eraserbtn_StylusBtn1"),
                        getStringResourceByFieldName(mClzString,"eraserbtn_VolumeUp"),
                        getStringResourceByFieldName(mClzString,"eraserbtn_VolumeDown"),
                };
                new AlertDialog.Builder(mActivity)
                    .setSingleChoiceItems(
                        items,
                        mEraserButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                mEraserButton = which;
                                FeJniMainContext.onSetIntValue("EraserButton",mEraserButton);
                                dialog.cancel();
                            }
                        }
                    )
                    .setPositiveButton(getResourceId("dialog_Return",mClzString),null)
                    .show();
            }
        });
        PredFactor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four items, so mPredFactor holds 0 to 3, from no prediction up to three frames.
                final String[] items = new String[]{
                        getStringResourceByFieldName(mClzString,"predfactor_None"),
                        getStringResourceByFieldName(mClzString,"predfactor_1Frame"),
                        getStringResourceByFieldName(mClzString,"predfactor_2Frame"),
                        getStringResourceByFieldName(mClzString,"predfactor_3Frame"),
                };
                new AlertDialog.Builder(mActivity)
                    .setSingleChoiceItems(
                        items,
                        mPredFactor,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                mPredFactor = which;
                                FeJniMainContext.onSetIntValue("PredFactor",mPredFactor);
                                dialog.cancel();
                            }
                        }
                    )
                    .setPositiveButton(getResourceId("dialog_Return",mClzString),null)
                    .show();
            }
        });
        // The checkbox state is set before the listener is attached, so opening the dialog does
        // not echo the current value back to native code. The same order is kept for each checkbox
        // below.
        PenCursorOnOff.setChecked(mCloverSCCursor);
        PenCursorOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mCloverSCCursor = isChecked;
                FeJniMainContext.onSetBoolValue("CloverSCCursor",isChecked);
            }
        });

        PenDelayOnOff.setChecked(mCloverSCDelay);
        PenDelayOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mCloverSCDelay = isChecked;
                FeJniMainContext.onSetBoolValue("CloverSCDelay",isChecked);
            }
        });
        PenEraserOnOff.setChecked(mCloverSCEraser);
        PenEraserOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mCloverSCEraser = isChecked;
                FeJniMainContext.onSetBoolValue("CloverSCEraser",isChecked);
            }
        });
        PenDotStrokeOnOff.setChecked(mCloverSCDotStroke);
        PenDotStrokeOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mCloverSCDotStroke = isChecked;
                FeJniMainContext.onSetBoolValue("CloverSCDotStroke",isChecked);
            }
        });
        HighScanRateOnOff.setChecked(mHighScanRate);
        HighScanRateOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                mHighScanRate = isChecked;
                // The native key name here is HighScanRateMode, which differs from the field name.
                FeJniMainContext.onSetBoolValue("HighScanRateMode",isChecked);
            }
        });

        // The settings view is shown in its own dialog over whatever dialog opened it, with a
        // single button that just closes it.
        new AlertDialog.Builder(mActivity).setView(v)
        .setNegativeButton(getResourceId("dialog_Return",mClzString),null)
        .show();
    }
    
    /**
     * Returns true when the key is consumed. Volume keys are tracked first and then still handled
     * like any other key below.
     */
    public boolean dispatchKeyEvent (KeyEvent ev){
        boolean ret = false;
        int action = ev.getAction();
        int key = ev.getKeyCode();
        int rep = ev.getRepeatCount();
        int meta = ev.getMetaState();
        
        if( key == KeyEvent.KEYCODE_VOLUME_UP ){
            if( action == KeyEvent.ACTION_DOWN ){
                mVolumeUpHolding = true;
            } else if( action == KeyEvent.ACTION_UP ){
                mVolumeUpHolding = false;
            }
        }
        if( key == KeyEvent.KEYCODE_VOLUME_DOWN ){
            if( action == KeyEvent.ACTION_DOWN ){
                mVolumeDownHolding = true;
            } else if( action == KeyEvent.ACTION_UP ){
                mVolumeDownHolding = false;
            }
        }
        // With this flag set, Back is handled here and never reaches native code. Without it,
        // every key, Back included, goes to FeJniMainContext.onKeyEvent.
        if( UtilityConf.LINK_ONLY_SC_LIB ){
            if( key == KeyEvent.KEYCODE_BACK ){
                // A short press is the release of an unrepeated Back key. It opens the main menu
                // only if isEnableOpenMenuCloverSC returns true.
                if( action == KeyEvent.ACTION_UP && rep == 0 ){
                    if( isEnableOpenMenuCloverSC() ){
                        LayoutInflater inflater = LayoutInflater.from(mActivity);
                        View v = inflater.inflate(getResourceId("mainmenu",mClzLayout),null);
     
                        CheckBox  DelayGuide = (CheckBox)v.findViewById(getResourceId("DelayGuide",mClzId));
                        Button    TimeResolution = (Button)v.findViewById(getResourceId("TimeResolution",mClzId));
                        Button    TimeResWhenOff = (Button)v.findViewById(getResourceId("TimeResWhenDispOff",mClzId));
                        Button    StylusAbility = (Button)v.findViewById(getResourceId("StylusAbility",mClzId));
                        CheckBox  TouchInfo = (CheckBox)v.findViewById(getResourceId("TouchInfo",mClzId));
                        Button    CloverBench = (Button)v.findViewById(getResourceId("CloverBench",mClzId));
                        Button    Setting = (Button)v.findViewById(getResourceId("Setting",mClzId));
                        Button    HelpInfo = (Button)v.findViewById(getResourceId("HelpInfo",mClzId));
                        
                        // The guide checkbox shows the current mDelayGuide. Toggling it changes
                        // the overlay's visibility right away, stores the choice and sends it to
                        // native code.
                        DelayGuide.setChecked(mDelayGuide);
                        DelayGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                                mTilesSC.getDelayGuide().setVisible(isChecked);
                                mDelayGuide = isChecked;
                                FeJniMainContext.onSetBoolValue("CloverSCDelayGuide",isChecked);
                            }
                       });
                        TimeResolution.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 mIsStartFromWhenDispOff = false;
                                 FeJniMainContext.onGetTimeResInfo(0);
                            }
                        });
                        TimeResWhenOff.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                
                                openTimeResWhenDispOffDialog();
                           }
                       });
                        StylusAbility.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               FeJniMainContext.onGetTouchDeviceAbility();
                           }
                       });
                        // Checked exactly when the touch info view currently exists.
                        TouchInfo.setChecked(mTouchInfoView != null);
                        TouchInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                                // This handler ignores isChecked and simply flips on whether
                                // mTouchInfoView is null, so the checkbox and the view stay in
                                // step only while nothing else changes the field.
                                if( mTouchInfoView == null ) {
                                    mTouchInfoView = new TouchInfoView(mActivity,mTouchInfoDoc);
                                } else {
                                    WindowManager wm = (WindowManager)mActivity.getSystemService(Activity.WINDOW_SERVICE);
                                    wm.removeView(mTouchInfoView);
                                    mTouchInfoView = null;
                                }
                            }
                       });
                        CloverBench.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCloverBenchDialog();
                           }
                        });
                        Setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                             public void onClick(View v) {
                                openSettingDialog();
                            }
                        });
                        HelpInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCloverHelpInfoDialog();
                            }
                        });
                        
                        // The exit button finishes the activity and moves its task to the back.
                        // The return button only closes the menu.
                        mMainMenuDialog =
                        new AlertDialog.Builder(mActivity).setView(v)
                        .setPositiveButton(
                                getResourceId("dialog_AppExit",mClzString),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        mActivity.finish();
                                        mActivity.moveTaskToBack(true);
                                    }
                                })
                         .setNegativeButton(getResourceId("dialog_Return",mClzString),null)
                         .show();
                    }
                }else if( action == KeyEvent.ACTION_DOWN && rep != 0 ){
                    // Reached when Back keeps sending ACTION_DOWN with a repeat count above zero,
                    // for example repeat 1 while the key is held. The first such repeat ends the
                    // app.
                    mActivity.finish();
                    mActivity.moveTaskToBack(true);
                }
                // Back is consumed here in both cases, including a press that opened no menu.
                ret = true;
           }else{
               ret = FeJniMainContext.onKeyEvent( action, key, rep, meta );
           }
            
        }else{
            ret = FeJniMainContext.onKeyEvent( action, key, rep, meta );
        }
        
        return ret;
    }
    
    /**
     * Shared end point of both touch dispatchers. Pointer data is read from mMousePos, which the
     * caller fills just before this call.
     */
    void dispatchOnOneTouchEvent(int                action,
                              final int            pidx,
                              int                  meta,
                              int                  npnt,
                              int                  btns,
                              float[]              pdat,
                              long                 time,
                              float                size,
                              float                pres,
                              float                tilt,
                              float                orie,
                              float                dist,
                              float                para,
                              boolean              finish) 
    {
        
        if( mTilesSC != null ){
            
            // Only pointer 0 places the cursors; the fractions are dropped. For example, x 120.7
            // becomes 120.
            int x = (int)(mMousePos[0]);
            int y = (int)(mMousePos[1]);
            
            // The guide's visibility is set only when it differs from mDelayGuide, which avoids a
            // call on every event.
            if( (mTilesSC.getDelayGuide().getVisibility() == View.VISIBLE) != mDelayGuide ){
                mTilesSC.getDelayGuide().setVisible(mDelayGuide);
            }
            // The delay cursor uses the previous event's position while the normal and eraser
            // cursors use the current one. This is why mBefX and mBefY must be updated only after
            // this point.
            mTilesSC.getDelayCursor().setLocate(dispCursorModX(mBefX),dispCursorModY(mBefY));
            mTilesSC.getNormalCursor().setLocate(dispCursorModX(x),dispCursorModY(y));
            mTilesSC.getEraserCursor().setLocate(dispCursorModX(x),dispCursorModY(y));
            switch(action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                // While the eraser button is held, both pen cursors are hidden and the eraser
                // cursor follows mCloverSCEraser. Otherwise the pen cursors follow their settings
                // and the eraser cursor is hidden.
                if( checkEraserButtonHolding(btns)){
                    mTilesSC.getDelayCursor().setVisible(false);
                    mTilesSC.getNormalCursor().setVisible(false);
                    mTilesSC.getEraserCursor().setVisible(mCloverSCEraser);
                }else{
                    mTilesSC.getDelayCursor().setVisible(mCloverSCDelay);
                    mTilesSC.getNormalCursor().setVisible(mCloverSCCursor);
                    mTilesSC.getEraserCursor().setVisible(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                mTilesSC.getDelayCursor().setVisible(false);
                mTilesSC.getNormalCursor().setVisible(false);
                mTilesSC.getEraserCursor().setVisible(false);
                break;
           // Other actions, such as ACTION_MOVE, keep whatever visibility the last down, hover or
           // up event set, though positions still move.
           default:
             break;
            }
            // Stored for the next event's delay cursor.
            mBefX= x;
            mBefY= y;
            // Records which setting of each feature was seen during a touch.
            if( mCloverSCCursor){
                mIsUseSCCursor = true;
            }else{
                mNoUseSCCursor = true;
            }
            if( mCloverSCDelay){
                mIsUseSCDelay = true;
            }else{
                mNoUseSCDelay  = true;
            }
            if( mCloverSCEraser){
                mIsUseSCEraser = true;
            }else{
                mNoUseSCEraser  = true;
            }
            if( mDelayGuide){
                mIsUseSCGuide = true;
            }else{
                mNoUseSCGuide  = true;
            }
            if( mTouchInfoView != null){
                mIsUseSCInfo = true;
            }else{
                mNoUseSCInfo  = true;
            }
        }

        if( mTouchInfoDoc != null ){
            // The touch info document always reflects the latest event, whether or not its view
            // exists. setAction receives pointer 0's position.
            mTouchInfoDoc.mMeta = meta;
            mTouchInfoDoc.mNPnt = npnt;
            mTouchInfoDoc.mBtns = btns;
            mTouchInfoDoc.setAction(
                action,
                pidx,
                time,
                pres,
                tilt,
                orie,
                btns,
                mMousePos[0],
                mMousePos[1]
            );
            mTouchInfoDoc.mSize      = size;
            mTouchInfoDoc.mPressure  = pres;
            mTouchInfoDoc.mTilt      = tilt;
            mTouchInfoDoc.mOrientation = orie;
            mTouchInfoDoc.mDistance  = dist;
            // Only a live view is redrawn; with no view the document is still updated.
            if( mTouchInfoView != null ){
                mTouchInfoView.invalidate();
            }
        }
        // Every event reaches native code, even when no cursors or info view exist. The whole
        // 30-float buffer is passed, not just the active pointers.
        FeJniMainContext.onTouchEvent(
            action,
            pidx,
            meta,
            npnt,
            btns,
            mMousePos,
            time,
            size,
            pres,
            tilt,
            orie,
            dist,
            para,
            finish
        );
    }

    void dispatchOnNormalTouchEvent(MotionEvent ev,int npnt,int meta,int btns) {
        
        // Fills all ten slots every time: active pointers get their values and the rest are
        // zeroed. With npnt 2, slots 0 to 5 get data and 6 to 29 are 0. Pointers past the tenth
        // are dropped.
        for( int i = 0; i < 10; ++i ){
            if( i >= npnt ){
                mMousePos[i*3+0] = 0;
                mMousePos[i*3+1] = 0;
                mMousePos[i*3+2] = 0;
            }else{
                mMousePos[i*3+0] = ev.getX(i);
                mMousePos[i*3+1] = ev.getY(i);
                mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_UNKNOWN;
                // If the reflected call throws, the slot keeps TOOL_TYPE_UNKNOWN.
                if( mMtGetToolType != null ){
                    try{
                        mMousePos[i*3+2] = ((Integer)mMtGetToolType.invoke(ev,i)).intValue();
                    } catch(IllegalArgumentException e) {
                        // ignore
                    } catch(IllegalAccessException e) {
                        // ignore
                    } catch(InvocationTargetException e) {
                        // ignore
                    }
                }else if( i == 0 ){
                    // Without the reflected method, only pointer 0 gets a tool type, taken from
                    // meta bit 0x400 as eraser, else bit 0x200 as stylus, else left unknown. The
                    // eraser test comes first, so it wins when both bits are set.
                    if( (meta & 0x400) != 0 ){
                        mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_ERASER; 
                    }else if( (meta & 0x200) != 0 ){
                        mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_STYLUS;
                    }
                }
            }
        }
        
        // Splits the action into its masked code and pointer index. For example, 0x0105 gives m 5,
        // ACTION_POINTER_DOWN, and p 1.
        int m = ((int)ev.getAction()) & MotionEvent.ACTION_MASK;
        int p = (((int)ev.getAction()) & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        long time = ev.getEventTime();
        float size = ev.getSize();
        float pres = ev.getPressure();

        float tilt = 0;
        // Without the axis method, orientation defaults to minus pi over two while tilt, distance
        // and scroll stay 0.
        float orie = -(float)Math.PI/2;
        float dist = 0;
        float para = 0;
        
        // Axes are read for pointer 0 only. If one call throws, values read before it are kept and
        // the rest keep their defaults.
        if( mMtGetAxisValue != null ){
            try{
                tilt = ((Float)mMtGetAxisValue.invoke(ev,MotionEvent.AXIS_TILT, 0)).floatValue();
                orie = ((Float)mMtGetAxisValue.invoke(ev,MotionEvent.AXIS_ORIENTATION, 0)).floatValue();
                dist = ((Float)mMtGetAxisValue.invoke(ev,MotionEvent.AXIS_DISTANCE, 0)).floatValue();
            } catch(IllegalArgumentException e) {
                // ignore
            } catch(IllegalAccessException e) {
                // ignore
            } catch(InvocationTargetException e) {
                // ignore
            }
        }
        // Scroll is read only for ACTION_SCROLL, as the vertical scroll axis. Every other action
        // sends 0.
        if( mMtGetAxisValue != null ){
            switch( ((int)ev.getAction()) & MotionEvent.ACTION_MASK ){
            case MotionEvent.ACTION_SCROLL:
                try{
                    para = 
                    ((Float)mMtGetAxisValue.invoke(ev,MotionEvent.AXIS_VSCROLL, 0)).floatValue();
                } catch(IllegalArgumentException e) {
                    // ignore
                } catch(IllegalAccessException e) {
                    // ignore
                } catch(InvocationTargetException e) {
                    // ignore
                }
                break;
            }
        }
        // A current, non-historical event always passes finish as true.
        dispatchOnOneTouchEvent(m,p,meta,npnt,btns,mMousePos,time,size,pres,tilt,orie,dist,para,true);
    }

    /**
     * Same as dispatchOnNormalTouchEvent, but positions, time, size, pressure and axes come from
     * history entry hpos. finish comes from the caller.
     */
    void dispatchOnHistoricalTouchEvent( final MotionEvent ev,
                                         final int         hpos,
                                         final int         npnt,
                                         final int         meta,
                                         final int         btns,
                                         final boolean     finish ) {
        
        for( int i = 0; i < 10; ++i ){
            if( i >= npnt ){
                mMousePos[i*3+0] = 0;
                mMousePos[i*3+1] = 0;
                mMousePos[i*3+2] = 0;
            }else{
                mMousePos[i*3+0] = ev.getHistoricalX(i,hpos);
                mMousePos[i*3+1] = ev.getHistoricalY(i,hpos);
                mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_UNKNOWN;
                if( mMtGetToolType != null ){
                    try{
                        // Tool type is read from the event with no history index, so each
                        // historical sample gets the current tool type.
                        mMousePos[i*3+2] = ((Integer)mMtGetToolType.invoke(ev,i)).intValue();
                    } catch(IllegalArgumentException e) {
                        // ignore
                    } catch(IllegalAccessException e) {
                        // ignore
                    } catch(InvocationTargetException e) {
                        // ignore
                    }
                }else if( i == 0 ){
                    if( (meta & 0x400) != 0 ){
                        mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_ERASER; 
                    }else if( (meta & 0x200) != 0 ){
                        mMousePos[i*3+2] = MotionEvent.TOOL_TYPE_STYLUS;
                    }
                }
            }
        }
        
        // The action code and pointer index come from the current action and are the same for
        // every history entry of this event.
        final int m = ((int)ev.getAction()) & MotionEvent.ACTION_MASK;
        final int p = (((int)ev.getAction()) & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        final long time = ev.getHistoricalEventTime(hpos);
        float size = ev.getHistoricalSize(hpos);
        float pres = ev.getHistoricalPressure(hpos);

        float tilt = 0;
        // Unlike the normal path, orientation defaults to 0 when the historical axis method is
        // missing.
        float orie = 0;
        float dist = 0;
        float para = 0;
        
        // Axes are read for pointer 0 at hpos. If one call throws, earlier values are kept and
        // later ones stay 0.
        if( mMtGetHistoricalAxisValue != null ){
            try{
                tilt = ((Float)mMtGetHistoricalAxisValue.invoke(ev,MotionEvent.AXIS_TILT, 0, hpos)).floatValue();
                orie = ((Float)mMtGetHistoricalAxisValue.invoke(ev,MotionEvent.AXIS_ORIENTATION, 0, hpos)).floatValue();
                dist = ((Float)mMtGetHistoricalAxisValue.invoke(ev,MotionEvent.AXIS_DISTANCE, 0, hpos)).floatValue();
            } catch(IllegalArgumentException e) {
                // ignore
            } catch(IllegalAccessException e) {
                // ignore
            } catch(InvocationTargetException e) {
                // ignore
            }
        }
        if( mMtGetHistoricalAxisValue != null ){
            switch( ((int)ev.getAction()) & MotionEvent.ACTION_MASK ){
            case MotionEvent.ACTION_SCROLL:
                try{
                    para = 
                        ((Float)mMtGetHistoricalAxisValue.invoke(ev,MotionEvent.AXIS_VSCROLL, 0, hpos)).floatValue();
                } catch(IllegalArgumentException e) {
                    // ignore
                } catch(IllegalAccessException e) {
                    // ignore
                } catch(InvocationTargetException e) {
                    // ignore
                }
                break;
            }
        }
        // The sample is sent with the finish value from the caller, unlike the normal path, which
        // always sends true.
        dispatchOnOneTouchEvent(
            m,
            p,
            meta,
            npnt,
            btns,
            mMousePos,
            time,
            size,
            pres,
            tilt,
            orie,
            dist,
            para,
            finish
        );
    }
  
}
