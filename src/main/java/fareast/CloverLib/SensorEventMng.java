/*
 * Feeds device orientation angles to native code through FeJniMain.onSensorEvent. onResume
 * registers this listener for every orientation, magnetic-field and accelerometer sensor found and
 * records which kinds exist; onPause unregisters them all and clears those records. Each
 * accelerometer or magnetic reading is copied, and after an event the latest pair becomes a
 * rotation matrix, is remapped, and is converted to three angles. With no accelerometer, native
 * code gets one call flagged false and nothing afterwards.
 */
package fareast.CloverLib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

class SensorEventMng implements SensorEventListener {
	final static int eSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    boolean				mUseOriSensor			= false;
	boolean				mUseMagSensor			= false;
	boolean				mUseAccSensor			= false;
	CoreSystem			mCore;
	SensorManager		mSensorManager			= null;
    private final static int MATRIX_SIZE = 16;
    float[] accelerometerValues;
    float[] magneticValues;
    /**
     * Scratch buffers reused on every event: 4x4 matrices and the three output angles.
     */
    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] inclinationMatrix = new float[MATRIX_SIZE];
    float[] orientationValues = new float[3];

    int nMagneticCount = 0;
    int nAcceleometerCount = 0;

	public SensorEventMng(CoreSystem core) {
		mCore = core;
	}

	/**
	 * The manager is looked up once and kept, but sensors are registered again on every resume.
	 */
	public void onResume() {
		if(mSensorManager == null){
			mSensorManager = (SensorManager) mCore.mActivity.getSystemService(Context.SENSOR_SERVICE);
		}
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : sensors) {
			if (s.getType() == Sensor.TYPE_ORIENTATION){
				mSensorManager.registerListener(this, s, eSensorDelay);
				mUseOriSensor = true;
			}
			if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				mSensorManager.registerListener(this, s, eSensorDelay);
				mUseMagSensor = true;
			}
			if (s.getType() == Sensor.TYPE_ACCELEROMETER){
				mSensorManager.registerListener(this, s, eSensorDelay);
				mUseAccSensor = true;
			}
		}
		// Without an accelerometer no event ever reaches native code, so it gets one false report
		// with zero angles.
		if (mUseAccSensor == false){
			FeJniMain.onSensorEvent(false, 0, 0, 0);
		}
	}
	public void onPause() {
		if (mUseOriSensor || mUseMagSensor || mUseAccSensor) {
			mSensorManager.unregisterListener(this);
			mUseOriSensor	= false;
			mUseMagSensor = false;
			mUseAccSensor	= false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        dispatchOnSensorChanged(event);
	}

	
	public void dispatchOnSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
	        case Sensor.TYPE_ACCELEROMETER:{
	            accelerometerValues = event.values.clone();
	            nAcceleometerCount ++;
	            break;
	        }
	        case Sensor.TYPE_MAGNETIC_FIELD:{
	            magneticValues = event.values.clone();
	            nMagneticCount ++;
	            break;
	        }
        }
	
        // Runs after every event, including orientation-sensor events that store nothing, reusing
        // the last stored readings. getOrientation fills azimuth, pitch and roll in radians,
        // measured in the frame given by remapping with AXIS_X and AXIS_Z.
        if (mUseMagSensor && mUseAccSensor){
			if (magneticValues != null && accelerometerValues != null) {
	            SensorManager.getRotationMatrix(inR, inclinationMatrix, accelerometerValues, magneticValues);
	            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
	            SensorManager.getOrientation(outR, orientationValues);
	            
	            FeJniMain.onSensorEvent(true, orientationValues[0], orientationValues[1], orientationValues[2]);
			}
        }else if (mUseAccSensor){
        	// 磁気センサーが無い場合、
        	// 加速度センサーのみで傾きを算出する。
        	if (accelerometerValues != null){
				// getRotationMatrix needs a magnetic vector, so a fixed one is assigned once and
				// kept, because no magnetic listener is registered on this path.
				if (magneticValues == null){
					// fixed dummy magnetic field values
					magneticValues = new float[3];
					magneticValues[0] = 12;
					magneticValues[1] = 21;
					magneticValues[2] = -31;
				}
	            SensorManager.getRotationMatrix(inR, inclinationMatrix, accelerometerValues, magneticValues);
	            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
	            SensorManager.getOrientation(outR, orientationValues);
	            
	            FeJniMain.onSensorEvent(true, orientationValues[0], orientationValues[1], orientationValues[2]);
        	}
        }
	}
}
